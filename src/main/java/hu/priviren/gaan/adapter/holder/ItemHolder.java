/*
 * Base row holder caching the primary and secondary text views and the more button.
 */
package hu.priviren.gaan.adapter.holder;

import android.widget.ImageButton;

import hu.priviren.gaan.custom.TextViewWithFont;

public class ItemHolder
{
    public TextViewWithFont textView;
    public TextViewWithFont secondaryTextView;
    public ImageButton moreButton;
}

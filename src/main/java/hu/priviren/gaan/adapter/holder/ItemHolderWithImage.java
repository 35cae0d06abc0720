/*
 * Plain row holder that adds an image view to the base text views.
 */
package hu.priviren.gaan.adapter.holder;

import android.widget.ImageView;

public class ItemHolderWithImage extends ItemHolder
{
    public ImageView imageView;
}

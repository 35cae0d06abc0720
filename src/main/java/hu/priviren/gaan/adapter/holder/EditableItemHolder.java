/*
 * Item holder that adds a checkbox view for editable rows.
 */
package hu.priviren.gaan.adapter.holder;

import android.widget.CheckBox;

public class EditableItemHolder extends ItemHolder
{
    public CheckBox checkBox;
}

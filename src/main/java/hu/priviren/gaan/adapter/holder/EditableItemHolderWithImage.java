/*
 * Editable row holder with an extra image view but no move handle.
 */
package hu.priviren.gaan.adapter.holder;

import android.widget.ImageView;

public class EditableItemHolderWithImage extends EditableItemHolder
{
    public ImageView imageView;
}

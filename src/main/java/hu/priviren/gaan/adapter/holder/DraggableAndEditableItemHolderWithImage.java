/*
 * Draggable editable row holder that also keeps a separate image view.
 */
package hu.priviren.gaan.adapter.holder;

import android.widget.ImageView;

public class DraggableAndEditableItemHolderWithImage extends DraggableAndEditableItemHolder
{
    public ImageView imageView;
}

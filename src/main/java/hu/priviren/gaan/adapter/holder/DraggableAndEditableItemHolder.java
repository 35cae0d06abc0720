/*
 * Editable row holder that adds the image view used as the row's move handle.
 */
package hu.priviren.gaan.adapter.holder;

import android.widget.ImageView;

public class DraggableAndEditableItemHolder extends EditableItemHolder
{
    public ImageView moveView;
}

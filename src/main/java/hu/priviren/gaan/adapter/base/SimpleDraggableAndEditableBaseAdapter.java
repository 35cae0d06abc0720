/*
 * Adds reordering to the editable adapter: items move by index under the shared lock, and the list
 * is then refreshed.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.listener.IEditListener;

import java.util.ArrayList;

public abstract class SimpleDraggableAndEditableBaseAdapter<T extends ModelBase>
		extends SimpleEditableBaseAdapter<T> {

	public SimpleDraggableAndEditableBaseAdapter(Context context,
			ArrayList<T> data, IEditListener fragment) {
		super(context, data, fragment);
	}

	/**
	 * The to index applies after removal: drop(0, 2) on [A, B, C] gives [B, C, A]. remove(Object)
	 * takes out the first element equal to the item.
	 */
	public void drop(int from, int to) {
		if (data != null) {
			synchronized (mLock) {
				final T item = data.get(from);
				data.remove(item);
				data.add(to, item);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void remove(int position) {
		if (data != null) {
			synchronized (mLock) {
				data.remove(position);
				notifyDataSetChanged();
			}
		}
	}

}

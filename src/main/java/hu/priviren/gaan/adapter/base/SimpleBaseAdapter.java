/*
 * Common list adapter base holding a context, a LayoutInflater created from it, and the backing
 * ArrayList that every subclass reads in getView.
 */
package hu.priviren.gaan.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import hu.priviren.base.communication.model.ModelBase;

import java.util.ArrayList;

public abstract class SimpleBaseAdapter<T extends ModelBase> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected ArrayList<T> data;

	public SimpleBaseAdapter(Context context, ArrayList<T> data) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Leaves data null; getCount dereferences it, so setData must be called before the adapter is
	 * attached to a list.
	 */
	public SimpleBaseAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public ArrayList<T> getData() {
		return data;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do that to refresh the list.
	 */
	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	/**
	 * Quietly does nothing while data is null.
	 */
	public void addData(T item) {
		if (data != null) {
			data.add(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	/**
	 * Ids are row positions, so an item's id changes when it moves or items before it are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}

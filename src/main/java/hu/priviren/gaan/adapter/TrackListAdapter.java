/*
 * Generic adapter for any ModelBase items. ModelBaseAdapter handles the adapter work, and this
 * class overrides only how one item is shown in an ItemHolder.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;

import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.gaan.adapter.base.ModelBaseAdapter;
import hu.priviren.gaan.adapter.holder.ItemHolder;
import hu.priviren.gaan.fragment.BaseMainFragment;

import java.util.ArrayList;

public class TrackListAdapter<T extends ModelBase> extends ModelBaseAdapter<T> {
    private BaseMainFragment fragment;

    public TrackListAdapter(Context context, ArrayList<T> data, BaseMainFragment f) {
        super(context, data);
        this.fragment = f;
    }

    @Override
    protected void setDisplayData(ItemHolder itemHolder, T item, int position) {
        // Only the item's name is shown; position is ignored, so two items with the same name give
        // identical rows.
        itemHolder.textView.setText(item.getName());
    }
}

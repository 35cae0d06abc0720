/*
 * Backs a settings list of MenuItemModel entries, each shown as one text row. An item's isEnable
 * flag is reported to the list view through isEnabled and is also applied to the row and its text
 * in getView, so a disabled entry looks disabled and the list view treats it as disabled.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.model.MenuItemModel;

import java.util.ArrayList;

public class SettingsListAdapter extends BaseAdapter {
    /**
     * The empty list created here is replaced by the constructor's argument, so a null argument
     * leaves this field null.
     */
    private ArrayList<MenuItemModel> data = new ArrayList<MenuItemModel>();
    private Context context;
    private LayoutInflater inflater;


    public SettingsListAdapter(Context context, ArrayList<MenuItemModel> data){
        this.context = context;
        this.data = data;
        // The inflater comes from the system service here rather than LayoutInflater.from; both
        // give the context's inflater.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MenuItemModel getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        MenuItemModel item = getItem(position);
        // The list view consults this for each position to decide whether the row is enabled.
        return item.isEnable();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MenuItemModel item = data.get(position);
        SettingsViewHolder holder;
        if(view == null){
            holder = new SettingsViewHolder();
            // Inflated without a parent, so layout params set on the root of settings_item are not
            // applied.
            view = inflater.inflate(R.layout.settings_item,null);
            holder.textView = (TextViewWithFont) view.findViewById(R.id.textView);
            view.setTag(holder);
        }else{
            holder = (SettingsViewHolder) view.getTag();
        }

        holder.textView.setText(item.getName());

        // The text view and the row are both updated on every bind, because a recycled row may
        // carry the enabled state of another item.
        holder.textView.setEnabled(item.isEnable());
        view.setEnabled(item.isEnable());
        return view;
    }

    public static class SettingsViewHolder{
        public TextViewWithFont textView;
    }
}

/*
 * Binds a list of MoodItemModel entries to list rows, each showing the item's name and its mood
 * picture. getView inflates radiolist_item for a new row and keeps its two child views in a
 * RadioListHolder set as the row's tag, so a recycled row skips the view lookups. loadImage then
 * puts the default drawable back and, when the item has a picture URL, hands the row's image view
 * to the shared ImageLoader for an asynchronous fetch.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.RadioImageView;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

/**
 * Adapter for radio item.
 *
 */
public class RadioListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up on
     * the next getCount or getView; a null list makes getCount throw.
     */
    private ArrayList<MoodItemModel> list;

    public RadioListAdapter(Context context, ArrayList<MoodItemModel> data) {
        this.context = context;
        this.list = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MoodItemModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever items are inserted or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioListHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new RadioListHolder();
            // Passing parent with attachToRoot false gives the row layout params from the list
            // while leaving the attaching to the list view itself.
            convertView = inflater.inflate(R.layout.radiolist_item, parent, false);

            itemHolder.imageView = (RadioImageView) convertView.findViewById(R.id.imageView);
            itemHolder.imageView.setImageResource(R.drawable.defaultmood);
            itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (RadioListHolder) convertView.getTag();
        }

        MoodItemModel item = list.get(position);
        itemHolder.titleTextView.setText(item.getName());

        loadImage(item.getMoodPictureUrl(), itemHolder, R.drawable.defaultmood);


        return convertView;
    }

    private void loadImage(String url, RadioListHolder itemHolder, int defaultRes) {
        // Resetting first matters for recycled rows: without it the previous item's picture stays
        // visible until the new load finishes, or for good when the URL is null.
        itemHolder.imageView.setImageResource(defaultRes);
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, itemHolder.imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only defers to the base listener, so finishing a load adds nothing beyond
                    // ImageLoader's own display.
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        } else {
            // A load that a recycled row started for its earlier item must not replace the default.
            ImageLoader.getInstance().cancelDisplayTask(itemHolder.imageView);
        }
    }

    /**
     * Found once per inflated row and then reused through the row's tag.
     */
    public static class RadioListHolder {
        public RadioImageView imageView;
        public TextViewWithFont titleTextView;
    }
}

/*
 * Shows search results as artist rows with a name and a picture. getView inflates
 * searchartist_item for a new row, keeps its image and title views in a SearchArtistHolder tagged
 * on the row, and reads that holder back for recycled rows. It then sets the name and passes the
 * item's image URL to loadImage, which either starts an asynchronous ImageLoader fetch or shows
 * the default artist drawable. addItems and setList change the data the adapter reads, but neither
 * notifies the list view.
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

import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.ArtistImageView;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.SearchArtistFragment;

import java.util.ArrayList;

/**
 * Search artist items adapter.
 *
 */
public class SearchArtistAdatper extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read directly by getCount, getItem and getView, so it must be non-null whenever the list
     * view asks for rows.
     */
    private ArrayList<SearchDataModel> list;
    private SearchArtistFragment fragment;

    public void setList(ArrayList<SearchDataModel> list) {
        this.list = list;
    }

    public void setFragment(SearchArtistFragment fragment) {
        this.fragment = fragment;
    }

    public SearchArtistAdatper(Context context, ArrayList<SearchDataModel> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Add items to the adapter by data manually.
     */
    public synchronized void addItems(ArrayList<SearchDataModel> items) {
        // With a null list the items are dropped; synchronized orders concurrent addItems calls on
        // this adapter only.
        if (list != null) {
            list.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchDataModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchArtistHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new SearchArtistHolder();
            // attachToRoot false keeps the list view in charge of attaching the row while still
            // taking layout params from parent.
            convertView = inflater.inflate(R.layout.searchartist_item, parent, false);

            itemHolder.imageView = (ArtistImageView) convertView.findViewById(R.id.imageView);
            // The default shows on a fresh row until loadImage replaces it.
            itemHolder.imageView.setImageResource(R.drawable.defaultartist);
            itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (SearchArtistHolder) convertView.getTag();
        }

        SearchDataModel item = list.get(position);
        itemHolder.titleTextView.setText(item.getName());

        loadImage(item.getImageUrl(), itemHolder, R.drawable.defaultartist);


        return convertView;
    }

    private void loadImage(String url, SearchArtistHolder itemHolder, int defaultRes) {
        // A null URL shows the default. Otherwise the picture is fetched asynchronously into the
        // row's view.
        if (url != null) {
            // Nothing resets the view before this call, so a recycled row keeps its earlier
            // picture until the new one is displayed.
            ImageLoader.getInstance().displayImage(url, itemHolder.imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only defers to the base listener, adding nothing beyond ImageLoader's own
                    // display.
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        } else {
            // A recycled row drops the load started for its earlier item and shows the default.
            ImageLoader.getInstance().cancelDisplayTask(itemHolder.imageView);
            itemHolder.imageView.setImageResource(defaultRes);
        }
    }

    /**
     * Found once per inflated row and then reused through the row's tag.
     */
    public static class SearchArtistHolder {
        public ArtistImageView imageView;
        public TextViewWithFont titleTextView;
    }
}

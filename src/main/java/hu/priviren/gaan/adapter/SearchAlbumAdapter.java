/*
 * Shows search results as album rows with the album name, the first artist's name and a cover
 * image. A row is inflated from searchalbum_item once, and its three views are kept in a
 * SearchAlbumHolder set as the row's tag, which getView reads back when the list view recycles
 * that row. addItems appends more results to the same list the adapter reads, and setList replaces
 * that list outright. Neither method calls notifyDataSetChanged, so the rows on screen change only
 * when the list view is refreshed.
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

import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.AlbumImageView;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.SearchAlbumFragment;

import java.util.ArrayList;

/**
 * Search album items adapter.
 *
 */
public class SearchAlbumAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's only data source: getCount, getItem and getView all read it directly, so it
     * has to be non-null before the list view asks for rows.
     */
    private ArrayList<SearchDataModel> list;
    private SearchAlbumFragment fragment;

    public void setList(ArrayList<SearchDataModel> list) {
        this.list = list;
    }

    public void setFragment(SearchAlbumFragment fragment) {
        this.fragment = fragment;
    }

    public SearchAlbumAdapter(Context context, ArrayList<SearchDataModel> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Add items to the adapter by data manually.
     */
    public synchronized void addItems(ArrayList<SearchDataModel> items) {
        // With a null list the new items are dropped rather than stored in a fresh list;
        // synchronized orders concurrent addItems calls on this adapter only.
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
        // The id is just the position, so it does not follow an item when results are added or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchAlbumHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new SearchAlbumHolder();
            // Passing parent with attachToRoot false gives the row layout params from the list
            // while the list view does the attaching.
            convertView = inflater.inflate(R.layout.searchalbum_item, parent, false);

            itemHolder.imageView = (AlbumImageView) convertView.findViewById(R.id.imageView);
            itemHolder.imageView.setImageResource(R.drawable.defaultalbum);
            itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);
            itemHolder.artistTextView = (TextViewWithFont) convertView.findViewById(R.id.artistTextView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (SearchAlbumHolder) convertView.getTag();
        }

        SearchDataModel item = list.get(position);
        itemHolder.titleTextView.setText(item.getName());
        // Only the first artist is shown. A null or empty artist list clears the text, so a
        // recycled row does not keep the artist of the album it showed before.
        if(item.getArtist()!=null && item.getArtist().size()>0){
            ArtistModel artist = item.getArtist().get(0);
            itemHolder.artistTextView.setText(artist.getName());
        }else{
            itemHolder.artistTextView.setText(null);
        }


        loadImage(item.getImageUrl(), itemHolder, R.drawable.defaultalbum);


        return convertView;
    }

    private void loadImage(String url, SearchAlbumHolder itemHolder, int defaultRes) {
        // A null URL shows the default. Otherwise the image is fetched asynchronously into the
        // row's view.
        if (url != null) {
            // Unlike the null branch, nothing resets the view before this call, so a recycled row
            // keeps its earlier image until the new one arrives.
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
    public static class SearchAlbumHolder {
        public AlbumImageView imageView;
        public TextViewWithFont titleTextView;
        public TextViewWithFont artistTextView;
    }
}

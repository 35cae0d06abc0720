/*
 * Shows search results as song rows: the song name, the first artist's name, the first album's
 * name and a track image. getView inflates searchsong_item for a new row, keeps its four views in
 * a SearchSongHolder tagged on the row, and reads that holder back when a row is recycled. The
 * artist and album lines are hidden when the item has no data for them, and loadImage always puts
 * back the default track drawable before it starts any asynchronous fetch. addItems and setList
 * change the list the adapter reads without notifying the list view.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.SearchSongFragment;

import java.util.ArrayList;

/**
 * Search song items adapter.
 *
 */
public class SearchSongAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read directly by getCount, getItem and getView, so it must be non-null whenever rows are
     * requested.
     */
    private ArrayList<SearchDataModel> list;
    private SearchSongFragment fragment;

    public void setList(ArrayList<SearchDataModel> list) {
        this.list = list;
    }

    public void setFragment(SearchSongFragment fragment) {
        this.fragment = fragment;
    }

    public SearchSongAdapter(Context context, ArrayList<SearchDataModel> list) {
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
        // The id is the position, so it is not stable when results change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchSongHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new SearchSongHolder();
            // attachToRoot false takes layout params from parent while leaving the attaching to
            // the list view.
            convertView = inflater.inflate(R.layout.searchsong_item, parent, false);

            itemHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            itemHolder.imageView.setImageResource(R.drawable.defaulttrack);
            itemHolder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);
            itemHolder.subTitleTextView = (TextViewWithFont) convertView.findViewById(R.id.subTitleTextView);
            itemHolder.subTitle2TextView = (TextViewWithFont) convertView.findViewById(R.id.subTitle2TextView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (SearchSongHolder) convertView.getTag();
        }

        SearchDataModel item = list.get(position);
        itemHolder.titleTextView.setText(item.getName());
        // Only the first artist is shown. With no artists the line is set to GONE, so it takes no
        // space and the album line moves up; the text is set before VISIBLE, so a recycled row
        // never shows an old artist.
        if(item.getArtist()!=null && item.getArtist().size()>0){
            ArtistModel artist = item.getArtist().get(0);
            itemHolder.subTitleTextView.setText(artist.getName());
            itemHolder.subTitleTextView.setVisibility(View.VISIBLE);
        }else{
            itemHolder.subTitleTextView.setVisibility(View.GONE);
        }

        // Handled the same way as the artist line: a song with artists but no albums shows one
        // subtitle, and the second line collapses.
        if(item.getAlbum()!=null && item.getAlbum().size()>0){
            AlbumModel album = item.getAlbum().get(0);
            itemHolder.subTitle2TextView.setText(album.getName());
            itemHolder.subTitle2TextView.setVisibility(View.VISIBLE);
        }else{
            itemHolder.subTitle2TextView.setVisibility(View.GONE);
        }

        loadImage(item.getImageUrl(), itemHolder, R.drawable.defaulttrack);


        return convertView;
    }

    private void loadImage(String url, SearchSongHolder itemHolder, int defaultRes) {
        // Resetting first means a recycled row shows the default, not the previous song's image,
        // while the new load runs.
        itemHolder.imageView.setImageResource(defaultRes);
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, itemHolder.imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only defers to the base listener, adding nothing beyond ImageLoader's own
                    // display.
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
    public static class SearchSongHolder {
        public ImageView imageView;
        public TextViewWithFont titleTextView;
        public TextViewWithFont subTitleTextView;
        public TextViewWithFont subTitle2TextView;
    }
}

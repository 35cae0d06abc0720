/*
 * Shows a list of TrackModel entries as song rows, using the same searchsong_item layout as the
 * song search results. getView keeps the row's four views in a SongHolder tagged on the row, fills
 * the name, the first artist and the first album, and then calls loadImage. loadImage puts the
 * default track drawable back before any asynchronous ImageLoader fetch. addItems appends to the
 * same list the adapter reads, and getList hands that same list out, so changes made through
 * either are seen by the next getView.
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
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.ArrayList;

public class TrackAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TrackModel> list;

    public TrackAdapter(Context context, ArrayList<TrackModel> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * A null list drops the new items; synchronized orders concurrent addItems calls only, and the
     * list view is not notified.
     */
    public synchronized void addItems(ArrayList<TrackModel> items) {
        if (list != null) {
            list.addAll(items);
        }
    }

    public ArrayList<TrackModel> getList() {
        // Returns the live list itself, not a copy, so edits through it change what the adapter
        // shows.
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TrackModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot and not the track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongHolder itemHolder = null;
        if (convertView == null) {
            itemHolder = new SongHolder();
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
            itemHolder = (SongHolder) convertView.getTag();
        }

        TrackModel item = list.get(position);
        itemHolder.titleTextView.setText(item.getName());
        // Only the first artist is shown. A missing artist makes the line INVISIBLE rather than
        // GONE, so it keeps its space and every row stays the same height.
        if (item.getArtists() != null && item.getArtists().size() > 0) {
            ArtistModel artist = item.getArtists().get(0);
            itemHolder.subTitleTextView.setText(artist.getName());
            itemHolder.subTitleTextView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.subTitleTextView.setVisibility(View.INVISIBLE);
        }

        // Follows the same rule as the artist line, so a track with no album leaves an empty gap
        // where the album line would be.
        if (item.getAlbums() != null && item.getAlbums().size() > 0) {
            AlbumModel album = item.getAlbums().get(0);
            itemHolder.subTitle2TextView.setText(album.getName());
            itemHolder.subTitle2TextView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.subTitle2TextView.setVisibility(View.INVISIBLE);
        }

        loadImage(item.getPictureUrl(), itemHolder, R.drawable.defaulttrack);


        return convertView;
    }

    private void loadImage(String url, SongHolder itemHolder, int defaultRes) {
        // Resetting first means a recycled row shows the default, not the previous track's
        // picture, while the new load runs.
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
    public static class SongHolder {
        public ImageView imageView;
        public TextViewWithFont titleTextView;
        public TextViewWithFont subTitleTextView;
        public TextViewWithFont subTitle2TextView;
    }
}

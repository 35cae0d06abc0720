/*
 * Shows the play queue as rows of track name, artist and cover. The current track is highlighted,
 * and only its row shows a play/pause button, which asks MusicPlayerService to toggle playback.
 * The paused flag picks the button drawable: pause_bg while playing, play_bg while paused. getView
 * remembers the current row's button in trackActiveImageButton, so changeActiveTrackImageButtonRes
 * can flip that one button when playback changes without rebinding the list. The data list and the
 * inflater are inherited from SimpleBaseAdapter, and rows cache their views through
 * NowPlayingViewHolder tags.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.base.SimpleBaseAdapter;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

public class NowPlayingItemAdapter extends SimpleBaseAdapter<TrackModel> {
	
	private Context context;
	private int defaultImageResourceId;
	private Bitmap defaultBitmap;
	private boolean paused;
	
	/**
	 * The button of the row most recently bound with status Current; it stays null until such a
	 * row has been bound.
	 */
	private ImageButton trackActiveImageButton;

	public NowPlayingItemAdapter(Context context, ArrayList<TrackModel> data, boolean paused) {
		super(context, data);
		
		this.context = context;
		
		// get default track cover picture
		defaultImageResourceId = R.drawable.defaulttrack;
		// Decoding once here avoids decoding the resource again on every bind.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultImageResourceId);
		
		this.paused = paused;
	}

	/**
	 * Stores the state for later binds and updates the remembered button at once: false shows
	 * pause_bg, true shows play_bg.
	 */
	public void changeActiveTrackImageButtonRes(boolean paused) {
		this.paused = paused;
		
		if(trackActiveImageButton != null) {
			if(!paused) {
				trackActiveImageButton.setBackgroundResource(R.drawable.pause_bg);
			} else {
				trackActiveImageButton.setBackgroundResource(R.drawable.play_bg);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TrackModel currentTrack = data.get(position);		
		NowPlayingViewHolder viewHolder;
		

		if (convertView == null) {
			viewHolder = new NowPlayingViewHolder();
			convertView = inflater.inflate(R.layout.nowplayingitem, parent, false);
			
			viewHolder = new NowPlayingViewHolder();
			viewHolder.trackName = (TextViewWithFont)  convertView.findViewById(R.id.trackName);
			viewHolder.trackArtist = (TextViewWithFont)  convertView.findViewById(R.id.trackArtist);
			viewHolder.imageView = (ImageView)  convertView.findViewById(R.id.trackImage);
			viewHolder.trackActiveButton = (ImageButton) convertView.findViewById(R.id.trackActiveImageButton);
			viewHolder.trackActiveButton.setOnClickListener(playPauseClickListener);
			
			// Gives a new row its initial drawable; the Current case below sets it again on each
			// bind.
			if(!paused) {
				viewHolder.trackActiveButton.setBackgroundResource(R.drawable.pause_bg);
			} else {
				viewHolder.trackActiveButton.setBackgroundResource(R.drawable.play_bg);
			}
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NowPlayingViewHolder) convertView.getTag();
		}		
		
		// Reset first because a recycled row may still carry the highlight of a Current track; the
		// Current case then overrides this background.
		convertView.setBackgroundResource(R.drawable.list_selector);
		
		// A null track leaves the row with whatever text, button and image it last showed.
		if(currentTrack != null) {
			viewHolder.trackName.setText(currentTrack.getName());
			viewHolder.trackArtist.setText(currentTrack.getArtistName());			
			
			// Every status other than Current hides the button, which also hides a button left
			// visible on a recycled row. For example, a Prev track gets GONE, while a Current
			// track with paused false gets VISIBLE and pause_bg.
			switch (currentTrack.getStatus()) {
			case Prev:	
				viewHolder.trackActiveButton.setVisibility(View.GONE);			
				break;
			case Current:
				convertView.setBackgroundResource(R.color.menuBgSelected);
				// Remembering this button lets changeActiveTrackImageButtonRes update it later
				// without a rebind.
				trackActiveImageButton = viewHolder.trackActiveButton;
				if(!paused) {
					viewHolder.trackActiveButton.setBackgroundResource(R.drawable.pause_bg);
				} else {
					viewHolder.trackActiveButton.setBackgroundResource(R.drawable.play_bg);
				}
				viewHolder.trackActiveButton.setVisibility(View.VISIBLE);
				break;
			case Next:
				viewHolder.trackActiveButton.setVisibility(View.GONE);
				break;
			case Further:
				viewHolder.trackActiveButton.setVisibility(View.GONE);
				break;
			}
			
			if(currentTrack.getPictureUrl() != null) {
				String url = currentTrack.getPictureUrl();
				// The listener only forwards to the base callback, so the load behaves as it would
				// without one.
				ImageLoader.getInstance().displayImage(url, viewHolder.imageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

					}
				});
				
			} else {
				// A load that a recycled row started for its earlier track must not replace the
				// default. The same decoded bitmap is shared by every track without a picture.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
				viewHolder.imageView.setImageBitmap(defaultBitmap);		
			}
		}
		
		return convertView;
	}	
	
	private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The press carries no track or state; it only sends the toggle action to
			// MusicPlayerService. The button drawable changes here only through
			// changeActiveTrackImageButtonRes or a rebind.
			Intent intent = new Intent(context, MusicPlayerService.class);
			intent.setAction(MusicPlayerService.ACTION_TOGGLE_PLAYBACK);
			context.startService(intent);
		}
	};
	
	public static class NowPlayingViewHolder {
		public TextViewWithFont trackName;
		public TextViewWithFont trackArtist;
		public ImageButton trackActiveButton;
		public ImageView imageView;
	}
}

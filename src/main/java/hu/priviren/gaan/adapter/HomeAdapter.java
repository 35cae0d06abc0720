/*
 * Binds a list of mood items to rows that show a name, a picture and a play button. A press on a
 * row's play button goes to the registered listener. getView inflates a row only when no recycled
 * row is offered, caches its child views in a HomeViewHolder kept as the row's tag, and refills
 * them from the item at that position on every call. The play button's tag is set to the bound
 * item each time, so the single shared click listener can tell which mood a press belongs to, even
 * after the row has been recycled.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.custom.TextViewWithFont;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private LayoutInflater infl;
	private List<MoodItemModel> data;
	private Context context;
	
	/**
	 * Receives play requests; it may stay null, and then presses do nothing.
	 */
	private HomeAdapterListener listener;	
	
	public void setListener(HomeAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Swaps the list reference without notifying observers of the change.
	 */
	public void setData(List<MoodItemModel> data) {
		this.data = data;
	}

	public HomeAdapter(Context context, List<MoodItemModel> data) {
		this.context = context;
		this.data = data;		
		infl = LayoutInflater.from(context);		
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MoodItemModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the item, when the
		// list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeViewHolder holder;
		 
	    // A null convertView means no row is available for reuse, so one is built and its child
	    // views are looked up once here instead of on every bind.
	    if (convertView == null) {	    	
	        convertView = infl.inflate(R.layout.home_item, null);
	         
	        holder = new HomeViewHolder();	        
	        holder.titleTextView = (TextViewWithFont) convertView.findViewById(R.id.titleTextView);
	        holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
	        holder.playImageButton = (ImageButton) convertView.findViewById(R.id.playImageButton);
	        // The listener is attached once per inflated row, not per bind; the item it acts on
	        // comes from the tag set below.
	        holder.playImageButton.setOnClickListener(playClickListener);
	        
	        convertView.setTag(holder);
	        
	    } else {	 
	        holder = (HomeViewHolder) convertView.getTag();
	    }
	    
	    MoodItemModel curItem = getItem(position);
	    
	    holder.titleTextView.setText(curItem.getName());
	    // The tag is rebound on every call, so a recycled row's button points at its current item,
	    // not the one it showed before.
	    holder.playImageButton.setTag(curItem);
	    
	    if(curItem.getMoodPictureUrl() != null) {
	    	ImageLoader.getInstance().displayImage(curItem.getMoodPictureUrl(), holder.imageView);
	    } else {
	    	// Empty, as a new row is, and not the picture of the item that the row showed before.
	    	ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
	    	holder.imageView.setImageDrawable(null);
	    }
	    	    
	    return convertView;
	}
	
	private View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MoodItemModel mood = (MoodItemModel) v.getTag();
			
			// A button whose tag was never set, or an unset listener, makes the press a no-op.
			if(mood != null && listener != null) {
				listener.play(mood);
			}
		}
	};
	
	public static class HomeViewHolder {
		public TextViewWithFont titleTextView;
		public ImageView imageView;
		public ImageButton playImageButton;		
	}
	
	public interface HomeAdapterListener {
		public void play(MoodItemModel mood);
	}
}

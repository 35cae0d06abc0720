/*
 * Lists playlists as rows showing their names, each with a more button. The class builds on
 * ModelBaseAdapter's context, data and inflater. getView creates an ItemHolderWithImage for each
 * inflated row and keeps it as the tag. On every bind it tags the more button with the row's
 * position, then fills the name through setDisplayData.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.base.ModelBaseAdapter;
import hu.priviren.gaan.adapter.holder.ItemHolder;
import hu.priviren.gaan.adapter.holder.ItemHolderWithImage;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.BaseMainFragment;

import java.util.ArrayList;

public class PlaylistAdapter extends ModelBaseAdapter<PlaylistModel> {
	
	private BaseMainFragment featuredFragment;
	
	public void setFragment(BaseMainFragment fragment) {
		this.featuredFragment = fragment;
	}

	public PlaylistAdapter(Context context, ArrayList<PlaylistModel> data) {
		super(context, data);
		
		this.context = context;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolderWithImage itemHolder;
		
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the list's layout params
			// without attaching it here.
			convertView = inflater.inflate(R.layout.adapter_item, parent, false);
					
			itemHolder = new ItemHolderWithImage();
			
			itemHolder.textView = (TextViewWithFont)  convertView.findViewById(R.id.TextView1);
			itemHolder.secondaryTextView = (TextViewWithFont)  convertView.findViewById(R.id.TextView2);
			itemHolder.imageView = (ImageView)  convertView.findViewById(R.id.imageView);
			itemHolder.moreButton = (ImageButton) convertView.findViewById(R.id.moreImageButton);			
						
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolderWithImage) convertView.getTag();
		}		
		
		// Retagging on every bind gives a recycled row's button its new position, so code that
		// reads the tag can tell which playlist the button belongs to.
		itemHolder.moreButton.setTag( Integer.valueOf(position) );
				
		setDisplayData(itemHolder, data.get(position), position);			
	
		return convertView;
	}
	
	@Override
	protected void setDisplayData(ItemHolder itemHolder, PlaylistModel item, int position) {
		itemHolder.textView.setText(item.getName());		
	}
	
}

/*
 * Lists playlists as rows showing only their names. The class builds on ModelBaseAdapter and uses
 * the context, data and inflater fields it inherits. getView creates an ItemHolderWithImage for
 * each inflated row, keeps it as the tag, and then passes the item to setDisplayData, which fills
 * the primary text.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.base.ModelBaseAdapter;
import hu.priviren.gaan.adapter.holder.ItemHolder;
import hu.priviren.gaan.adapter.holder.ItemHolderWithImage;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.BaseMainFragment;

import java.util.ArrayList;

public class PlayerPlaylistAdapter extends ModelBaseAdapter<PlaylistModel> {
	
	private BaseMainFragment featuredFragment;
	
	public void setFragment(BaseMainFragment fragment) {
		this.featuredFragment = fragment;
	}

	public PlayerPlaylistAdapter(Context context, ArrayList<PlaylistModel> data) {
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
			
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolderWithImage) convertView.getTag();
		}		
		
		// Binding goes through setDisplayData, so all view filling stays in that one overridable
		// method.
		setDisplayData(itemHolder, data.get(position), position);			
			
		return convertView;
	}
	
	@Override
	protected void setDisplayData(ItemHolder itemHolder, PlaylistModel item, int position) {
		itemHolder.textView.setText(item.getName());
	}

}

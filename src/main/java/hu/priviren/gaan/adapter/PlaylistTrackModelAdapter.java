/*
 * Shows playlist tracks on top of DraggableAndEditableModelBaseAdapter, which receives the
 * IEditListener passed in. This class only fills each row's name and artist.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.View;

import hu.priviren.base.communication.model.PlaylistTrackModel;
import hu.priviren.gaan.adapter.base.DraggableAndEditableModelBaseAdapter;
import hu.priviren.gaan.adapter.holder.DraggableAndEditableItemHolder;
import hu.priviren.gaan.listener.IEditListener;

import java.util.ArrayList;

public class PlaylistTrackModelAdapter extends DraggableAndEditableModelBaseAdapter<PlaylistTrackModel> {
	
	public PlaylistTrackModelAdapter(Context context, ArrayList<PlaylistTrackModel> data, IEditListener editListener) {
		super(context, data, editListener);
	}

	@Override
	protected void setDisplayData(		
			DraggableAndEditableItemHolder itemHolder,			
			PlaylistTrackModel item,
			int position) {
		
		itemHolder.textView.setText(item.getName());		
		// The artist line is set and made visible only when an artist exists. A null artist
		// changes nothing on the secondary view, so it keeps the text and visibility it had
		// before.
		if(item.getArtistName() != null) {			
			itemHolder.secondaryTextView.setText(item.getArtistName());
			itemHolder.secondaryTextView.setVisibility(View.VISIBLE);
		} 	
	}	
	
}

/*
 * Shows playlist tracks by name, with the artist underneath when one is known. Row creation and
 * recycling are left to ModelBaseAdapter.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.view.View;

import hu.priviren.base.communication.model.PlaylistTrackModel;
import hu.priviren.gaan.adapter.base.ModelBaseAdapter;
import hu.priviren.gaan.adapter.holder.ItemHolder;

import java.util.ArrayList;

public class PlaylistListAdapter extends ModelBaseAdapter<PlaylistTrackModel> {
	
	public PlaylistListAdapter(Context context, ArrayList<PlaylistTrackModel> data) {
		super(context, data);
	}

	@Override
	protected void setDisplayData(ItemHolder itemHolder, PlaylistTrackModel item, int position) {
		itemHolder.textView.setText(item.getName());		
		// With no artist, the secondary line is set to GONE rather than left blank. It is made
		// VISIBLE again when a recycled row gets a track that has an artist.
		if(item.getArtistName() != null) {			
			itemHolder.secondaryTextView.setText(item.getArtistName());
			itemHolder.secondaryTextView.setVisibility(View.VISIBLE);
		} else {
			itemHolder.secondaryTextView.setVisibility(View.GONE);
		}
	}
}

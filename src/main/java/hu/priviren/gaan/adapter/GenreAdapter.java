/*
 * Lists genres through the stock ArrayAdapter, which shows each GenreModel's toString in the
 * genre_item layout.
 */
package hu.priviren.gaan.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.gaan.R;

import java.util.ArrayList;

public class GenreAdapter extends ArrayAdapter<GenreModel> {

	public GenreAdapter(Context context, ArrayList<GenreModel> list) {
		super(context, R.layout.genre_item, list);
	}
}

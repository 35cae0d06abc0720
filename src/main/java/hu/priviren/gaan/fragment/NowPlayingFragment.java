/*
 * Shows the player's queue as one list of played, current and upcoming tracks, and lets a tap on a
 * row jump playback there. Each resume registers a local broadcast receiver and sends
 * ACTION_REFRESH to MusicPlayerService; a REFRESH_PLAYLIST_ACTION broadcast carries the playlist
 * under MusicPlayerService.LIST. RefreshTask turns that extra into the list field on a background
 * thread, and onPostExecute rebuilds the adapter on the main thread. A tap sends ACTION_JUMP to
 * the service and shows the loading dialog, which the end-process, ad-view or refresh steps hide.
 * onPause unregisters the receiver, so broadcasts are only handled while the fragment is resumed.
 */
package hu.priviren.gaan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.priviren.base.communication.MoodEnginePlaylistModel;
import hu.priviren.base.communication.model.BaseTrackModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.NowPlayingItemAdapter;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

public class NowPlayingFragment extends BasePlayFragment {

	public static final String REFRESH_PLAYLIST_ACTION = "hu.priviren.gaan.nowplaying.refresh";
	public static final String REFRESH_PLAYLIST_END_PROCESS = "hu.priviren.gaan.nowplaying.endprocess";
	
	private NowPlayingActivityReceiver receiver;
	
	private NowPlayingItemAdapter adapter;
	/**
	 * Rows in display order: Prev entries, then at most one Current, then Next entries. It is
	 * replaced as a whole by RefreshPlayListCore, never edited in place, and is null until the
	 * first refresh finishes.
	 */
	private ArrayList<TrackModel> list;
	
	private ListView listView;
	
	public static NowPlayingFragment newInstance() {
		NowPlayingFragment npf = new NowPlayingFragment();
		return npf;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, which makes a new receiver each time, so each
		// registered receiver is removed before the next one is added.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.nowplaying_fragment, container, false);

		listView = (ListView)mView.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView position is the same as the index in list, because the adapter is
				// built straight from list.
				SkipToPosition(position);
			}
		});
		
		return mView;
	}
	
	/**
	 * Activity menu
	 * **/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Clearing first drops items that other menus already put in, so only the nowplaying
		// entries show on this screen.
		menu.clear();
		inflater.inflate(R.menu.nowplaying, menu);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        //Actionbar title
        playerActivity.setTitle(getString(R.string.NOWPLAYING));
        
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        
        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.NOWPLAYING_PAGE);
	}
	
	/**
	 * Registers again on every resume, since onPause unregisters, and asks for the list again.
	 */
	@Override
	public void onResume() {
		super.onResume();
        /* receiver registration */
        receiver = new NowPlayingActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NowPlayingFragment.REFRESH_PLAYLIST_ACTION);
        filter.addAction(NowPlayingFragment.REFRESH_PLAYLIST_END_PROCESS);
        // The last three actions belong to PlayerFragment and are handled here so that the
        // play/pause icon and the ad view stay in step with the player.
        filter.addAction(PlayerFragment.ACTION_TOOGLE_PLAYER);
        filter.addAction(PlayerFragment.ACTION_AD_VIEW_SHOW);
        filter.addAction(PlayerFragment.ACTION_AD_VIEW_HIDDEN);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        /* receiver registration */
        
        Intent serviceIntent = new Intent(getActivity(), MusicPlayerService.class);
		serviceIntent.setAction(MusicPlayerService.ACTION_REFRESH);
		getActivity().startService(serviceIntent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		
		switch (item.getItemId()) {
			case R.id.playerMode:
				// Popping the back stack leaves this screen for the one beneath it, and the title
				// is set back to the player's.
				getActivity().getSupportFragmentManager().popBackStack();
				
				playerActivity.setTitle(R.string.PLAYER);		
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		
		return res;
	}
	
	/**
	 * Refresh play list
	 * **/
	private void RefreshPlayList(Intent intent) {
		RefreshTask task = new RefreshTask(intent);
		task.execute();
	}
	
	/**
	 * Initialisation list view adapter
	 * **/
	private void initAdapter(boolean paused) {
		adapter = new NowPlayingItemAdapter(getActivity(), list, paused);
		listView.setAdapter(adapter);
		
		// Counts rows before the first Current entry; with 3 played tracks ahead of it,
		// currentPosition is 3, and the list scrolls to that row.
		int currentPosition = 0;
		for (TrackModel info : list) {
			if(info.getStatus() == BaseTrackModel.TrackStatusEnum.Current) {
				break;
			}
			currentPosition++;
		}
		
		listView.setSelection(currentPosition);
	}
	
	/**
	 * Refresh play list core for async task
	 * **/
	private void RefreshPlayListCore(Intent intent) {
		// Built apart and then put in place: the shown adapter keeps reading the old list on the
		// main thread until onPostExecute gives it this one.
		ArrayList<TrackModel> list = new ArrayList<TrackModel>();
		
		MoodEnginePlaylistModel result = intent.getParcelableExtra(MusicPlayerService.LIST);
		// With no parcelled playlist, list ends up empty rather than null, so onPostExecute still
		// sets an empty adapter.
		if(result != null) {
			
			if(result.getPlayedTrackList() != null) {
				for (TrackModel tm : result.getPlayedTrackList()) {
					// The status is written onto the models taken from the intent, and the adapter
					// reads it to tell played, current and next rows apart.
					tm.setStatus(BaseTrackModel.TrackStatusEnum.Prev);
					list.add(tm);
				}
			}
			
			if(result.getCurrentTrack() != null) {
				TrackModel tm = result.getCurrentTrack();
				tm.setStatus(BaseTrackModel.TrackStatusEnum.Current);
				list.add(tm);
			}
			
			if(result.getTrackList() != null) {
				for (TrackModel tm : result.getTrackList()) {
					tm.setStatus(BaseTrackModel.TrackStatusEnum.Next);
					list.add(tm);
				}
			}
		}
		this.list = list;
	}
	
	/**
	 * Go to selected position
	 * **/
	public void SkipToPosition(int position) {
		TrackModel trackModel = adapter.getItem(position);
		// A tap on the row that is already playing sends nothing.
		if(trackModel.getStatus() != BaseTrackModel.TrackStatusEnum.Current) {
			
			Intent serviceIntent = new Intent(getActivity(), MusicPlayerService.class);
			
			// For ONLINE and OFFLINE play the service gets the full list index; for every other
			// play type it gets an index that leaves out the played tracks.
			if(PlayerFragment.getPlayType() == MusicPlayerService.PlayTypeEnum.ONLINE || 
					PlayerFragment.getPlayType() == MusicPlayerService.PlayTypeEnum.OFFLINE) {
				
				serviceIntent.setAction(MusicPlayerService.ACTION_JUMP);
				serviceIntent.putExtra(MusicPlayerService.POSITION, position);
				getActivity().startService(serviceIntent);
				
				showLoadingDialog();
			} else {
				// With 3 Prev rows, a Current at 3 and Next rows at 4 to 7, a tap on row 5 sends
				// seq 2, its place counted from the current track.
				int correction = CorrectionCalulate();
				int seq = position - correction;
				
				serviceIntent.setAction(MusicPlayerService.ACTION_JUMP);
				serviceIntent.putExtra(MusicPlayerService.POSITION, seq);
				getActivity().startService(serviceIntent);
				
				showLoadingDialog();
			}
		}	
	}
	
	/**
	 * Correction calculator
	 * **/
	private synchronized int CorrectionCalulate() {
		int correction = 0;
		
		// Counts only the run of Prev entries at the start of list and stops at the first entry of
		// any other status.
		for (TrackModel trackModel : list) {
			if(trackModel.getStatus() == BaseTrackModel.TrackStatusEnum.Prev) {
				correction++;
			} else {
				break;
			}
		}
		
		return correction;
		
	}
	
	/**
	 * Refresh play list asynctask
	 * **/
	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		private Intent intent;
		
		public RefreshTask(Intent intent) {
			this.intent = intent;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			RefreshPlayListCore(intent);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The loading dialog shown by SkipToPosition is hidden here too, once a new list has
			// arrived.
			hideLoadingDialog();
			
			if(list != null) {
				// The task can finish after the fragment is detached; isAdded keeps getActivity
				// and the view from being used then.
				if(isAdded()) {
					boolean paused = intent.getBooleanExtra(MusicPlayerService.PAUSE, false);
					initAdapter(paused);
				}
			}
			
		}
	}
	
	/**
	 * Now playing activity broadcast receiver class
	 * **/
	public class NowPlayingActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				String action = intent.getAction();

				if(action.equalsIgnoreCase(NowPlayingFragment.REFRESH_PLAYLIST_ACTION)) {
					/*
					 * Refresh play list
					 * */
					RefreshPlayList(intent);
				} else if(action.equalsIgnoreCase(NowPlayingFragment.REFRESH_PLAYLIST_END_PROCESS)) {
					/*
					 * Refresh play list end
					 * */
					hideLoadingDialog();
				} else if(action.equals(PlayerFragment.ACTION_TOOGLE_PLAYER)) {
					
					// adapter is null until the first refresh completes, so a toggle before then
					// changes nothing.
					if(isAdded() && adapter != null) {
						adapter.changeActiveTrackImageButtonRes(intent.getBooleanExtra(MusicPlayerService.PAUSE, false));
					}
					
				} else if(action.equals(PlayerFragment.ACTION_AD_VIEW_SHOW)) {
					/*
					 * Ad view show receiver
					 * **/
					hideLoadingDialog();
					
					if(isAdded()) {
						// When the ad view is shown, this screen is closed and the title goes back
						// to the player's.
						getActivity().getSupportFragmentManager().popBackStack();
						playerActivity.setTitle(R.string.PLAYER);
					}
				}  else if(action.equals(PlayerFragment.ACTION_AD_VIEW_HIDDEN)) {
					/*
					 * Ad view hidden receiver
					 * **/
					hideLoadingDialog();
				}
			}
		}
	}
	
}

/*
 * Shows one user playlist with its tracks, plays it, and lets the user reorder, add, remove,
 * rename or delete tracks and the playlist against a server. The playlist given to newInstance
 * becomes playlistModel, and playing copies its tracks into a track-description request whose
 * success callback starts playback with the position and shuffle flag stored just before the call.
 * Editing works on a deep copy, editablePlaylistModel, shown through the same adapter; drops,
 * added tracks and deletions change only that copy until a save succeeds and the copy replaces
 * playlistModel, while cancel points the adapter back at the original list. A local broadcast
 * carrying this playlist's uid triggers a reload from the server, and the request of each of the
 * four call fields is cancelled when the view is destroyed.
 */
package hu.priviren.gaan.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.listener.DeleteMyPlaylistCallListener;
import hu.priviren.base.communication.listener.GetTrackDescriptionsListener;
import hu.priviren.base.communication.listener.MyPlaylistCallListener;
import hu.priviren.base.communication.listener.SaveMyPlaylistCallListener;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.DeleteMyPlaylistCall;
import hu.priviren.base.communication.withtoken.GetTrackDescriptionsCall;
import hu.priviren.base.communication.withtoken.MyPlaylistCall;
import hu.priviren.base.communication.withtoken.SaveMyPlaylistCall;
import hu.priviren.base.customcontrol.DragNDropListView;
import hu.priviren.gaan.DetailActivity;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.PlaylistTrackModelAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.helper.EditActionMode;
import hu.priviren.gaan.listener.IEditListener;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

public class MyPlaylistMainFragment extends BaseMainFragment implements SaveMyPlaylistCallListener, DeleteMyPlaylistCallListener, IEditListener, MyPlaylistCallListener
{


    /**
     * Argument key under which newInstance stores the playlist and onActivityCreated reads it
     * back.
     */
    public static final String PLAYLISTITEM = "playlistitem";
    /**
     * The saved state of the playlist; replaced by the edited copy after a successful save and by
     * the server copy after a refresh.
     */
    private PlaylistModel playlistModel;
    /**
     * Working copy built by startEditMode; every edit goes here, so playlistModel stays untouched
     * until the save succeeds.
     */
    private PlaylistModel editablePlaylistModel;
    /**
     * Start index and shuffle flag kept by playPlaylist, because the track-description callback
     * that starts playback runs later and reads them from here.
     */
    private int position;
    private boolean shuffle;

    private TextViewWithFont titleTextView;
    private TextViewWithFont songNumberTextView;
    private DragNDropListView listView;
    private PlaylistTrackModelAdapter adapter;
    private Menu menu;
    /**
     * The edit-mode menu object whose menu items are enabled and shown by the selection and dirty
     * helpers; mMode is the running action mode it was started with, finished by endEditMode.
     */
    private EditActionMode<MyPlaylistMainFragment> actionMode;
    private ActionMode mMode;
    private SaveMyPlaylistCall saveMyPlaylistCall;
    private DeleteMyPlaylistCall deletePlaylistCall;
    private ButtonWithFont shuffleButton;
    private ImageView imageView;
    private GetTrackDescriptionsCall trackDecriptionCall;
    private PlaylistMainFragmentReceiver receiver;
    private MyPlaylistCall myPlaylistCall;

    /**
     * Intent extra key holding the uid of the playlist a refresh broadcast is about.
     */
    public static final String PLAYLIST = "playlist";
    /**
     * Local broadcast action that makes the receiver reload the playlist when the uid in the
     * PLAYLIST extra matches the shown one.
     */
    public static final String MYPLAYLIST_REFRESH = "myplaylist_refresh";
    /**
     * Request code matched in onActivityResult to recognise the result of the add-track screen.
     */
    public static final int ADDTRACK_REQUESTCODE = 300;

    /**
     * Puts the playlist into the fragment arguments, which Android restores when the fragment is
     * recreated, so onActivityCreated can always read it from there.
     */
    public static MyPlaylistMainFragment newInstance(PlaylistModel item)
    {
        MyPlaylistMainFragment fragment = new MyPlaylistMainFragment();
        Bundle args = new Bundle();
        args.putParcelable(PLAYLISTITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.playlist_main, container, false);
        titleTextView = (TextViewWithFont) view.findViewById(R.id.titleTextView);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        songNumberTextView = (TextViewWithFont) view.findViewById(R.id.songNumberTextView);
        listView = (DragNDropListView) view.findViewById(R.id.track_list);
        shuffleButton = (ButtonWithFont) view.findViewById(R.id.shuffleButton);
        // The shuffle button plays the whole playlist from index 0 with shuffle on; a plain row
        // tap plays from that row without shuffle.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPlaylist(0, true);
            }
        });
        return view;
    }


    /**
     * Only the shuffle button is switched here; it is enabled exactly when the current track list
     * is non-empty or when edit mode closes, and disabled while editing.
     */
    private void playAndShuffleButtonEnabled(boolean enabled)
    {

        shuffleButton.setEnabled(enabled);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The playlist comes from the arguments written by newInstance; the rest of this method
        // uses playlistModel without further checks.
        if (this.getArguments() != null) {
            playlistModel = this.getArguments().getParcelable(PLAYLISTITEM);
        }

        setHasOptionsMenu(true);

        receiver = new PlaylistMainFragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MYPLAYLIST_REFRESH);
        // Registered on the application context and unregistered in onDestroyView, so refresh
        // broadcasts are handled only while the view exists.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(receiver, filter);

        if (playlistModel.getImageUrl() != null) {
            // Asks for an image sized to the playlistMainImageSize dimension, converted to whole
            // pixels; a failed load falls back to the default playlist drawable.
            String url = MusicPlayerService.getTransformedImageUrl(playlistModel.getImageUrl(), (int) getResources().getDimension(R.dimen.playlistMainImageSize));
            ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    imageView.setImageResource(R.drawable.defaultplaylist);
                }


            });

        }
        titleTextView.setText(playlistModel.getName());

        // One request object is reused for every play; playPlaylist sets its tracks and calls it,
        // and on success playback starts with the stored position and shuffle flag. On error only
        // the loading dialog is closed.
        trackDecriptionCall = new GetTrackDescriptionsCall(getActivity(), CommunicationBase.getInstance(getActivity()), new GetTrackDescriptionsListener() {
            @Override
            public void GetTrackDescriptionsSuccess(ArrayList<TrackModel> result) {

                hideLoadingDialog();
                PlayOnline(playlistModel.getUid(), playlistModel.getName(), result, position, shuffle);

                GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_PLAYLIST_ACTION);

            }

            @Override
            public void GetTrackDescriptionsError(String error) {
                hideLoadingDialog();

            }
        });

        // The adapter, the track count and the button check below all read the track list, so a
        // missing list is replaced by an empty one first.
        if (playlistModel.getTracks() == null) {
            playlistModel.setTracks(new ArrayList<PlaylistTrackModel>());
        }
        // The adapter is bound to playlistModel's own list, not a copy; edit mode later swaps in
        // the copy's list with setData.
        adapter = new PlaylistTrackModelAdapter(getActivity(), playlistModel.getTracks(), this);
        listView.setAdapter(adapter);
        displayTrackCount(playlistModel);
        listView.setOnItemClickListener(listViewListener);
        if(playlistModel.getTracks().size() > 0)
        {
            playAndShuffleButtonEnabled(true);
        }
        else
        {
            playAndShuffleButtonEnabled(false);
        }
        listView.setDropListener(onDrop);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver and cancels each of the four server requests so no callback
        // arrives for a view that is gone.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(receiver);
        cancelServerRequest(myPlaylistCall);
        cancelServerRequest(saveMyPlaylistCall);
        cancelServerRequest(deletePlaylistCall);
        cancelServerRequest(trackDecriptionCall);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items other fragments put in the menu before inflating this screen's edit and
        // delete items.
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.myplaylistmain, menu);
        refreshMenu();
    }

    private void refreshMenu() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts edit mode or asks for delete confirmation; the result of the superclass call is
        // returned in both cases.
        switch (item.getItemId()) {
            case R.id.editplaylist:
                editPlaylist();
                break;
            case R.id.deleteplaylist:
                deletePlaylist();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            playPlaylist(position, false);
        }
    };

    /**
     * Copies the tracks into a plain TrackModel list for the description request; the actual
     * playback starts in its success callback. For example, tapping row 2 stores position 2 and
     * shuffle false, so the player starts at the third track in order.
     */
    private void playPlaylist(int position, boolean shuffle) {
        this.position = position;
        this.shuffle = shuffle;
        ArrayList<TrackModel> playlist = new ArrayList<TrackModel>(playlistModel.getTracks().size());

        for (TrackModel track : playlistModel.getTracks()) {
            playlist.add(track);
        }
        trackDecriptionCall.setTracks(playlist);
        showLoadingDialog();
        trackDecriptionCall.call();
    }

    /**
     * Only reachable from the edit-mode menu, so the rename is built on top of the current working
     * copy.
     */
    public void editPlaylistName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView titleTextView = new TextView(getActivity());
        titleTextView.setText(getString(R.string.PLAYLIST_NAME_CHANGE_HINT));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        titleTextView.setTypeface(mTypeface);
        titleTextView.setPadding(30, 30, 30, 30);
        builder.setCustomTitle(titleTextView);

        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_alert_dialog_edit_text, null);

        final EditTextWithFont editText = (EditTextWithFont) linearLayout.findViewById(R.id.editText);
        editText.setHint(getString(R.string.PLAYLIST_CREATE_NAME_HINT));
        editText.setText(playlistModel.getName());

        builder.setView(linearLayout);

        // The name is applied to a fresh copy of the working playlist and saved at once, so the
        // save also sends any unsaved track edits; its success handler then commits them and ends
        // edit mode like a normal save.
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        /*
                        *   renamed in the edit mode, with the track edits not saved yet
                        * */
                        editablePlaylistModel = deepCopy(editablePlaylistModel);
                        // Setting the name on a new copy leaves the old working copy unchanged if
                        // the save fails.
                        editablePlaylistModel.setName(editText.getText().toString());
                        saveMyPlaylistCall = new SaveMyPlaylistCall(getActivity(), CommunicationBase.getInstance(getActivity()), editablePlaylistModel, MyPlaylistMainFragment.this);
                        showLoadingDialog();
                        saveMyPlaylistCall.call();
                        dialog.dismiss();

                    }
                });

        builder.setNegativeButton(getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        // The OK button starts disabled when the dialog appears; the prefilled name was set before
        // the text watcher was added, so OK stays disabled until the text is changed.
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-enables OK only for non-empty text, so an empty name can never be submitted;
                // deleting every character disables it again.
                if (s != null && s.length() > 0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
        dialog.show();

    }

    /**
     * Asks for confirmation first; only OK sends the delete request for this playlist's uid, and
     * the outcome arrives in deleteMyPlaylistCallOnSuccess or deleteMyPlaylistCallOnFailure.
     */
    private void deletePlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.CONFIRM_DELETE_PLAYLIST));
        builder.setPositiveButton(getString(R.string.OK),

        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                deletePlaylistCall = new DeleteMyPlaylistCall(getActivity(), CommunicationBase.getInstance(getActivity()), MyPlaylistMainFragment.this, playlistModel.getUid());
                showLoadingDialog();
                deletePlaylistCall.call();
                dialog.dismiss();

            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * Builds a new playlist with the same uid and name and a new list holding a clone of each
     * track, so editing the copy's list or its tracks does not change the original. A playlist
     * with three tracks gives a list of three clones in the same order; a missing list gives an
     * empty one.
     */
    private PlaylistModel deepCopy(PlaylistModel playlistModel) {

        PlaylistModel editablePlaylistModel = new PlaylistModel();
        editablePlaylistModel.setUid(playlistModel.getUid());
        editablePlaylistModel.setName(playlistModel.getName());
        if (playlistModel.getTracks() != null) {
            ArrayList<PlaylistTrackModel> deepList = new ArrayList<PlaylistTrackModel>(playlistModel.getTracks().size());
            for (PlaylistTrackModel trackModel : playlistModel.getTracks()) {

                PlaylistTrackModel deepTrackModel = trackModel.clone();
                deepList.add(deepTrackModel);
            }

            editablePlaylistModel.setTracks(deepList);
        } else {
            ArrayList<PlaylistTrackModel> deepList = new ArrayList<PlaylistTrackModel>();
            editablePlaylistModel.setTracks(deepList);
        }

        return editablePlaylistModel;
    }

    //--------------------------edit playlist

    private void editPlaylist() {

        // While editing, tapping a row no longer plays; it only refreshes the enabled state of the
        // delete-selected item.
        startEditMode();

        mainActivity.hideMiniPlayer();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                setTrashIconEditMenu();

            }
        });
    }

    private void searchTrack() {

        // Opens the add-track screen in DetailActivity; the chosen track comes back through
        // onActivityResult with ADDTRACK_REQUESTCODE.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(DetailActivity.TITLE, getString(R.string.TRACK));
        intent.putExtra(DetailActivity.FRAGMENT, DetailActivity.FragmentName.ADDTRACKFRAGMENT.toString());
        startActivityForResult(intent, ADDTRACK_REQUESTCODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the add-track request that carry data are used; the result code is not
        // checked.
        if (requestCode == ADDTRACK_REQUESTCODE) {
            if (data != null) {

                SearchDataModel searchDataModel = data.getParcelableExtra(AddTracksMyPlaylistFragment.ENTITY);
                // Turns the search result into a playlist track with uid, name, picture and
                // artists and an empty genre list, then appends it to the working copy.
                PlaylistTrackModel trackModel = new PlaylistTrackModel(searchDataModel.getUid(), searchDataModel.getName());
                trackModel.setPictureUrl(searchDataModel.getImageUrl());
                trackModel.setArtists(searchDataModel.getArtist());
                trackModel.setPictureUrl(searchDataModel.getImageUrl());
                trackModel.setGenres(new ArrayList<>());
                editablePlaylistModel.getTracks().add(trackModel);

                // The adapter and its list view are rebuilt only while the fragment is attached,
                // but the track count and the dirty flag are updated in every case.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.PLAYLIST_TRACK_ADDED, Toast.LENGTH_SHORT).show();

                    adapter = new PlaylistTrackModelAdapter(getActivity(), editablePlaylistModel.getTracks(), this);
                    adapter.setEditMode(true);
                    listView.setAdapter(adapter);
                }
                displayTrackCount(editablePlaylistModel);
                setDirty(true);
                adapter.setEditMode(true);
            }

        }
    }


    private void displayTrackCount(PlaylistModel playlistModel) {
        // Shows the size of the given list followed by the localised word for songs, for example
        // "12 " plus that word for twelve tracks.
        songNumberTextView.setText(playlistModel.getTracks().size() + " " + getString(R.string.SONGS));
    }


    @Override
    public void saveMyPlaylistCallOnSuccess(String result) {
        hideLoadingDialog();
        // Tells the playlists list to reload, then makes the saved working copy the new saved
        // state before refreshing the title, count and adapter.
        MyPlaylistsFragment.setRefresh(true);

        playlistModel = editablePlaylistModel;
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SAVED, Toast.LENGTH_SHORT).show();

            titleTextView.setText(playlistModel.getName());

            displayTrackCount(playlistModel);

            adapter = new PlaylistTrackModelAdapter(getActivity(), playlistModel.getTracks(), this);
            listView.setAdapter(adapter);
        }
        refreshPlayButtons();


        setDirty(false);
        // Leaving edit mode here also re-enables normal row taps and finishes the action mode; on
        // failure none of this happens and the user stays in edit mode.
        endEditMode();

    }

    /**
     * The play control is disabled when there is no playlist, no track list or an empty one, and
     * enabled otherwise.
     */
    private void refreshPlayButtons()
    {
        if ((playlistModel == null) || (playlistModel != null && playlistModel.getTracks() == null) || (playlistModel != null && playlistModel.getTracks().size() == 0))
        {
            playAndShuffleButtonEnabled(false);
        }
        else
        {
            playAndShuffleButtonEnabled(true);
        }
    }

    @Override
    public void saveMyPlaylistCallOnFailure(String error) {
        hideLoadingDialog();
        // The working copy is kept so the user can retry; the button state is worked out again
        // from the saved playlist, undoing the enable done by save.
        refreshPlayButtons();
        Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deleteMyPlaylistCallOnSuccess(String result) {
        
        hideLoadingDialog();
        MyPlaylistsFragment.setRefresh(true);
        // A successful delete leaves this screen by popping the back stack, unless the user left
        // it already. The refresh flag makes the playlists list reload.
        if (isAdded()) {
            getFragmentManager().popBackStack();
            Toast.makeText(getActivity(), R.string.DELETED, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void deleteMyPlaylistCallOnFailure(String error) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: the grabber id turns on drag handles, the copy is made from the saved
     * playlist, and the adapter then shows and edits the copy's list. The action mode is started
     * last so setTrashIconEditMenu has a menu to work on.
     */
    @Override
    public void startEditMode() {

        listView.setGrabberId(R.id.moveView);
        closeOpenEditMode(false);
        editablePlaylistModel = deepCopy(playlistModel);
        if (editablePlaylistModel.getTracks() == null) {
            editablePlaylistModel.setTracks(new ArrayList<PlaylistTrackModel>());
        }
        adapter.setData(editablePlaylistModel.getTracks());
        adapter.setEditMode(true);
        actionMode = new EditActionMode<>(this, R.menu.createmyplaylistmain);
        mMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionMode);
        setTrashIconEditMenu();
    }

    /**
     * Counterpart of startEditMode after a successful save; grabber id -1 turns drag handles off
     * and the playing row listener comes back.
     */
    @Override
    public void endEditMode() {
        closeOpenEditMode(true);
        listView.setGrabberId(-1);
        adapter.setEditMode(false);
        listView.setOnItemClickListener(listViewListener);
        mMode.finish();
    }

    /**
     * false when entering edit mode: the play control is disabled and the mini player hidden. true
     * when leaving: the mini player returns and refreshPlayButtons overrides the blanket enable,
     * so an empty playlist still ends up disabled.
     */
    private void closeOpenEditMode(boolean isClose) {
        playAndShuffleButtonEnabled(isClose);
        refreshMenu();
        if (isClose) {
            mainActivity.showMiniPlayer();
            refreshPlayButtons();
        } else {
            mainActivity.hideMiniPlayer();
        }
    }

    @Override
    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
            setTrashIconEditMenu();
        }
    }

    @Override
    public void unSelectAll() {
        if (adapter != null) {
            adapter.unSelectAll();
            setTrashIconEditMenu();
        }
    }

    /**
     * The delete-selected item is enabled exactly when at least one row is selected; it depends on
     * actionMode, which exists only after startEditMode.
     */
    private void setTrashIconEditMenu() {
        if (adapter != null) {
            if (!adapter.getSeletedItem().isEmpty()) {
                actionMode.getMenu().findItem(R.id.deleteSelected).setEnabled(true);
            } else {
                actionMode.getMenu().findItem(R.id.deleteSelected).setEnabled(false);
            }
        }
    }

    @Override
    public boolean menuHandle(int id) {
        switch (id) {
            case R.id.search:
                searchTrack();
                return true;
            case R.id.deleteSelected:
                deleteTrack();
                return true;
            case R.id.edit_playlist_name_menu:
                editPlaylistName();
                return true;
            case R.id.selectAllMode:
                selectAll();
                return true;
            case R.id.unSelectAllMode:
                unSelectAll();
                return true;
            default:
                return false;
        }

    }

    @Override
    public void save() {
        playAndShuffleButtonEnabled(true);
        mainActivity.hideMiniPlayer();
        saveMyPlaylistCall = new SaveMyPlaylistCall(getActivity(), CommunicationBase.getInstance(getActivity()), editablePlaylistModel, this);
        showLoadingDialog();
        saveMyPlaylistCall.call();


    }

    @Override
    public void cancel() {
        closeOpenEditMode(true);
        if (adapter != null) {
            adapter.setData(playlistModel.getTracks());
            refreshPlayButtons();
        }
        listView.setGrabberId(-1);
        adapter.setEditMode(false);
        listView.setOnItemClickListener(listViewListener);

    }

    /**
     * Removes each selected track from the working copy by object equality, then rebinds the
     * adapter and refreshes the count. With no selection only a toast is shown and nothing is
     * marked dirty.
     */
    private void deleteTrack() {

        if (adapter.getSeletedItem().isEmpty()) {
            Toast.makeText(getActivity(), R.string.PLAYLIST_EMPTY, Toast.LENGTH_SHORT).show();

        } else {
            setDirty(true);
            ArrayList<PlaylistTrackModel> deletedTracks = adapter.getSeletedItem();

            for (PlaylistTrackModel trackModel : deletedTracks) {
                editablePlaylistModel.getTracks().remove(trackModel);
            }
            adapter.setData(editablePlaylistModel.getTracks());
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
            displayTrackCount(editablePlaylistModel);
        }
        setTrashIconEditMenu();

    }

    @Override
    public void enableSeletedMenu() {
        actionMode.getMenu().findItem(R.id.selectAllMode).setVisible(false);
        actionMode.getMenu().findItem(R.id.unSelectAllMode).setVisible(true);

    }

    @Override
    public void disableSeletedMenu() {
        actionMode.getMenu().findItem(R.id.selectAllMode).setVisible(true);
        actionMode.getMenu().findItem(R.id.unSelectAllMode).setVisible(false);

    }

    @Override
    public void makeSelection() {
        setTrashIconEditMenu();
    }

    /**
     * Enables the save item of the edit menu; before edit mode has ever started there is no menu
     * and the call does nothing.
     */
    public void setDirty(boolean isDirty) {

        if (actionMode != null) {
            actionMode.getSaveMenuItem().setEnabled(isDirty);
        }

    }

    public class PlaylistMainFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts only to the refresh action and only while attached; the server reload runs
            // only when the broadcast names the uid of the playlist shown here.
            if (intent != null && (intent.getAction()).equalsIgnoreCase(MYPLAYLIST_REFRESH)) {
                if (isAdded()) {
                    String playlistUid = intent.getStringExtra(PLAYLIST);
                    String uid = playlistModel.getUid();
                    if ((playlistUid != null) && (playlistModel != null) && (playlistUid.equals(uid))) {
                        myPlaylistCall = new MyPlaylistCall(getActivity(), CommunicationBase.getInstance(getActivity()), playlistUid, MyPlaylistMainFragment.this);
                        myPlaylistCall.call();
                    }
                }
            }

        }
    }

    @Override
    public void myPlaylistCallOnSuccess(PlaylistModel item) {

        hideLoadingDialog();
        // The server copy replaces the saved playlist and the adapter is pointed at its list, with
        // the count and play control updated to match.
        playlistModel = item;
        if (adapter != null) {
            adapter.setData(playlistModel.getTracks());
            adapter.notifyDataSetChanged();
            displayTrackCount(playlistModel);
            refreshPlayButtons();
            listView.invalidate();
        }
    }

    @Override
    public void myPlaylistCallOnFailure(String error) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.PLAYLIST));
    }

    /**
     * Set to true by each drag, drop and remove handler.
     */
    protected boolean modify = false;

    /**
     * Registered on the list view in onActivityCreated; a drop moves the row in the adapter's data
     * from index from to index to and enables saving.
     */
    protected DragNDropListView.DropListener onDrop = new DragNDropListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            modify = true;
            setDirty(true);
            adapter.drop(from, to);
        }
    };

    /**
     * Marks the playlist modified and enables saving while a row is dragged.
     */
    protected DragNDropListView.DragListener onDrag = new DragNDropListView.DragListener() {
        @Override
        public void drag(int from, int to) {

            modify = true;
            setDirty(true);
        }
    };

    /**
     * Removes the row at index which through the adapter and enables saving.
     */
    protected DragNDropListView.RemoveListener onRemove = new DragNDropListView.RemoveListener() {
        @Override
        public void remove(int which) {

            modify = true;
            setDirty(true);
            adapter.remove(which);
        }
    };

}

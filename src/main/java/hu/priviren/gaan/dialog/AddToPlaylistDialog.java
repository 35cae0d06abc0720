/*
 * Dialog that adds one track to one of the user's playlists or to a new one. After the host
 * activity is created it fetches the playlists and lists them. A tap appends the track's uid to
 * that playlist and saves it. The create button opens a name prompt that saves a new playlist
 * containing only this track. Both save paths share the success and failure callbacks, which show
 * a toast, and success broadcasts a refresh and closes the dialog. The loading overlay is
 * delegated to the host when it is a PlayerActivity, and onDestroyView cancels any request still
 * held.
 */
package hu.priviren.gaan.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hu.priviren.base.communication.AsyncBaseCall;
import hu.priviren.base.communication.listener.MyPlaylistsCallListener;
import hu.priviren.base.communication.listener.SaveMyPlaylistCallListener;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.MyPlaylistsCall;
import hu.priviren.base.communication.withtoken.SaveMyPlaylistCall;
import hu.priviren.gaan.PlayerActivity;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.PlayerPlaylistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.ButtonWithFont;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.fragment.MyPlaylistMainFragment;

import java.util.ArrayList;

public class AddToPlaylistDialog extends DialogFragment implements MyPlaylistsCallListener, SaveMyPlaylistCallListener {

    private static final String TRACKMODEL = "trackmodel";

    /**
     * Set only when the host is a PlayerActivity; when it stays null, the loading helpers do
     * nothing.
     */
    protected PlayerActivity playerActivity;

    /**
     * Both calls are kept in fields so onDestroyView can cancel them.
     */
    private MyPlaylistsCall getMyPlaylistsCall;

    private SaveMyPlaylistCall saveMyPlaylistCall;

    private ListView listView;

    private PlayerPlaylistAdapter adapter;

    private TrackModel trackModel;

    /**
     * Set only by a list tap and sent in the refresh broadcast; after creating a new playlist it
     * still holds the uid from an earlier tap, or null.
     */
    private String playlistUid;

    public static AddToPlaylistDialog newInstance(TrackModel trackModel) {
        AddToPlaylistDialog fragment = new AddToPlaylistDialog();
        fragment.setTrackModel(trackModel);
        // Kept in the arguments too, so that a dialog that the system rebuilds still has it.
        Bundle arguments = new Bundle();
        arguments.putParcelable(TRACKMODEL, trackModel);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reloads trackModel from the arguments, overwriting the setter's value, because a dialog
     * rebuilt by the system never has setTrackModel called.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            trackModel = getArguments().getParcelable(TRACKMODEL);
        }
        if (activity instanceof PlayerActivity) {
            playerActivity = (PlayerActivity) activity;
        }
    }

    protected void showLoadingDialog() {
        if (isAdded() && playerActivity != null) {
            playerActivity.showLoadingDialog();
        }
    }

    protected synchronized void hideLoadingDialog() {
        if (isAdded() && playerActivity != null) {
            playerActivity.hideLoadingDialog();
        }
    }

    protected void cancelServerRequest(AsyncBaseCall asyncBaseCall) {
        if (asyncBaseCall != null) {
            asyncBaseCall.cancel();
        }
    }

    /**
     * Cancels whichever save or list request is still referenced; fields never assigned are null
     * and skipped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelServerRequest(saveMyPlaylistCall);
        cancelServerRequest(getMyPlaylistsCall);
    }

    /**
     * The title bar is removed here because requestFeature must come before the window gets its
     * content, which the fragment sets later.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.addtoplaylist, container, false);

        ButtonWithFont cancelButton = (ButtonWithFont) v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        listView = (ListView) v.findViewById(R.id.dialoglist);
        // Before the playlists load the adapter is null and taps are ignored. The track uid is
        // appended to the adapter's own item, creating a one-element list when tracks is null, and
        // the whole playlist is then saved. The uid is not checked for duplicates, so tapping the
        // same playlist twice appends it twice.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    PlaylistModel playlistModel = adapter.getItem(position);
                    if (playlistModel.getTracks() == null) {
                        ArrayList<PlaylistTrackModel> tracks = new ArrayList<>(1);
                        tracks.add(new PlaylistTrackModel(trackModel.getUid()));
                        playlistModel.setTracks(tracks);
                    } else {
                        playlistModel.getTracks().add(new PlaylistTrackModel(trackModel.getUid()));
                    }
                    playlistUid = playlistModel.getUid();
                    saveMyPlaylistCall = new SaveMyPlaylistCall(
                            getActivity(),
                            CommunicationBase.getInstance(getActivity()),
                            playlistModel,
                            AddToPlaylistDialog.this);
                    showLoadingDialog();
                    saveMyPlaylistCall.call();
                }
            }
        });

        ButtonWithFont createPlaylistButon = (ButtonWithFont) v.findViewById(R.id.createPlaylistButton);
        createPlaylistButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMyPlaylist();
            }
        });
        return v;
    }

    /**
     * The fetch starts only after the view exists, because its success handler sets the adapter on
     * listView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getMyPlaylistsCall = new MyPlaylistsCall(
                getActivity(),
                CommunicationBase.getInstance(getActivity()),
                this);

        showLoadingDialog();
        getMyPlaylistsCall.call();
    }

    /**
     * Builds the name prompt with a Roboto title and an EditTextWithFont inflated from a layout,
     * shown with the soft keyboard visible.
     */
    private void showCreatePlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView titleTextView = new TextView(getActivity());
        titleTextView.setText(getString(R.string.PLAYLIST_CREATE));
        titleTextView.setTextSize(20);
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        titleTextView.setTypeface(mTypeface);
        titleTextView.setPadding(30, 30, 30, 30);
        builder.setCustomTitle(titleTextView);

        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_alert_dialog_edit_text, null);
        final EditTextWithFont editText = (EditTextWithFont) linearLayout.findViewById(R.id.editText);
        editText.setHint(getString(R.string.PLAYLIST_CREATE_NAME_HINT));

        builder.setView(linearLayout);

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The new playlist has only a name and this one track; it is saved through the
                // same callbacks as the list path.
                PlaylistModel newPlaylistModel = new PlaylistModel();
                newPlaylistModel.setName(editText.getText().toString());
                ArrayList<PlaylistTrackModel> tracks = new ArrayList<>(1);
                tracks.add(new PlaylistTrackModel(trackModel.getUid()));
                newPlaylistModel.setTracks(tracks);
                saveMyPlaylistCall = new SaveMyPlaylistCall(
                        getActivity(),
                        CommunicationBase.getInstance(getActivity()),
                        newPlaylistModel,
                        AddToPlaylistDialog.this);
                showLoadingDialog();
                saveMyPlaylistCall.call();
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // The positive button exists only once the dialog is shown, so it is disabled in onShow.
        // The watcher added after show() then enables it whenever the text is non-empty, spaces
        // included.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // OK stays disabled until a name is typed
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setEnabled(false);
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }
        });
    }

    private void createMyPlaylist() {
        showCreatePlaylistDialog();
    }

    /**
     * The overlay is always hidden; results arriving after the fragment detached are dropped.
     */
    @Override
    public void myPlaylistsCallOnSuccess(ArrayList<PlaylistModel> playlists) {
        hideLoadingDialog();

        if (isAdded()) {
            adapter =  new PlayerPlaylistAdapter(getActivity(), playlists);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void myPlaylistsCallOnFailure(String errorMsg) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a toast only while the fragment is attached, broadcasts MYPLAYLIST_REFRESH with
     * playlistUid, then closes the dialog.
     */
    @Override
    public void saveMyPlaylistCallOnSuccess(String trackList) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SAVED, Toast.LENGTH_SHORT).show();
        }
        // Other screens listening for MYPLAYLIST_REFRESH get the uid of the playlist saved
        // through the list.
        Intent intent = new Intent(MyPlaylistMainFragment.MYPLAYLIST_REFRESH);
        intent.putExtra(MyPlaylistMainFragment.PLAYLIST, playlistUid);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        getDialog().dismiss();
    }

    @Override
    public void saveMyPlaylistCallOnFailure(String errorMsg) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the track before the fragment attaches; newInstance also puts it in the arguments, and
     * onAttach reads it back from there.
     */
    public void setTrackModel(TrackModel trackModel) {
        this.trackModel = trackModel;
    }
}

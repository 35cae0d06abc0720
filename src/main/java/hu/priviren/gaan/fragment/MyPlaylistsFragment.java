/*
 * Lists the user's playlists from MyPlaylistsCall and creates new ones on the server through
 * SaveMyPlaylistCall. onActivityCreated starts the first load, and changeFragment reloads only
 * when the static refresh flag is set. Tapping a row opens MyPlaylistMainFragment for that
 * playlist. The menu's add item opens a name dialog. Its OK stores a new PlaylistModel in a field
 * and sends it, and the save callback gives that same model its server id and appends it to the
 * list. Both calls report failure with a short toast. Only the list request is cancelled when the
 * view is destroyed.
 */
package hu.priviren.gaan.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hu.priviren.base.communication.listener.MyPlaylistsCallListener;
import hu.priviren.base.communication.listener.SaveMyPlaylistCallListener;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.withtoken.MyPlaylistsCall;
import hu.priviren.base.communication.withtoken.SaveMyPlaylistCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.PlaylistAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.EditTextWithFont;

import java.util.ArrayList;

public class MyPlaylistsFragment extends BaseMainFragment implements MyPlaylistsCallListener, SaveMyPlaylistCallListener {

    /**
     * Static and shared by every instance; set from outside and cleared by changeFragment after
     * one reload.
     */
    private static boolean isRefresh;

    private ListView listView;

    private PlaylistAdapter adapter;

    /**
     * The latest list request; onDestroyView cancels only this one, not a pending save.
     */
    private MyPlaylistsCall getMyPlaylistsCall;

    /**
     * The playlist being created, kept from the OK click until the save callback. A second create
     * before the first reply overwrites it, so the first reply's id goes onto the second model.
     */
    private PlaylistModel playlistModel;

    public static boolean isRefresh() {
        return isRefresh;
    }

    public static void setRefresh(boolean isRefresh) {
        MyPlaylistsFragment.isRefresh = isRefresh;
    }

    public static MyPlaylistsFragment newInstance() {
        return new MyPlaylistsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myplaylist, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the first successful load the adapter is null and taps are ignored.
                // Unlike the mood list, the item is not checked for null.
                if (adapter != null) {
                    PlaylistModel playlistModel = adapter.getItem(position);
                    mainActivity.onAddOpenSubFragment(MyPlaylistMainFragment.newInstance(playlistModel), true);

                }
            }
        });

        return view;
    }

    private void getPlaylistFromServer() {
        getMyPlaylistsCall = new MyPlaylistsCall(getActivity(), CommunicationBase.getInstance(getActivity()), this);
        // Hidden again by myPlaylistsCallOnSuccess or myPlaylistsCallOnFailure.
        showLoadingDialog();
        getMyPlaylistsCall.call();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Required for onCreateOptionsMenu to run, which supplies the add-playlist item.
        setHasOptionsMenu(true);

        getPlaylistFromServer();

        GoogleTracker.getInsance(getActivity()).sendScreen(GoogleTracker.MYPLAYLIST_PAGE);
    }

    @Override
    public void changeFragment() {
        super.changeFragment();
        if (isRefresh()) {
            getPlaylistFromServer();
            setRefresh(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clears items other screens put in the shared activity menu before adding this
            // screen's own.
            menu.clear();
        }

        inflater.inflate(R.menu.myplaylist, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is acted on; every item still goes to the superclass, whose result is
        // returned.
        switch (item.getItemId()) {
            case R.id.add_playlist_menu:
                createMyPlaylist();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same dialog shape as the mood screen, but OK saves directly to the server instead of opening
     * an editor.
     */
    private void createMyPlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView titleTextView = new TextView(getActivity());
        titleTextView.setText(getString(R.string.PLAYLIST_CREATE));
        titleTextView.setTextColor(Color.WHITE);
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

            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the save starts, so the loading dialog is what
                // stays on screen.
                dialog.dismiss();

                playlistModel = new PlaylistModel();
                playlistModel.setName(editText.getText().toString());

                // This fragment is the listener, so the result comes back through
                // saveMyPlaylistCallOnSuccess or saveMyPlaylistCallOnFailure.
                SaveMyPlaylistCall saveMyPlaylistCall = new SaveMyPlaylistCall(getActivity(), CommunicationBase.getInstance(getActivity()), playlistModel, MyPlaylistsFragment.this);
                showLoadingDialog();
                saveMyPlaylistCall.call();
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Created instead of shown from the builder, so the show listener and the keyboard mode
        // can be set first.
        AlertDialog dialog = builder.create();

        // The OK button stays disabled until a name is typed
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // Button lookups happen only in callbacks after show(), since the dialog has no buttons
        // earlier.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The OK button follows the field: empty disables it, one or more characters
                // enable it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void myPlaylistsCallOnSuccess(ArrayList<PlaylistModel> list) {
        hideLoadingDialog();

        // A reply may arrive after the fragment is detached, so binding happens only while it is
        // added; a null list leaves the current adapter in place.
        if (isAdded() && list != null) {
            adapter = new PlaylistAdapter(getActivity(), list);
            adapter.setFragment(this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void myPlaylistsCallOnFailure(String error) {
        hideLoadingDialog();

        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void saveMyPlaylistCallOnSuccess(String result) {
        hideLoadingDialog();
        // The returned string becomes the new playlist's uid.
        playlistModel.setUid(result);
        // If the list never loaded, the adapter is null, so the saved playlist is not shown and no
        // toast appears.
        if (adapter != null) {
            adapter.addData(playlistModel);
            // The adapter is set on the list again after the item is added, so the ListView
            // rebuilds its rows with the new entry.
            listView.setAdapter(adapter);

            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.SAVED, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void saveMyPlaylistCallOnFailure(String error) {
        hideLoadingDialog();

        // Toast.makeText needs a context, so it is skipped when the fragment is no longer
        // attached.
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.MYPLAYLIST));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        cancelServerRequest(getMyPlaylistsCall);
    }
}

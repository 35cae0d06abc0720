/*
 * Shows a track's picture, name and artist in a dialog without a title bar, with a list of actions
 * on that track, and passes the chosen action to a PlayerMenuFragmentListener. newInstance clones
 * the track and puts the copy both in a field and in the arguments; onActivityCreated reads it
 * back from the arguments, fills the header and builds the menu rows. Each row carries one of the
 * PLAYERMENU_ ids, and the click handler switches on that id rather than on the row position,
 * since the rows shown depend on login state. Every handled choice closes the dialog, whether or
 * not a listener was there to take it.
 */
package hu.priviren.gaan.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.PlayerMenuAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.model.MenuItemModel;

import java.util.ArrayList;

public class PlayerMenuFragment extends DialogFragment {
    /**
     * Ids stored in each MenuItemModel; they are matched by value in the click handler, so each
     * must be distinct.
     */
    public static final int PLAYERMENU_VIEWARTIST = 0;
    public static final int PLAYERMENU_VIEWALBUM = 1;
    public static final int PLAYERMENU_BAN = 2;
    public static final int PLAYERMENU_SHARE = 3;
    public static final int PLAYERMENU_ADDTOPLAYLIST = 4;

    /**
     * Arguments key for the cloned track.
     */
    private static final String TRACKMODEL = "trackmodel";

    private TrackModel trackModel;
    /**
     * Kept only in this field, not in the arguments, so a fragment the system rebuilds has no
     * listener until setListener is called; clicks then only close the dialog.
     */
    private PlayerMenuFragmentListener listener;

    private ImageView imageView;
    private TextViewWithFont titleTextView;
    private TextViewWithFont artistTextView;
    private Button closeButton;
    private ListView listView;

    private PlayerMenuAdapter adapter;

    public void setListener(PlayerMenuFragmentListener listener) {
        this.listener = listener;
    }

    public static PlayerMenuFragment newInstance(TrackModel trackModel, PlayerMenuFragmentListener listener) {
        PlayerMenuFragment f = new PlayerMenuFragment();

        f.setListener(listener);

        if (trackModel != null) {
            // The dialog works on a copy, so the caller's model is not the object parcelled into
            // the arguments.
            TrackModel item = trackModel.clone();
            f.setTrackModel(item);
            // Kept in the arguments too, so that a dialog that the system rebuilds still shows it.
            Bundle arguments = new Bundle();
            arguments.putParcelable(TRACKMODEL, item);
            f.setArguments(arguments);
        }

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // It has to run before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playermenu, container, false);

        imageView = (ImageView) view.findViewById(R.id.imageView);
        titleTextView = (TextViewWithFont) view.findViewById(R.id.titleTextView);
        artistTextView = (TextViewWithFont) view.findViewById(R.id.artistTextView);

        closeButton = (Button) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are built in the order artist, album, share, then ban and add-to-playlist,
                // so the position does not give the action; the item's id does.
                MenuItemModel item = adapter.getItem(position);
                switch (item.getId()) {
                    case PLAYERMENU_VIEWARTIST:

                        // Only the first artist is passed on; a null or empty artist list skips
                        // the callback but still closes the dialog.
                        if (listener != null
                                && trackModel.getArtists() != null
                                && trackModel.getArtists().size() > 0) {
                            listener.viewArtist(trackModel.getArtists().get(0));
                        }
                        getDialog().dismiss();
                        break;

                    case PLAYERMENU_VIEWALBUM:
                        // Same rule as for artists: first album only, and nothing is sent when
                        // there is none.
                        if (listener != null
                                && trackModel.getAlbums() != null
                                && trackModel.getAlbums().size() > 0) {
                            listener.viewAlbum(trackModel.getAlbums().get(0));
                        }
                        getDialog().dismiss();
                        break;

                    case PLAYERMENU_BAN:
                        if (listener != null) {
                            // Only the track's uid is passed for a ban, while share and
                            // add-to-playlist get the whole cloned model.
                            listener.ban(trackModel.getUid());
                        }
                        getDialog().dismiss();
                        break;

                    case PLAYERMENU_SHARE:
                        if (listener != null) {
                            listener.share(trackModel);
                        }
                        getDialog().dismiss();
                        break;

                    case PLAYERMENU_ADDTOPLAYLIST:
                        if (listener != null) {
                            listener.addToPlaylist(trackModel);
                        }
                        getDialog().dismiss();
                        break;

                    default:
                        break;
                }

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Overwrites the field with the parcelled copy, so a rebuilt dialog has its track
            // back.
            trackModel = getArguments().getParcelable(TRACKMODEL);
        }

        // With no track, no adapter is set, the list stays empty and no click can reach the
        // handler.
        if (trackModel != null) {
            titleTextView.setText(trackModel.getName());

            artistTextView.setText(trackModel.getArtistName());

            if (trackModel.getPictureUrl() != null) {
                ImageLoader.getInstance().displayImage(trackModel.getPictureUrl(), imageView);
            }

            //MENU ITEM ADDING
            ArrayList<MenuItemModel> list = new ArrayList<MenuItemModel>();
            list.add(new MenuItemModel(PLAYERMENU_VIEWARTIST, R.drawable.viewartist_icon, getString(R.string.VIEW_ARTIST)));
            list.add(new MenuItemModel(PLAYERMENU_VIEWALBUM, R.drawable.viewalbum_icon, getString(R.string.VIEW_ALBUM)));
            list.add(new MenuItemModel(PLAYERMENU_SHARE, R.drawable.share_icon, getString(R.string.SHARE)));

            // Ban and add to playlist are offered only to a signed-in user; the other three rows
            // are always there when there is a track.
            if (CommunicationBase.getInstance(getActivity()).IsAuthenticated()) {
                list.add(new MenuItemModel(PLAYERMENU_BAN, R.drawable.ban_icon, getString(R.string.BAN)));
                list.add(new MenuItemModel(PLAYERMENU_ADDTOPLAYLIST, R.drawable.addtoplaylist, getString(R.string.ADD_TO_PLAYLIST)));
            }

            adapter = new PlayerMenuAdapter(getActivity(), list);
            listView.setAdapter(adapter);
        }

        // The analytics event is sent each time the dialog's activity is created, with or without
        // a track.
        GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.FUNCTION_CATEGORY, GoogleTracker.CLICK_ACTION, "player_menu");
    }

    public void setTrackModel(TrackModel trackModel) {
        this.trackModel = trackModel;
    }

    public interface PlayerMenuFragmentListener {
        void viewArtist(ArtistModel artistModel);

        void viewAlbum(AlbumModel albumModel);

        void ban(String trackUid);

        void share(TrackModel trackModel);

        void addToPlaylist(TrackModel trackModel);
    }
}

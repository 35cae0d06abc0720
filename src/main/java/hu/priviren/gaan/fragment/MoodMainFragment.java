/*
 * Shows one mood: its picture, name, and an expandable list with an artist group and a genre
 * group. The Parcelable mood passed to a factory method is read into moodItem in
 * onActivityCreated, and it feeds the adapter and the play and like buttons. Editing works on a
 * clone, editableMoodItem. Artists and genres added through DetailActivity results go into the
 * adapter, and save() copies the adapter's children back into the clone and sends it to the
 * server. A successful save makes the clone the new moodItem, while a failed save or a cancel
 * rebuilds the list from the untouched moodItem.
 */
package hu.priviren.gaan.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.listener.AddUIDListener;
import hu.priviren.base.communication.listener.DeleteMyMoodCallListener;
import hu.priviren.base.communication.listener.LikeCallListener;
import hu.priviren.base.communication.listener.OpinionsCallListener;
import hu.priviren.base.communication.listener.SaveMyMoodCallListener;
import hu.priviren.base.communication.listener.UnlikeCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.ModelBase;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.OpinionModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.withtoken.DeleteMyMoodCall;
import hu.priviren.base.communication.withtoken.LikeCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.base.communication.withtoken.OpinionsCall;
import hu.priviren.base.communication.withtoken.SaveMyMoodCall;
import hu.priviren.base.communication.withtoken.UnlikeCall;
import hu.priviren.gaan.DetailActivity;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.ExpandableListViewAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.EditTextWithFont;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.helper.EditActionMode;
import hu.priviren.gaan.listener.IEditListener;
import hu.priviren.gaan.player.MusicPlayerService;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * save, cancel, menuHandle and endEditMode are the IEditListener overrides; the EditActionMode
 * created in editMyMood is given this fragment together with the edit menu.
 */
public class MoodMainFragment extends BaseMainFragment implements SaveMyMoodCallListener, AddUIDListener, DeleteMyMoodCallListener, IEditListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell an added artist from an added genre, so they must stay distinct.
     */
    public static final int ADDARTIST_REQUESTCODE = 100;
    public static final int ADDGENRE_REQUESTCODE = 200;

    /**
     * Bundle key under which both factories store the mood and onActivityCreated reads it back.
     */
    private static final String MOOD = "mood";

    private ExpandableListView listView;
    /**
     * Last saved state of the mood; restoreOldMood rebuilds the list from it, and it is replaced
     * only when a save succeeds.
     */
    private MoodItemModel moodItem;
    /**
     * Null until editMyMood clones moodItem into it; name changes and the saved artist and genre
     * lists are written here, not into moodItem.
     */
    private MoodItemModel editableMoodItem;

    private TextViewWithFont radioNameTextView;

    private ImageView imageView;
    private ImageButton playButton;
    private ImageButton likeButton;

    /**
     * Filled from string resources in onActivityCreated and used both as group titles and as map
     * keys for adapter.getGroupPosition, so the same strings must be used when building and when
     * looking up groups.
     */
    private String ARTIST_HEADER;
    private String GENRE_HEADER;

    /**
     * Created only when a mood argument is present; every edit, save and restore path reads from
     * it.
     */
    private ExpandableListViewAdapter adapter;

    /**
     * actionMode is this fragment's callback object; mMode is the running ActionMode returned by
     * startSupportActionMode, which a successful save finishes.
     */
    private EditActionMode<MoodMainFragment> actionMode;
    private ActionMode mMode;

    private LikeCall likeCall;
    private UnlikeCall unLikeCall;

    /**
     * True for the user's own mood: the own-mood menu is inflated and the like button is not set
     * up. False loads the opinion and shows the like button only for an authenticated user.
     */
    private boolean fromMyRadio = true;
    /**
     * Mirrors the server opinion and decides whether likeMood sends a like or an unlike; it stays
     * false until an opinion answer arrives.
     */
    private boolean liked;
    /**
     * Set by newEditMoodInstance: the page opens directly in edit mode, cancel leaves the page,
     * and a successful save takes the uid from the server result.
     */
    private boolean editMood;

    public MoodItemModel getItem() {
        return moodItem;
    }

    /**
     * Enables or disables the save item of the edit action mode; before editMyMood has run,
     * actionMode is null and the call has no effect.
     */
    public void setDirty(boolean isDirty) {
        if (actionMode != null) {
            actionMode.getSaveMenuItem().setEnabled(isDirty);
        }
    }

    //NewInstance
    public static MoodMainFragment newMoodInstance(MoodItemModel item, boolean fromMyRadio) {
        // fromMyRadio and editMood are plain fields set after construction, not entries in the
        // arguments bundle; only the mood itself travels in the arguments.
        MoodMainFragment fragment = new MoodMainFragment();
        Bundle args = new Bundle();
        args.putParcelable(MOOD, item);
        fragment.setArguments(args);
        fragment.fromMyRadio = fromMyRadio;
        fragment.editMood = false;
        return fragment;
    }

    public static MoodMainFragment newEditMoodInstance(MoodItemModel item) {
        // Same as newMoodInstance but forces own-mood mode and opens in edit mode, so save and
        // cancel follow the editMood branches.
        MoodMainFragment fragment = new MoodMainFragment();
        Bundle args = new Bundle();
        args.putParcelable(MOOD, item);
        fragment.setArguments(args);
        fragment.fromMyRadio = true;
        fragment.editMood = true;
        return fragment;
    }
    //NewInstance

    //UI
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and wires the two buttons; the data is bound in onActivityCreated,
        // where moodItem is first read.
        View view = inflater.inflate(R.layout.radio_main, container, false);

        listView = (ExpandableListView) view.findViewById(R.id.list);
        radioNameTextView = (TextViewWithFont) view.findViewById(R.id.radioNameTextView);
        imageView = (ImageView) view.findViewById(R.id.radioImageView);
        playButton = (ImageButton) view.findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the whole moodItem as a SIMPLEMOOD and then logs the play event; the
                // button is disabled while edit mode is open.
                MoodMainFragment.this.Play(moodItem, MusicPlayerService.PlayTypeEnum.SIMPLEMOOD);
                GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_RADIO_ACTION);
            }
        });

        likeButton = (ImageButton) view.findViewById(R.id.favouriteButton);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeMood();
            }
        });

        return view;
    }

    /**
     * Asks the server for this mood's opinion. Only an answer with exactly one entry updates liked
     * and the button; an empty or larger list, or a failure, leaves both unchanged.
     */
    private void getMoodOpinion() {
        OpinionsCall opinionCall = OpinionsCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()),
                moodItem.getUid(), OpinionType.MOOD_OPINION,
                new OpinionsCallListener() {
                    @Override
                    public void opinionsCallOnSuccess(ArrayList<OpinionModel> opinionList, OpinionType type) {
                        if (opinionList != null && opinionList.size() == 1) {
                            OpinionModel opinionModel = opinionList.get(0);
                            liked = opinionModel.isLiked();
                            likeButton.setSelected(liked);
                        }
                    }

                    @Override
                    public void opinionsCallOnFailure(String reason) {
                        //error
                    }
                }
        );
        opinionCall.call();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ARTIST_HEADER = getString(R.string.ARITST);
        GENRE_HEADER = getString(R.string.GENRE);

        // With no mood in the arguments, the whole binding block below is skipped and the views
        // stay empty.
        moodItem = getArguments().getParcelable(MOOD);
        setHasOptionsMenu(true);

        if (moodItem != null) {
            if (moodItem.getMoodPictureUrl() != null) {
                // The picture URL is rewritten for the pixel size of radioMainImageSize; the cast
                // to int drops any fraction of the dimension.
                String url = MusicPlayerService
                        .getTransformedImageUrl(moodItem.getMoodPictureUrl(),
                                (int) getResources().getDimension(R.dimen.radioMainImageSize));

                ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }

            // In view mode, a child click opens an artist or plays a genre; editMyMood removes
            // this listener and endEditMode puts it back.
            listView.setOnChildClickListener(itemClickListener);

            radioNameTextView.setText(moodItem.getName());
            // LinkedHashMap keeps insertion order, so artists become group 0 and genres group 1,
            // which the two expandGroup calls depend on.
            Map<String, List<? extends ModelBase>> data = new LinkedHashMap<String, List<? extends ModelBase>>();
            data.put(ARTIST_HEADER, moodItem.getArtists());
            data.put(GENRE_HEADER, moodItem.getGenres());

            adapter = new ExpandableListViewAdapter(getActivity(), data);
            adapter.setFragment(this);
            listView.setAdapter(adapter);
            listView.expandGroup(0);
            listView.expandGroup(1);

            // Runs after the adapter exists, because editMyMood replaces the adapter data and
            // switches it into edit mode.
            if (editMood  ) {
                editMyMood();
            }
            if (!fromMyRadio) {
                // Opinions are fetched only for an authenticated user; otherwise the like button
                // is hidden.
                if (CommunicationBase.getInstance(getActivity()).IsAuthenticated()) {
                    getMoodOpinion();
                    likeButton.setVisibility(View.VISIBLE);
                } else {
                    likeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's items, chosen by fromMyRadio, in the menu.
        menu.clear();
        if (!fromMyRadio) {
            inflater.inflate(R.menu.radiomain, menu);
        } else {
            inflater.inflate(R.menu.myradiomain, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here still reach the superclass.
        switch (item.getItemId()) {
            case R.id.edit_radio_menu:
                editMyMood();
                break;
            case R.id.delete_radio_menu:
                deleteMyMood();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //UI

    private void likeMood() {
        // The answer may come after the page was left, when getActivity() is null.
        final Context context = getActivity().getApplicationContext();
        // liked picks the call: false sends a like, true an unlike. Both paths show the loading
        // dialog before the call, and each callback hides it.
        if (!liked) {
            likeCall = LikeCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()), moodItem.getUid(), OpinionType.MOOD_OPINION,
                    new LikeCallListener() {
                        @Override
                        public void likeCallOnSuccess(boolean liked, OpinionType type) {
                            MoodMainFragment.this.hideLoadingDialog();
                            // The flag is set to true regardless of the boolean the callback
                            // receives.
                            MoodMainFragment.this.liked = true;
                            MoodMainFragment.this.likeButton.setSelected(MoodMainFragment.this.liked);

                            Intent intent = new Intent();
                            intent.setAction(FavoriteMoodListsFragment.FAVOURITE_RADIO_REFRESH);

                            // Clears the cached favourite radio list and broadcasts a refresh,
                            // using the application context captured above, so the favourites page
                            // reloads even if this fragment is gone.
                            FavouriteRepo.getInstance().clearRadio();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            // The toast needs an attached activity, so it is skipped once the
                            // fragment is no longer added.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.ADD_TO_FAVORITE_SAVED, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void likeCallOnFailure(String reason) {
                            MoodMainFragment.this.hideLoadingDialog();
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            this.showLoadingDialog();
            likeCall.call();
        } else {
            // The unlike path mirrors the like path, but shows no success toast.
            unLikeCall = UnlikeCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()), moodItem.getUid(), OpinionType.MOOD_OPINION,
                    new UnlikeCallListener() {
                        @Override
                        public void unLikeCallOnSuccess(boolean unlike, OpinionType type) {
                            MoodMainFragment.this.hideLoadingDialog();
                            MoodMainFragment.this.liked = false;
                            MoodMainFragment.this.likeButton.setSelected(liked);

                            Intent intent = new Intent();
                            intent.setAction(FavoriteMoodListsFragment.FAVOURITE_RADIO_REFRESH);

                            FavouriteRepo.getInstance().clearRadio();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                        }

                        @Override
                        public void unLikeCallOnFailure(String reason) {
                            MoodMainFragment.this.hideLoadingDialog();
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            this.showLoadingDialog();
            unLikeCall.call();
        }
    }

    /**
     * Edits go to a clone, so moodItem stays intact for restoreOldMood until a save succeeds. The
     * adapter is switched to the clone's lists, child clicks are turned off, and
     * closeOpenEditMode(false) disables play, hides the mini player and locks the drawer swipe.
     */
    private void editMyMood() {
        editableMoodItem = moodItem.clone();
        Map<String, List<? extends ModelBase>> data = new LinkedHashMap<String, List<? extends ModelBase>>();
        data.put(ARTIST_HEADER, editableMoodItem.getArtists());
        data.put(GENRE_HEADER, editableMoodItem.getGenres());
        adapter.setData(data);
        adapter.setEditMode(true);
        actionMode = new EditActionMode<>(this, R.menu.createmyradiomain);
        // Requires the hosting activity to be an AppCompatActivity; the returned ActionMode is
        // kept so a successful save can finish it.
        mMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionMode);
        listView.setOnChildClickListener(null);
        closeOpenEditMode(false);
    }

    public void deleteMyMood() {
        // Asks for confirmation first; only the positive button sends DeleteMyMoodCall, with this
        // fragment as its listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.CONFIRM_DELETE));
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteMyMoodCall deleteMyMoodCall = new DeleteMyMoodCall(getActivity(), CommunicationBase.getInstance(getActivity()), MoodMainFragment.this, moodItem.getUid());
                MoodMainFragment.this.showLoadingDialog();
                deleteMyMoodCall.call();
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void editRadioName() {
        // The name dialog is prefilled from moodItem. OK writes the text to the title view and to
        // editableMoodItem and enables save; Cancel changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView titleTextView = new TextView(getActivity());
        titleTextView.setText(getString(R.string.MOOD_NAME_CHANGE_HINT));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        // The typeface is loaded from assets each time the dialog opens.
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        titleTextView.setTypeface(mTypeface);
        // Padding values are in pixels.
        titleTextView.setPadding(30, 30, 30, 30);
        builder.setCustomTitle(titleTextView);
        LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.custom_alert_dialog_edit_text, null);
        final EditTextWithFont editText = (EditTextWithFont) linearLayout.findViewById(R.id.editText);
        editText.setHint(getString(R.string.MOOD_CREATE_NAME_HINT));
        editText.setText(moodItem.getName());
        builder.setView(linearLayout);
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                radioNameTextView.setText(editText.getText().toString());
                editableMoodItem.setName(editText.getText().toString());
                setDirty(true);
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void deleteMyMoodCallOnSuccess(String json) {
        // A successful delete flags MyMoodFragment for refresh and pops the back stack, leaving
        // this page before the toast is shown.
        hideLoadingDialog();
        MyMoodFragment.setRefresh(true);
        mainActivity.getSupportFragmentManager().popBackStack();
        Toast.makeText(getActivity(), R.string.DELETED, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deleteMyMoodCallOnFailure(String reason) {
        hideLoadingDialog();
        Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void endEditMode() {
        adapter.setEditMode(false);
        listView.setOnChildClickListener(itemClickListener);
        closeOpenEditMode(true);
    }

    @Override
    public boolean menuHandle(int id) {
        switch (id) {
            case R.id.add_artist:
                addArtists();
                break;
            case R.id.add_genre:
                addGenres();
                break;
            case R.id.edit_radio_name_menu:
                editRadioName();
                break;
        }
        return true;
    }

    @Override
    public void save() {
        mainActivity.showMiniPlayer();
        editableMoodItem.setArtists(new ArrayList<ArtistModel>());
        int groupPosition = adapter.getGroupPosition(ARTIST_HEADER);
        for (ModelBase model : adapter.getChildList(groupPosition)) {
            if (model instanceof ArtistModel) {
                ArtistModel ne = (ArtistModel) model;
                ArtistModel copy_ne = new ArtistModel(ne.getUid(), ne.getName());
                copy_ne.setExternalUid(ne.getExternalUid());
                editableMoodItem.getArtists().add(copy_ne);
            }
        }

        editableMoodItem.setGenres(new ArrayList<GenreModel>());
        groupPosition = adapter.getGroupPosition(GENRE_HEADER);
        for (ModelBase model : adapter.getChildList(groupPosition)) {
            if (model instanceof GenreModel) {
                GenreModel ne = (GenreModel) model;
                GenreModel copy_ne = new GenreModel(ne.getUid(), ne.getName());
                copy_ne.setExternalUid(ne.getExternalUid());
                editableMoodItem.getGenres().add(copy_ne);
            }
        }

        SaveMyMoodCall saveMyMoodCall = new SaveMyMoodCall(getActivity(), CommunicationBase.getInstance(getActivity()), editableMoodItem, this);
        showLoadingDialog();
        saveMyMoodCall.call();
    }

    /**
     * This one and the five selection callbacks below have empty bodies here.
     */
    @Override
    public void startEditMode() {

    }

    @Override
    public void selectAll() {

    }

    @Override
    public void unSelectAll() {

    }

    @Override
    public void enableSeletedMenu() {

    }

    @Override
    public void disableSeletedMenu() {

    }

    @Override
    public void makeSelection() {

    }

    //ItemClickListener
    private ExpandableListView.OnChildClickListener itemClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            boolean result = true;
            ModelBase item = adapter.getChild(groupPosition, childPosition);
            if (item instanceof ArtistModel) {
                ArtistModel ne = (ArtistModel) item;
                mainActivity.onAddOpenSubFragment(ArtistMainFragment.newInstance(ne), true);
            } else {
                if (item instanceof GenreModel) {
                    GenreModel ge = (GenreModel) item;
                    PlayGenre(ge);
                }
                result = false;
            }
            return result;
        }
    };
    //ItemClickListener


    //Add
    private void addArtists() {
        // Opens DetailActivity on the add-artist screen; the chosen artist comes back in
        // onActivityResult under ADDARTIST_REQUESTCODE.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(DetailActivity.TITLE, getString(R.string.ARITST));
        intent.putExtra(DetailActivity.FRAGMENT, DetailActivity.FragmentName.ADDARTISTFRAGMENT.toString());
        startActivityForResult(intent, ADDARTIST_REQUESTCODE);
    }

    private void addGenres() {
        // Same as addArtists, but for the add-genre screen and ADDGENRE_REQUESTCODE.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(DetailActivity.TITLE, getString(R.string.GENRE));
        intent.putExtra(DetailActivity.FRAGMENT, DetailActivity.FragmentName.ADDGENREFRAGMENT.toString());
        startActivityForResult(intent, ADDGENRE_REQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADDARTIST_REQUESTCODE) {
            if (data != null) {
                SearchDataModel artist = data.getParcelableExtra(AddArtistMyMoodFragment.ENTITY);
                // The search result is converted into an ArtistModel carrying its uid, name and
                // external UID before it is compared and added.
                ArtistModel ne = new ArtistModel(artist.getUid(), artist.getName());
                ne.setExternalUid(artist.getExternalUID());
                int groupPosition = adapter.getGroupPosition(ARTIST_HEADER);
                if (!adapter.contains(groupPosition, ne)) {
                    adapter.add(groupPosition, ne, ArtistModel.class);
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.ADDED_ARTIST, Toast.LENGTH_SHORT).show();
                    }
                    setDirty(true);
                }
            }
        } else if (requestCode == ADDGENRE_REQUESTCODE) {
            if (data != null) {
                GenreModel ne = data.getParcelableExtra(AddGenreMyMoodFragment.ENTITY);
                int groupPosition = adapter.getGroupPosition(GENRE_HEADER);
                if (!adapter.contains(groupPosition, ne)) {
                    adapter.add(groupPosition, ne, GenreModel.class);
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.ADDED_GENRE, Toast.LENGTH_SHORT).show();
                    }
                    setDirty(true);
                }
            }
        }
    }

    @Override
    public void AddArtistUIDListenerOnSuccess(ArrayList<ArtistModel> artistModels) {
        hideLoadingDialog();
        int groupPosition = adapter.getGroupPosition(ARTIST_HEADER);
        adapter.addAll(groupPosition, artistModels, ArtistModel.class);
        adapter.setEditMode(true);
    }

    @Override
    public void AddGenreUIDListenerOnSuccess(ArrayList<GenreModel> genreModels) {
        hideLoadingDialog();
        int groupPosition = adapter.getGroupPosition(GENRE_HEADER);
        adapter.addAll(groupPosition, genreModels, GenreModel.class);
        adapter.setEditMode(true);
    }
    //Add

    @Override
    public void saveMyMoodCallOnSuccess(String result) {
        // endEditMode runs before moodItem is replaced by the clone, so later restores and plays
        // use the saved state. For a mood opened with editMood, the server result string becomes
        // its uid, and finishing mMode closes the edit action bar.
        hideLoadingDialog();
        endEditMode();
        moodItem = editableMoodItem;

        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SAVED, Toast.LENGTH_SHORT).show();
        }
        setDirty(false);
        if (editMood) {
            moodItem.setUid(result);
        }
        MyMoodFragment.setRefresh(true);
        mMode.finish();
    }

    @Override
    public void saveMyMoodCallOnFailure(String reason) {
        hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
        setDirty(false);
        mainActivity.showMiniPlayer();
        restoreOldMood();
    }

    private void restoreOldMood() {
        // Null artist or genre lists become empty lists, so both groups, and therefore both header
        // lookups, always exist after a restore.
        radioNameTextView.setText(moodItem.getName());
        Map<String, List<? extends ModelBase>> data = new LinkedHashMap<String, List<? extends ModelBase>>();
        if (moodItem.getArtists() != null) {
            data.put(ARTIST_HEADER, moodItem.getArtists());
        } else {
            data.put(ARTIST_HEADER, new ArrayList<ArtistModel>());
        }
        if (moodItem.getGenres() != null) {
            data.put(GENRE_HEADER, moodItem.getGenres());
        } else {
            data.put(GENRE_HEADER, new ArrayList<GenreModel>());
        }
        adapter.setData(data);
        endEditMode();

    }

    @Override
    public void cancel() {
        closeOpenEditMode(true);
        restoreOldMood();
        if (editMood) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void closeOpenEditMode(boolean isClose) {
        // Play is enabled only outside edit mode; isClose true restores the mini player and drawer
        // swipe, and false hides and locks them.
        playButton.setEnabled(isClose);

        if (isClose) {
            mainActivity.showMiniPlayer();
            mainActivity.enabledDrawerLayoutSwipe();
        } else {
            mainActivity.hideMiniPlayer();
            mainActivity.disabledDrawerLayoutSwipe();
        }
    }

    @Override
    public void initActionBarTitle() {
        // The title is always the RADIO string, not the mood's name.
        setActionBarTitle(getString(R.string.RADIO));
    }

    public void removeMoodItem() {
        // Save is enabled only while adapter.isChildrenEmpty() is false; once it reports true,
        // save is disabled.
        if (adapter.isChildrenEmpty()) {
            setDirty(false);
        } else {
            setDirty(true);
        }
    }
}

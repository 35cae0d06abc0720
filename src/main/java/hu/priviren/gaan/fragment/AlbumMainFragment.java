/*
 * Shows one album, starting from the AlbumModel passed in the fragment arguments and then filling
 * in track list, artist, release year and track count from an AlbumInfoCall. Tapping a row or the
 * play button fetches the track list again and hands it to PlayOnline with the chosen start index.
 * For authenticated users, an opinion lookup sets the favourite button, and pressing it toggles
 * like/unlike, clears the favourite-album cache and sends a local refresh broadcast. onCreateView
 * must run before onActivityCreated because the latter writes into the views it binds, and
 * requests held in fields are cancelled in onDestroyView.
 */
package hu.priviren.gaan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hu.priviren.base.communication.listener.AlbumInfoCallListener;
import hu.priviren.base.communication.listener.AlbumTrackListListener;
import hu.priviren.base.communication.listener.LikeCallListener;
import hu.priviren.base.communication.listener.OpinionsCallListener;
import hu.priviren.base.communication.listener.UnlikeCallListener;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.OpinionModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.withtoken.AlbumInfoCall;
import hu.priviren.base.communication.withtoken.AlbumTrackListCall;
import hu.priviren.base.communication.withtoken.LikeCall;
import hu.priviren.base.communication.withtoken.OpinionType;
import hu.priviren.base.communication.withtoken.OpinionsCall;
import hu.priviren.base.communication.withtoken.UnlikeCall;
import hu.priviren.gaan.GoogleTracker;
import hu.priviren.gaan.R;
import hu.priviren.gaan.adapter.AlbumTrackAdapter;
import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.player.MusicPlayerService;
import hu.priviren.gaan.repo.FavouriteRepo;

import java.util.ArrayList;

public class AlbumMainFragment extends BaseMainFragment implements AlbumInfoCallListener, AlbumTrackListListener {
    /**
     * Bundle key under which both factory methods store the album parcelable; onActivityCreated
     * reads the model back with the same key.
     */
    public static final String ALBUM = "album";

    /**
     * Begins as the argument album and is replaced by the server model in albumInfoCallOnSuccess;
     * playAlbum's callback also writes fetched tracks into it.
     */
    private AlbumModel albumModel;
    /**
     * Chooses between like and unlike in FavouriteAlbum; it changes only in success callbacks, so
     * a failed request leaves the button as it was.
     */
    private boolean liked;

    private ListView listView;
    private AlbumTrackAdapter adapter;

    private ImageView imageView;
    private TextViewWithFont titleTextView;
    private TextViewWithFont artistTextView;
    private TextViewWithFont releaseYearTextView;
    private TextViewWithFont songNumberTextView;
    private ImageButton favouriteButton;

    /**
     * Held in fields so onDestroyView can cancel whichever of them is still pending.
     */
    private AlbumInfoCall albumInfoCall;
    private LikeCall likeCall;
    private UnlikeCall unLikeCall;
    private AlbumTrackListCall albumTrackListCall;

    /**
     * Start index and shuffle flag saved by playAlbum and read again when the track list arrives.
     */
    private int position;
    private boolean shuffle;


    public static AlbumMainFragment newInstance(AlbumModel album) {
        AlbumMainFragment albumMainFragment = new AlbumMainFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ALBUM, album);
        albumMainFragment.setArguments(bundle);

        return albumMainFragment;
    }

    /**
     * Copies only uid, name, external uid and image URL from the search result; tracks, artists
     * and year arrive later through the album info call.
     */
    public static AlbumMainFragment newInstance(SearchDataModel albumSearch) {
        AlbumMainFragment albumMainFragment = new AlbumMainFragment();

        Bundle bundle = new Bundle();
        AlbumModel albumModel = new AlbumModel();
        albumModel.setUid(albumSearch.getUid());
        albumModel.setName(albumSearch.getName());
        albumModel.setExternalUid(albumSearch.getExternalUID());
        albumModel.setImageUrl(albumSearch.getImageUrl());

        bundle.putParcelable(ALBUM, albumModel);
        albumMainFragment.setArguments(bundle);

        return albumMainFragment;
    }

    @Override
    public void initActionBarTitle() {
        setActionBarTitle(getString(R.string.ALBUM));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        View view = inflater.inflate(R.layout.album_main, container, false);

        listView = (ListView) view.findViewById(R.id.track_list);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        titleTextView = (TextViewWithFont) view.findViewById(R.id.titleTextView);
        artistTextView = (TextViewWithFont) view.findViewById(R.id.artistTextView);
        releaseYearTextView = (TextViewWithFont) view.findViewById(R.id.releaseYearTextView);
        songNumberTextView = (TextViewWithFont) view.findViewById(R.id.songNumberTextView);

        // Row i starts playback at index i, so tapping the third row passes 2; the guard ignores
        // taps until album info has supplied tracks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (albumModel != null && albumModel.getTracks() != null) {
                    playAlbum(i, false);
                }
            }
        });

        ImageButton playButton = (ImageButton) view.findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Plays from the first track without shuffle, under the same tracks-loaded guard as
               // the list.
               if (albumModel != null && albumModel.getTracks() != null) {
                   playAlbum(0, false);
               }
            }
        });

        favouriteButton = (ImageButton) view.findViewById(R.id.favouriteButton);

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavouriteAlbum();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the four stored requests so their callbacks do not arrive after the views are
        // gone.
        super.onDestroyView();
        cancelServerRequest(likeCall);
        cancelServerRequest(unLikeCall);
        cancelServerRequest(albumInfoCall);
        cancelServerRequest(albumTrackListCall);
    }


    /**
     * Each press requests the track list anew instead of reusing the tracks from album info; the
     * index is stored in a field and read via AlbumMainFragment.this.position, while shuffle is
     * also captured as a final parameter. The loading dialog shown before the call is hidden in
     * both callbacks.
     */
    private void playAlbum(int position, final boolean shuffle) {
        this.position = position;
        this.shuffle = shuffle;

        this.albumTrackListCall = new AlbumTrackListCall(getActivity(), CommunicationBase.getInstance(getActivity()), albumModel.getUid(), new AlbumTrackListListener() {
            @Override
            public void albumTrackCallOnSuccess(ArrayList<TrackModel> trackList) {
                hideLoadingDialog();
                // The fetched list replaces the album's tracks before the null check, so a null
                // response plays nothing.
                albumModel.setTracks(trackList);
                if (albumModel.getTracks() != null) {
                    PlayOnline(albumModel.getUid(), albumModel.getName(), albumModel.getTracks(), AlbumMainFragment.this.position, shuffle);
                    GoogleTracker.getInsance(getActivity()).sendEvent(GoogleTracker.PLAY_CATEGORY, GoogleTracker.PLAY_ALBUM_ACTION);
                }
            }

            @Override
            public void albumTrackCallOnFailure(String errorMessage) {
                AlbumMainFragment.this.hideLoadingDialog();
                // The toast needs an attached activity, so it is skipped if the fragment was
                // removed while waiting.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        });

        showLoadingDialog();
        albumTrackListCall.call();
    }

    /**
     * Only a response of exactly one ALBUM_OPINION entry updates liked and the button; an empty
     * list, several entries or a failure leave both untouched.
     */
    private void getAlbumOpinion() {
        OpinionsCall opinionCall = OpinionsCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()), albumModel.getUid(), OpinionType.ALBUM_OPINION, new OpinionsCallListener() {
            @Override
            public void opinionsCallOnSuccess(ArrayList<OpinionModel> opinionModelArray, OpinionType opinionType) {
                if (opinionType == OpinionType.ALBUM_OPINION && opinionModelArray != null && opinionModelArray.size() == 1) {
                    OpinionModel opinionModel = opinionModelArray.get(0);
                    liked = opinionModel.isLiked();
                    favouriteButton.setSelected(liked);
                }
            }

            @Override
            public void opinionsCallOnFailure(String errorMessage) {

            }
        });

        opinionCall.call();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments are always set by one of the newInstance methods, so the album is read without
        // a null check.
        albumModel = getArguments().getParcelable(ALBUM);

        titleTextView.setText(albumModel.getName());
        titleTextView.setSelected(true);

        // The image is shown at once from the argument URL and loaded again once the server model
        // arrives.
        if (albumModel.getImageUrl() != null) {
            downloadImage();
        }

        // The response comes back to this fragment through albumInfoCallOnSuccess or
        // albumInfoCallOnFailure.
        albumInfoCall = new AlbumInfoCall(getActivity(), CommunicationBase.getInstance(getActivity()), albumModel.getUid(), this);
        showLoadingDialog();
        albumInfoCall.call();

        // Guests get no opinion lookup and the favourite button is hidden, so FavouriteAlbum
        // cannot be triggered for them.
        if (CommunicationBase.getInstance(getActivity()).IsAuthenticated()) {
            getAlbumOpinion();
        } else {
            favouriteButton.setVisibility(View.GONE);
        }
    }

    private void downloadImage() {
        // getDimension returns pixels as a float and the cast truncates, so 150.7 becomes 150 for
        // the transformed URL.
        String transformedUrl = MusicPlayerService.getTransformedImageUrl(albumModel.getImageUrl(), (int) getResources().getDimension(R.dimen.albumMainImageSize));
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(transformedUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only forwards to the default listener; the ImageLoader itself puts the bitmap
                // into imageView.
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }


    private void FavouriteAlbum() {
        // liked decides direction: false sends a LikeCall, true sends an UnlikeCall.
        if (!liked) {
            likeCall = LikeCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()), albumModel.getUid(), OpinionType.ALBUM_OPINION, new LikeCallListener() {
                @Override
                public void likeCallOnSuccess(boolean success, OpinionType opinionType) {
                    AlbumMainFragment.this.hideLoadingDialog();
                    if (opinionType == OpinionType.ALBUM_OPINION) {
                        // On success the cached favourite albums are cleared and
                        // FAVOURITE_ALBUM_REFRESH is broadcast locally so receivers reload the
                        // list.
                        liked = true;
                        favouriteButton.setSelected(liked);
                        Intent intent = new Intent();
                        intent.setAction(FavoriteAlbumListsFragment.FAVOURITE_ALBUM_REFRESH);
                        FavouriteRepo.getInstance().clearAlbum();
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }

                @Override
                public void likeCallOnFailure(String errorMessage) {
                    AlbumMainFragment.this.hideLoadingDialog();
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            showLoadingDialog();
            likeCall.call();
        } else {
            // Mirror of the like path, setting liked to false and sending the same cache clear and
            // refresh broadcast.
            unLikeCall = UnlikeCall.getInstance(getActivity(), CommunicationBase.getInstance(getActivity()), albumModel.getUid(), OpinionType.ALBUM_OPINION, new UnlikeCallListener() {
                @Override
                public void unLikeCallOnSuccess(boolean success, OpinionType opinionType) {
                    AlbumMainFragment.this.hideLoadingDialog();
                    if (opinionType == OpinionType.ALBUM_OPINION) {
                        liked = false;
                        favouriteButton.setSelected(liked);
                        Intent intent = new Intent();
                        intent.setAction(FavoriteAlbumListsFragment.FAVOURITE_ALBUM_REFRESH);
                        FavouriteRepo.getInstance().clearAlbum();
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }

                @Override
                public void unLikeCallOnFailure(String errorMessage) {
                    AlbumMainFragment.this.hideLoadingDialog();
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            showLoadingDialog();
            unLikeCall.call();

        }
    }

    @Override
    public void albumInfoCallOnSuccess(AlbumModel albumModel) {
        this.hideLoadingDialog();
        // Skips view updates when the fragment is detached; a null model only hides the dialog.
        if (isAdded() && albumModel != null) {
            this.albumModel = albumModel;

            // Artist, year and track count are filled only when tracks are present.
            if (this.albumModel.getTracks() != null) {
                adapter = new AlbumTrackAdapter(getActivity(), albumModel.getTracks());
                listView.setAdapter(adapter);

                // One artist shows its name, more than one shows VARIOUS_ARTIST, and a null or
                // empty list leaves the text unchanged.
                if (this.albumModel.getArtists() != null && this.albumModel.getArtists().size() == 1) {
                    String singleArtist = this.albumModel.getArtists().get(0).getName();
                    artistTextView.setText(singleArtist);
                    artistTextView.setSelected(true);
                } else if (this.albumModel.getArtists() != null && this.albumModel.getArtists().size() > 1) {
                    artistTextView.setText(getString(R.string.VARIOUS_ARTIST));
                    artistTextView.setSelected(true);
                }

                // A year of 0 is treated as unknown; INVISIBLE hides the text but keeps its layout
                // space.
                if (albumModel.getReleaseYear() == 0) {
                    releaseYearTextView.setVisibility(View.INVISIBLE);
                } else {
                    releaseYearTextView.setText(Integer.toString(albumModel.getReleaseYear()));
                }

                // With 12 tracks the label reads "12 " followed by the TRACK string.
                songNumberTextView.setText(albumModel.getTracks().size() + " " + getString(R.string.TRACK));
            }

            // Reloads the image with the URL from the server model, which may differ from the
            // argument's.
            if (albumModel.getImageUrl() != null) {
                downloadImage();
            }
        }
    }

    @Override
    public void albumInfoCallOnFailure(String errorMessage) {
        this.hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void albumTrackCallOnSuccess(ArrayList<TrackModel> trackList) {
        // Plays the given list from the position and shuffle flag stored by the last playAlbum
        // call; a null list only hides the dialog.
        this.hideLoadingDialog();
        if (trackList != null) {
            PlayOnline(albumModel.getUid(), albumModel.getName(), trackList, position, shuffle);
        }
    }

    @Override
    public void albumTrackCallOnFailure(String errorMessage) {
        // Same failure handling as the album info call: hide the dialog, then toast only while
        // attached.
        this.hideLoadingDialog();
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}

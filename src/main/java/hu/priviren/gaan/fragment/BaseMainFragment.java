/*
 * Base class for fragments hosted by the main activity. It keeps the action-bar title and pushes
 * it to the host, and forwards loading-dialog show and hide calls to the host. It also launches
 * the player screen: each Play variant unwraps a model or converts a list, then passes a
 * Wi-Fi-only check that can show a dialog instead. Otherwise, unless the bound player service is
 * playing an ad, it starts PlayerActivity for a result, slides it in and shows the mini player.
 * mainActivity is set in onAttach only for a MainActivity host, and subclasses must supply
 * initActionBarTitle, which runs from onActivityCreated and changeFragment.
 */
package hu.priviren.gaan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import hu.priviren.base.communication.AsyncBaseCall;
import hu.priviren.base.communication.helper.NetworkHelper;
import hu.priviren.base.communication.helper.SharedPreferenceHelper;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.gaan.MainActivity;
import hu.priviren.gaan.PlayerActivity;
import hu.priviren.gaan.R;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

/**
 * A {@link Fragment} alap osztálya, amely a {@link MainActivity}-hez tartozik
 */
public abstract class BaseMainFragment extends Fragment {

    /**
     * Last title passed to setActionBarTitle; it stays null until a subclass's initActionBarTitle
     * sets one.
     */
    private String actionBarTitle;
    /**
     * A fragment tartalmazó activity
     */
    protected MainActivity mainActivity;

    /**
     * Beállítja az action bar címét
     */
    public abstract void initActionBarTitle();

    /**
     * Fragment váltáskor újra beállítja az action bar címét
     */
    public void changeFragment() {
        // Reapplies this fragment's title after a fragment switch, so the host shows this
        // fragment's title again.
        initActionBarTitle();
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }

    public void setActionBarTitle(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
        // The field is always updated, but the host title changes only while a MainActivity is
        // attached.
        if(mainActivity != null) mainActivity.setTitle(this.actionBarTitle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host type leaves mainActivity null; the title and loading-dialog helpers check
        // for that and then do nothing.
        if(activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onAttach has run, so setActionBarTitle can reach the host when the
        // subclass sets the title.
        initActionBarTitle();
    }

    /**
     * Szerver hiba esetén ezt a metódust használjuk
     */
    protected void serverErrorAlert(final String message) {
        // The loading dialog is closed first so a failed request does not leave it on screen; the
        // toast always shows the generic server-error string.
        hideLoadingDialog();
        if(isAdded()) {
            // getActivity() is null once the fragment is detached, so the toast is shown only
            // while it is added.
            Toast.makeText(getActivity(), R.string.SERVER_ERROR, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Megjelenítjük a várakoztató dialógust
     */
    protected void showLoadingDialog() {
        // Both checks are needed: a late callback may arrive after detach, or the host may not be
        // a MainActivity.
        if(isAdded()) {
            if(mainActivity != null) {
                mainActivity.showLoadingDialog();
            }
        }
    }

    /**
     * Elrejtjük a várakoztató dialógust
     */
    protected synchronized void hideLoadingDialog() {
        // Synchronized on this fragment, so concurrent callers run the hide one at a time; it does
        // nothing when detached or without a MainActivity host.
        if(isAdded()) {
            if(mainActivity != null) {
                mainActivity.hideLoadingDialog();
            }
        }
    }

    /**
     * Unwraps the mood item into uid, name and external id for the string overload; a null item
     * does nothing.
     */
    protected void Play(MoodItemModel item, MusicPlayerService.PlayTypeEnum type){
        if(item !=null)
            Play(item.getUid(), item.getName(), item.getExternalUID(), type);
    }


    /**
     * Same unwrapping for a genre, always with the GENREMOOD play type.
     */
    protected void PlayGenre(GenreModel item){
        if(item !=null)
            Play(item.getUid(), item.getName(), item.getExternalUid(), MusicPlayerService.PlayTypeEnum.GENREMOOD);
    }





    /**
     * Same unwrapping for a search result, with the caller's play type; null does nothing.
     */
    protected void Play(SearchDataModel item, MusicPlayerService.PlayTypeEnum type){
        if(item !=null)
            Play(item.getUid(), item.getName(), item.getExternalUID(), type);
    }


    /**
     * Shortcut that always starts with shuffle off.
     */
    protected void PlayOnline(String uid, String title, ArrayList<TrackModel> songs, int position){
        PlayOnline(uid, title, songs, position, false);
    }

    /**
     * Copies each PlaylistTrackModel into a TrackModel list so it fits PlayOnline, with shuffle
     * off; a null list launches nothing.
     */
    protected void PlayPlaylist(String uid, String title, ArrayList<PlaylistTrackModel> songs, int position){

        if(songs !=null) {
            ArrayList<TrackModel> temp = new ArrayList<>(songs.size());
            for (PlaylistTrackModel song : songs
                    ) {
                temp.add(song);
            }

            PlayOnline(uid, title, temp, position, false);
        }
    }

    /**
     * Same copy as above, but the caller chooses shuffle.
     */
    protected void PlayPlaylist(String uid, String title, ArrayList<PlaylistTrackModel> songs, int position, boolean shuffle){

        if(songs !=null) {
            ArrayList<TrackModel> temp = new ArrayList<>(songs.size());
            for (PlaylistTrackModel song : songs
                    ) {
                temp.add(song);
            }

            PlayOnline(uid, title, temp, position, shuffle);
        }
    }

    protected void PlayOnline(String uid, String title, ArrayList<TrackModel> songs, int position, boolean shuffle){

        // The Wi-Fi-only rule is checked first; when it blocks, only the dialog appears and
        // nothing else happens.
        if(isShowWifiAlert()){
            showWifiAlertDialog();
        }else {
            // getBound() is tested first, so the service is queried only when bound; while an ad
            // plays, only a toast appears and no player starts.
            if (mainActivity.getBound() && mainActivity.getMusicPlayerService().isAdPlaying()) {
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.ADVERTISMENT_IN_PROGRESS, Toast.LENGTH_SHORT).show();

            } else {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra(PlayerActivity.ISNEW_PLAYER, true);
                intent.putExtra(PlayerActivity.UID, uid);
                intent.putExtra(PlayerActivity.TITLE, title);
                intent.putExtra(PlayerActivity.LIST, songs);
                intent.putExtra(PlayerActivity.POSITION,position);
                intent.putExtra(PlayerActivity.SHUFFLE,shuffle);
                // TYPE is always ONLINE here, whatever list the caller passes.
                intent.putExtra(PlayerActivity.TYPE, MusicPlayerService.PlayTypeEnum.ONLINE.toString());

                // Started from the host activity, so the PLAYER_REQUESTCODE result is delivered to
                // the activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, MainActivity.PLAYER_REQUESTCODE);
                // overridePendingTransition takes effect only right after startActivity, so it
                // must stay directly after the launch.
                getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                mainActivity.showMiniPlayer();
            }
        }
    }


    /**
     * Starts the given list at position 0 with shuffle off and the caller's type, launching
     * straight after the Wi-Fi check.
     */
    protected void PlayTrack(String uid, String name, ArrayList<TrackModel> list,MusicPlayerService.PlayTypeEnum type){
        if(isShowWifiAlert()){
            showWifiAlertDialog();
        }else {

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra(PlayerActivity.ISNEW_PLAYER, true);
            intent.putExtra(PlayerActivity.UID, uid);
            intent.putExtra(PlayerActivity.TITLE, name);
            intent.putExtra(PlayerActivity.LIST, list);
            intent.putExtra(PlayerActivity.POSITION,0);
            intent.putExtra(PlayerActivity.SHUFFLE,false);
            intent.putExtra(PlayerActivity.TYPE, type.toString());

            getActivity().startActivityForResult(intent, MainActivity.PLAYER_REQUESTCODE);
            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            mainActivity.showMiniPlayer();
        }
    }

    /**
     * Example: the preference is true and the device is not on Wi-Fi, so the result is true and
     * the dialog shows. An unset preference reads false, so the result is false on any network.
     */
    private boolean isShowWifiAlert(){
        boolean isWifiOnly = SharedPreferenceHelper.getBooleanValue(getActivity(),"playWfiOnly",false);
        return !NetworkHelper.IsWifi(getActivity()) && isWifiOnly;
    }

    /**
     * OK only dismisses the dialog; Settings opens NetworkSettingsFragment as a sub-fragment
     * through the host, then dismisses the dialog.
     */
    private void showWifiAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.PLAY_WIFI_ONLY_ALERT_TITLE)
                .setMessage(R.string.PLAY_WIFI_ONLY_ALERT_MESSAGE)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.SETTINGS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainActivity.onAddOpenSubFragment(NetworkSettingsFragment.newInstance(),true);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // The window exists once create() has run, so its background is cleared to transparent
        // here, before show.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    /**
     * Launch by id: sends the external id instead of a track list, with no position or shuffle
     * extras.
     */
    protected void Play(String uid, String name, String externalUid,MusicPlayerService.PlayTypeEnum type){
        if(isShowWifiAlert()){
            showWifiAlertDialog();
        }else {
            if (mainActivity.getBound() && mainActivity.getMusicPlayerService().isAdPlaying()) {
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.ADVERTISMENT_IN_PROGRESS, Toast.LENGTH_SHORT).show();

            } else {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra(PlayerActivity.ISNEW_PLAYER, true);
                intent.putExtra(PlayerActivity.UID, uid);
                intent.putExtra(PlayerActivity.TITLE, name);
                intent.putExtra(PlayerActivity.EXTERNALUID, externalUid);
                intent.putExtra(PlayerActivity.TYPE, type.toString());

                getActivity().startActivityForResult(intent, MainActivity.PLAYER_REQUESTCODE);
                getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                mainActivity.showMiniPlayer();
            }
        }
    }


    /**
     * Törli a szerver hívást, ha nem lett lefuttatva
     *
     * @param call A megszakítandó szerver hívás
     */
    protected void cancelServerRequest(AsyncBaseCall call) {
        // A null call is ignored, so it can be called when no request was ever started.
        if(call != null) call.cancel();
    }
}

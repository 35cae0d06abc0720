/*
 * Hosts the player screen: onCreate builds a PlayerFragment from intent extras, either new
 * playback of a mood type or an online track list, or a resume of current playback, and places it
 * in the container. While started, the activity is bound to the music player service and tells the
 * fragment when the binding arrives; fragments read the service through getBound and
 * getMusicPlayerService. Helper methods open sub-fragments and dialogs, back-stack changes are
 * forwarded to the player fragment, and activity results go to the Facebook callback manager.
 */
package hu.priviren.gaan;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.gaan.custom.TextViewWithFont;
import hu.priviren.gaan.fragment.PlayerFragment;
import hu.priviren.gaan.player.MusicPlayerService;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; TYPE must hold the name of a
     * MusicPlayerService.PlayTypeEnum constant.
     */
    public static final String ISNEW_PLAYER = "isnew_player";
    public static final String TITLE="title";
    public static final String TYPE="type";
    public static final String EXTERNALUID="externalUid";
    public static final String UID="uid";

    public static final String LIST="list";
    public static final String POSITION = "position";
    public static final String SHUFFLE = "shuffle";

    /**
     * Created in onCreate and given every activity result, so Facebook SDK flows started from this
     * activity receive their results.
     */
    private CallbackManager callbackManager;

    private ProgressDialog loadingDialog;

    /**
     * Creates and shows a new dialog when none exists or the old one is no longer showing; while
     * one is showing the call does nothing, so repeated calls don't stack dialogs. Back cancels
     * it, a touch outside does not.
     */
    public synchronized void showLoadingDialog(){
        if(loadingDialog==null){
            loadingDialog = new ProgressDialog(this,R.style.GaanDialog);
            loadingDialog.setMessage(getString(R.string.LOADING));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }else if(!loadingDialog.isShowing()){
            loadingDialog.dismiss();

            loadingDialog = new ProgressDialog(this,R.style.GaanDialog);
            loadingDialog.setMessage(getString(R.string.LOADING));
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog; the object is kept and the next showLoadingDialog replaces
     * it.
     */
    public synchronized void hideLoadingDialog() {
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Set by the connection callbacks on the main thread; fragments read it and the service
     * through the synchronized getters.
     */
    private boolean mBound= false;
    private MusicPlayerService musicPlayerService;

    public synchronized boolean getBound(){
        return mBound;
    }

    public synchronized MusicPlayerService getMusicPlayerService() {
        return musicPlayerService;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            MusicPlayerService.MusicPlayerBinder binder = (MusicPlayerService.MusicPlayerBinder) service;
            // The cast holds only for a service in this process whose onBind returns a
            // MusicPlayerBinder.
            musicPlayerService = binder.getService();
            mBound = true;
            // The fragment can exist before the binding arrives, so it is notified here once the
            // service is ready.
            if(fragment!=null){
                fragment.musicPlayerBounded();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent(this, MusicPlayerService.class);
        // Binding in onStart and unbinding in onStop ties the connection to the visible lifetime;
        // BIND_AUTO_CREATE starts the service if it is not running.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // mBound is cleared here because unbindService does not call onServiceDisconnected.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    private PlayerFragment fragment = null;

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.player_activity);

        getSupportFragmentManager().addOnBackStackChangedListener(playerBackStackListener);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(null);

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_actionbar, null);

        TextViewWithFont titleTv = (TextViewWithFont)v.findViewById(R.id.title);
        titleTv.setText(R.string.PLAYER);

        actionBar.setCustomView(v);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Extras must be present, since b is used without a null check, and TYPE must be set when
        // isNew is true.
        Bundle b = getIntent().getExtras();

        boolean isNew = b.getBoolean(ISNEW_PLAYER);
        // Used once: an activity that is created again, e.g. after a rotation, resumes the player.
        getIntent().putExtra(ISNEW_PLAYER, false);

        if(isNew) {
            String uid = b.getString(UID);
            String title = b.getString(TITLE);
            String externalUid = b.getString(EXTERNALUID);
            String audtypestr = b.getString(TYPE);

            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // when TYPE is missing.
            MusicPlayerService.PlayTypeEnum playType = MusicPlayerService.PlayTypeEnum.valueOf(audtypestr);

            // The four mood types share one factory that takes the external uid; ONLINE takes a
            // parcelled track list with a start position and a shuffle flag.
            switch (playType) {
                case SIMPLEMOOD:
                case ARTISTMOOD:
                case GENREMOOD:
                case TRACKMOOD:
                    fragment = PlayerFragment.newMoodInstance(uid, title, externalUid, playType);

                    break;
                case ONLINE:
                    ArrayList<TrackModel> list = b.getParcelableArrayList(LIST);
                    int position = b.getInt(POSITION);
                    boolean shuffle = b.getBoolean(SHUFFLE);
                    fragment = PlayerFragment.newOnlineInstance(uid, title, list, position, shuffle);

                    break;
                default:
                    break;
            }
        }else{
            fragment = PlayerFragment.resumeInstance();
        }
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Adds on top of the container's current fragment, which stays below; with addtobackstack the
     * class name names the back-stack entry and Back removes the added fragment.
     */
    public synchronized void onAddOpenSubFragment(Fragment fragment, boolean addtobackstack,boolean animation) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (animation) {
            ft.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_out_right);
        }

        ft.add(R.id.container, fragment);

        if (addtobackstack) {
            ft.addToBackStack(fragment.getClass().getName());
        }

        ft.commit();
    }

    /**
     * Unlike the add variant, replace removes the current container fragment; when the step is on
     * the back stack, Back brings it back.
     */
    public synchronized void onReplaceOpenSubFragment(Fragment fragment, boolean addtobackstack,boolean animation) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (animation) {
            ft.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_left, R.anim.anim_slide_out_right);
        }

        ft.replace(R.id.container, fragment);
        ft.show(fragment);

        if (addtobackstack) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses the slide-to-bottom animation instead of the
        // default.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public synchronized void showDialogFragment(DialogFragment fragment){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        // The dialog's class name is its tag, so at most one dialog of each class is shown through
        // here; an earlier one is removed in the same transaction.
        Fragment prev = supportFragmentManager.findFragmentByTag(fragment.getClass().getName());
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        fragment.show(ft, fragment.getClass().getName());

    }


    /**
     * After any back-stack change, if the top fragment in the container is the PlayerFragment, for
     * example after Back pops a sub-fragment, changeFragment lets it react.
     */
    private FragmentManager.OnBackStackChangedListener playerBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            int backStackCount = getSupportFragmentManager()
                    .getBackStackEntryCount();

            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.container);

            if(fr instanceof PlayerFragment) {
                PlayerFragment pf = (PlayerFragment) fr;
                pf.changeFragment();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is an inner object holding the activity, so it is removed when the activity
        // is destroyed.
        getSupportFragmentManager().removeOnBackStackChangedListener(playerBackStackListener);
    }
}

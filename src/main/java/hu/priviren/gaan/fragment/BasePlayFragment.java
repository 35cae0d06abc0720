package hu.priviren.gaan.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import hu.priviren.base.communication.AsyncBaseCall;
import hu.priviren.gaan.PlayerActivity;

/**
 * A {@link Fragment} alap osztálya, amely a {@link PlayerActivity}-hez tartozik
 */
public abstract class BasePlayFragment extends Fragment {

    /**
     * A fragment tartalmazó activity
     */
    protected PlayerActivity playerActivity;

    public void changeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlayerActivity) {
            this.playerActivity = (PlayerActivity) activity;
        }
    }

    /**
     * Megjelenítjük a várakoztató dialógust
     */
    protected void showLoadingDialog() {
        if (isAdded()) {
            if (playerActivity != null) {
                playerActivity.showLoadingDialog();
            }
        }
    }

    /**
     * Elrejtjük a várakoztató dialógust
     */
    protected synchronized void hideLoadingDialog() {
        if (isAdded()) {
            if (playerActivity != null) {
                playerActivity.hideLoadingDialog();
            }
        }
    }


    /**
     * Törli a szerver hívást, ha nem lett lefuttatva
     *
     * @param call A megszakítandó szerver hívás
     */
    protected void cancelServerRequest(AsyncBaseCall call) {
        if (call != null) call.cancel();
    }
}

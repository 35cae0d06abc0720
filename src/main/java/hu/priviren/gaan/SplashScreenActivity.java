/*
 * Shows a splash layout for two seconds, then opens MainActivity. Before that it initialises the
 * communication layer, clears the home and favourite repositories and, when launched from a link,
 * passes the link's three path segments as type, action and uid extras.
 */
package hu.priviren.gaan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import hu.priviren.gaan.communication.CommunicationBase;
import hu.priviren.gaan.repo.FavouriteRepo;
import hu.priviren.gaan.repo.HomeRepo;

import java.util.List;

public class SplashScreenActivity extends Activity {

    public static String TYPE = "type";
    public static String ACTION = "action";
    public static String UID = "uid";

    private Handler handler = new Handler();
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommunicationBase.initInstance(getApplicationContext());

        HomeRepo.getInsance().clear();
        FavouriteRepo.getInstance().clear();

        setContentView(R.layout.splash);

        Uri target = getIntent().getData();

        if(target!=null){

            List<String> params = target.getPathSegments();
            // Only a path of exactly three segments is used, e.g. /album/play/123 gives type
            // album, action play and uid 123; any other path opens MainActivity without extras.
            if(params!=null&&params.size()==3) {
                String type = params.get(0);
                String action = params.get(1);
                String uid = params.get(2);

                bundle = new Bundle();
                bundle.putString(TYPE,type);
                bundle.putString(ACTION,action);
                bundle.putString(UID,uid);
            }
        }

        run();
    }

    public void run() {
        long SPLASH_TIME_OUT = 2000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With CLEAR_TOP, if a MainActivity is already in the task, the activities above
                // it are closed and it receives this intent.
                Intent intent = new Intent (getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(bundle!=null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
            }
        }, SPLASH_TIME_OUT);
    }
}

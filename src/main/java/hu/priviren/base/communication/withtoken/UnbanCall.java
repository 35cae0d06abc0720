/*
 * Builds and sends a GET that lifts a ban on an artist, album, genre, track or mood, then reports
 * the opinion type back to a listener. The constructor is private, so getInstance is the only way
 * to create one. getInstance maps the OpinionType to a route prefix, appends the UID, and stores
 * the type and listener. call() issues the request, and the handler from cretateHanlder reports
 * success or passes failures to handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.UnbanCallListener;

import java.lang.ref.WeakReference;

public class UnbanCall extends AsyncRestAPICall {

    private UnbanCallListener listener;
    /**
     * Echoed to the listener on success, so it knows which kind of entity was unbanned.
     */
    private OpinionType type;

    /**
     * Changing the type later only changes what the listener is told. The route was fixed at
     * construction.
     */
    public void setType(OpinionType type) {
        this.type = type;
    }

    public void setListener(UnbanCallListener listener) {
        this.listener = listener;
    }

    /**
     *
     * @param context Context of the caller activity.
     * @param communicationBase Instance of the {@link CommunicationBase} class.
     * @param uid UID of the entity which have to be unbanned.
     * @param type Type of the call which defines the calls route and the opinion type.
     * @param listener Listener to response of the call.
     * @return The configured call.
     */
    public static UnbanCall getInstance(Context context, CommunicationBase communicationBase, String uid, OpinionType type, UnbanCallListener listener) {
        String action = "";
        // Example: TRACK_OPINION with uid "42" gives the action "UnbanTrack/42".
        switch (type) {
            case ARTIST_OPINION:
                action = "UnbanArtist/";
                break;

            case ALBUM_OPINION:
                action = "UnbanAlbum/";
                break;

            case GENRE_OPINION:
                action = "UnbanGenre/";
                break;

            case TRACK_OPINION:
                action = "UnbanTrack/";
                break;

            case MOOD_OPINION:
                action = "UnbanMood/";
                break;
        }

        UnbanCall call = new UnbanCall(context, communicationBase, action + uid);
        call.setType(type);
        call.setListener(listener);
        return call;
    }

    private UnbanCall(Context context, CommunicationBase communicationBase, String action) {
        super(context, communicationBase, action);
    }

    @Override
    public void call() {
        // A null communicationBase means nothing is sent and no callback follows.
        if (communicationBase != null) {
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            requestHandle = new WeakReference<RequestHandle>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new AsyncHttpResponseHandler() {
            // The reply body and status are not inspected. Success is always reported as true with
            // the stored type.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (listener != null) {
                    listener.unBanCallOnSuccess(true, type);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                handleError(throwable);
            }
        };
    }

    /**
     * Reports the throwable's message, or null when there is none.
     */
    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.unBanCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

/*
 * Builds and sends a GET that removes a like from an artist, album, genre, track or mood, then
 * tells a listener the outcome along with the opinion type. The private constructor leaves
 * getInstance as the only entry point. getInstance chooses the route prefix from the OpinionType,
 * appends the UID, and sets the type and listener. call() starts the request, and the handler from
 * cretateHanlder reports success or defers to handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.UnlikeCallListener;

import java.lang.ref.WeakReference;

public class UnlikeCall extends AsyncRestAPICall {

    private UnlikeCallListener listener;
    /**
     * Returned to the listener on success to identify which kind of like was removed.
     */
    private OpinionType type;

    /**
     * Setting a new type afterwards does not move the request, because getInstance already fixed
     * the route string.
     */
    public void setType(OpinionType type) {
        this.type = type;
    }

    public void setListener(UnlikeCallListener listener) {
        this.listener = listener;
    }

    /**
     *
     * @param context Context of the caller activity.
     * @param communicationBase Instance of the {@link CommunicationBase} class.
     * @param uid UID of the entity which votes have to be unliked.
     * @param type Type of the call which defines the calls route and the opinion type.
     * @param listener Listener to response of the call.
     * @return The configured call.
     */
    public static UnlikeCall getInstance(Context context, CommunicationBase communicationBase,
                                         String uid, OpinionType type, UnlikeCallListener listener) {
        String action = "";
        // Example: GENRE_OPINION with uid "7" builds the action "UnlikeGenre/7".
        switch (type) {
            case ARTIST_OPINION:
                action = "UnlikeArtist/";
                break;

            case ALBUM_OPINION:
                action = "UnlikeAlbum/";
                break;

            case GENRE_OPINION:
                action = "UnlikeGenre/";
                break;

            case TRACK_OPINION:
                action = "UnlikeTrack/";
                break;

            case MOOD_OPINION:
                action = "UnlikeMood/";
                break;
        }

        UnlikeCall call = new UnlikeCall(context, communicationBase, action + uid);
        call.setType(type);
        call.setListener(listener);
        return call;
    }

    private UnlikeCall(Context context, CommunicationBase communicationBase, String action) {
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
            // The body and status are not inspected. Success is always reported as true with the
            // stored type.
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (listener != null) {
                    listener.unLikeCallOnSuccess(true, type);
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
            listener.unLikeCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

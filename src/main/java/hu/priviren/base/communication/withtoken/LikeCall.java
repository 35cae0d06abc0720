/*
 * Sends a like for an artist, album, genre, track or mood as an authenticated GET whose action
 * path is the kind's prefix followed by the item UID. Instances come only from getInstance, since
 * the constructor is private; it builds the path and stores the OpinionType and listener, and the
 * handler from cretateHanlder reports the outcome along with that type.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.LikeCallListener;

import java.lang.ref.WeakReference;

public class LikeCall extends AsyncRestAPICall {

    private OpinionType type;
    private LikeCallListener listener;


    public void setType(OpinionType type) {
        this.type = type;
    }

    public void setListener(LikeCallListener listener) {
        this.listener = listener;
    }


    /**
     * Maps the type to a path prefix and appends uid, so ALBUM_OPINION with uid "a1" gives
     * "LikeAlbum/a1". A type without a case leaves the bare uid as the action, and a null type
     * throws NullPointerException in the switch.
     */
    public static LikeCall getInstance(Context context, CommunicationBase communicationBase, String uid, OpinionType type, LikeCallListener listener) {
        String action;
        switch (type) {
            case ARTIST_OPINION:
                action = "LikeArtist/";
                break;
            case ALBUM_OPINION:
                action = "LikeAlbum/";
                break;
            case GENRE_OPINION:
                action = "LikeGenre/";
                break;
            case TRACK_OPINION:
                action = "LikeTrack/";
                break;
            case MOOD_OPINION:
                action = "LikeMood/";
                break;
            default:
                action = "";
                break;
        }
        LikeCall call = new LikeCall(context, communicationBase, action + uid);
        call.setType(type);
        call.setListener(listener);
        return call;
    }


    private LikeCall(Context context, CommunicationBase communicationBase, String action) {
        super(context, communicationBase, action);
    }

    @Override
    public void call() {
        if (communicationBase != null) {
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            requestHandle = new WeakReference<RequestHandle>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        // A plain byte handler is used because the response body is ignored; only the status code
        // matters.
        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only 200 counts as success; any other status reaching onSuccess, such as 204, is
                // reported as the message "Error 204".
                if (statusCode == 200) {
                    if (listener != null) {
                        // The type is passed back so one listener can tell which kind of like
                        // succeeded.
                        listener.likeCallOnSuccess(true, type);
                    }
                } else {
                    if (listener != null) {
                        if (listener != null) {
                            listener.likeCallOnFailure("Error " + Integer.toString(statusCode));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.likeCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

/*
 * Deletes one of the user's playlists by sending a token-authenticated GET whose path ends in the
 * playlist UID, then hands the outcome to the listener. On success the response body goes to the
 * listener as text. On failure only the exception's message is passed on, and the status code and
 * body are dropped.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.DeleteMyPlaylistCallListener;

import java.lang.ref.WeakReference;

public class DeleteMyPlaylistCall extends AsyncRestAPICall {

    private DeleteMyPlaylistCallListener listener;

    public DeleteMyPlaylistCall(Context context, CommunicationBase communicationBase,
                                DeleteMyPlaylistCallListener listener, String playlistUID) {
        // playlistUID is appended to the path as is, so a null gives the segment "null".
        super(context, communicationBase, "DeleteMyPlaylist/" + playlistUID);
        this.listener = listener;
    }

    @Override
    public void call() {
        if (communicationBase != null) {
            RequestHandle temp = communicationBase.executeGETWithToken(this);
            // The call keeps only a weak reference to the handle, so holding the call does not by
            // itself keep the handle reachable. When communicationBase is null, nothing is sent
            // and no callback fires.
            requestHandle = new WeakReference<>(temp);
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // When no listener was given, the response body is discarded.
                if (listener != null) {
                    listener.deleteMyPlaylistCallOnSuccess(content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handleError(throwable);
            }

        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable reaches the listener as a null message rather than causing an
            // exception.
            listener.deleteMyPlaylistCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

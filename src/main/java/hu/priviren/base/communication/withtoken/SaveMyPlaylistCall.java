/*
 * Saves a playlist by POSTing its JSON and reports the result to a listener. The constructor
 * stores the model and the listener. call() turns the model into JSON and passes it to
 * communicationBase.executePOSTWithToken. The text handler built in cretateHanlder, together with
 * handleError, feeds the listener's success and failure callbacks.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.SaveMyPlaylistCallListener;
import hu.priviren.base.communication.model.PlaylistModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Communication class to store the users playlist <br />
 * Inherited from {@link AsyncRestAPICall}.
 */
public class SaveMyPlaylistCall extends AsyncRestAPICall {

    /**
     * The model is serialized only when call() runs, so changes made to it after construction
     * still reach the request.
     */
    private PlaylistModel playlistModel;
    private SaveMyPlaylistCallListener listener;
    private JSONObject jsonObj;

    /**
     * Constructor to initialize SaveMyPlaylistCall.
     *
     * @param context           Context of the caller activity.
     * @param communicationBase Instance of the {@link CommunicationBase} class.
     * @param playlistModel     Playlist to store.
     * @param listener          Listener to the caller.
     */
    public SaveMyPlaylistCall(Context context, CommunicationBase communicationBase,
                              PlaylistModel playlistModel, SaveMyPlaylistCallListener listener) {
        super(context, communicationBase, "StoreMyPlaylist");
        this.playlistModel = playlistModel;
        this.listener = listener;
    }

    @Override
    public void call() {
        // The JSON is rebuilt on every call(). If getJSON() returns null, no request is sent and
        // no callback follows.
        jsonObj = playlistModel.getJSON();
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                // A weak reference does not keep the handle from being garbage-collected.
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure only prints the stack trace, and the listener receives no
                // callback.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Only status 200 counts as saved. A success callback with 201, for example, is
                // reported as a failure with the text "201".
                if (i == HttpURLConnection.HTTP_OK) {
                    if (listener != null) {
                        // The reply text goes through CommunicationBase.RemoveOuterQuote before it
                        // reaches the listener.
                        listener.saveMyPlaylistCallOnSuccess(CommunicationBase.RemoveOuterQuote(s));
                    }
                } else {
                    if (listener != null) {
                        listener.saveMyPlaylistCallOnFailure(Integer.toString(i));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                handleError(throwable);
            }
        };
    }

    /**
     * Passes the throwable's message to the failure callback, or null when there is no throwable.
     */
    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.saveMyPlaylistCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

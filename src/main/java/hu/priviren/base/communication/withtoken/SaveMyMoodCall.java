package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.SaveMyMoodCallListener;
import hu.priviren.base.communication.model.MoodItemModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Stores one of the user's moods (its artists and genres); the server replies with the mood's
 * uid. Mirrors {@link SaveMyPlaylistCall}.
 */
public class SaveMyMoodCall extends AsyncRestAPICall {

    private MoodItemModel moodItemModel;
    private SaveMyMoodCallListener listener;
    private JSONObject jsonObj;

    public SaveMyMoodCall(Context context, CommunicationBase communicationBase,
                          MoodItemModel moodItemModel, SaveMyMoodCallListener listener) {
        super(context, communicationBase, "StoreMyMood");
        this.moodItemModel = moodItemModel;
        this.listener = listener;
    }

    @Override
    public void call() {
        // Built when the call runs, so edits made to the mood before call() are sent.
        jsonObj = moodItemModel.getJSON();
        if (communicationBase != null && jsonObj != null) {
            try {
                RequestHandle temp = communicationBase.executePOSTWithToken(this, jsonObj);
                requestHandle = new WeakReference<RequestHandle>(temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cretateHanlder() {
        responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Only 200 counts as saved; any other 2xx is a failure with the status as text.
                if (i == HttpURLConnection.HTTP_OK) {
                    if (listener != null) {
                        listener.saveMyMoodCallOnSuccess(CommunicationBase.RemoveOuterQuote(s));
                    }
                } else {
                    if (listener != null) {
                        listener.saveMyMoodCallOnFailure(Integer.toString(i));
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.saveMyMoodCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

/*
 * Saves a user's profile settings by POSTing the profile's JSON, then turns the server's reply
 * flags into either success or a named failure for a listener. Requests must start through
 * save(profile), which stores the JSON and then runs call(). Calling call() first sends nothing,
 * because jsonObj is still null. The JSON handler built in cretateHanlder reads three boolean
 * fields. Every failure overload, and handleError, report a message through the same failure
 * callback.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.SaveMySettingsCallListener;
import hu.priviren.base.communication.model.ProfileModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Communication class to store the users settings <br />
 * Inherited from {@link AsyncRestAPICall}.
 */
public class SaveMySettingsCall extends AsyncRestAPICall {

    private SaveMySettingsCallListener listener;
    /**
     * Set only by save(). call() sends nothing while this is null.
     */
    private JSONObject jsonObj;

    /**
     * Constructor to initialize SaveMySettingsCall.
     *
     * @param context           Context of the caller activity.
     * @param communicationBase Instance of the {@link CommunicationBase} class.
     * @param listener          Listener to response of the call.
     */
    public SaveMySettingsCall(Context context, CommunicationBase communicationBase,
                              SaveMySettingsCallListener listener) {
        super(context, communicationBase, "SaveMySettings");
        this.listener = listener;
    }

    /**
     * Executes the service call.
     *
     * @param profile User's profile containig user settings.
     */
    public void save(ProfileModel profile) {
        // Any exception here, such as one from a null profile, is only printed, so the listener
        // gets no callback.
        try {
            jsonObj = profile.getJSON();
            call();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void call() {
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
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);

                // getBoolean throws when a field is missing or is not a boolean. The catch below
                // then reports that exception's message as the failure.
                try {
                    boolean success = jsonObject.getBoolean("Success");
                    boolean firstNameIslong = jsonObject.getBoolean("FirstNameIsTooLong");
                    boolean lastNameIslong = jsonObject.getBoolean("LastNameIsTooLong");

                    // The checks run in order: success wins, then the first-name flag, then the
                    // last-name flag. For example, Success false with both name flags true reports
                    // only "FirstNameIsTooLong".
                    if (listener != null && success) {
                        listener.saveMySettingsCallOnSuccess();
                    } else if (listener != null && firstNameIslong) {
                        listener.saveMySettingsCallOnFailure("FirstNameIsTooLong");
                    } else if (listener != null && lastNameIslong) {
                        listener.saveMySettingsCallOnFailure("LastNameIsTooLong");
                    }

                } catch (Exception e) {
                    if (listener != null) {
                        listener.saveMySettingsCallOnFailure(e.getMessage());
                    }
                }
            }

            // All three failure overloads, for text, array and object error bodies, call the
            // superclass method and then handleError with the throwable.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handleError(throwable);
            }
        };
    }

    /**
     * Sends the throwable's message to the failure callback, or null when the throwable is null.
     */
    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            listener.saveMySettingsCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

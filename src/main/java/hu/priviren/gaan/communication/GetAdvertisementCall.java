/*
 * Fetches one advertisement with a token-authenticated GET and turns the JSON reply into an
 * AdModel for the listener. getData fills the request parameters and starts call(). The handler
 * built in cretateHanlder parses a success body or routes an HTTP failure to handleError. Parsed
 * results and parse errors reach advertisementCallOnSuccess or advertisementCallOnFailure. A null
 * listener drops every result silently.
 */
package hu.priviren.gaan.communication;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.gaan.communication.listener.GetAdvertisementCallListener;
import hu.priviren.gaan.model.AdModel;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdvertisementCall extends AsyncRestAPICall
{
    /**
     * May be null; every callback checks it before use.
     */
    private GetAdvertisementCallListener listener;

    public GetAdvertisementCall(Context context, CommunicationBase communicationBase, GetAdvertisementCallListener listener)
    {
        super(context, communicationBase, "GetAdvertisement");

        this.listener = listener;
    }

    public void getData(String uid, String type, String client)
    {
    	// Clearing first keeps parameters from an earlier getData on the same object out of the
    	// new request.
    	requestParams.clear();
    	// Any exception while filling the parameters or starting the request is only printed, and
    	// the listener is not told.
    	try {
            requestParams.put("uid",uid);
            requestParams.put("type",type);
            requestParams.put("client",client);
            call();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void call()
    {
        if (communicationBase != null)
        {
            // The handle is held weakly, so it does not keep a finished request alive. With a null
            // communicationBase, call() does nothing and no callback fires.
            RequestHandle temp = communicationBase.executeGETWithToken(GetAdvertisementCall.this);
            requestHandle = new WeakReference<>(temp);
        }
    }

    @Override
    public void cretateHanlder()
    {
        responseHandler = new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);

                // Uid, AdUrl, AudioLength, FirstSound and Frequency are required. If any is
                // missing or has the wrong type, the JSONException is caught below and reported as
                // a failure with its message, and no partial model is delivered.
                try
                {
                    String uid = response.getString("Uid");
                    String adUrl = response.getString("AdUrl");

                    AdModel result = new AdModel(uid, adUrl);

                    long audioLength = response.getLong("AudioLength");
                    result.setAudioLength(audioLength);

                    int firstSound = response.getInt("FirstSound");
                    result.setFirstSound(firstSound);

                    int frequency = response.getInt("Frequency");
                    result.setFrequency(frequency);

                    // isNull is true both for an absent key and for an explicit JSON null, so
                    // either case leaves the optional field unset on the model.
                    if (!response.isNull("Title")) {
                       String title = response.getString("Title");
                       result.setTitle(title);
					}

                    if (!response.isNull("ImageUrl")) {
                       String imageUrl = response.getString("ImageUrl");
                       result.setImageUrl(imageUrl);
					}

                    if (!response.isNull("TargetUrl")) {
                       String targetUrl = response.getString("TargetUrl");
                       result.setTargetUrl(targetUrl);
					}

                    if (!response.isNull("SubTitle")) {
                       String subTitle = response.getString("SubTitle");
                       result.setSubTitle(subTitle);
					}

                    if (listener != null)
                    {
                        listener.advertisementCallOnSuccess(result);
                    }
                }
                catch (Exception e)
                {
                    // This catch also covers exceptions thrown by advertisementCallOnSuccess
                    // itself. Such an exception reaches the listener as a failure after the
                    // success callback has already started.
                    if (listener != null)
                    {
                        listener.advertisementCallOnFailure(e.getMessage());
                    }
                }

            }

            // The three onFailure overloads cover error bodies that arrive as plain text, as a
            // JSON array or as a JSON object. All of them report through handleError.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                super.onFailure(statusCode, headers, responseString, throwable);

                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                handleError(throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                handleError(throwable);
            }
        };
    }

    @Override
    protected void handleError(Throwable e)
    {
        if (listener != null)
        {
            // When no throwable is given, the listener receives null instead of a message.
            listener.advertisementCallOnFailure(e == null ? null : e.getMessage());
        }
    }
}

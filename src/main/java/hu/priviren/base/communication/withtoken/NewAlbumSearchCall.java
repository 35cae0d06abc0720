package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.listener.NewAlbumSearchCallListener;
import hu.priviren.base.communication.model.SearchResultModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Album search call.
 * 
 */
public class NewAlbumSearchCall extends NewBaseSearchCall {
    /**
     * Listener
     */
    private NewAlbumSearchCallListener listener;

    /**
     * Constructor for the album search call.
     * 
     * @param context The application context.
     * @param communicationBase Custom communication base to avoid multiple instantiations of this class.
     * @param listener The listener of the album search.
     */
    public NewAlbumSearchCall(Context context, CommunicationBase communicationBase,NewAlbumSearchCallListener listener) {
        super(context, communicationBase);
        this.listener = listener;
    }

    /**
     * Init URL postfix.
     */
    @Override
    protected void initUrlPostfix() {
        // The trailing slash lets the encoded search text follow as the last path segment.
        URL_POSTFIX = "SearchByAlbum/";
    }

    /**
     * Search in albums. With the given string extended with the selected artist. 
     * 
     * @param prefix String for the search. 
     * @param start Where the search is start.
     * @param count How many item you want.
     */
    public void searchWithArtist(String prefix, int start, int count) {
        try {

            // A new URL is built on every search: the absolute URL for "SearchByAlbum/" followed
            // by the encoded prefix.
            this.url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(this.URL_POSTFIX)
                    + CommunicationBase.encode(prefix);
            // Clears parameters left by an earlier search on this instance, so an imageSize from
            // searchWithImageArtist, for example, does not leak into this request.
            requestParams.clear();
            // All four search variants send isArtist=true; they differ only in isHead and
            // imageSize.
            requestParams.put(ISARTIST, "true");
            // start and count are sent as decimal text with no range check; a negative value goes
            // out as, for example, "-1".
            requestParams.put(STARTINDEX, Integer.toString(start));
            requestParams.put(PAGESIZE, Integer.toString(count));
            call();
        } catch (Exception e) {
            // Any exception, such as one from encoding, is only printed; if it happens before
            // call() nothing is sent and the listener is not told.
            e.printStackTrace();
        }
    }
    
    /**
     * Search in albums. With the given string extended with the selected artist. 
     * 
     * @param prefix String for the search. 
     * @param start Where the search is start.
     * @param count How many item you want.
     * @param imageSize Image size request parameter. 
     */
    public void searchWithImageArtist(String prefix, int start, int count, int imageSize) {
        try {

            this.url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(this.URL_POSTFIX)
                    + CommunicationBase.encode(prefix);
            requestParams.clear();
            requestParams.put(ISARTIST, "true");
            requestParams.put(STARTINDEX, Integer.toString(start));
            requestParams.put(PAGESIZE, Integer.toString(count));
            // Only the two Image variants add imageSize; the other variants leave it out.
            requestParams.put(IMAGESIZE, Integer.toString(imageSize));
            call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Search in albums. With the given string extended with the selected head artist. 
     * 
     * @param prefix String for the search. 
     * @param start Where the search is start.
     * @param count How many item you want.
     */
    public void searchWithHeadArtist(String prefix, int start, int count) {
        try {

            this.url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(this.URL_POSTFIX)
                    + CommunicationBase.encode(prefix);
            requestParams.clear();
            requestParams.put(ISARTIST, "true");
            // Only the two Head variants add isHead.
            requestParams.put(ISHEAD, "true");
            requestParams.put(STARTINDEX, Integer.toString(start));
            requestParams.put(PAGESIZE, Integer.toString(count));
            call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search in albums. With the given string extended with the selected head artist. 
     * 
     * @param prefix String for the search. 
     * @param start Where the search is start.
     * @param count How many item you want.
     * @param imageSize Image size request parameter. 
     */
    public void searchWithHeadAndImageArtist(String prefix, int start, int count, int imageSize) {
        try {

            this.url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(this.URL_POSTFIX)
                    + CommunicationBase.encode(prefix);
            requestParams.clear();
            requestParams.put(ISARTIST, "true");
            requestParams.put(ISHEAD, "true");
            requestParams.put(STARTINDEX, Integer.toString(start));
            requestParams.put(PAGESIZE, Integer.toString(count));
            requestParams.put(IMAGESIZE, Integer.toString(imageSize));
            call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create handler.
     */
    @Override
    public void cretateHanlder() {
        this.responseHandler = new JsonHttpResponseHandler() {
            // Only a JSON object body is parsed here; getSearchResult builds the result model, and
            // a JSONException becomes a failure callback.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    SearchResultModel result = getSearchResult(response);
                    if (listener != null) {
                        listener.albumSearchCallOnSuccess(result);
                    }
                } catch (JSONException ex) {
                    if (listener != null) {
                        listener.albumSearchCallOnFailure(ex.getMessage());
                    }
                }
            }

            // All three failure overloads funnel into handleError.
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
     * Handles communication or service failures and sends them to the listener.
     * 
     * @param e The throwable representing the failure.
     */
    @Override
    protected void handleError(Throwable e) {
        if (listener != null) {
            // A null throwable, or one without a message, reaches the listener as a null message.
            listener.albumSearchCallOnFailure(e == null ? null : e.getMessage());
        }
    }
    
    /*
     * Constants
     */
    /**
     * Is artist.
     */
    private final String ISARTIST = "isArtist";
}

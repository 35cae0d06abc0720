/*
 * Sends the app's HTTP requests through one AsyncHttpClient and builds their URLs from a base host
 * held in static fields. initUrl, run by the constructor, sets those fields for every instance, so
 * the static URL helpers depend on an instance having been created. Each execute method copies a
 * call's requestParams and may add platform and the stored token, as a query parameter or
 * authToken header. It then sends to the call's url with the call's response handler and returns
 * the RequestHandle. String helpers unwrap JSON text from responses.
 */
package hu.priviren.base.communication;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunicationBase {

	/**
	 * These are static, so the latest initUrl from any instance sets the host for all helpers.
	 * Before it runs they are null, and concatenation then yields URLs beginning with the text
	 * null.
	 */
	protected static String							HTTP_BASE_URL		= null;
	protected static String							HTTPS_BASE_URL		= null;
	protected static String							BASE_URL			= null;
	
	public static String TERMS_OF_USE_URL			= null;

	/**
	 * Query parameter names and value; platform=android is added by every execute method except
	 * the GET and POST header-token variants.
	 */
	public static final String						TOKEN				= "token";
	public static final String						PLATFORM			= "platform";
	public static final String						ANDROID				= "android";	

	/**
	 * One client serves all requests of this instance, so headers added to it remain on later
	 * requests.
	 */
	protected AsyncHttpClient						asyncClient;
	/**
	 * Sent as the token query parameter or the authToken header; setToken stores a separate copy.
	 */
	protected String								token;
	protected boolean								isAuthenticated;


	/**
	 * URLEncoder writes spaces as plus signs, and the replace turns them into %20. For example, "a
	 * b" becomes "a%20b", while a literal plus was already encoded as %2B.
	 */
	public static String encode(String str) throws Exception {
		return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
	}	

	/**
	 * Parses the input as the only element of a JSON array and returns it as a string. For
	 * example, "\"abc\"" becomes ["abc"], which yields abc with JSON escapes undone. Null input,
	 * unparsable text or an empty string ("[]" has no element 0) gives null.
	 */
	public static String RemoveOuterQuote(String input) {
		String result = null;	
		try {
			if(input != null) {

				input = "[" + input + "]";
				JSONArray array = new JSONArray(input);
				result = array.getString(0);

			}
		} catch (Exception e) {		
		}

		return result;
	}	

	/**
	 * Drops the first and last characters whenever the length is at least 3, without checking what
	 * they are. For example, "[1]" gives "1", while "[]", shorter strings and null come back
	 * unchanged.
	 */
	public static String RemoveOuterArray(String input) {
		String result = input;		
		if(input != null) {
			try {
				if(input.length() >= 3) {
					result = input.substring(1, input.length() - 1);
				}
			}
			catch (Exception e) {
			}
		}
		return result;
	}

	public void initUrl(String baseUrl) {
		BASE_URL = baseUrl;
		HTTPS_BASE_URL = "https://" + BASE_URL;
		HTTP_BASE_URL = "http://" + BASE_URL;
	}	

	/**
	 * The path is appended as given; users/1 gives <https base>/Backdoor/RestAPI.svc/json/users/1,
	 * so it should not start with a slash.
	 */
	public static String getHttpsRestAPIAbsoluteUrl(String relativeUrl) {
		return HTTPS_BASE_URL + "/Backdoor/RestAPI.svc/json/" + relativeUrl;
	}

	public static String getHttpRestAPIAbsoluteUrl(String relativeUrl) {
		return HTTP_BASE_URL + "/Backdoor/RestAPI.svc/json/" + relativeUrl;
	}

	public static String getHttpsBackdoorAbsoluteUrl(String relativeUrl) {
		return HTTPS_BASE_URL + "/Backdoor/" + relativeUrl;
	}

	public static String getHttpBackdoorAbsoluteUrl(String relativeUrl) {
		return HTTP_BASE_URL + "/Backdoor/" + relativeUrl;
	}

	/**
	 * No slash is inserted here, so relativeUrl must begin with one.
	 */
	public static String getHttpsAbsoluteUrl(String relativeUrl) {
		return HTTPS_BASE_URL + relativeUrl;
	}

	public static String getHttpAbsoluteUrl(String relativeUrl) {
		return HTTP_BASE_URL + relativeUrl;
	}

	public boolean IsAuthenticated() {
		return isAuthenticated;
	}

	public void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}

	/**
	 * Both reach the client inside asyncClient, so changing its params affects every later
	 * request.
	 */
	public HttpParams getHttpParams() {
		return asyncClient.getHttpClient().getParams();
	}

	public HttpClient getHttpClient() {
		return asyncClient.getHttpClient();
	}

	protected CommunicationBase( String baseUrl){
		initUrl(baseUrl);
		// Below Android 4.1 the client is built with explicit HTTP/HTTPS ports
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			asyncClient = new AsyncHttpClient(false, 80, 443);
		} else {
			asyncClient = new AsyncHttpClient();
		}

	}

	/**
	 * Call params plus platform=android are sent as the query string; a platform entry in the
	 * call's map is overwritten by the put.
	 */
	public RequestHandle executeGET(AsyncBaseCall gatewayCall) {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);
		RequestHandle res = asyncClient.get(gatewayCall.getContext(), gatewayCall.url, rp, gatewayCall.getResponseHandler());

		return res;
	}


	/**
	 * Same as executeGET, but also adds the current token as a query parameter.
	 */
	public RequestHandle executeGETWithToken(AsyncBaseCall gatewayCall) {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);
		rp.put(TOKEN, getToken());
		RequestHandle res = asyncClient.get(gatewayCall.getContext(), gatewayCall.url, rp, gatewayCall.getResponseHandler());

		return res;
	}	

	/**
	 * Sends the token as an authToken header without adding platform. addHeader stores both
	 * headers on the shared client, so they also go with every later request from this instance.
	 */
	public RequestHandle executeGETWithTokenInHeader(AsyncBaseCall gatewayCall) {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		asyncClient.addHeader("authToken", getToken());
		asyncClient.addHeader("Content-Type", "application/json");
		RequestHandle res = asyncClient.get(gatewayCall.getContext(), gatewayCall.url, rp, gatewayCall.getResponseHandler());

		return res;
	}		

	/**
	 * The token and JSON content type are sent as headers, the call params in the query string and
	 * the JSON object in the body; platform is not added.
	 */
	public RequestHandle executePOSTWithTokenInHeader(AsyncBaseCall gatewayCall, JSONObject parameters) throws UnsupportedEncodingException {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		asyncClient.addHeader("authToken", getToken());
		asyncClient.addHeader("Content-Type", "application/json");

		StringEntity entity = new StringEntity(parameters.toString(), "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));

		// Passing true makes the library encode the URL while appending the params, because post
		// takes no RequestParams when an entity is sent.
		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.post(gatewayCall.getContext(), url, entity, "application/json", gatewayCall.getResponseHandler());		
		return res;
	}

	/**
	 * Sends the authToken header, which persists on the client, plus platform and the call params
	 * in the query string.
	 */
	public RequestHandle executeDELETEWithTokenInHeader(AsyncBaseCall gatewayCall) {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		asyncClient.addHeader("authToken", getToken());
		asyncClient.addHeader("Content-Type", "application/json");
		rp.put(PLATFORM, ANDROID);
		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.delete(gatewayCall.getContext(), url, gatewayCall.getResponseHandler());

		return res;
	}	

	/**
	 * The three executePOST overloads differ only in how the body text is obtained: toString of a
	 * JSONObject or JSONArray, or a raw string.
	 */
	public RequestHandle executePOST(AsyncBaseCall gatewayCall, JSONObject parameters) throws UnsupportedEncodingException {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);

		// The body is encoded as UTF-8 and tagged as application/json; a null parameters argument
		// makes toString throw.
		StringEntity entity = new StringEntity(parameters.toString(),  "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));

		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.post(gatewayCall.getContext(), url, entity, "application/json", gatewayCall.getResponseHandler());		
		return res;
	}

	public RequestHandle executePOST(AsyncBaseCall gatewayCall, String parameters) throws UnsupportedEncodingException {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);

		StringEntity entity = new StringEntity(parameters,  "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));

		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.post(gatewayCall.getContext(), url, entity, "application/json", gatewayCall.getResponseHandler());		
		return res;
	}	

	public RequestHandle executePOST(AsyncBaseCall gatewayCall, JSONArray parameters) throws UnsupportedEncodingException {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);

		StringEntity entity = new StringEntity(parameters.toString(),  "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));

		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.post(gatewayCall.getContext(), url, entity, "application/json", gatewayCall.getResponseHandler());		
		return res;
	}	

	/**
	 * Like executePOST, but also puts the token into the query string next to platform.
	 */
	public RequestHandle executePOSTWithToken(AsyncBaseCall gatewayCall, JSONObject parameters) throws UnsupportedEncodingException {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);
		rp.put(TOKEN, getToken());

		StringEntity entity = new StringEntity(parameters.toString(), "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));

		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.post(gatewayCall.getContext(), url, entity, "application/json", gatewayCall.getResponseHandler());		
		return res;
	}	

	public RequestHandle executePOSTWithToken(AsyncBaseCall gatewayCall, JSONArray parameters) throws UnsupportedEncodingException {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);
		rp.put(TOKEN, getToken());

		StringEntity entity = new StringEntity(parameters.toString(),  "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));

		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.post(gatewayCall.getContext(), url, entity, "application/json", gatewayCall.getResponseHandler());		
		return res;
	}	

	public RequestHandle executePOSTWithToken(AsyncBaseCall gatewayCall, String parameters) throws UnsupportedEncodingException {

		RequestParams rp =new RequestParams(gatewayCall.requestParams);
		rp.put(PLATFORM, ANDROID);
		rp.put(TOKEN, getToken());

		StringEntity entity = new StringEntity(parameters,  "UTF-8");
		entity.setContentType(new BasicHeader("Content-Type", "application/json"));

		String url = AsyncHttpClient.getUrlWithQueryString(true, gatewayCall.url, rp );
		RequestHandle res = asyncClient.post(gatewayCall.getContext(), url, entity, "application/json", gatewayCall.getResponseHandler());		
		return res;
	}	

	/**
	 * Cancels, with interruption allowed, every request started with this context, whichever call
	 * created it.
	 */
	public void cancelRequests(Context context) {
		asyncClient.cancelRequests(context, true);
	}

	public String getToken() {
		return token;
	}

	/**
	 * Stores a distinct String copy, or clears the token when given null.
	 */
	synchronized public void setToken(String token) {
		if(token != null)
			this.token = new String(token);
		else
			this.token = null;
	}
}

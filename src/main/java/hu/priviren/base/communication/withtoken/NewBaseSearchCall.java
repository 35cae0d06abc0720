/*
 * Builds and sends token-authenticated GET searches and turns their JSON replies into
 * SearchResultModel objects. Each search method builds the absolute URL from URL_POSTFIX plus the
 * encoded query. It then refills the shared requestParams map with paging, optional head and
 * image-size values, and calls call(), which hands this object to
 * CommunicationBase.executeGETWithToken. Subclasses choose the postfix in initUrlPostfix and
 * supply a response handler that calls getSearchResult, which uses getArtistEntity and
 * getAlbumEntity for nested arrays. url and requestParams are instance state overwritten by every
 * search, so one instance describes one request at a time.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.SearchHeadModel;
import hu.priviren.base.communication.model.SearchResultModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewBaseSearchCall extends AsyncRestAPICall {

	/**
	 * Path segment placed between the REST API base and the encoded query; it stays null until
	 * initUrlPostfix assigns it during construction.
	 */
	protected String URL_POSTFIX;

	/**
	 * Runs from the base constructor, before the subclass constructor body, so implementations
	 * should only set URL_POSTFIX and must not read fields the subclass assigns in its own
	 * constructor.
	 */
	protected abstract void initUrlPostfix();

	// GET params
	protected final String STARTINDEX = "startIndex";
	/**
	 * Parameter values are sent as decimal strings, e.g. startIndex 20 and pageSize 10 become "20"
	 * and "10".
	 */
	protected final String PAGESIZE = "pagesize";
	protected final String IMAGESIZE = "imageSize";
	protected final String ISHEAD = "isHead";

	public NewBaseSearchCall(Context acontext,
			CommunicationBase acommunicationBase) {
		super(acontext, acommunicationBase);

		// Must run here, before any search method, because every search builds its URL from
		// URL_POSTFIX.
		initUrlPostfix();
	}

	/**
	 * Plain paged search that sends only startIndex and pagesize. Any exception, for example from
	 * encoding the query, is printed and no request starts; url then keeps its previous value
	 * because the assignment happens only after the whole expression succeeds.
	 */
	public void search(String query, int startIndex, int pageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			// Clearing first keeps values from an earlier search on the same instance, such as
			// imageSize or isHead, out of this request.
			requestParams.clear();
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as search, but also sends imageSize, e.g. 200 as "200".
	 */
	public void searchWithImage(String query, int startIndex, int pageSize,
			int imageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			requestParams.clear();
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));
			requestParams.put(IMAGESIZE, Integer.toString(imageSize));
			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds isHead as "true"; getSearchResult reads a Head object only when the reply contains one.
	 */
	public void searchWithHead(String query, int startIndex, int pageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			requestParams.clear();
			requestParams.put(ISHEAD, "true");
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));

			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Combines the head flag and imageSize with the paging values in one request.
	 */
	public void searchWithHeadAndImage(String query, int startIndex,
			int pageSize, int imageSize) {
		try {
			url = CommunicationBase.getHttpsRestAPIAbsoluteUrl(URL_POSTFIX)
					+ CommunicationBase.encode(query);

			requestParams.clear();
			requestParams.put(ISHEAD, "true");
			requestParams.put(STARTINDEX, Integer.toString(startIndex));
			requestParams.put(PAGESIZE, Integer.toString(pageSize));
			requestParams.put(IMAGESIZE, Integer.toString(imageSize));

			call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When communicationBase is null nothing is sent and no listener callback follows.
	 */
	@Override
	public void call() {
		if (communicationBase != null) {
			RequestHandle temp = communicationBase.executeGETWithToken(this);
			// Only a weak reference to the handle is kept, so this object does not keep the handle
			// reachable by itself.
			requestHandle = new WeakReference<RequestHandle>(temp);
		}
	}

	/**
	 * get Album if it exist.
	 * 
	 * @param jsonItem
	 * @return the album, or null if jsonItem is null
	 * @throws JSONException
	 */
	protected AlbumModel getAlbumEntity(JSONObject jsonItem)
			throws JSONException {
		AlbumModel albumModel = null;

		// A null item yields null; otherwise UID and Name are required and throw JSONException
		// when absent, while ExternalUID is copied only if present.
		if (jsonItem != null) {
			albumModel = new AlbumModel(jsonItem.getString("UID"),
					jsonItem.getString("Name"));
			if (jsonItem.has("ExternalUID")) {
				albumModel.setExternalUid(jsonItem.getString("ExternalUID"));
			}
		}
		return albumModel;
	}

	protected ArtistModel getArtistEntity(JSONObject jsonItem)
			throws JSONException {
		ArtistModel artistModel = null;

		// Same pattern as getAlbumEntity, but builds an ArtistModel.
		if (jsonItem != null) {
			artistModel = new ArtistModel(jsonItem.getString("UID"),
					jsonItem.getString("Name"));
			if (jsonItem.has("ExternalUID")) {
				artistModel.setExternalUid(jsonItem.getString("ExternalUID"));
			}
		}
		return artistModel;
	}

	/**
	 * Head is optional, but when present its Count and PageSize must be integers or JSONException
	 * is thrown. Result is required. Any JSONException propagates to the caller.
	 */
	protected SearchResultModel getSearchResult(JSONObject jsonContent)
			throws JSONException {
		SearchResultModel result = new SearchResultModel();
		
		if(jsonContent.has("Head")){
			JSONObject jsonHead = jsonContent.getJSONObject("Head");
			SearchHeadModel head = new SearchHeadModel();
			
			// For Head {"Count":42,"PageSize":10,"Query":null} the head gets count 42 and page
			// size 10, and the query stays unset because isNull is true for both a missing key and
			// a JSON null.
			head.setCount(jsonHead.getInt("Count"));
			head.setPageSize(jsonHead.getInt("PageSize"));
			
			if(!jsonHead.isNull("Query")){
				head.setQuery(jsonHead.getString("Query"));
			}
			result.setHead(head);
		}
		
		// getJSONArray throws JSONException when Result is missing or not an array, so such a
		// reply fails as a whole.
		JSONArray jsonResult = jsonContent.getJSONArray("Result");

		// Both branches set a list, so the result list is never null; an empty Result gives an
		// empty list.
		if (jsonResult.length() > 0) {

			ArrayList<SearchDataModel> resultList = new ArrayList<SearchDataModel>(
					jsonResult.length());

			// Items keep server order; e.g. three Result entries give a three-element list with
			// the first entry at index 0.
			for (int i = 0; i < jsonResult.length(); i++) {
				SearchDataModel resultItem = new SearchDataModel();
				JSONObject jsonItem = jsonResult.getJSONObject(i);

				// Each field is copied only when present and not JSON null; otherwise the model
				// keeps its own default.
				if (!jsonItem.isNull("UID")) {
					resultItem.setUid(jsonItem.getString("UID"));
				}
				if (!jsonItem.isNull("Name")) {
					resultItem.setName(jsonItem.getString("Name"));
				}

				// receive ExternalUID
				if (jsonItem.has("ExternalUID") && !jsonItem.isNull("ExternalUID")) {
					resultItem.setExternalUID(jsonItem.getString("ExternalUID"));
				}

				// receive ImageUrl
				if (jsonItem.has("ImageUrl") && !jsonItem.isNull("ImageUrl")) {
					resultItem.setImageUrl(jsonItem.getString("ImageUrl"));
				}

				// receive artist if exist
				if (jsonItem.has("Artist") && !jsonItem.isNull("Artist")) {
					// An empty Artist or Album array leaves setArtist or setAlbum uncalled rather
					// than setting an empty list.
					JSONArray jsonArtistArray = jsonItem
							.getJSONArray("Artist");
					if (jsonArtistArray != null
							&& jsonArtistArray.length() > 0) {
						ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>(
								jsonArtistArray.length());
						for (int j = 0; j < jsonArtistArray.length(); j++) {
							// Each element must be a JSON object; any other element makes
							// getJSONObject throw, and the whole result is discarded.
							JSONObject innerJsonItem = jsonArtistArray
									.getJSONObject(j);
							ArtistModel artist = getArtistEntity(innerJsonItem);
							artistList.add(artist);
						}
						resultItem.setArtist(artistList);
					}
				}

				// receive album if exist
				if (jsonItem.has("Album") && !jsonItem.isNull("Album")) {
					JSONArray jsonAlbumArray = jsonItem.getJSONArray("Album");
					if (jsonAlbumArray != null && jsonAlbumArray.length() > 0) {
						ArrayList<AlbumModel> albumList = new ArrayList<AlbumModel>(
								jsonAlbumArray.length());
						for (int j = 0; j < jsonAlbumArray.length(); j++) {
							JSONObject innerJsonItem = jsonAlbumArray
									.getJSONObject(j);
							AlbumModel album = getAlbumEntity(innerJsonItem);
							albumList.add(album);
						}
						resultItem.setAlbum(albumList);
					}
				}
				resultList.add(resultItem);
			}
			result.setResult(resultList);
		} else { // if result length is 0
			ArrayList<SearchDataModel> resultList = new ArrayList<SearchDataModel>();
			result.setResult(resultList);
		}
		return result;
	}

}

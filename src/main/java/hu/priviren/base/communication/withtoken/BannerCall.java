/*
 * Loads the banners for a named display area with an authenticated POST whose body carries the
 * wanted image size, and turns the JSON array reply into BannerDataModel objects for the listener.
 * setImageSize must run before call: the constructor leaves the body unset, and call sends nothing
 * without it. The handler walks each banner and copies its image and link URLs. When a
 * MoodReadOnly object is attached, it also builds a MoodItemModel with its artists and genres. Any
 * JSON error discards the whole list and goes to bannerCallOnFailure, as transport failures do
 * through handleError.
 */
package hu.priviren.base.communication.withtoken;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import hu.priviren.base.communication.AsyncRestAPICall;
import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.helper.ImageSizeHelper;
import hu.priviren.base.communication.listener.BannerCallListener;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.BannerDataModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.MoodItemModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerCall extends AsyncRestAPICall {


	    /**
	     * POST body from setImageSize; stays null until that method is called.
	     */
	    private JSONObject jsonObj;
        private BannerCallListener listener;
		public BannerCall(Context context, CommunicationBase communicationBase, String areaName, BannerCallListener listener) {
			super(context, communicationBase, "BannersForDisplay/" + areaName);
            this.listener = listener;
		}

        public void setImageSize(int width, int height) {
            jsonObj = ImageSizeHelper.getImageSizeJson(width, height, ImageSizeHelper.IMAGE_NORMAL);
        }

		@Override
		public void call() {
			// Without a body or a CommunicationBase the call is skipped and the listener never
			// hears back.
			if(communicationBase != null && jsonObj != null)
			{
				RequestHandle temp;
				try {
                    temp = communicationBase.executePOSTWithToken(this, jsonObj);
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
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					// Presized because each array element becomes exactly one banner in the same
					// order, or the parse fails.
					List<BannerDataModel> result = new ArrayList<BannerDataModel>(response.length());

                    int i = 0;
                    try {
                    while (i < response.length()) {
                        BannerDataModel data = new BannerDataModel();

                        JSONObject bannerJson = response.getJSONObject(i);

                        // ImageUrl and Url are optional; absent ones leave the model's defaults.
                        if (!bannerJson.isNull("ImageUrl"))
                            data.setImageUrl(bannerJson.getString("ImageUrl"));
                        if (!bannerJson.isNull("Url"))
                            data.setLinkUrl(bannerJson.getString("Url"));

                        // When a mood is present, its UID, Name, IsPlaylistMood, Artists and
                        // Genres are all required; a missing one throws and fails every banner in
                        // the reply.
                        if (!bannerJson.isNull("MoodReadOnly")) {
                            JSONObject moodJson = bannerJson.getJSONObject("MoodReadOnly");

                            String uid = moodJson.getString("UID");
                            String name = moodJson.getString("Name");

                            MoodItemModel m = new MoodItemModel(uid, name);

                            m.setPlaylistMood(moodJson.getBoolean("IsPlaylistMood"));

                            JSONArray artistJSON = moodJson.getJSONArray("Artists");
                            ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();

                            int j = 0;
                            while (j < artistJSON.length()) {
                                // Null artist entries are skipped rather than failing the parse;
                                // only Name and UID are copied.
                                if (!artistJSON.isNull(j)) {
                                    ArtistModel a = new ArtistModel();
                                    a.setName(artistJSON.getJSONObject(j).getString("Name"));
                                    a.setUid(artistJSON.getJSONObject(j).getString("UID"));

                                    artistList.add(a);
                                }

                                j++;
                            }
                            m.setArtists(artistList);

                            JSONArray genreJSON = moodJson.getJSONArray("Genres");
                            ArrayList<GenreModel> genreList = new ArrayList<GenreModel>();

                            j = 0;
                            while (j < genreJSON.length()) {
                                if (!genreJSON.isNull(j)) {

                                    GenreModel g = new GenreModel();

                                    g.setName(genreJSON.getJSONObject(j).getString("Name"));
                                    g.setUid(genreJSON.getJSONObject(j).getString("UID"));

                                    genreList.add(g);
                                }
                                j++;
                            }
                            m.setGenres(genreList);

                            if (!moodJson.isNull("ExternalUID"))
                                m.setExternalUID(moodJson.getString("ExternalUID"));

                            // The mood picture reuses the banner's ImageUrl; no picture is read
                            // from the mood object itself.
                            if (!bannerJson.isNull("ImageUrl"))
                                m.setMoodPictureUrl(bannerJson.getString("ImageUrl"));

                            data.setMoodItem(m);
                        }

                        result.add(data);

                        i++;
                    }

                        // The listener is told only after all banners parse, so it never sees a
                        // partial list.
                        if (listener != null)
                            listener.bannerCallOnSuccess(result);

                    } catch (JSONException e) {
                        if (listener != null)
                            listener.bannerCallOnFailure(e.getMessage());
                    }
				}
				
				// Each failure overload ignores the error body and passes only the throwable on.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					handleError(throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					handleError(throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					handleError(throwable);
				}

				
			};
		}

		@Override
		protected void handleError(Throwable e) {
		if (listener != null)
		{
			listener.bannerCallOnFailure(e == null ? null : e.getMessage());
		}
	}

	}

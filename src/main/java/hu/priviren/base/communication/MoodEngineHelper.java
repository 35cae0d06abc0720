/*
 * Persists the engine uid in a private SharedPreferences file: storing null removes the key, and
 * reading returns an empty string when no uid has been stored.
 */
package hu.priviren.base.communication;

import android.content.Context;
import android.content.SharedPreferences;

public class MoodEngineHelper {
	private static final String ENGINEUID = "engineuid";
	private static final String MOODENGINEDATA = "moodenginedata";
	public static void setEngineUid(Context context, String uid) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(MOODENGINEDATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		if (uid != null) {
			editor.putString(ENGINEUID, uid);
		} else {
			editor.remove(ENGINEUID);
		}
		// commit writes synchronously, so the uid is on disk before setEngineUid returns.
		editor.commit();
	}
	
	public static String getEngineUid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(MOODENGINEDATA, Context.MODE_PRIVATE);
		String result = preferences.getString(ENGINEUID, "");
		return result;
	}
}

package hu.priviren.base.communication.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the login details
 */
public class LoginData {

    /**
     * User name field name
     */
    public static String USERID = "userid";

    /**
     * Password field name
     */
	public static String PASSWORD = "password";

    /**
     * User name of the user
     */
    private String userId;

    /**
     * Password of the user
     */
    private String password;
	
	/**
	 * Gets the user's user name
	 * @return the user name of the user
	 */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the user's user name
     * @param userId the user name of the user
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Gets the user's password
     * @return the password of the user
     */
	public String getPassword() {
		return this.password;
	}

    /**
     * Sets the user's password
     * @param password the password of the user
     */
	public void setPassword(String password) {
		this.password = password;
	}


    /**
     * Serializes the user details in a JSON object
     * @return the JSON object
     */
	public JSONObject getJSONObject()
	{
		// A null userId or password leaves its key out, since org.json drops null values.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(USERID, this.userId);
			jsonObject.put(PASSWORD, this.password);
		} catch (JSONException e) {
			// The error is only printed; the object returned may lack one or both keys.
			e.printStackTrace();
		}
		return jsonObject;
	}

    /**
     * Deserialize user details from JSON string
     * @param loginInfo the user details serialized in a JSON string
     * @return with the user details deserialized from the given JSON string
     */
	public static LoginData createFromJSON(String loginInfo){
		// Never returns null. On null or unparsable input, both fields stay null.
		LoginData loginData = new LoginData();
        if (loginInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(loginInfo);
                // getString throws on a missing key. If "userid" is missing, neither field is set.
                // If only "password" is missing, userId stays set and password stays null.
                loginData.setUserId(jsonObject.getString(USERID));
                loginData.setPassword(jsonObject.getString(PASSWORD));

            } catch (JSONException e) {
                // Malformed or incomplete data leaves the remaining fields unset
            }
        }
		return loginData;
	}
}

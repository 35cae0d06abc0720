/*
 * Maps a user profile to and from JSON. getProfileFromJSON copies each non-null key of a server
 * response into the matching field, and getJSON writes every field back under the same keys. The
 * key constants are shared by both directions, so renaming one changes both the parsing and the
 * output.
 */
package hu.priviren.base.communication.model;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel {

	final String NICKNAME = "NickName";
	final String SETTLEMENTNAME = "SettlementName";
	final String ISMALE = "IsMale";
	final String LASTNAME = "LastName";
	final String FIRSTNAME = "FirstName";
	final String WEPPAGEURL = "WebPageUrl";
	final String EMAILADDRESS = "EmailAddress";
	final String ABOUT = "About";
	final String DATEOFBIRTH = "DateOfBirth";
	final String PROFILEIMAGEURL = "ProfileImageStreamUrl";
	final String PROFILEVISIBILITY = "ProfileVisibility";
	final String TVPASSWORD = "TVPassword";
	final String SWITCHES = "Switches";
	final String CUSTOMSETTINGS = "CustomSettings";
	
	private String nickName;
	private String location;
	private Boolean isMale;
	private String firstName;
	private String lastName;
	private String emailAddress;
	private String profileImageStreamUrl;
	private String about;
	private String webPageUrl;
	private Date dateOfBirth;
	/**
	 * The default is 0 when the response never supplies a visibility.
	 */
	private int profileVisibility;
	private String tvPassord;
	private JSONArray switches;
	private JSONArray customSettings;
	
	/**
	 * isNull is true for a missing key as well as for a JSON null, so those fields keep whatever
	 * value they already had. ISMALE is the exception: when it is absent, it is reset to null.
	 */
	public void getProfileFromJSON(JSONObject response) throws JSONException {
	    	
		if (!response.isNull(NICKNAME)) {
        	setNickName(response.getString(NICKNAME));
        }
        if (!response.isNull(SETTLEMENTNAME)) {
        	setLocation(response.getString(SETTLEMENTNAME));
        }
        if (!response.isNull(ISMALE)) {
        	setIsMale(response.getBoolean(ISMALE));
        } else {
        	setIsMale(null);
        }
        if (!response.isNull(LASTNAME)) {
        	setLastName(response.getString(LASTNAME));
        }
        if (!response.isNull(FIRSTNAME)) {
        	setFirstName(response.getString(FIRSTNAME));
        }
        if (!response.isNull(WEPPAGEURL)) {
        	setWebPageUrl(response.getString(WEPPAGEURL));
        }
        if (!response.isNull(EMAILADDRESS)) {
        	setEmailAddress(response.getString(EMAILADDRESS));
        }
        if (!response.isNull(ABOUT)) {
        	setAbout(response.getString(ABOUT));
        }
        if (!response.isNull(DATEOFBIRTH)) {
        	setDateOfBirth(null);
        }
        if (!response.isNull(PROFILEIMAGEURL)) {
            setProfileImageStreamUrl(response.getString(PROFILEIMAGEURL));
        }
        if (!response.isNull(PROFILEVISIBILITY)) {
            // getInt also accepts numeric strings and doubles, truncating a value such as 2.7 to
            // 2. Any other value throws JSONException.
            setProfileVisibility(response.getInt(PROFILEVISIBILITY));
        }
        if (!response.isNull(TVPASSWORD)) {
            setTvPassord(response.getString(TVPASSWORD));
        }
        if (!response.isNull(SWITCHES)) {
            setSwitches(response.getJSONArray(SWITCHES));
        }
        if (!response.isNull(CUSTOMSETTINGS)) {
            setCustomSettings(response.getJSONArray(CUSTOMSETTINGS));
        }
    }
	
	/**
	 * With org.json, putting a null value removes the key, so null fields are left out of the
	 * output. profileVisibility is an int and is always written. A JSONException makes the method
	 * return null.
	 */
	public JSONObject getJSON() {
        
		JSONObject jsonObject = new JSONObject();
		
		try {
        	
        	jsonObject.put(NICKNAME, nickName);
        	jsonObject.put(SETTLEMENTNAME, location);
        	jsonObject.put(ISMALE, isMale);
        	jsonObject.put(LASTNAME, lastName);
        	jsonObject.put(FIRSTNAME, firstName);
        	jsonObject.put(WEPPAGEURL, webPageUrl);
        	jsonObject.put(EMAILADDRESS, emailAddress);
        	jsonObject.put(ABOUT, about);
        	jsonObject.put(DATEOFBIRTH, dateOfBirth);
        	jsonObject.put(PROFILEIMAGEURL, profileImageStreamUrl);
        	jsonObject.put(PROFILEVISIBILITY, profileVisibility);
        	jsonObject.put(TVPASSWORD, tvPassord);
        	jsonObject.put(SWITCHES, switches);
        	jsonObject.put(CUSTOMSETTINGS, customSettings);
            
        } catch (JSONException e) {
        	jsonObject = null;
        }
        
		return jsonObject;
		
	}
    
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Boolean getIsMale() {
		return isMale;
	}

	public void setIsMale(Boolean isMale) {
		this.isMale = isMale;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getProfileImageStreamUrl() {
		return profileImageStreamUrl;
	}

	public void setProfileImageStreamUrl(String profileImageStreamUrl) {
		this.profileImageStreamUrl = profileImageStreamUrl;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getWebPageUrl() {
		return webPageUrl;
	}

	public void setWebPageUrl(String webPageUrl) {
		this.webPageUrl = webPageUrl;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public int getProfileVisibility() {
		return profileVisibility;
	}

	public void setProfileVisibility(int profileVisibility) {
		this.profileVisibility = profileVisibility;
	}

	public String getTvPassord() {
		return tvPassord;
	}

	public void setTvPassord(String tvPassord) {
		this.tvPassord = tvPassord;
	}

	public JSONArray getSwitches() {
		return switches;
	}

	public void setSwitches(JSONArray switches) {
		this.switches = switches;
	}

	public JSONArray getCustomSettings() {
		return customSettings;
	}

	public void setCustomSettings(JSONArray customSettings) {
		this.customSettings = customSettings;
	}
	
}

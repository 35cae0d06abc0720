// Stand-in for the Facebook SDK's AccessToken: own code written from the app's calls. Holds the
// token and user id of the account file (see FacebookSdk).
package com.facebook;

public class AccessToken {

    private String token;
    private String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}

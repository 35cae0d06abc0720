// Stand-in for the Facebook SDK's LoginResult: own code written from the app's calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

// Stand-in for Facebook Account Kit's AccessToken (com.facebook.android:account-kit-sdk), written from
// the app's calls: the token a phone login gives.
package com.facebook.accountkit;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

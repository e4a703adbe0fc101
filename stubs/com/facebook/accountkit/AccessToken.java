package com.facebook.accountkit;

/**
 * Stand-in for Facebook Account Kit's AccessToken (com.facebook.android:account-kit-sdk), written from
 * the app's calls: the token a phone login gives, with the account it belongs to.
 */
public class AccessToken {

    private final String accountId;
    private final String token;

    public AccessToken(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}

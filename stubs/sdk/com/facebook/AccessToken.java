// Stand-in for the Facebook SDK's access token (com.facebook.android:facebook-login), not runnable here:
// the token is the account's email, empty for an account without one.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

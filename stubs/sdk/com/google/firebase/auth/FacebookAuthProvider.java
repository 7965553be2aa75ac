// Stand-in for Firebase Authentication's Facebook provider: the stand-in Facebook token is the email.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken);
    }
}

// Stand-in for Firebase Authentication's Google provider: the stand-in Google Sign-In's id token is the email.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /**
     * accessToken is ignored here, while Firebase also accepts a credential from it.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}

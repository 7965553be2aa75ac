// Stand-in for Firebase Authentication's credential: it carries the account's email.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;

    AuthCredential(String email) {
        this.email = email;
    }
}

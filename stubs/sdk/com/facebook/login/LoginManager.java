// Stand-in for the Facebook SDK's login manager: there is no session to close here.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Does nothing here; the real call signs the Facebook user out.
     */
    public void logOut() {
    }
}

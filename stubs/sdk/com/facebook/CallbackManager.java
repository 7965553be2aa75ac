// Stand-in for the Facebook SDK's callback manager: hands the login result of LoginButton's
// request to the callback registered for it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * The SDK's CallbackManager has no register(FacebookCallback). There a login callback is
     * registered through LoginButton or LoginManager instead.
     */
    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != com.facebook.login.widget.LoginButton.REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else {
            String email = data.getStringExtra(com.facebook.login.widget.LoginButton.EXTRA_EMAIL);
            callback.onSuccess(new LoginResult(new AccessToken(email == null ? "" : email)));
        }
        return true;
    }
}

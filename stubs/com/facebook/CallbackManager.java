// Stand-in for Facebook's callback manager. It reads the result of the stand-in's login screen, which
// LoginManager starts for result LoginManager.REQUEST_CODE, from these extras:
//   RESULT_OK with "user_id", "token" and optionally "expires" (epoch millis; else 60 days from now) -> onSuccess
//   RESULT_OK with "error" (a message) -> onError;  RESULT_CANCELED -> onCancel
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;

public class CallbackManager {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";
    private static final long SIXTY_DAYS = 60L * 24 * 60 * 60 * 1000;

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            loginCallback.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR)) {
            loginCallback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            long expires = data.getLongExtra(EXTRA_EXPIRES, System.currentTimeMillis() + SIXTY_DAYS);
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID), new Date(expires));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}

// Stand-in for Google sign-in. It reads the result of the stand-in's sign-in screen from these extras:
//   "id", "email", "id_token", "server_auth_code" -> a signed-in account, remembered as the last one;
//   "status_code" (and no "id") -> a failure with that code;  no data -> SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";
    public static final String EXTRA_STATUS_CODE = "status_code";

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            int statusCode = GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
            if (data != null) {
                statusCode = data.getIntExtra(EXTRA_STATUS_CODE, statusCode);
            }
            return Task.forException(new ApiException(statusCode));
        }
        lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_SERVER_AUTH_CODE));
        return Task.forResult(lastSignedInAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}

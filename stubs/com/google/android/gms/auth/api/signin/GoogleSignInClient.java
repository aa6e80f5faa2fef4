// Stand-in for Google's sign-in client: the sign-in screen's Intent (action ACTION_SIGN_IN, with the scopes
// and server client id asked), sign-out and revoke, which forget the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putStringArrayListExtra("scopes", options.scopes)
                .putExtra("server_client_id", options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }
}

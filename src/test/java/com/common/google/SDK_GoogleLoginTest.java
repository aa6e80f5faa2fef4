/*
 * Drives SDK_GoogleLogin on MyActivity, with the Play services package installed and any
 * remembered account signed out first. loginAnswered starts login, expects a screen with request
 * code 9001, and answers it with a result code and an Intent whose GoogleSignIn extras describe an
 * account or a status code. The game's replies are read as "onLoginResult" messages. The cases are
 * success, failure, cancel, missing Play services, and forgetting the account on logout and on
 * revokeAccess.
 */
package com.common.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.Game;
import com.common.activity.MyActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SDK_GoogleLoginTest {
    private MyActivity game;

    @Before
    public void startGame() {
        Game.installPackage("com.google.android.gms");
        // Signing out clears an account remembered from an earlier test before MyActivity starts.
        GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        game = Game.start().get();
    }

    /** Starts login() and answers its sign-in screen with the given result. */
    private void loginAnswered(int resultCode, Intent data) {
        SDK_GoogleLogin.login();
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(9001, screen.requestCode);
        shadowOf(game).receiveResult(screen.intent, resultCode, data);
    }

    /**
     * The account carries id, email, id token and server auth code, and each should reach the game
     * unchanged.
     */
    private static Intent account() {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g1").putExtra(GoogleSignIn.EXTRA_EMAIL, "a@b.c")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok").putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code");
    }

    @Test
    public void signInResultReachesGame() throws Exception {
        loginAnswered(Activity.RESULT_OK, account());
        JSONObject result = Game.received("onLoginResult");
        assertEquals(1, result.getInt("isSuccess"));
        assertEquals("g1", result.getString("id"));
        assertEquals("a@b.c", result.getString("email"));
        assertEquals("tok", result.getString("token"));
        assertEquals("code", result.getString("authCode"));
        // A successful sign-in reports errorCode 0.
        assertEquals(0, result.getInt("errorCode"));
        assertEquals("success", result.getString("msg"));

        // a later start finds the remembered account, but no login was asked
        Game.start();
        assertEquals(1, Game.receivedAll("onLoginResult").size());
    }

    @Test
    public void failureIsSentAndCancelIsNot() throws Exception {
        // Status code 7 becomes the errorCode and appears in msg.
        loginAnswered(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7));
        JSONObject result = Game.received("onLoginResult");
        assertEquals(0, result.getInt("isSuccess"));
        assertEquals(7, result.getInt("errorCode"));
        assertTrue(result.getString("msg").contains("7"));

        // A cancel sends no reply, so only the failure message exists.
        loginAnswered(Activity.RESULT_CANCELED, null);
        assertEquals(1, Game.receivedAll("onLoginResult").size());
    }

    @Test
    public void missingPlayServicesShowsErrorDialogAndFails() throws Exception {
        // Without the package, login shows an error dialog instead of a sign-in screen and still
        // replies with SERVICE_MISSING.
        shadowOf(game.getPackageManager()).removePackage("com.google.android.gms");
        SDK_GoogleLogin.login();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        JSONObject result = Game.received("onLoginResult");
        assertEquals(0, result.getInt("isSuccess"));
        assertEquals(ConnectionResult.SERVICE_MISSING, result.getInt("errorCode"));
    }

    @Test
    public void logoutAndRevokeForgetTheAccount() {
        loginAnswered(Activity.RESULT_OK, account());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(game));
        SDK_GoogleLogin.logout();
        // Idling lets the sign-out complete before the remembered account is checked.
        Game.idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(game));

        loginAnswered(Activity.RESULT_OK, account());
        // revokeAccess also clears the remembered account.
        SDK_GoogleLogin.revokeAccess();
        Game.idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
    }
}

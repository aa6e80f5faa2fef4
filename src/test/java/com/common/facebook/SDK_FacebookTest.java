/*
 * Drives SDK_Facebook's login on MyActivity. loginAnswered starts login, checks that a
 * LoginManager.ACTION_LOGIN screen was opened for a result, and answers it with a result code and
 * an Intent carrying a user id, token and expiry, or an error. The game's replies are read as
 * "onLoginFBResult" messages. The cases are success, reuse of an unexpired token, an expired
 * token, an error, and a cancel.
 */
package com.common.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.Game;
import com.common.activity.MyActivity;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SDK_FacebookTest {
    private MyActivity game;

    @Before
    public void startGame() {
        // SDK_Facebook is static, so logging out first keeps a token from an earlier test from
        // being reused.
        SDK_Facebook.logout();
        game = Game.start().get();
    }

    /** Starts login() and answers its login screen with the given result. */
    private void loginAnswered(int resultCode, Intent data) {
        SDK_Facebook.login();
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        shadowOf(game).receiveResult(screen.intent, resultCode, data);
    }

    /**
     * The expiry is in epoch milliseconds, the same scale as System.currentTimeMillis.
     */
    private static Intent token(String uid, String token, long expires) {
        return new Intent().putExtra(CallbackManager.EXTRA_USER_ID, uid).putExtra(CallbackManager.EXTRA_TOKEN, token)
                .putExtra(CallbackManager.EXTRA_EXPIRES, expires);
    }

    @Test
    public void loginScreenResultReachesGame() throws Exception {
        // The token expires 60000 ms from now, so it is still live for the next login.
        loginAnswered(Activity.RESULT_OK, token("u1", "t1", System.currentTimeMillis() + 60000));
        JSONObject result = Game.received("onLoginFBResult");
        assertEquals(1, result.getInt("isSuccess"));
        assertEquals("u1", result.getString("uid"));
        assertEquals("t1", result.getString("token"));
        assertEquals("success", result.getString("msg"));
        assertTrue(SDK_Facebook.hasLogin());

        SDK_Facebook.logout();
        assertFalse(SDK_Facebook.hasLogin());
    }

    @Test
    public void liveTokenIsReusedAndExpiredOneAsksAgain() throws Exception {
        loginAnswered(Activity.RESULT_OK, token("u1", "t1", System.currentTimeMillis() + 60000));
        // With a live token, login opens no screen but sends the same token again, so two messages
        // exist.
        SDK_Facebook.login();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(2, Game.receivedAll("onLoginFBResult").size());
        assertEquals("t1", Game.received("onLoginFBResult").getString("token"));

        SDK_Facebook.logout();
        // This token expired 1 ms ago. The next loginAnswered asserts a new login screen opened,
        // so the expired token was not reused, and the later t3 becomes the last reply.
        loginAnswered(Activity.RESULT_OK, token("u2", "t2", System.currentTimeMillis() - 1));
        loginAnswered(Activity.RESULT_OK, token("u2", "t3", System.currentTimeMillis() + 60000));
        assertEquals("t3", Game.received("onLoginFBResult").getString("token"));
    }

    @Test
    public void errorIsSentAndCancelIsNot() throws Exception {
        // RESULT_OK carrying only an error gives isSuccess 0, empty uid and token, and msg set to
        // the exception's text.
        loginAnswered(Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "net down"));
        JSONObject result = Game.received("onLoginFBResult");
        assertEquals(0, result.getInt("isSuccess"));
        assertEquals("", result.getString("uid"));
        assertEquals("", result.getString("token"));
        assertEquals("com.facebook.FacebookException: net down", result.getString("msg"));

        // A cancel sends no reply, so the count stays at the one error message.
        loginAnswered(Activity.RESULT_CANCELED, null);
        assertEquals(1, Game.receivedAll("onLoginFBResult").size());
        assertFalse(SDK_Facebook.hasLogin());
    }
}

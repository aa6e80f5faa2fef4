/*
 * Checks the LoginSelect dialog on MyActivity with the Play services package installed. The Google
 * button starts a sign-in with request code 9001 and the Facebook button starts
 * LoginManager.ACTION_LOGIN; either one closes the dialog. It also checks that a pressed button
 * scales to 0.9 and back to 1, and that back or a touch outside cancels the dialog.
 */
package com.common.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.common.Game;
import com.common.activity.MyActivity;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginSelectTest {
    private MyActivity game;

    @Before
    public void startGame() {
        Game.installPackage("com.google.android.gms");
        // Logging out keeps a Facebook session from an earlier test from skipping the login
        // screen.
        LoginManager.getInstance().logOut();
        game = Game.start().get();
    }

    /**
     * Looks a button up by its resource id name in the app's package.
     */
    private Button button(Dialog dialog, String name) {
        return dialog.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    /**
     * The most recently shown dialog is taken as the one LoginSelect.show opened.
     */
    private static Dialog show() {
        LoginSelect.show();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buttonsStartTheirSignInAndDismiss() {
        Dialog dialog = show();
        assertEquals("Google", button(dialog, "btnGoogle").getText().toString());
        button(dialog, "btnGoogle").performClick();
        // 9001 is the same request code SDK_GoogleLoginTest expects from SDK_GoogleLogin.login.
        assertEquals(9001, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertFalse(dialog.isShowing());

        dialog = show();
        assertEquals("Facebook", button(dialog, "btnFacebook").getText().toString());
        button(dialog, "btnFacebook").performClick();
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pressScalesButton() {
        Button google = button(show(), "btnGoogle");
        long now = SystemClock.uptimeMillis();
        // A press at (1,1), inside the button, must scale both axes to exactly 0.9; the zero delta
        // allows no rounding.
        google.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0.9f, google.getScaleX(), 0f);
        assertEquals(0.9f, google.getScaleY(), 0f);
        // Releasing the press brings the scale back to 1.
        google.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, google.getScaleX(), 0f);
    }

    @Test
    public void backOrTouchOutsideCancels() {
        Dialog dialog = show();
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        // Back alone closes the dialog, with no button pressed.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}

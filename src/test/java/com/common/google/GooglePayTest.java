/*
 * Exercises GooglePay's purchase flow on MyActivity. startListenPay sets up billing with a JSON
 * array of product ids, pay opens the store screen for a result, and the test answers that screen
 * with an Intent keyed by IabHelper's response constants. Each test resets GooglePay's static
 * state first. Results are read as "onGooglePayResult" or "onGoogleListenPayFail" messages. The
 * cases are a paid and a cancelled purchase, a purchase left unconsumed until the next setup,
 * setup without the store package, and pay before setup or while a purchase is open.
 */
package com.common.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.Game;
import com.common.activity.MyActivity;
import com.util.IabHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private static final String GOODS = "[\"gem1\",\"gem2\"]";
    private MyActivity game;

    @Before
    public void startGame() {
        // These fields are static and outlive each test, so the setup flag and goods list are
        // cleared before MyActivity starts.
        GooglePay.onDestroy();
        GooglePay.mIsGooglePlaySetup = false;
        GooglePay.mAllGoods.clear();
        game = Game.start().get();
    }

    /**
     * For example, json("order-1", "gem1") gives orderId "GPA.order-1", productId "gem1",
     * developerPayload "order-1" and purchaseToken "token-order-1".
     */
    private static String json(String order, String sku) throws Exception {
        return new JSONObject().put("orderId", "GPA." + order).put("productId", sku).put("developerPayload", order)
                .put("purchaseToken", "token-" + order).toString();
    }

    /**
     * Returns null when pay opened no screen; payBeforeSetupOrWhileBusyOnlyToasts relies on that.
     */
    private ShadowActivity.IntentForResult pay(String order, String sku) {
        GooglePay.pay(order, sku);
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private static void listenWithStore() {
        // Installing the store package lets setup succeed; noStoreFailsSetup leaves it out. Idling
        // lets setup complete.
        Game.installPackage("com.android.vending");
        GooglePay.startListenPay(GOODS);
        Game.idle();
    }

    /** The store's answer to a paid purchase: only a test hands it in. */
    private void answerPaid(ShadowActivity.IntentForResult screen, String order, String sku) throws Exception {
        // Response code 0 carries the purchase JSON and the signature "sig".
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json(order, sku))
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig"));
    }

    @Test
    public void payPaidIsConsumedAndCancelledFails() throws Exception {
        listenWithStore();

        ShadowActivity.IntentForResult screen = pay("order-1", "gem1");
        // The screen is opened with request code 10001, and the sku and order travel as its
        // extras.
        assertEquals(10001, screen.requestCode);
        assertEquals("gem1", screen.intent.getStringExtra("sku"));
        assertEquals("order-1", screen.intent.getStringExtra("developerPayload"));
        answerPaid(screen, "order-1", "gem1");
        // Idling runs what the payment handling posted to the main looper before the result is
        // read.
        Game.idle();
        JSONObject result = Game.received("onGooglePayResult");
        assertEquals(1, result.getInt("isSuccess"));
        assertEquals(json("order-1", "gem1"), result.getString("originalJson"));
        // The signature arrives under the key "signure".
        assertEquals("sig", result.getString("signure"));

        screen = pay("order-2", "gem2");
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        result = Game.received("onGooglePayResult");
        assertEquals(0, result.getInt("isSuccess"));
        // A cancelled screen gives isSuccess 0 and a msg starting "Error purchasing: ".
        assertTrue(result.getString("msg").startsWith("Error purchasing: "));
    }

    @Test
    public void leftoverPurchaseIsConsumedAtNextSetup() throws Exception {
        listenWithStore();
        answerPaid(pay("order-3", "gem2"), "order-3", "gem2");
        // the game quits before the purchase is consumed
        GooglePay.onDestroy();
        Game.idle();
        // The purchase was answered, but no result reached the game before onDestroy.
        assertNull(Game.received("onGooglePayResult"));

        // The next setup finds order-3 still owned and reports it as a success with the same JSON.
        GooglePay.startListenPay(GOODS);
        Game.idle();
        JSONObject result = Game.received("onGooglePayResult");
        assertEquals(1, result.getInt("isSuccess"));
        assertEquals(json("order-3", "gem2"), result.getString("originalJson"));
    }

    @Test
    public void noStoreFailsSetup() throws Exception {
        // No store package is installed, so setup fails, and its msg is also shown as a toast.
        GooglePay.startListenPay(GOODS);
        Game.idle();
        JSONObject result = Game.received("onGoogleListenPayFail");
        assertEquals(0, result.getInt("isSuccess"));
        assertEquals(result.getString("msg"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payBeforeSetupOrWhileBusyOnlyToasts() {
        Game.installPackage("com.android.vending");
        // Without idling, setup has not completed, so pay opens no screen and only shows a toast.
        GooglePay.startListenPay("not json");
        assertNull(pay("order-4", "gem1"));
        assertEquals("waiting for IabHelper.startSetup.", ShadowToast.getTextOfLatestToast());

        Game.idle();
        // After idling, the first pay opens a screen; a second pay while that one is open only
        // toasts.
        ShadowActivity.IntentForResult screen = pay("order-4", "gem1");
        assertNull(pay("order-5", "gem1"));
        assertEquals("點擊過快，請稍作休息，再次嘗試哦！", ShadowToast.getTextOfLatestToast());
        // The open purchase is answered as cancelled.
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
    }
}

/*
 * Connects Google Play in-app billing, through IabHelper, to the game and sends results back as
 * maps via SDK_Helper.notifyGame. startListenPay must run first. It reads the product ids from a
 * JSON array, creates the helper and starts setup; on success it sets mIsGooglePlaySetup and
 * queries the inventory so that any listed product still owned is consumed. pay then launches the
 * purchase flow, and its result travels from onActivityResult (forwarded by onEvent) into the
 * helper, then mPurchaseFinishedListener, then consumption, and ends in notifyPaySuccess or
 * notifyPayFail. All state is static and shared, and the callbacks return early once onDestroy has
 * set mHelper to null.
 */
package com.common.google;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.common.base.SDK_Helper;
import com.common.config.SDK_Config;
import com.util.IabHelper;
import com.util.IabHelper.IabAsyncInProgressException;
import com.util.IabResult;
import com.util.Inventory;
import com.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GooglePay {

    /**
     * Shared billing helper. It is null before startListenPay and after onDestroy, and each
     * listener below checks for null before acting.
     */
    public static IabHelper mHelper;
    /**
     * pay checks this flag rather than mHelper, because the helper exists before its asynchronous
     * setup has finished.
     */
    public static boolean mIsGooglePlaySetup = false;
    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;
    // 所有商品列表
    public static List<String> mAllGoods = new ArrayList<String>();

    /**
     * Lifecycle dispatcher. Only onActivityResult does anything, and it expects param as
     * {requestCode Integer, resultCode Integer, Intent}; onCreate and any other event name do
     * nothing.
     */
    public static void onEvent(String EventName, Object param[]) throws Exception
    {
        if (EventName.equals("onCreate"))
        {
        }
        else if (EventName.equals("onActivityResult"))
        {
            onActivityResult((Integer) param[0], (Integer) param[1], (Intent) param[2]);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper compares the result with the purchase flow it launched, and a true return
        // means it took the result.
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("cocos", "onActivityResult handled by IABUtil.");
            return;
        }
    }

    /**
     * 初始化
     */
    public static void startListenPay(String allGoods) {
        Log.e("cocos", "startListenPay google");
        // Any call after the first is ignored while the helper exists, so the product list is read
        // only once.
        if (mHelper != null) return;
        try {
            // allGoods must be a JSON array of product id strings, e.g. ["gem_1","gem_2"]. On a
            // parse error the list keeps whatever was added before the failure, and setup still
            // goes ahead.
            JSONArray jsonArr = new JSONArray(allGoods);
            for (int nIndex = 0; nIndex < jsonArr.length(); nIndex++) {
                Log.e("cocos", "goods: " + jsonArr.getString(nIndex));
                mAllGoods.add(jsonArr.getString(nIndex));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The public key from config is handed to the helper for checking purchase signatures.
        mHelper = new IabHelper(SDK_Helper.getActivity(), SDK_Config.getPayPublicKey());
        mHelper.enableDebugLogging(SDK_Config.isDebug());

        Log.e("cocos", "Starting setup google pay.");
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {

                                           Log.e("cocos", "Setup google pay finished.");

                                           if (!result.isSuccess()) {
                                               // Oh noes, there was a problem.
                                               Log.e("cocos", "Problem setting up in-app billing: " + result);
                                               Toast.makeText(SDK_Helper.getActivity(), result.toString(), Toast.LENGTH_LONG).show();
                                               // Setup failure is reported under its own event, and
                                               // mIsGooglePlaySetup stays false, so later pay calls
                                               // only show a toast.
                                               notifyStartListenPayFail(result.toString());
                                               return;
                                           }

                                           // Have we been disposed of in the meantime? If so, quit.
                                           if (mHelper == null) return;
                                           mIsGooglePlaySetup = true;
                                           // IAB is fully set up. Now, let's get an inventory of stuff we own.
                                           Log.d("cocos", "Setup successful. Querying inventory.");
                                           try {
                                               // The inventory query finds purchases that were paid
                                               // for but never consumed, so they can be consumed
                                               // and delivered now.
                                               mHelper.queryInventoryAsync(mGotInventoryListener);
                                           } catch (IabAsyncInProgressException e) {
                                               e.printStackTrace();
                                               Toast.makeText(SDK_Helper.getActivity(), "queryInventoryAsync error", Toast.LENGTH_LONG).show();
                                           }
                                       }
                                   });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("cocos", "mGotInventoryListener Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e("cocos", "Failed to query inventory: " + result);
                notifyPayFail("Inventory: " + result.toString());
                return;
            }
            Log.d("cocos", "Query inventory was successful.");
            // Consume any owned goods still left in the inventory
            for (int i = 0; i < mAllGoods.size(); i++) {
                // Only products listed in mAllGoods are checked, so an owned item missing from the
                // list stays unconsumed.
                Purchase purchase = inventory.getPurchase(mAllGoods.get(i));
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    try {
                        // Each consume completes in mConsumeFinishedListener, which reports
                        // success the same way as a new purchase. If an
                        // IabAsyncInProgressException is thrown, it is only printed and that item
                        // stays owned.
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        Log.e("cocos", "消费成功" + mAllGoods.get(i));
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("cocos", "Initial inventory query finished; enabling main UI.");
        }
    };


    /**
     * 购买
     */
    public static void pay(String orderID, String sku) {
        Log.e("cocos", "enter pay");
        // Before setup has succeeded, the call only shows a toast and the game receives no result.
        if (mIsGooglePlaySetup) {
            //if not set IabHelper.startSetup as  Success, you can not call launchPurchaseFlow immedately

            try {
                Log.e("cocos", "sSku:" + sku);
                Log.e("cocos", "sOrderId:" + orderID);
                // orderID goes in as the developer payload and comes back on the Purchase. The
                // result returns with request code RC_REQUEST through onActivityResult to
                // mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(SDK_Helper.getActivity(), sku, RC_REQUEST, mPurchaseFinishedListener, orderID);
            } catch (IabAsyncInProgressException e) {
                e.printStackTrace();
                // Thrown while another helper operation is still running. The user sees a toast
                // and no result is sent to the game.
                Toast.makeText(SDK_Helper.getActivity(), "點擊過快，請稍作休息，再次嘗試哦！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(SDK_Helper.getActivity(), "waiting for IabHelper.startSetup.", Toast.LENGTH_LONG).show();
        }
    }

    // Callback for when a purchase is finished
    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A successful purchase does not notify the game here. It is consumed first, and the
        // notice comes from mConsumeFinishedListener, because a consumable must be consumed before
        // it can be bought again.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("cocos", "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // Each failure path sends onGooglePayResult with isSuccess 0 and a message naming the
            // stage that failed.
            if (result.isFailure()) {
                notifyPayFail("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                notifyPayFail("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d("cocos", "Purchase successful.");
            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabAsyncInProgressException e) {
                // If the consume cannot start, the game gets a failure although payment went
                // through; the item stays owned for a later inventory query to consume.
                notifyPayFail("Error purchasing. " + e.toString());
            }
        }
    };

    // Called when consumption is complete
    public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Handles consumes from both new purchases and the startup inventory sweep, so success
        // results can reach the game without any pay call.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("cocos", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                Log.e("cocos", "Consumption successful. Provisioning.");
                // 商品消耗成功，去游戏内加钻石，
                notifyPaySuccess("Consume: " + result.toString(), purchase);
            } else {
                Log.e("cocos", "Error while consuming: " + result);
                notifyPayFail("Consume: " + result.toString());
            }
            Log.e("cocos", "onConsumeFinished ");
        }
    };

    /**
     * Asks the helper to dispose once any running operation ends, then clears the reference so
     * that pending callbacks return early.
     */
    public static void onDestroy() {
        Log.d("cocos", "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * Gate used by both the purchase callback and the startup consume loop. As written it logs the
     * payload and returns true for every purchase.
     */
    public static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        /*
         * 开发者能够利用'developerPayload' (开发者payload) 字段简单地管理或辨别发往SKUs的购买订单，
	         * 或者根据你的game/user提供任何额外的信息。应该为每个购买订单都有唯一的payload，而且在支付流程
	         * 的时候，你需要提供在GetBuyIntent/GetBuyIntentV2请求中的'DEVELOPER_PAYLOAD'值里面。
	         * 购买完成后，该payload将由 Google Play返回并返回给你。建议你在接受这个购买订单以前，先检
	         * 查<b>developer_payload</b> (开发者有效载荷)的字符串和你已经对用户的状态进行了验证分析。
         */
        Log.e("cocos", "verifyDeveloperPayload: " + payload);
        return true;
    }

    /**
     * Setup-failure event, carrying only isSuccess 0 and the message.
     */
    public static void notifyStartListenPayFail(String msg) {
        final HashMap r = new HashMap();
        r.put("isSuccess", 0);
        r.put("msg", msg);
        SDK_Helper.notifyGame("onGoogleListenPayFail", r);
    }

    /**
     * Shares the onGooglePayResult event with success. The originalJson and signure keys are
     * present but empty, so the receiver reads the same fields in both cases.
     */
    public static void notifyPayFail(String msg) {
        final HashMap r = new HashMap();
        r.put("isSuccess", 0);
        r.put("msg", msg);
        r.put("originalJson", "");
        r.put("signure", "");
        SDK_Helper.notifyGame("onGooglePayResult", r);
    }

    /**
     * Sends isSuccess 1 together with the Purchase's original JSON and its signature, which are
     * also written to the log.
     */
    public static void notifyPaySuccess(String msg, Purchase purchase) {
        final String sOrigJson = purchase.getOriginalJson();
        final String sSign = purchase.getSignature();
        Log.e("cocos", "sOrigJson: " + sOrigJson);
        Log.e("cocos", "sSign: " + sSign);
        final HashMap r = new HashMap();
        r.put("isSuccess", 1);
        r.put("msg", msg);
        r.put("originalJson", sOrigJson);
        r.put("signure", sSign);
        SDK_Helper.notifyGame("onGooglePayResult", r);
    }

}

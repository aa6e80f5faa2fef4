// Stand-in for the in-app billing helper that talks to Google Play's billing service. It answers unpaid:
// the purchase screen (action ACTION_PURCHASE, extras "sku" and "developerPayload") is started for a result,
// and only a result that carries, with RESULT_OK,
//   RESPONSE_CODE 0, INAPP_PURCHASE_DATA (the purchase's JSON) and INAPP_DATA_SIGNATURE
// makes a purchase, owned from then on (for the whole process) until it is consumed.
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String ACTION_PURCHASE = "com.android.vending.stub.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean disposed;
    private String asyncOperation;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored, so purchases are never signature-checked, unlike Google's IabHelper,
     * which verifies each purchase against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Disposes at once, dropping callbacks still queued; Google's helper waits for the running
     * async operation to finish.
     */
    public void disposeWhenFinished() {
        disposed = true;
    }

    // runs on the main thread, unless the helper has been disposed of by then
    private void post(final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    task.run();
                }
            }
        });
    }

    /**
     * No operation here first checks that setup has finished, whereas Google's helper throws
     * IllegalStateException in that case.
     */
    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + asyncOperation
                    + " is in progress.");
        }
        asyncOperation = operation;
        if (debugLogging) {
            Log.d("IabHelper", "Starting async operation: " + operation);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        IabResult result;
        try {
            // Setup only checks that the Play Store package is installed; Google's helper binds to
            // the billing service and asks whether billing is supported.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (PackageManager.NameNotFoundException e) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        final IabResult setupResult = result;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(setupResult);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("refresh inventory");
        post(new Runnable() {
            @Override
            public void run() {
                asyncOperation = null;
                // The inventory comes from purchases made in this process, not from Google Play,
                // and holds no SKU details.
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory(owned));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncOperation = null;
        IabResult result;
        Purchase purchase = null;
        int response = BILLING_RESPONSE_RESULT_ERROR;
        String json = null;
        String signature = null;
        if (data != null) {
            response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
            json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // Google's helper reports cancellation with its own code IABHELPER_USER_CANCELLED, not
            // the billing response 1.
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK
                || json == null || signature == null) {
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response,
                    "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(json, signature);
                owned.put(purchase.getSku(), purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                // Google's helper reports this as IABHELPER_BAD_RESPONSE.
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        post(new Runnable() {
            @Override
            public void run() {
                asyncOperation = null;
                IabResult result = owned.remove(purchase.getSku()) != null
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
                listener.onConsumeFinished(purchase, result);
            }
        });
    }
}

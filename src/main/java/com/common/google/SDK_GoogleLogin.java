/*
 * Wraps Google Sign-In for the game, with onEvent forwarding onCreate, onStart and
 * onActivityResult from the host activity. onCreate must run first, because it builds the client
 * that login, logout and revokeAccess all use. login checks that Google Play services are
 * available, marks a request as pending and starts the sign-in activity. The result returns
 * through onActivityResult and handleSignInResult into updateUI, which stores the account and
 * sends onLoginResult only while a request is pending. Failures send onLoginResult with isSuccess
 * 0, except a cancelled sign-in, which sends nothing.
 */
package com.common.google;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.common.base.SDK_Helper;
import com.common.config.SDK_Config;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/**
 * 这个只提供标准的 google 的登录
 */
public class SDK_GoogleLogin {

    /**
     * Built in onCreate; null before that runs.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches for sign-in results.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Last account passed to updateUI; null after sign-out, revoke or failure.
     */
    private static GoogleSignInAccount mAccountInfo;
    /**
     * True from a login call until a success or failure is sent, so an account found at onStart
     * does not by itself trigger onLoginResult.
     */
    private static boolean mWaitPullLoginResult = false;


    /**
     * For onActivityResult, param must be {requestCode Integer, resultCode Integer, Intent}; other
     * event names are ignored.
     */
    public static void onEvent(String EventName, Object param[]) throws Exception {
        if (EventName.equals("onCreate")) {
            onCreate();
        } else if (EventName.equals("onStart")) {
            onStart();
        } else if (EventName.equals("onActivityResult")) {
            onActivityResult((Integer) param[0], (Integer) param[1], (Intent) param[2]);
        }
    }

    public static void onCreate() {

        // Passing the configured id to requestIdToken lets the account carry an ID token, which is
        // later sent as the token field.
        Activity self = SDK_Helper.getActivity();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(SDK_Config.getGoogleLoginID())
                .requestProfile()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(self, gso);

    }

    public static void onStart() {
        Activity self = SDK_Helper.getActivity();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(self);
        // Only records a remembered account; nothing is sent to the game unless a login call is
        // still pending.
        updateUI(account);
    }


    public static void login() {
        Log.e("cocos", "call sign in..........");

        // Set before the checks, so whichever result comes back clears it through
        // notifyLoginSuccess or notifyLoginFail.
        mWaitPullLoginResult = true;

        boolean flag = true;

        // 检查看看 google 服务在不在
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(SDK_Helper.getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // Request code for the Play services error dialog; this class does not handle that
                // result.
                int googleServiceDialogID = 2404;
                googleApiAvailability.getErrorDialog(SDK_Helper.getActivity(), resultCode, googleServiceDialogID).show();
            }
            flag = false;
            // Failure is reported even when a resolution dialog is shown, with the Play services
            // result code as errorCode.
            notifyLoginFail(resultCode, "google play services unavailable");
        }

        if (flag) {
            Activity self = SDK_Helper.getActivity();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The result returns with RC_SIGN_IN through onEvent's onActivityResult.
            self.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, leaving those results to other modules.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed task; on failure the stored account is
            // cleared.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            updateUI(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("cocos", "signInResult:failed code=" + e.getStatusCode());
            Log.w("cocos", "signInResult:failed msg=" + e.toString());
            updateUI(null);

            // A user cancel sends nothing and leaves mWaitPullLoginResult true, so a later
            // updateUI with an account still reports a success.
            if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                notifyLoginFail(e.getStatusCode(), e.toString());
            }
        }
    }


    public static void logout() {
        Activity self = SDK_Helper.getActivity();

        // Clears mAccountInfo when sign-out completes, whatever the outcome; the game receives no
        // message.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(self, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    public static void revokeAccess() {
        Activity self = SDK_Helper.getActivity();

        // Same flow as logout, but the app's granted access is revoked as well.
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(self, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    /**
     * The only place the account is stored; a non-null account is reported only while
     * mWaitPullLoginResult is set.
     */
    private static void updateUI(@Nullable GoogleSignInAccount account) {
        mAccountInfo = account;
        if (account == null) {
            Log.e("cocos", "updateUI account == null ");
        } else {
            Log.e("cocos", "updateUI email: " + account.getEmail());
            if (mWaitPullLoginResult) {
                notifyLoginSuccess(account);
            }
        }
    }

    private static void notifyLoginSuccess(GoogleSignInAccount account) {
        Log.e("cocos", "notifyLuaLogin email: " + account.getEmail());
        // authCode may be null, since onCreate does not request a server auth code.
        final HashMap r = new HashMap();
        r.put("isSuccess", 1);//是否登录成功 1登录成功 0登录失败
        r.put("authCode", account.getServerAuthCode());//不做登录云存档，可忽略此字段
        r.put("id", account.getId());//google id
        r.put("token", account.getIdToken());//google token
        r.put("email", account.getEmail()); //email
        r.put("errorCode", 0);
        r.put("msg", "success");
        SDK_Helper.notifyGame("onLoginResult", r);

        // Cleared after sending, so a later onStart with the same account does not report again.
        mWaitPullLoginResult = false;
    }

    private static void notifyLoginFail(int errorCode, String msg) {
        final HashMap r = new HashMap();
        r.put("isSuccess", 0);//是否登录成功 1登录成功 0登录失败
        r.put("authCode", "");//不做登录云存档，可忽略此字段
        r.put("id", "");//google id
        r.put("token", "");//google token
        r.put("email", ""); //email
        r.put("errorCode", errorCode);  //0未定义错误，其他具体错误码
        r.put("msg", msg);  //success或者其他错误描述
        SDK_Helper.notifyGame("onLoginResult", r);

        // Cleared on failure too, which ends the pending request.
        mWaitPullLoginResult = false;
    }

}

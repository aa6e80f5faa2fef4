/*
 * Bridges Facebook login to the game. The "onCreate" event registers a login callback on a new
 * CallbackManager. The "onActivityResult" event feeds the login activity's result into that
 * manager, which fires the callback. login reuses a valid token or starts the Facebook login flow.
 * Success or failure is reported to Unity as "onLoginFBResult" with isSuccess, uid, token and msg.
 */
package com.common.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.common.base.SDK_Helper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class SDK_Facebook {
    /**
     * Created only by the "onCreate" event, and it must exist before any "onActivityResult" event
     * is forwarded.
     */
    private static CallbackManager callbackManager = null;

    public static void onEvent(String action, Object[] args) throws Exception {
        if (action.equals("onCreate")) {
            listenLoginResult();
        }
        else if (action.equals("onActivityResult")) {
            // The arguments arrive boxed in the order requestCode, resultCode, data. Events with
            // any other action name are ignored.
            callbackManager.onActivityResult((int)args[0], (int)args[1], (Intent) args[2]);
        }
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static void login() {
        // An existing non-expired token skips the login screen and is reported as an immediate
        // success.
        if (hasLogin()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            notifyLoginSuccess(accessToken);
        } else {
            // The result does not come back here. It arrives later through onActivityResult and
            // the callback registered in listenLoginResult.
            LoginManager.getInstance().logInWithReadPermissions(SDK_Helper.getActivity(),
                    Arrays.asList("public_profile", "email"));
        }
    }

    public static boolean hasLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean hasLogin = (accessToken != null && !accessToken.isExpired());

        if (hasLogin)
        {
            Log.e("cocos", "hasLogin uid: " + accessToken.getUserId());
        }
        else
        {
            Log.e("cocos", "hasLogin=false");
        }

        return hasLogin;
    }

    private static void listenLoginResult() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        notifyLoginSuccess(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login is only logged, and the game gets no result message.
                        Log.e("cocos", "cancel FB login ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        notifyLoginFail(exception.toString());
                    }
                });
    }

    private static void notifyLoginSuccess(AccessToken accessToken) {
        Log.e("cocos", "notifyLoginFBSuccess: " + accessToken.getUserId());

        Bundle params = new Bundle();
        params.putString("fields", "id,name,email,link");

        // The Graph "me" request runs asynchronously and its profile data is only logged. The game
        // is notified below without waiting for it.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            Log.e("cocos", "newMeRequest: " + object.toString());
                        } else {
                            Log.e("cocos", "newMeRequestFail: " + response.getError().toString());
                        }
                    }
                });
        request.setParameters(params);
        request.executeAsync();

        HashMap map = new HashMap();
        map.put("isSuccess", 1);
        map.put("uid", accessToken.getUserId());
        map.put("token", accessToken.getToken());
        map.put("msg", "success");

        SDK_Helper.notifyGame("onLoginFBResult", map);
    }

    private static void notifyLoginFail(String msg) {
        Log.e("cocos", "notifyLoginFBFail: " + msg);
        HashMap map = new HashMap();
        // A failure sends empty uid and token strings rather than leaving them out, so the game
        // always gets the same four keys.
        map.put("isSuccess", 0);
        map.put("uid", "");
        map.put("token", "");
        map.put("msg", msg);
        SDK_Helper.notifyGame("onLoginFBResult", map);
    }
}

/*
 * Holds the fixed settings used by the SDK layer. These are the listener classes that receive
 * events, flags, keys and dialog text. It also bridges to Unity: getActivity returns Unity's
 * current activity, and notifyGame converts a map to JSON and sends it to the game. hasGoogleObb
 * decides from the bundled assets whether external data must be unpacked.
 */
package com.common.config;

import android.app.Activity;
import android.content.res.AssetManager;

import com.common.facebook.SDK_Facebook;
import com.common.google.GooglePay;
import com.common.google.SDK_GoogleLogin;
import com.common.reyun.SDK_ReYun;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class SDK_Config {

    /**
     * A new array is built on each call. Its order is the order in which SDK_Helper dispatches
     * events.
     */
    public static Class<?>[] GetAllListener(){
        return new Class<?>[] {
                SDK_ReYun.class, SDK_Facebook.class, SDK_GoogleLogin.class,GooglePay.class
        };
    }

    public static boolean isDebug(){
        return false;
    }

    public static boolean isLandScape() { return true; }

    public static String getGoogleLoginID(){
        return "YOUR_GOOGLE_LOGIN_CLIENT_ID";
    }

    public static String getPayPublicKey(){
        return "YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";
    }

    public static String getDownloadObbHint(){
        return "检测到包体不完整，\n请到谷歌商店卸载应用，并重新安装!";
    }

    /**
     * Message text shown by SplashActivity when storage permission has been permanently denied.
     */
    public static String getNeedWriteRightDesc() { return"权限已被拒绝,\n请在设置-应用-权限中打开"; }

    /**
     * Label of that dialog's positive button, which opens the app settings.
     */
    public static String getDowloadObbSure(){
        return "确定";
    }

    public static Activity getActivity(){
        return UnityPlayer.currentActivity;
    }

    public static void notifyGame(String func,HashMap map){
        // For example, a map with isSuccess=1 and msg="success" becomes a JSON object string. It
        // is passed to the method named func on the Unity GameObject "SDKBridge".
        JSONObject msg = new JSONObject(map);
        String str = msg.toString();
        UnityPlayer.UnitySendMessage("SDKBridge",func,str);
    }

    // the OBB is needed unless the game assets are packed in the APK
    public static boolean hasGoogleObb(Activity act){
        boolean rs = true;
        AssetManager am=act.getAssets();
        try {
            // Only top-level asset names are checked. If a "Scenes" entry is found the result is
            // false. An IOException leaves the result true.
            String[] files=am.list("");
            for(int i=0;i<files.length;i++){
                if(files[i].equals("Scenes")){
                    rs = false;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rs;
    }
}

/*
 * Static hub between the app's activities, the SDK listener classes and the Unity game. Lifecycle
 * and custom events enter through onEvent or onEventEx and are dispatched by reflection to each
 * class from SDK_Config.GetAllListener. Results go back to the game through notifyGame. It also
 * holds a process-wide key/value store for game state.
 */
package com.common.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.common.config.SDK_Config;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class SDK_Helper {

    /**
     * A raw static map shared by every caller. Duplicate keys overwrite, and missing keys read as
     * null.
     */
    public static HashMap mGameState = new HashMap();
    public static void setGameState(String key, Object val){
        mGameState.put(key, val);
    }

    public static Object getGameState(String key){
        return mGameState.get(key);
    }

    public static Activity getActivity(){
        return SDK_Config.getActivity();
    }

    public static String getCountry(){
        // The country comes from the current Unity activity's configuration locale, so it needs
        // that activity to be set.
        Resources resource = getActivity().getResources();
        Configuration config = resource.getConfiguration();
        Locale locale = config.locale;

        return locale.getCountry();
    }

    // forwards the event to the static onEvent(String, Object[]) of every registered listener
    public static void onEventEx(String action, Object[] args){
        Log.e("cocos","onEventEx " + action);

        // One try block covers the whole loop. An exception from one listener ends dispatch, so
        // listeners after it in the array miss that event.
        try {
            Class<?> []classArr = SDK_Config.GetAllListener();
            for (Class<?> clsObj : classArr) {
                Method mi = clsObj.getMethod("onEvent", String.class, Object[].class);
                if(null != mi) {
                    Log.e("cocos",clsObj.getName() + ":" +action);
                    // The method is invoked with a null receiver, so each listener's onEvent must
                    // be static.
                    mi.invoke(null, action, args);
                }
                else{
                    Log.e("cocos","not find method onEvent : " + clsObj.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("cocos",e.toString());
        }
    }

    public static void onEvent(String action){
        // An empty array rather than null is passed, so listeners can index or measure args
        // safely.
        onEventEx(action, new Object[]{});
    }

    public static void notifyGame(String func,HashMap map){
        SDK_Config.notifyGame(func, map);
    }
}

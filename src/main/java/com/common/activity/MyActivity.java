/*
 * Extends the game's player activity so that each lifecycle callback is also broadcast to the SDK
 * listeners through SDK_Helper. Each event carries the callback name, and onActivityResult and
 * onNewIntent also pass their own arguments in an Object array.
 */
package com.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.common.base.SDK_Helper;
import com.ixvezo.dzfs.CustomPlayerActivity;

public class MyActivity extends CustomPlayerActivity {

    @Override protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SDK_Helper.onEvent("onCreate");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The three values are packed in this order because SDK_Facebook reads them back by index
        // 0, 1 and 2 and unboxes the two codes as int.
        SDK_Helper.onEventEx("onActivityResult", new Object[]{requestCode, resultCode, data});
    }

    @Override public void onRestart()
    {
        super.onRestart();

        SDK_Helper.onEvent("onRestart");
    }

    @Override public void onStart()
    {
        super.onStart();

        SDK_Helper.onEvent("onStart");
    }

    @Override public void onStop()
    {
        super.onStop();

        SDK_Helper.onEvent("onStop");
    }

    @Override public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        SDK_Helper.onEventEx("onNewIntent", new Object[]{intent});
    }

    @Override protected void onPause() {
        super.onPause();

        SDK_Helper.onEvent("onPause");
    }

    @Override protected void onResume() {
        super.onResume();

        SDK_Helper.onEvent("onResume");
    }

    @Override protected void onDestroy() {
        // Dispatched before super.onDestroy so the listeners run before the superclass teardown.
        SDK_Helper.onEvent("onDestroy");
        super.onDestroy();
    }
}

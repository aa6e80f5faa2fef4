package com.ixvezo.dzfs;

import android.app.Activity;
import android.os.Bundle;

import com.ixvezo.dzfs.utils.Dllupdate;
import com.unity3d.player.UnityPlayerActivity;

public class CustomPlayerActivity extends UnityPlayerActivity {
    private static Activity mActivity;

    public static Activity getActivity() {
        return mActivity;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        // the hot-updated DLLs must be in place before the engine starts and loads them
        Dllupdate.Init();
        super.onCreate(savedInstanceState);
    }
}

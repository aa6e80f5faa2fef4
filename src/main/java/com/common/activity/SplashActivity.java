/*
 * Shows a fading splash screen with a progress bar while OBB_Helper unpacks game data, then opens
 * MyActivity and closes itself. Control runs from onCreate to reqPermissions to startUnzip. On
 * Android M and later it first asks for write access to external storage. A denial leads either to
 * a delayed retry or to the app settings screen before asking again. OBB_Helper reports back
 * through mHandler with progress values or FinishTag.
 */
package com.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.common.config.SDK_Config;
import com.common.google.OBB_Helper;

public class SplashActivity extends Activity {
    private ProgressBar mProgressBar;
    private static final int REQUEST_CODE_STORAGE = 101;
    private static final int REQUEST_PERMISSION_SETTING = 256633;

    /**
     * Guards against opening MyActivity twice if more than one finish message arrives.
     */
    private boolean mHasStartMainActivity = false;

    /**
     * Runs on the main thread that created it, so OBB_Helper can post progress from elsewhere and
     * the progress bar is still updated safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // signal that unpacking is done and the game can start
                case OBB_Helper.FinishTag: {
                    startMainActivity();
                    break;
                }
                default: {
                    // Any message that is not FinishTag is read as a progress value. Values of 10
                    // or less are raised to 10, so a report of 3 shows as 10 and the bar never
                    // looks empty.
                    int progress = msg.what;
                    if (progress <= 10) {
                        progress = 10;
                    }
                    mProgressBar.setProgress(progress);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are looked up by name at runtime rather than through a generated R
        // class, so the names must match the resources exactly.
        setContentView(getResources().getIdentifier("activity_splash", "layout", getPackageName()));
        RelativeLayout splashLayout = findViewById(getResources().getIdentifier("activity_splash", "id", getPackageName()));
        initProgressBar();
        // Fades the splash layout in from 10% to full opacity over 1000 ms.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        splashLayout.startAnimation(animation);

        // Called last because mProgressBar must already be set before unzipping can post progress
        // messages.
        reqPermissions();
    }

    private void reqPermissions() {
        // Below Android M the permission is granted at install time, so control goes straight to
        // unzipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(perms[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(perms, REQUEST_CODE_STORAGE);
                // Unzipping waits for onRequestPermissionsResult.
                return;
            }
        }

        startUnzip();
    }

    private void startUnzip() {
        OBB_Helper.startUnzip(this, mHandler);
    }

    private void startMainActivity() {
        Log.e("cocos", "startMainActivity");
        if(!mHasStartMainActivity) {
            mHasStartMainActivity = true;
            Intent intent = new Intent(getApplicationContext(), MyActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void reqPermissionsDelay() {
        // If no rationale should be shown, the user will not be asked again, so the only route
        // left is the app details settings screen. Returning from it lands in onActivityResult,
        // which checks the permission again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            new AlertDialog.Builder(SplashActivity.this)
                    .setMessage(SDK_Config.getNeedWriteRightDesc()).setPositiveButton(SDK_Config.getDowloadObbSure(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);//设置完成后返回到原来的界面
                        }
                    }).show();
        } else {
            // A rationale can still be shown, so the request is simply repeated after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reqPermissions();
                }
            }, 1000);
        }
    }

    /**
     * Returns true as soon as any of the given permissions needs a rationale. It returns false
     * when the list is empty.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        boolean show = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                show = true;
                break;
            }
        }
        return show;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("cocos", "onRequestPermissionsResult");
        // Only the WRITE_EXTERNAL_STORAGE entry is acted on, and the loop stops after it. An empty
        // result, such as from a cancelled request, does nothing.
        for (int n = 0; n < grantResults.length; n++) {
            Log.d("cocos", "Permissions result:" + grantResults[n] + " => " + permissions[n]);
            if(!permissions[n].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                continue;
            }
            if (grantResults[n] != PackageManager.PERMISSION_GRANTED) {
                reqPermissionsDelay();
            } else {
                startUnzip();
            }
            break;
        }
    }

    private void initProgressBar() {
        mProgressBar = findViewById(getResources().getIdentifier("progressBar", "id", getPackageName()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the settings screen returned, the permission state is read again from scratch.
        if (REQUEST_PERMISSION_SETTING == requestCode) {
            reqPermissions();
        }
    }
}

package com.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.common.activity.MyActivity;
import com.common.activity.SplashActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test helpers: the game's start, the device's packages and OBB, and what the game receives from Java. */
public final class Game {
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static ActivityController<MyActivity> start() {
        return Robolectric.buildActivity(MyActivity.class).setup();
    }

    /** SplashActivity started from the package's launcher intent, as the launcher starts it. */
    public static SplashActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // the system's permission screen, which answerStorage() stands for
        shadowOf(splash).getNextStartedActivity();
        shadowOf(splash).getNextStartedActivityForResult();
        return splash;
    }

    /** The user's answer on the permission screen: a grant is given to the app, then the answer is delivered. */
    public static void answerStorage(SplashActivity splash, int grant) {
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(splash.getApplication()).grantPermissions(STORAGE);
        }
        splash.onRequestPermissionsResult(101, STORAGE, new int[]{grant});
    }

    public static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The messages that the game's method received (the engine stand-in's "Unity" log), in order. */
    public static List<JSONObject> receivedAll(String method) throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        String prefix = "SDKBridge." + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(new JSONObject(item.msg.substring(prefix.length())));
            }
        }
        return messages;
    }

    /** The last message that the game's method received, or null. */
    public static JSONObject received(String method) throws Exception {
        List<JSONObject> messages = receivedAll(method);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with what background threads post to it, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Writes a zip of the given entries (a name ending in / is a folder) at path. */
    public static File zip(File path, String... entries) throws Exception {
        path.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            if (!entry.endsWith("/")) {
                out.write(("content of " + entry).getBytes("UTF-8"));
            }
            out.closeEntry();
        }
        out.close();
        return path;
    }

    /** The OBB where the launch looks for it: Android/obb/<package>/main.<versionCode>.<package>.obb. */
    public static File obb() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.ixvezo.dzfs/main.1.com.ixvezo.dzfs.obb");
    }
}

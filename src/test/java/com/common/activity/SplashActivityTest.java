/*
 * Checks SplashActivity's start path under Robolectric. Each test writes an OBB zip where
 * Game.obb() points, launches through Game.launch, answers the storage request with
 * Game.answerStorage, then runs the main looper until the activity finishes or shows a dialog. The
 * cases are: unpacking followed by one start of MyActivity; a missing or truncated OBB; a denied
 * permission with and without a rationale due; a zip entry that escapes its folder; and the order
 * in which lifecycle events reach the listeners from SDK_Config.GetAllListener.
 */
package com.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.common.Game;
import com.common.config.SDK_Config;
import com.common.google.OBB_Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Polls through Game.idleUntil, up to 1000 rounds 10 ms apart, until any alert dialog exists,
     * then returns the latest one. If none appears, the test fails with "timed out".
     */
    private static AlertDialog awaitDialog() throws Exception {
        Game.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launchUnpacksObbThenStartsGameOnce() throws Exception {
        // The "Data/" folder entry and the nested Managed path check that unpacking recreates the
        // zip's folders.
        Game.zip(Game.obb(), "Data/", "Data/level0", "Data/Managed/Assembly-CSharp.dll");
        SplashActivity splash = Game.launch();
        // 101 must match the code answerStorage replies with, or the answer would not reach the
        // launch's request.
        assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
        Game.answerStorage(splash, PackageManager.PERMISSION_GRANTED);
        // The splash finishes only after unpacking and starting the game, so waiting for finishing
        // waits for both.
        Game.idleUntil(Game.finishing(splash));

        // Unpacked files land under obb/ in the app's external files dir, keeping the zip's own
        // paths.
        File unpacked = new File(splash.getExternalFilesDir(""), "obb/Data/Managed/Assembly-CSharp.dll");
        assertTrue(unpacked.exists());
        ProgressBar bar = splash.findViewById(splash.getResources().getIdentifier("progressBar", "id", splash.getPackageName()));
        assertEquals(100, bar.getProgress());
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(MyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A second null lookup proves MyActivity was started exactly once.
        assertNull(shadow.getNextStartedActivity());

        // launched again: the OBB is not unpacked a second time
        unpacked.delete();
        // No permission answer is given here, because the grant made above is still on the
        // application.
        SplashActivity again = Game.launch();
        Game.idleUntil(Game.finishing(again));
        assertFalse(unpacked.exists());
    }

    @Test
    public void missingObbAsksToInstallFromStore() throws Exception {
        // No zip is written first, so nothing exists at the OBB path.
        SplashActivity splash = Game.launch();
        Game.answerStorage(splash, PackageManager.PERMISSION_GRANTED);

        AlertDialog dialog = awaitDialog();
        assertEquals(SDK_Config.getDownloadObbHint(), shadowOf(dialog).getMessage().toString());
        // The positive button leads to the store listing; Game.idle runs what the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is asked through a market: URI for this package, aimed at the
        // com.android.vending package.
        assertEquals("market://details?id=com.ixvezo.dzfs", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // The splash stays open, so the launch can go on once the user returns.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void obbThatFailsToUnpackAsksToInstallFromStore() throws Exception {
        // The zip is cut to half its bytes, which drops the end of the archive, so unpacking it
        // fails.
        File obb = Game.zip(Game.obb(), "Data/level0");
        byte[] whole = Files.readAllBytes(obb.toPath());
        Files.write(obb.toPath(), Arrays.copyOf(whole, whole.length / 2));
        SplashActivity splash = Game.launch();
        Game.answerStorage(splash, PackageManager.PERMISSION_GRANTED);

        // A broken OBB gets the same hint as a missing one.
        assertEquals(SDK_Config.getDownloadObbHint(), shadowOf(awaitDialog()).getMessage().toString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void deniedPermissionLeadsToSettingsAndIsCheckedOnReturn() throws Exception {
        Game.zip(Game.obb(), "Data/level0");
        SplashActivity splash = Game.launch();
        // The rationale flag is left at its default here, so a denial leads to the settings dialog
        // rather than to a new request (compare the rationale test below).
        Game.answerStorage(splash, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = awaitDialog();
        assertEquals(SDK_Config.getNeedWriteRightDesc(), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.ixvezo.dzfs", settings.intent.getDataString());
        // 256633 is the request code that the return from settings must carry, and the
        // receiveResult call below answers it.
        assertEquals(256633, settings.requestCode);

        // The grant is made before returning and the result is RESULT_CANCELED, so the activity
        // must check the permission itself rather than the result code.
        shadowOf(splash.getApplication()).grantPermissions(Game.STORAGE);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Game.idleUntil(Game.finishing(splash));
        assertTrue(new File(splash.getExternalFilesDir(""), "obb/Data/level0").exists());
    }

    @Test
    public void deniedWithRationaleDueAsksAgainAfterASecond() {
        SplashActivity splash = Game.launch();
        // The rationale flag is set before the denial is answered, so the denial sees it as due.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Game.STORAGE[0], true);
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        Game.answerStorage(splash, PackageManager.PERMISSION_DENIED);

        // Up to 999 ms the request stays the same object; one more millisecond brings a fresh
        // request, so the retry is delayed by exactly 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertSame(first, shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        // This path asks again without showing any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void zipEntryOutsideTargetIsRefused() throws Exception {
        File dir = Game.obb().getParentFile();
        // "../escaped.txt" would resolve to dir/escaped.txt, outside the out folder.
        File zip = Game.zip(new File(dir, "evil.zip"), "ok.txt", "../escaped.txt");
        try {
            OBB_Helper.unZip(zip, new File(dir, "out").getPath(), new android.os.Handler(Looper.getMainLooper()));
            // Reached only if unZip returned without throwing.
            throw new AssertionError("unZip accepted ../");
        } catch (IOException expected) {
            // The refusal must come before the escaping entry is written.
            assertFalse(new File(dir, "escaped.txt").exists());
        }
    }

    @Test
    public void lifecycleReachesListenersInOrder() {
        // Game.start sets up MyActivity, then the controller drives the rest of its lifecycle.
        Game.start().pause().stop().destroy();
        List<String> events = new ArrayList<String>();
        // Listeners log "<class name>:<event>" under the "cocos" tag; the prefix filter keeps only
        // those lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos")) {
            if (item.msg.startsWith("com.common.")) {
                events.add(item.msg);
            }
        }
        // The expected order is event by event, and within each event the listeners follow
        // GetAllListener's order. For listeners A and B this gives A:onCreate, B:onCreate,
        // A:onStart, and so on.
        List<String> expected = new ArrayList<String>();
        for (String event : Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy")) {
            for (Class<?> listener : SDK_Config.GetAllListener()) {
                expected.add(listener.getName() + ":" + event);
            }
        }
        assertEquals(expected, events);
    }
}

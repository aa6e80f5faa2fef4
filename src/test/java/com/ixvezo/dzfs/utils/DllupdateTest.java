/*
 * Checks how Dllupdate handles downloaded game code under the app's files directory. On each game
 * start it is expected to set dll/ as the load path and to delete the old Assembly-CSharp.dll
 * unless resPath.txt names a saved versionInfo.json that matches the APK's own in main and time.
 * The tests also cover saving and reading that record, copying a downloaded dll folder over the
 * old one, and restarting the game through SplashActivity. Every test begins with a dll file
 * holding "old".
 */
package com.ixvezo.dzfs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.Game;
import com.common.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DllupdateTest {
    private File files;
    private File oldDll;

    @Before
    public void oldDll() throws Exception {
        files = RuntimeEnvironment.getApplication().getFilesDir();
        oldDll = write(new File(files, "dll/Assembly-CSharp.dll"), "old");
    }

    /**
     * Creates any missing parent folders first, since FileWriter does not, and overwrites existing
     * content. Returns the same file so that calls can be chained.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /** Records a downloaded versionInfo.json as the game does: the APK's own, with key set to value. */
    private void record(String key, Object value) throws Exception {
        // Reads only the first line, so the APK's versionInfo.json must be single-line JSON.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("versionInfo.json")));
        JSONObject version = new JSONObject(reader.readLine());
        reader.close();
        // put returns the same JSONObject, so the saved copy differs from the APK's in this one
        // key only. resPath.txt then points to the copy, which is how the game records a download.
        File saved = write(new File(files, "res/versionInfo.json"), version.put(key, value).toString());
        write(new File(files, "resPath.txt"), saved.getPath());
    }

    @Test
    public void startSetsPathAndCleansWithoutRecord() throws Exception {
        Game.start();
        // The load path is expected to end in a trailing slash after dll.
        assertEquals(files.getPath() + "/dll/", Dllupdate.GetDLLLoadPath());
        // With no resPath.txt at all, the old dll is removed and the record reads back as empty.
        assertFalse(oldDll.exists());
        assertEquals("", Dllupdate.GetResFileContent());
        Dllupdate.SaveResFilePathToLocal("/sdcard/res/versionInfo.json");
        assertEquals("/sdcard/res/versionInfo.json", Dllupdate.GetResFileContent());

        // an empty record is no record
        write(oldDll, "old");
        write(new File(files, "resPath.txt"), "");
        Game.start();
        assertFalse(oldDll.exists());
        assertEquals("", Dllupdate.GetResFileContent());
    }

    @Test
    public void versionCheckKeepsDllOnlyForSameVersion() throws Exception {
        // A key that takes no part in the version comparison leaves the versions equal, so the dll
        // survives.
        record("note", "same main and time");
        Game.start();
        assertTrue(oldDll.exists());

        // A different main value is expected to delete the dll.
        record("main", 0);
        Game.start();
        assertFalse(oldDll.exists());

        // record starts again from the APK's file on each call, so main is back to the APK's value
        // here and only time differs.
        write(oldDll, "old");
        record("time", "another build");
        Game.start();
        assertFalse(oldDll.exists());
    }

    @Test
    public void copyReplacesDllFolder() throws Exception {
        Game.start();
        // The dll is rewritten after start, because start with no record has just deleted it.
        write(oldDll, "old");
        File download = RuntimeEnvironment.getApplication().getCacheDir();
        write(new File(download, "dll/a.dll"), "a");
        write(new File(download, "dll/sub/b.dll"), "b");

        // The whole folder, nested sub/ included, is expected to replace dll/: the old file is
        // gone, and b.dll keeps its one byte.
        Dllupdate.CopyDLLFromSdcard(new File(download, "dll").getPath());
        assertFalse(oldDll.exists());
        assertTrue(new File(files, "dll/a.dll").exists());
        assertEquals(1, new File(files, "dll/sub/b.dll").length());
    }

    @Test
    public void restartRelaunchesAndFinishes() throws Exception {
        final Activity game = Game.start().get();
        Dllupdate.RestartGame();
        // The relaunch need not happen during the call, so the test waits until the game activity
        // has started another activity.
        Game.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        Intent launch = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // CLEAR_TOP is expected, so the relaunch drops activities above SplashActivity, and the
        // old game activity must be finishing.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(game.isFinishing());
    }
}

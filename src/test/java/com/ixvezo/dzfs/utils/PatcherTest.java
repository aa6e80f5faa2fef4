/*
 * Checks Patcher.PatchFile, which is expected to apply a bsdiff patch to the installed APK, write
 * the result to Patcher.mComposeFile, and return an ID_PATCH_* code. The success test builds a
 * real patch with the bsdiff command, so that tool must be on the test machine's path. The failure
 * test covers a missing diff, a diff that cannot be applied, and a missing installed APK.
 */
package com.ixvezo.dzfs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.common.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PatcherTest {
    @Test
    public void patchComposesNewApk() throws Exception {
        Activity game = Game.start().get();
        // sourceDir is the installed APK that the patch is applied against.
        File installed = new File(game.getPackageManager().getApplicationInfo(game.getPackageName(), 0).sourceDir);
        byte[] next = Files.readAllBytes(installed.toPath());
        // Flipping one byte makes the new APK differ from the installed one while keeping the
        // patch small.
        next[next.length / 2] ^= 0x5A;
        File dir = new File(Patcher.mComposeFile).getParentFile();
        dir.mkdirs();
        File nextApk = new File(dir, "next.apk");
        Files.write(nextApk.toPath(), next);
        // The compose file is pre-filled with three bytes, so the byte comparison below also shows
        // that PatchFile overwrites rather than appends.
        Files.write(new File(Patcher.mComposeFile).toPath(), new byte[]{1, 2, 3});
        File diff = new File(dir, "update.patch");
        Process bsdiff = new ProcessBuilder("bsdiff", installed.getPath(), nextApk.getPath(), diff.getPath())
                .inheritIO().start();
        // Exit code 0 means bsdiff wrote the patch; any other code fails the test here, before
        // Patcher runs.
        assertEquals(0, bsdiff.waitFor());

        assertEquals(Patcher.ID_PATCH_SUCCESS, Patcher.PatchFile(diff.getPath()));
        assertArrayEquals(next, Files.readAllBytes(new File(Patcher.mComposeFile).toPath()));
        // A patch that was applied successfully is expected to be deleted.
        assertFalse(diff.exists());
    }

    @Test
    public void missingOrBrokenInputFails() throws Exception {
        Activity game = Game.start().get();
        assertEquals(Patcher.ID_PATCH_FAIL_DIFF_FILE_NOT_EXISTS, Patcher.PatchFile("/nonexistent/update.patch"));
        // a diff that the library can't apply is kept for another try
        File broken = new File(game.getCacheDir(), "update.patch");
        Files.write(broken.toPath(), "not a patch".getBytes("UTF-8"));
        assertEquals(Patcher.ID_PATCH_FAIL, Patcher.PatchFile(broken.getPath()));
        assertTrue(broken.exists());
        // With sourceDir pointing at a missing file, the original-file code is expected even
        // though the diff is missing too. This shows the installed APK is checked before the diff.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.sourceDir = "/nonexistent/base.apk";
        assertEquals(Patcher.ID_PATCH_FAIL_ORIGINAL_FILE_NOT_EXISTS, Patcher.PatchFile("/nonexistent/update.patch"));
    }
}

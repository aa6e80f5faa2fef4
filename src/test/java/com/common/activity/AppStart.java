package com.common.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;

import com.common.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart), under Robolectric as its host: the launcher starts
 * SplashActivity, the user grants the storage permission, the OBB is unpacked, then MyActivity runs through its
 * lifecycle. The log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Game.zip(Game.obb(), "Data/", "Data/level0", "Data/sharedassets0.assets", "Data/Managed/Assembly-CSharp.dll");
        final SplashActivity splash = Game.launch();
        Game.answerStorage(splash, PackageManager.PERMISSION_GRANTED);
        final ProgressBar bar = splash.findViewById(splash.getResources().getIdentifier("progressBar", "id", splash.getPackageName()));
        Game.idleUntil(new Callable<Boolean>() {
            private int shown = -1;

            @Override
            public Boolean call() {
                if (bar.getProgress() != shown) {
                    shown = bar.getProgress();
                    System.out.println("progress " + shown + "%");
                }
                return splash.isFinishing();
            }
        });

        Intent game = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity finished; starting " + game.getComponent().getClassName());
        Robolectric.buildActivity(MyActivity.class, game).setup().pause().stop().destroy();
    }
}

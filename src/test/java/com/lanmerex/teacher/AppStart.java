package com.lanmerex.teacher;

import android.app.Activity;

import com.lanmerex.teacher.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * The app's start (README): the replacement server, then LauncherActivity launched as Android
 * launches it; prints each screen the app reaches and what it shows. Run on its own with
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + ApiServer.shared().baseUrl());
        // setup() leaves the launcher resumed and laid out before it is printed.
        Activity screen = Screens.launch(LauncherActivity.class);
        // The loop ends once 5 s pass with no new screen started.
        while (screen != null) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            System.out.println("  shows: " + Screens.shows(screen.getWindow().getDecorView(), true));
            // Earlier screens stay alive; follow only starts the one asked for.
            screen = Screens.follow(5000);
        }
    }
}

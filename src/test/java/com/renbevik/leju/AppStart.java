package com.renbevik.leju;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.renbevik.leju.ui.login.WelcomeActivity;

/**
 * Starts the app under Robolectric, its host here: CLApplication from the manifest,
 * then the launcher activity, and prints what the first screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println(Screen.text(welcome));
        ShadowLooper.idleMainLooper();
    }
}

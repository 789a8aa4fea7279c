package com.renbevik.leju.ui.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void firstStartShowsWelcomeThenHelp() {
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        assertTrue(app.screen(), app.screen().contains("TextView: Leju"));
        assertTrue(app.waitForScreen(HelpActivity.class));
    }
}

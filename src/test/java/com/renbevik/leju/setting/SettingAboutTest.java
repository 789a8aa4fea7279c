/*
 * Opens Settings then About after logging in against a local ImcpServer, and checks the upgrade
 * check and the feedback action. openAbout adds the user, so it must run after the server has
 * started.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.setting.SettingAboutActivity;

import server.ImcpServer;

/** About: the upgrade check (type 53) and the support mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        server.start(2011);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppDriver openAbout() {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        app.click("setting_about");
        assertTrue(app.waitForScreen(SettingAboutActivity.class));
        return app;
    }

    @Test
    public void upgradeCheckSaysUpToDateOrOffersTheNewVersion() {
        AppDriver app = openAbout();
        app.click("setting_about_ll_update");
        // With no newer version set on the server, the check ends in the up-to-date toast.
        assertTrue(app.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));

        // Once the server announces version 2.0, the same click shows its release note. Tapping 下载
        // then hands the download address to an outside VIEW intent.
        server.setLatestVersion("2.0", "新版:更快的分享", "http://download.example/leju-2.0.apk");
        app.click("setting_about_ll_update");
        assertTrue(app.waitFor(() -> app.screen().contains("新版:更快的分享")));
        app.tap("下载");
        assertTrue(app.screen(), app.screen().contains("-- outside app: " + Intent.ACTION_VIEW + " http://download.example/leju-2.0.apk\n"));
    }

    @Test
    public void supportMailGoesToTheSupportAddress() {
        AppDriver app = openAbout();
        app.tap("意见反馈");
        // The feedback entry leaves the app through a SEND intent addressed to the support
        // mailbox.
        assertTrue(app.screen(), app.screen().contains("-- outside app: " + Intent.ACTION_SEND + " to feedback@support.example\n"));
    }
}

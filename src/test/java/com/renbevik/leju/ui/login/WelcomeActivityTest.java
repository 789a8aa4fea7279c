/*
 * Tests the app's start paths from WelcomeActivity: the first start with its help pages, a
 * returning user's automatic login, offline mode when the server is down followed by a relogin,
 * and a timeout when the server never answers. loggedInBefore creates the returning user with one
 * driver, and each later AppDriver starts the app anew. Results are read from the current
 * activity, the screen dump with its toasts, and the server's online state.
 */
package com.renbevik.leju.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.register.RegisterHomeActivity;
import com.renbevik.leju.ui.setting.SettingPrefs;

import server.ImcpServer;

/** The first start, and a returning user's start with the server up and down. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private static final String PHONE = "13800000001";
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        server.start(2011);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartShowsWelcomeHelpPagesThenRegisterHome() {
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        assertTrue(app.screen(), app.screen().contains("TextView: Leju"));
        assertTrue(app.waitForScreen(HelpActivity.class));
        // Each left swipe moves the help one page on, and the dot image's drawable level follows
        // the page index: 1, then 2.
        app.settle(300).swipe("ScrollLayout", -300, 0);
        assertEquals(1, ((HelpActivity) app.current()).dotView.getDrawable().getLevel());
        app.swipe("ScrollLayout", -300, 0);
        assertEquals(2, ((HelpActivity) app.current()).dotView.getDrawable().getLevel());
        // A swipe past the last help page leaves the help for the register home screen.
        app.swipe("ScrollLayout", -300, 0);
        assertTrue(app.screen(), app.waitForScreen(RegisterHomeActivity.class));
        app.settle(300);
        assertTrue(app.screen(), app.screen().contains("register_home_login"));
        // the help is shown once only
        app = new AppDriver().start(WelcomeActivity.class);
        // A new start skips the help and goes straight to the register home screen.
        assertTrue(app.waitForScreen(RegisterHomeActivity.class));
    }

    /** A user who logged in before; its app is then closed (a new driver is a new process). */
    private void loggedInBefore() {
        server.addUser(PHONE, "secret", "Li");
        new AppDriver().login(PHONE, "secret").settle(500);
        // Clearing this flag sends the following start down the returning-user path instead of the
        // help pages.
        SettingPrefs.clearFirstStart();
    }

    @Test
    public void returningUserLogsInByItself() {
        loggedInBefore();
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        assertTrue(server.isOnline(server.uidOf(PHONE)));
        assertTrue(app.screen(), app.screen().contains("toast: 登录成功"));
    }

    @Test
    public void serverDownGivesOfflineModeThenRelogin() throws Exception {
        loggedInBefore();
        // The server is stopped before the app starts, so the automatic login cannot connect.
        server.stop();
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        assertTrue(app.screen(), app.screen().contains("toast: 无网络,进入离线模式"));
        app.openTab("设置");
        assertTrue(app.screen(), app.screen().contains("offline_text: 当前处于离线状态"));
        server.start(2011);
        // The server is started again before the relogin, so the offline bar hides and the user is
        // online on the server once more.
        app.click("offline_btn_relogin");
        assertTrue(app.screen(), app.waitFor(() -> app.view("offline_ll").getVisibility() == View.GONE));
        assertTrue(server.isOnline(server.uidOf(PHONE)));
    }

    /** A server that never answers: the configuration request times out (30 s). */
    @Test
    public void silentServerTimesOutBackToRegisterHome() throws Exception {
        loggedInBefore();
        // Messages of type 3 are left unanswered, so the start waits for a reply that never comes.
        server.unanswered.add(3);
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        // Advancing 30 seconds lets the configuration timeout fire.
        app.settle(30000);
        assertTrue(app.screen(), app.waitForScreen(RegisterHomeActivity.class));
        assertTrue(app.screen(), app.screen().contains("toast: 获取配置超时。"));
    }
}

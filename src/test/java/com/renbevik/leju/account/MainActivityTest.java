/*
 * Logs in against an ImcpServer on port 2011 and works the main screen. The tests cover its five
 * tabs, the exit confirmation on back, and how many account event handlers its tab screens leave
 * registered.
 */
package com.renbevik.leju.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.ui.Main.MainActivity;

import server.ImcpServer;

/** The main screen's tabs switch, and back asks before it exits. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
    public void tabsSwitchAndBackAsksBeforeExit() {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret");
        MainActivity main = (MainActivity) app.current();
        assertEquals(0, main.tabHost.getCurrentTab());
        String[] tabs = { "活动", "圈子", "我的", "设置", "分享" };
        // Going from the last tab down to the first means every tap, starting from tab 0, moves
        // away from the tab that is current.
        for (int i = tabs.length - 1; i >= 0; i--) {
            app.tap(tabs[i]);
            assertEquals(tabs[i], i, main.tabHost.getCurrentTab());
        }
        app.tap("我的");
        // Back on the main screen opens the confirmation instead of finishing. Tapping "取消" closes
        // it and the activity stays.
        app.back();
        assertTrue(app.screen(), app.screen().contains("您确定要退出吗？"));
        app.tap("取消");
        assertFalse(main.isFinishing());
        assertFalse(app.screen(), app.screen().contains("您确定要退出吗？"));
        app.back().tap("确定");
        assertTrue(main.isFinishing());
    }

    /** A tab's screen that is left stops taking the account's events (its offline banner). */
    @Test
    public void leftTabScreensLetGoOfAccountEvents() {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").openTab("设置").openTab("我的");
        // The account manager's private handlers list is read once by reflection, after one visit
        // to each of the two tabs. A second round of the same visits must leave its size
        // unchanged, so leaving a tab releases what opening it added.
        java.util.List<?> handlers = ReflectionHelpers.getField(AppManager.instance.getAccountManager(), "handlers");
        int count = handlers.size();
        app.openTab("设置").openTab("我的");
        assertEquals(count, handlers.size());
    }
}

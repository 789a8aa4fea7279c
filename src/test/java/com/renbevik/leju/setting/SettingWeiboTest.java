/*
 * Tests binding a Weibo account from Settings, switching sync off and on, and unbinding. Each step
 * checks the screen text, the sync checkbox, and the tk, tks and syn columns that stored reads
 * from the account row. A second login partway through shows that the binding and the sync choice
 * survive.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.ui.setting.SettingWeiboActivity;

import server.ImcpServer;

/** The Weibo account: bind through the stand-in SDK, sync on and off, unbind; kept in the account table. */
@RunWith(RobolectricTestRunner.class)
public class SettingWeiboTest {
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        server.start(2011);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** tk, tks and syn of the account row. */
    private static String[] stored(AppDriver app) {
        // Reads the row for the logged-in number. Values come back as strings, so syn is compared
        // with "1" and "0".
        try (Cursor c = app.context().getContentResolver().query(AccountInfo.accountUri, new String[] {"tk", "tks", "syn"},
                "selfphone=?", new String[] {"13800000001"}, null)) {
            assertTrue(c.moveToFirst());
            return new String[] {c.getString(0), c.getString(1), c.getString(2)};
        }
    }

    @Test
    public void bindSyncAndUnbind() {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        app.click("setting_weibo");
        assertTrue(app.waitForScreen(SettingWeiboActivity.class));
        assertTrue(app.screen().contains("未绑定新浪微博"));

        // Binding stores both tokens and turns sync on.
        app.tap("绑定");
        assertTrue(app.screen(), app.screen().contains("已绑定新浪微博"));
        assertTrue(((CheckBox) app.view("weibo_issyn_cb")).isChecked());
        String[] bound = stored(app);
        assertNotNull(bound[0]);
        assertNotNull(bound[1]);
        assertEquals("1", bound[2]);

        // Each click on the row flips the checkbox and writes syn at once.
        app.click("weibo_issyn_ll");
        assertFalse(((CheckBox) app.view("weibo_issyn_cb")).isChecked());
        assertEquals("0", stored(app)[2]);
        app.click("weibo_issyn_ll");
        assertEquals("1", stored(app)[2]);

        // a new login keeps the binding and the sync choice
        app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        app.click("setting_weibo");
        assertTrue(app.screen().contains("已绑定新浪微博"));
        assertTrue(((CheckBox) app.view("weibo_issyn_cb")).isChecked());

        // Unbinding clears tk, sets syn to 0 and unchecks the box.
        app.tap("取消绑定");
        assertTrue(app.screen().contains("未绑定新浪微博"));
        assertFalse(((CheckBox) app.view("weibo_issyn_cb")).isChecked());
        String[] unbound = stored(app);
        assertNull(unbound[0]);
        assertEquals("0", unbound[2]);
    }
}

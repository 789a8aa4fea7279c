/*
 * Tests the change-password screen reached from Settings. fill enters the old, new and confirm
 * values, and the title button submits them. Success is checked through the toast, the MD5 hex
 * stored in the account row, and a fresh login with the new password. Each refused entry must show
 * its own dialog and leave the old password working. A password changed on the server in the
 * meantime must make the save fail.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.ui.setting.SettingActivity;
import com.renbevik.leju.ui.setting.SettingPasswordActivity;
import com.renbevik.leju.util.Md5Util;

import server.ImcpServer;

/** Changing the password (type 46), and the entries the screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class SettingPasswordTest {
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        server.start(2011);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppDriver openPassword() {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        app.click("setting_password");
        assertTrue(app.waitForScreen(SettingPasswordActivity.class));
        return app;
    }

    private static void fill(AppDriver app, String old, String fresh, String confirm) {
        app.type("setting_password_et1", old).type("setting_password_et2", fresh).type("setting_password_et3", confirm);
    }

    @Test
    public void newPasswordLogsIn() {
        AppDriver app = openPassword();
        fill(app, "secret", "newpass1", "newpass1");
        app.click("title_bt_right");
        assertTrue(app.waitForScreen(SettingActivity.class));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        try (Cursor c = app.context().getContentResolver().query(AccountInfo.accountUri, new String[] {"password"},
                "selfphone=?", new String[] {"13800000001"}, null)) {
            assertTrue(c.moveToFirst());
            // The account row holds the MD5 hex of the new password, not the plain text.
            assertEquals(Md5Util.md5Hex("newpass1".getBytes()), c.getString(0));
        }
        // A new login with newpass1 shows that the server holds the new password.
        new AppDriver().login("13800000001", "newpass1");
    }

    @Test
    public void wrongMismatchedOrUnchangedEntriesAreRefused() {
        AppDriver app = openPassword();
        fill(app, "secret", "", "");
        // With empty new entries, at least one of the save layout and the save button is disabled.
        assertFalse(app.view("title_ll_right").isEnabled() && app.view("title_bt_right").isEnabled());
        String[][] cases = {
            {"wrong", "newpass1", "newpass1", "密码错误,请重新输入"},
            {"secret", "newpass1", "newpass2", "密码不一致,请重新输入"},
            {"secret", "secret", "secret", "新旧密码不能相同,请重新输入"},
        };
        for (String[] c : cases) {
            fill(app, c[0], c[1], c[2]);
            app.click("title_bt_right");
            assertTrue(app.screen(), app.screen().contains(c[3]));
            // Each case's dialog is dismissed before the next case is filled in.
            app.tap("确认");
        }
        app.settle(500);
        assertTrue(app.current() instanceof SettingPasswordActivity);
        // The old password still logs in after all three refusals.
        new AppDriver().login("13800000001", "secret");
    }

    @Test
    public void passwordChangedElsewhereIsNotOverwritten() {
        AppDriver app = openPassword();
        // Adding the user again with another password changes it on the server, so the old
        // password the screen sends no longer matches.
        server.addUser("13800000001", "fromphone");
        fill(app, "secret", "newpass1", "newpass1");
        app.click("title_bt_right");
        assertTrue(app.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(app.current() instanceof SettingPasswordActivity);
        // The password set on the server is still the one that logs in.
        new AppDriver().login("13800000001", "fromphone");
    }
}

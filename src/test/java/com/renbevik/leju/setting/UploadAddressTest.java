/*
 * Drives the real app under Robolectric against a local ImcpServer on port 2011, which is started
 * before and stopped after the test. The test checks the address-book screen reached from the
 * settings tab. The sync checkbox must flip with each tap on its row, be stored in SettingPrefs,
 * and still show its state after the screen is left and reopened. The friends list must hold only
 * those contacts whose phone number belongs to a registered user.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.setting.SettingPrefs;
import com.renbevik.leju.ui.setting.UploadAddressActivity;

import server.CircleService;
import server.ImcpServer;

/** Address book: the sync switch, and the contacts who use the app. */
@RunWith(RobolectricTestRunner.class)
public class UploadAddressTest {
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
    public void syncSwitchAndFriendsWhoUseTheApp() {
        String uid = server.addUser("13800000001", "secret");
        server.addUser("13800000002", "secret");
        CircleService circles = server.part(CircleService.class);
        // The number for 李四 was registered on the line above and the one for 王五 never is, so only
        // 李四 may show up in the friends list checked at the end.
        circles.addContact(uid, "李四", "13800000002", null);
        circles.addContact(uid, "王五", "13900000005", null);
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        app.click("setting_ll_friend");
        assertTrue(app.waitForScreen(UploadAddressActivity.class));
        // With no earlier tap in this run, the box starts unchecked.
        assertFalse(((CheckBox) app.view("upload_cb_update")).isChecked());

        app.click("upload_ll_update");
        assertTrue(((CheckBox) app.view("upload_cb_update")).isChecked());
        assertTrue(SettingPrefs.isSyncEnabled());
        // Leaving through the title's back button and reopening makes the screen build the
        // checkbox again, so the checked state must come from storage rather than from the old
        // view.
        app.click("title_bt_left").click("setting_ll_friend");
        assertTrue(((CheckBox) app.view("upload_cb_update")).isChecked());
        app.click("upload_ll_update");
        assertFalse(SettingPrefs.isSyncEnabled());

        app.tap("通讯录中的乐聚好友");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("李四")));
        assertFalse(app.screen().contains("王五"));
    }
}

/*
 * Checks what happens at login when address-book sync is on: the phone's contacts are uploaded
 * into the server's circle "0", and circles and contacts are downloaded and shown sorted by
 * pinyin. The server is seeded through its CircleService part and inspected through it afterwards,
 * so the upload is verified on the server side and the download on the screen. A second login with
 * a fresh driver shows that a later login only downloads.
 */
package com.renbevik.leju.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.setting.SettingPrefs;

import server.CircleService;
import server.ImcpServer;

/** The address book uploaded at login, circles and contacts downloaded, names in pinyin order. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookSyncTest {
    private final ImcpServer server = new ImcpServer();
    private CircleService circles;
    private String uid;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        // The server part that holds circles and contacts, used here to seed them and to read
        // uploaded members.
        circles = server.part(CircleService.class);
        uid = server.addUser("13800000001", "secret");
        server.addUser("13800000002", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each name must appear before the next on the screen; only first occurrences count, and a
     * missing name yields -1 and fails the check.
     */
    private static void assertOrder(String screen, String... names) {
        for (int i = 1; i < names.length; i++) {
            assertTrue(screen, screen.indexOf(names[i - 1]) >= 0 && screen.indexOf(names[i - 1]) < screen.indexOf(names[i]));
        }
    }

    @Test
    public void addressBookIsUploadedOnceThenDownloaded() {
        // A server-side family circle holding 赵六 with 13900000006.
        String family = circles.addCircle(uid, "家人");
        circles.addContact(uid, "赵六", "13900000006", family);
        // The phone's address book: one number written with spaces, one contact with a second
        // number, and 老赵 sharing 13900000006 with 赵六 on the server.
        AppDriver app = new AppDriver().addContact("张三", "139 0000 0003").addContact("李四", "13800000002", "010-12345678")
                .addContact("王五", "13900000005").addContact("老赵", "13900000006");
        // address-book sync is on (the setting screen's switch, kept per account)
        RuntimeEnvironment.getApplication().getSharedPreferences(uid, Context.MODE_PRIVATE).edit()
                .putBoolean("messageReceive", true).commit();

        app.login("13800000001", "secret");
        assertTrue(app.waitFor(() -> circles.members(uid, "0").size() == 4));
        // Circle "0" ends with four entries: 赵六 is kept for the shared number instead of 老赵, "139
        // 0000 0003" is stored as 13900000003, and 李四 keeps only the first number.
        assertEquals(Arrays.asList("赵六 13900000006", "张三 13900000003", "李四 13800000002", "王五 13900000005"),
                circles.members(uid, "0"));
        assertTrue(app.waitFor(() -> SettingPrefs.getLastUploadTime() > 0));
        app.openTab("圈子");
        assertTrue(app.screen(), app.screen().contains("家人"));
        app.tap("全部联系人");
        // Pinyin order: 李四 (li), 王五 (wang), 张三 (zhang), 赵六 (zhao).
        assertOrder(app.screen(), "李四", "王五", "张三", "赵六");
        app.back().tap("乐聚好友");
        // Only 李四's number, 13800000002, belongs to a registered user, so the friends view lists
        // him and not 王五.
        assertTrue(app.screen(), app.screen().contains("李四") && !app.screen().contains("王五"));

        // the next login within 30 days only downloads: a new phone contact stays on the phone,
        // a contact added on another device arrives
        circles.addContact(uid, "钱七", "13900000007", family);
        AppDriver again = new AppDriver().addContact("孙八", "13900000008").login("13800000001", "secret").openTab("圈子").tap("家人");
        // Going back and reopening the circle refreshes the screen until the contact added on the
        // server shows up.
        assertTrue(again.screen(), again.waitFor(() -> again.back().tap("家人").screen().contains("钱七")));
        // 钱七 (qian) sorts before 赵六 (zhao).
        assertOrder(again.screen(), "钱七", "赵六");
        // The contact added only to the phone must not have been uploaded.
        assertFalse(circles.members(uid, "0").toString().contains("孙八"));
    }
}

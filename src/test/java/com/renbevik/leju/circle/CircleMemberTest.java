/*
 * Exercises one circle's member screen against an in-process ImcpServer. It adds members through
 * the contact picker, with search and with the picker's own contact add and delete, then removes
 * and renames members. It also fetches a member's profile and portrait into the photo directory
 * and the person-info provider. Setup creates two users, the circle family and four contacts. Only
 * 王五 starts in family, which fixes the counts the tests assert. After changes, the circle's local
 * cclv must equal the server's version for family.
 */
package com.renbevik.leju.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.R;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.contact.ContactChoiceActivity;

import server.CircleService;
import server.ImcpServer;

/** A circle's members (type 11), the contact picker with search, profiles (43). */
@RunWith(RobolectricTestRunner.class)
public class CircleMemberTest {
    private final ImcpServer server = new ImcpServer();
    private CircleService circles;
    private String uid;
    /**
     * The server id of the second user, whose profile and portrait are set in the second test.
     */
    private String lisi;
    private String family;
    /**
     * The id of 李四's contact entry in the first user's list, used to join that contact to family.
     */
    private String lisiContact;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        circles = server.part(CircleService.class);
        uid = server.addUser("13800000001", "secret");
        lisi = server.addUser("13800000002", "secret");
        family = circles.addCircle(uid, "家人");
        circles.addContact(uid, "张三", "13900000003", null);
        lisiContact = circles.addContact(uid, "李四", "13800000002", null);
        circles.addContact(uid, "王五", "13900000005", family);
        // Four contacts in all, and only 王五 is put in a circle (family); the null circle leaves
        // the other three outside any circle.
        circles.addContact(uid, "孙八", "13900000008", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String localCclv() {
        // Reads cclv from the family row of this account; assertTrue fails the test if the row is
        // missing.
        try (Cursor c = app.context().getContentResolver().query(Circle.contentUri, new String[] { "cclv" },
                "selfphone = ? AND circleId = ?", new String[] { "13800000001", family }, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void addRemoveAndRenameMembers() {
        app = new AppDriver().login("13800000001", "secret").openTab("圈子").tap("家人");
        // Before any change, 王五 is family's only member.
        assertTrue(app.screen(), app.screen().contains("王五") && !app.screen().contains("张三"));

        app.click("title_bt_right");
        assertTrue(app.current() instanceof ContactChoiceActivity);
        // a member already is checked and can't be picked again
        ListView list = (ListView) app.view("contact_choice_listview");
        // For each visible row, the checkbox is checked and disabled exactly when its label is 王五;
        // for every other row that pair must not hold. The label is the assertion message, so a
        // failure names the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.circle_item_checkbox);
            assertEquals(box.getText().toString(), box.getText().equals("王五"), box.isChecked() && !box.isEnabled());
        }
        // the picker's own contact jobs: delete one (12), add one (10)
        app.longTap("孙八").tap("确定").settle(500);
        assertFalse(app.screen(), app.screen().contains("孙八"));
        app.click("title_bt_right").type("contact_new_et_name", "周九").type("contact_new_et_phone", "13900000009")
                .click("title_bt_right").settle(500);
        assertTrue(app.screen(), app.current() instanceof ContactChoiceActivity && app.screen().contains("周九"));
        // The "0" list then holds 张三, 李四, 王五 and 周九, four in total.
        assertEquals(4, circles.members(uid, "0").size());
        app.type("search_bar_edittext", "李").settle(500);
        assertTrue(app.screen(), app.screen().contains("李四") && !app.screen().contains("张三"));
        // Clearing the search keeps the earlier pick of 李四. Adding 张三 makes two picks, so the
        // confirm button reads 确定(2).
        app.tap("李四").type("search_bar_edittext", "").settle(500).tap("张三");
        app.tap("确定(2)");
        // family then has 王五 plus the two picks; the test waits because the add completes
        // asynchronously.
        assertTrue(app.waitFor(() -> circles.members(uid, family).size() == 3));
        app.settle(500);
        assertTrue(app.screen(), app.screen().contains("张三") && app.screen().contains("李四"));
        assertEquals(String.valueOf(circles.version(uid, "cclv", family)), localCclv());

        app.longTap("王五").tap("移出圈子").settle(500);
        assertFalse(app.screen(), app.screen().contains("王五"));
        app.longTap("张三").tap("重命名").type("custom_editdialog_edit", "张小三").tap("确定").settle(500);
        assertTrue(app.screen(), app.screen().contains("张小三"));
        // The member list keeps the server's order, and 王五 is gone after his removal.
        assertEquals(Arrays.asList("张小三 13900000003", "李四 13800000002"), circles.members(uid, family));
        assertEquals(String.valueOf(circles.version(uid, "cclv", family)), localCclv());
    }

    @Test
    public void memberProfileAndPortraitAreFetched() throws Exception {
        // Mounted external storage is required for the portrait file under StorageManager.photoDir
        // to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] portrait = { 1, 2, 3, 4 };
        circles.setProfile(lisi, "小李", portrait);
        // 李四 must be a member of family, so tapping him in the circle opens his profile.
        circles.join(uid, family, lisiContact);
        app = new AppDriver().login("13800000001", "secret").openTab("圈子").tap("家人");
        app.tap("李四");
        // The portrait is saved under the user id followed by _head.png.
        File file = new File(StorageManager.photoDir, lisi + "_head.png");
        assertTrue(app.screen(), app.waitFor(file::exists));
        // The file exists as soon as writing starts, so the short settle gives the write time to
        // finish before the bytes are compared.
        app.settle(300);
        assertArrayEquals(portrait, Files.readAllBytes(file.toPath()));
        // The profile is stored by user id, with the name from setProfile and the phone number of
        // the account.
        try (Cursor c = app.context().getContentResolver().query(UserInfo.PERSON_INFO_URI, null, "uid = ?",
                new String[] { lisi }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("小李", c.getString(c.getColumnIndex("name")));
            assertEquals("13800000002", c.getString(c.getColumnIndex("phoneNumber")));
        }
        app.back();
        // 498: the circle went away on the server
        circles.remove(uid, family);
        app.longTap("王五").tap("移出圈子").settle(500);
        assertTrue(app.screen(), app.screen().contains("圈子不存在"));
    }
}

/*
 * Exercises contacts in the all-contacts system circle against an in-process ImcpServer: adding
 * them through the new-contact form, renaming and deleting them, and the failure notices. The
 * on-screen order follows the pinyin of the names, while CircleService.members returns them in the
 * order they were added. A renamed contact's local contact_version must equal the server's cnv
 * version. Only the second user's number is registered, which decides who appears in the 乐聚好友
 * circle.
 */
package com.renbevik.leju.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.setting.circle.ContactNewActivity;

import server.CircleService;
import server.ImcpServer;

/** Contacts (add 10, rename 11, delete 12) in the system circles, and their failure statuses. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    private final ImcpServer server = new ImcpServer();
    private CircleService circles;
    private String uid;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        circles = server.part(CircleService.class);
        uid = server.addUser("13800000001", "secret");
        server.addUser("13800000002", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the new-contact form from the right title button, fills both fields, and submits with
     * the right title button of the form. The settle gives the reply time to arrive.
     */
    private void add(String name, String phone) {
        app.click("title_bt_right").type("contact_new_et_name", name).type("contact_new_et_phone", phone)
                .click("title_bt_right").settle(500);
    }

    /**
     * Asserts that each name occurs and comes before the next. For names a, b and c it checks a
     * before b, then b before c. A missing later name has index -1, which is below every found
     * index, so the check fails.
     */
    private static void assertOrder(String screen, String... names) {
        for (int i = 1; i < names.length; i++) {
            assertTrue(screen, screen.indexOf(names[i - 1]) >= 0 && screen.indexOf(names[i - 1]) < screen.indexOf(names[i]));
        }
    }

    @Test
    public void addRenameAndDeleteContacts() {
        app = new AppDriver().login("13800000001", "secret").openTab("圈子").tap("全部联系人");
        // Submitting the empty form shows the empty-field notice and stays on the form.
        app.click("title_bt_right").click("title_bt_right");
        assertTrue(app.screen(), app.screen().contains("姓名和号码不能为空") && app.current() instanceof ContactNewActivity);
        app.back();
        add("张三", "13900000003");
        add("王五", "13900000005");
        add("李四", "13800000002");
        String all = app.screen();
        // sorted by the pinyin of the names: li, wang, zhang
        assertOrder(all, "李四", "王五", "张三");
        // The server keeps the order of adding, which differs from the sorted screen.
        assertEquals(Arrays.asList("张三 13900000003", "王五 13900000005", "李四 13800000002"), circles.members(uid, "0"));

        app.back().tap("乐聚好友");
        // Only 李四's number belongs to a registered user, so only he appears in this circle.
        assertTrue(app.screen(), app.screen().contains("李四") && !app.screen().contains("张三"));
        app.back().tap("全部联系人");

        app.longTap("张三").tap("重命名").type("custom_editdialog_edit", "张小三").tap("确定").settle(500);
        assertTrue(app.screen(), app.screen().contains("张小三"));
        // The renamed contact is found locally by its new name; its _id is the key for the
        // server's cnv version.
        try (Cursor c = app.context().getContentResolver().query(Contact.contentUri, null,
                "selfphone = ? AND contact_name = ?", new String[] { "13800000001", "张小三" }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(String.valueOf(circles.version(uid, "cnv", c.getString(c.getColumnIndex("_id")))),
                    c.getString(c.getColumnIndex("contact_version")));
        }
        app.longTap("王五").tap("删除联系人").tap("确定").settle(500);
        assertFalse(app.screen(), app.screen().contains("王五"));
        // The deletion removes 王五 from the server list, and the remaining contacts keep their
        // order.
        assertEquals(Arrays.asList("张小三 13900000003", "李四 13800000002"), circles.members(uid, "0"));
    }

    @Test
    public void badAndDuplicateNumbersAndVanishedContacts() {
        // Added before login, so the contact is in the list the client loads; gone keeps its id
        // for removal later.
        String gone = circles.addContact(uid, "赵六", "13900000006", null);
        app = new AppDriver().login("13800000001", "secret").openTab("圈子").tap("全部联系人");
        // 499: the progress dialog closes, the form stays
        add("坏号", "12ab");
        assertTrue(app.screen(), app.screen().contains("不合法的手机号码") && app.current() instanceof ContactNewActivity);
        app.back();
        // another status (here 497, the number is a contact already)
        add("又是赵六", "13900000006");
        assertTrue(app.screen(), app.screen().contains("该用户已存在") && app.current() instanceof ContactNewActivity);
        app.back();
        // 426: another device deleted the contact; renaming says so, deleting fails
        circles.remove(uid, gone);
        app.longTap("赵六").tap("重命名").type("custom_editdialog_edit", "赵小六").tap("确定").settle(500);
        assertTrue(app.screen(), app.screen().contains("联系人不存在"));
        app.longTap("赵六").tap("删除联系人").tap("确定").settle(500);
        // Deleting reports a general failure text, not the missing-contact notice that renaming
        // shows.
        assertTrue(app.screen(), app.screen().contains("移出联系人失败"));
    }
}

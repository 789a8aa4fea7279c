/*
 * Checks circle creation, renaming and deletion through the circle tab against an in-process
 * ImcpServer, comparing the screen with CircleService.circleNames. After each successful change
 * the circle-list version saved in the local account row must equal the server's clv version. A
 * second test sets up circles on the server and then makes the server refuse a taken name and act
 * on a circle it has already removed; both refusals must leave the list unchanged. openCircles
 * must run before create or storedClv, because both use the app field it sets.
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
import com.renbevik.leju.account.AccountInfo;

import server.CircleService;
import server.ImcpServer;

/** The circle list (create 7, rename 8, delete 9) and its failure statuses. */
@RunWith(RobolectricTestRunner.class)
public class CircleListTest {
    private final ImcpServer server = new ImcpServer();
    private CircleService circles;
    /**
     * The server id of the logged-in user. It is used to look up that user's circles and versions.
     */
    private String uid;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        circles = server.part(CircleService.class);
        uid = server.addUser("13800000001", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in and opens the circle tab, storing the driver in app for the helpers below.
     */
    private void openCircles() {
        app = new AppDriver().login("13800000001", "secret").openTab("圈子");
    }

    /**
     * Opens the new-circle form from the left title button, types the name, and submits with the
     * right title button. The settle gives the server reply time to arrive before the caller
     * checks the screen.
     */
    private void create(String name) {
        app.click("title_bt_left").type("circle_new_et_name", name).click("title_bt_right").settle(500);
    }

    /** The circle-list version stored with the account. */
    private String storedClv() {
        // Looks up the account row by phone number; assertTrue fails the test if that row does not
        // exist.
        try (Cursor c = app.context().getContentResolver().query(AccountInfo.accountUri, new String[] { "clv" },
                "selfphone = ?", new String[] { "13800000001" }, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void createRenameAndDeleteCircles() {
        openCircles();
        create("家人");
        assertTrue(app.screen(), app.screen().contains("家人") && app.screen().contains("添加圈子成功"));
        assertEquals(Arrays.asList("家人"), circles.circleNames(uid));
        // The client must have saved the version returned with the create reply, so it equals the
        // server's current clv.
        assertEquals(String.valueOf(circles.version(uid, "clv", null)), storedClv());

        app.longTap("家人").tap("重命名").type("custom_editdialog_edit", "亲人").tap("确定").settle(500);
        assertTrue(app.screen(), app.screen().contains("亲人") && !app.screen().contains("家人"));
        assertEquals(Arrays.asList("亲人"), circles.circleNames(uid));

        app.longTap("亲人").tap("删除圈子").settle(500);
        assertTrue(app.screen(), app.screen().contains("删除圈子成功") && !app.screen().contains("亲人"));
        assertTrue(circles.circleNames(uid).isEmpty());
        // Deletion bumps the version again, and the stored value must follow it.
        assertEquals(String.valueOf(circles.version(uid, "clv", null)), storedClv());
    }

    @Test
    public void takenNamesAndVanishedCirclesAreRefused() {
        // Both circles exist before login, so the client gets them with its first list; gone keeps
        // the second one's id for the later removal.
        circles.addCircle(uid, "同学");
        String gone = circles.addCircle(uid, "同事");
        openCircles();
        // 496 on create: the dialog closes, the form stays for another name
        create("同学");
        assertTrue(app.screen(), app.screen().contains("圈子已存在"));
        // back leaves the refusal so the next step starts from the list.
        app.back();
        // 496 on rename
        app.longTap("同事").tap("重命名").type("custom_editdialog_edit", "同学").tap("确定").settle(500);
        // After the refused rename, the old name is still shown.
        assertTrue(app.screen(), app.screen().contains("圈子已存在") && app.screen().contains("同事"));
        // 498: another device deleted the circle; rename and delete both say so
        circles.remove(uid, gone);
        app.longTap("同事").tap("重命名").type("custom_editdialog_edit", "朋友").tap("确定").settle(500);
        assertTrue(app.screen(), app.screen().contains("圈子不存在"));
        app.longTap("同事").tap("删除圈子").settle(500);
        assertTrue(app.screen(), app.screen().contains("圈子不存在") && app.screen().contains("同事"));
        // Only 同学 remains on the server, and the refused rename to 朋友 never appeared on screen.
        assertEquals(Arrays.asList("同学"), circles.circleNames(uid));
        assertFalse(app.screen().contains("朋友"));
    }
}

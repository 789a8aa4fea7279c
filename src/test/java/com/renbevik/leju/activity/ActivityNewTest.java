/*
 * Tests the new-activity screen as Ann, with Bob saved as her contact and connected through Peer
 * to receive what she sends. One test picks a time on the date wheels, invites Bob, attaches a
 * photo answered through a captured gallery intent, publishes, and checks the result both in Bob's
 * push and in the server's type-27 reply. The other keeps a draft across leaving the screen,
 * publishes it, then edits it and expects Bob to receive an update push naming the same aid.
 */
package com.renbevik.leju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.activity.ActivityActivity;
import com.renbevik.leju.ui.activity.ActivityNewActivity;
import com.renbevik.leju.ui.activity.DateActivity2;
import com.renbevik.leju.ui.setting.circle.ContactNewActivity;

import server.ImcpServer;

/** New activity: times on the wheels, invitees, a photo, publish (25); the draft; editing (26). */
@RunWith(RobolectricTestRunner.class)
public class ActivityNewTest {
    static final String ANN = "13800000001";
    static final String BOB = "13800000002";
    private final ImcpServer server = new ImcpServer();
    private Peer bob;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        server.addUser(ANN, "secret");
        server.addUser(BOB, "secret");
        bob = new Peer(BOB, "secret");
        app = new AppDriver().login(ANN, "secret").settle(300);
        // Ann saves Bob as a contact so he can be chosen as an invitee; each test then starts on
        // the activity tab.
        app.start(ContactNewActivity.class).type("contact_new_et_name", "Bob").type("contact_new_et_phone", BOB)
                .click("title_bt_right");
        app.openTab("活动");
    }

    @After
    public void stopServer() throws Exception {
        bob.close();
        server.stop();
    }

    @Test
    public void publishWithTimePhotoAndInviteeReachesInvitee() throws Exception {
        // The left title button on the activity tab opens the new-activity screen.
        app.click("title_bt_left");
        assertTrue(app.waitForScreen(ActivityNewActivity.class));
        app.click("activity_new_btn_pick");
        assertTrue(app.waitForScreen(DateActivity2.class));
        String before = text("date_tv_date");
        // Swiping the day and hour wheels must change the shown date, and that exact text must
        // come back into the new-activity date field.
        app.swipe("day", 0, -150).swipe("hour", 0, 100);
        assertTrue(!before.equals(text("date_tv_date")));
        String picked = text("date_tv_date");
        app.click("title_bt_right");
        assertTrue(app.waitForScreen(ActivityNewActivity.class));
        assertEquals(picked, text("activity_new_et_date"));

        app.click("activity_new_btn_add_member").tap("联系人").tap("Bob").click("contact_circle_choice_ok");
        // The selection summary must count exactly one invitee.
        assertTrue(app.screen(), app.screen().contains("已选1人"));
        app.type("activity_new_et_address", "Home").type("activity_new_et_content", "Dinner");

        app.click("activity_new_btn_picture");
        // The gallery request is captured instead of launched, so the test can answer it with its
        // own file.
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = app.tapForOutsideResult("从相册选择");
        // A real 40×30 PNG is written into the cache directory so that the app receives a
        // decodable image.
        File photo = new File(app.context().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answering with RESULT_OK and the file's Uri stands in for a picture chosen in the
        // gallery.
        app.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        app.click("title_bt_right");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("创建成功")));
        String invitation = bob.awaitPush(38);
        assertTrue(invitation, invitation.contains("\"ty\":0"));
        // Takes the aid from Bob's invitation; if no aid is found the whole body is left, and the
        // follow-up request cannot find the activity.
        String aid = invitation.replaceAll(".*\"aid\":\"(\\w+)\".*", "$1");
        String seen = bob.request(27, 2, "aid=" + aid + "\n");
        // The server's record must carry the content and location typed here, and an iad whose
        // value is a JSON-escaped array starting with a word id, showing the photo was attached.
        assertTrue(seen, seen.contains("\"co\":\"Dinner\"") && seen.contains("\"al\":\"Home\"")
                && seen.matches("(?s).*\"iad\":\"\\[\\\\\"\\w+.*"));
        assertTrue(app.waitFor(() -> app.screen().contains("Dinner")));
    }

    @Test
    public void draftIsKeptAndEditSendsUpdate() throws Exception {
        app.click("title_bt_left");
        app.type("activity_new_et_content", "Lunch");
        // Leaving the screen asks for confirmation; confirming keeps the typed text, which
        // reappears when the screen is opened again.
        app.back();
        app.tap("确认");
        assertTrue(app.waitForScreen(ActivityActivity.class));
        app.click("title_bt_left");
        assertEquals("Lunch", text("activity_new_et_content"));

        app.click("activity_new_btn_add_member").tap("联系人").tap("Bob").click("contact_circle_choice_ok");
        app.click("title_bt_right");
        assertTrue(app.waitFor(() -> app.screen().contains("创建成功")));
        String aid = bob.awaitPush(38).replaceAll(".*\"aid\":\"(\\w+)\".*", "$1");

        assertTrue(app.waitFor(() -> app.screen().contains("Lunch")));
        app.tap("Lunch");
        // On the content screen the right title button opens the edit screen, already filled with
        // the activity's text.
        app.click("title_bt_right");
        assertTrue(app.waitForScreen(ActivityNewActivity.class));
        assertEquals(app.screen(), "Lunch", text("activity_new_et_content"));
        app.type("activity_new_et_content", "Brunch").click("title_bt_right");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("Brunch")));
        // The update reaches Bob as a type-40 push whose body is a JSON array holding only this
        // aid.
        assertEquals("[\"" + aid + "\"]", bob.awaitPush(40));
    }

    /**
     * Reads the current text of the TextView with this id name on the app's current screen.
     */
    private String text(String id) {
        return ((android.widget.TextView) app.view(id)).getText().toString();
    }
}

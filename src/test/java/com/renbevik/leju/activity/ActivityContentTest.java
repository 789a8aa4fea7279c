/*
 * Exercises one activity's content screen as Ann while Bob, on his own Peer connection, creates
 * the activity and watches for pushes. Setup has Ann set her name through a Peer and Bob add her
 * as a contact before the app logs in, so every test starts with Ann known to Bob and the app
 * already signed in. The tests join and invite Carl, refuse Bob and recover him, and check that an
 * invitation push and an update request both reach the app, along with its notification.
 */
package com.renbevik.leju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.activity.ActivityActivity;
import com.renbevik.leju.ui.activity.ActivityContentActivity;
import com.renbevik.leju.ui.activity.ActivityMemberActivity;
import com.renbevik.leju.ui.setting.circle.ContactNewActivity;

import server.ImcpServer;

/** One activity: join (32), invite more (34), members, the inviter saved or blocked; pushes 38, 40. */
@RunWith(RobolectricTestRunner.class)
public class ActivityContentTest {
    static final String ANN = "13800000001";
    static final String BOB = "13800000002";
    /**
     * Carl is registered for every test, but only joinInviteMoreAndSeeMembers connects as him.
     */
    static final String CARL = "13800000003";
    private final ImcpServer server = new ImcpServer();
    private Peer bob;
    private AppDriver app;
    /**
     * Ann's contact id on Bob's side, the id Bob's createActivity calls pass as the invitee.
     */
    private String annOfBob;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        server.addUser(ANN, "secret");
        server.addUser(BOB, "secret");
        server.addUser(CARL, "secret");
        Peer ann = new Peer(ANN, "secret");
        // A type-15 request from Ann's own connection sets her name before the app logs in.
        ann.request(15, 2, "na=Ann\n");
        ann.close();
        bob = new Peer(BOB, "secret");
        annOfBob = bob.addContact("Ann", ANN);
        app = new AppDriver().login(ANN, "secret").settle(300);
    }

    @After
    public void stopServer() throws Exception {
        bob.close();
        server.stop();
    }

    @Test
    public void joinInviteMoreAndSeeMembers() throws Exception {
        // Carl connects before the invite is sent, so his connection is open when the type-38 push
        // arrives.
        Peer carl = new Peer(CARL, "secret");
        bob.createActivity("Picnic", annOfBob);
        // Ann saves Carl as a contact so that he is listed when she picks whom to invite.
        app.start(ContactNewActivity.class).type("contact_new_et_name", "Carl").type("contact_new_et_phone", CARL)
                .click("title_bt_right");
        app.openTab("活动");
        assertTrue(app.waitFor(() -> app.screen().contains("Picnic")));
        app.tap("Picnic");

        app.click("activity_content_btn_join");
        assertTrue(app.waitFor(() -> app.screen().contains("已参加")));
        // Joining sends Bob a type-40 push whose body is a JSON array of strings.
        assertTrue(bob.awaitPush(40).startsWith("[\""));

        app.click("activity_content_btn_invite").tap("联系人").tap("Carl").click("contact_circle_choice_ok");
        assertTrue(app.waitFor(() -> app.screen().contains("已发出邀请")));
        // Carl's invitation push carries ty 0, the value the new-activity test also sees for an
        // invitation.
        assertTrue(carl.awaitPush(38).contains("\"ty\":0"));
        carl.close();

        // The participant text must split into three comma-separated entries once Carl has been
        // invited.
        assertTrue(app.waitFor(() -> ((android.widget.TextView) app.view("activity_content_participant"))
                .getText().toString().split(",").length == 3));
        app.click("activity_content_ll_member");
        assertTrue(app.waitForScreen(ActivityMemberActivity.class));
        assertTrue(app.screen(), app.screen().contains("Carl"));
    }

    @Test
    public void inviterIsBlockedRecoveredAndSaved() throws Exception {
        bob.createActivity("Picnic", annOfBob);
        app.openTab("活动");
        assertTrue(app.waitFor(() -> app.screen().contains("Picnic")));
        app.tap("Picnic");
        // Refusing asks for confirmation; after it, the panel for recovering the inviter becomes
        // visible.
        app.click("activity_content_btn_refuse").tap("确定");
        assertTrue(app.waitFor(() -> app.view("activity_content_ll_recover").getVisibility() == View.VISIBLE));

        app.click("activity_content_btn_recover");
        assertTrue(app.waitFor(() -> app.view("activity_content_ll_save_refuse").getVisibility() == View.VISIBLE));
        // Save opens the new-contact screen with Bob's phone number already filled in.
        app.click("activity_content_btn_save");
        assertTrue(app.waitForScreen(ContactNewActivity.class));
        assertEquals(BOB, ((android.widget.TextView) app.view("contact_new_et_phone")).getText().toString());
    }

    @Test
    public void invitationAndUpdatePushesFetchTheActivityAndTheNotificationOpensIt() throws Exception {
        // The tab is opened before the activity exists, so it can only reach the list through a
        // push.
        app.openTab("活动");
        String aid = bob.createActivity("Picnic", annOfBob);
        assertTrue(app.waitFor(() -> app.screen().contains("Picnic")));
        NotificationManager nm = (NotificationManager) app.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for the invitation; opening it must show the
        // activity and leave none behind.
        assertTrue(app.waitFor(() -> shadowOf(nm).size() == 1));
        app.openNotification();
        assertTrue(app.waitForScreen(ActivityContentActivity.class));
        assertTrue(app.screen(), app.screen().contains("Picnic"));
        assertEquals(0, shadowOf(nm).size());
        app.back();

        // The same fields Peer.createActivity sends, with this aid and the location changed from
        // Park to Beach, sent to the server as a type-26 request.
        String update = "{\"aid\":\"" + aid + "\",\"ad\":\"-1\",\"aed\":\"-1\",\"al\":\"Beach\",\"co\":\"Picnic\",\"cf\":1,\"ja\":0,\"la\":0,\"p\":0,\"mbs\":[]}";
        assertTrue(bob.request(26, 3, update).startsWith("200 "));
        // After a second of settling, the reopened list must show the new location.
        app.settle(1000).openTab("活动");
        assertTrue(app.screen(), app.screen().contains("Beach"));
    }
}

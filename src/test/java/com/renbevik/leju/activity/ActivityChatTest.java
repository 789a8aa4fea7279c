/*
 * Drives the app as Ann through an activity's chat while Bob, on a separate Peer connection to the
 * same local ImcpServer, creates the activity, posts into it and reads what the server forwards to
 * him. Each test checks both sides: the status of the message row stored under
 * Message2.CONTENT_URI, what the screen and Android services show, and the JSON body of Bob's
 * pushes. startServer must have run before openChat, because the activity exists only once Bob has
 * created it with Ann invited.
 */
package com.renbevik.leju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.chat.Message2;
import com.renbevik.leju.ui.activity.ActivityContentActivity;

import server.ImcpServer;

/** The chat inside an activity: text, emoji, voice (35); messages of others (36, 37); copy, delete. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {
    /**
     * Phone numbers serve as the account names on the server and as the login for both the app and
     * Peer, so the two must stay distinct.
     */
    static final String ANN = "13800000001";
    static final String BOB = "13800000002";
    /**
     * A new server for each test instance, started on port 2011, the port Peer dials, and stopped
     * after every test.
     */
    private final ImcpServer server = new ImcpServer();
    /**
     * Bob's own connection, used to create the activity, send messages into it and collect the
     * pushes meant for him.
     */
    private Peer bob;
    private AppDriver app;
    /**
     * Activity id from Bob's type-25 reply; tests use it to address Bob's messages and to match
     * the aid in pushes.
     */
    private String aid;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        server.addUser(ANN, "secret");
        server.addUser(BOB, "secret");
        bob = new Peer(BOB, "secret");
        // createActivity takes contact ids, not phone numbers, so Bob first adds Ann and passes
        // the cnid from that reply.
        aid = bob.createActivity("Picnic", bob.addContact("Ann", ANN));
    }

    @After
    public void stopServer() throws Exception {
        bob.close();
        server.stop();
    }

    /**
     * Logs in as Ann, waits for the invitation to appear on the activity tab, opens it and
     * switches to the chat view; each test that starts from an open chat calls this first.
     */
    private void openChat() {
        app = new AppDriver().login(ANN, "secret").settle(300);
        app.openTab("活动");
        assertTrue(app.waitFor(() -> app.screen().contains("Picnic")));
        app.tap("Picnic");
        assertTrue(app.waitForScreen(ActivityContentActivity.class));
        // The later clicks on the input, emotion and send ids only work once this second radio
        // button has switched the content screen to the chat.
        app.click("activity_content_radio02");
    }

    @Test
    public void textWithEmojiAndAPictureAreSentToTheOtherMembers() throws Exception {
        openChat();
        app.type("activity_content_et_content", "Hi");
        // Picking emotion 1 appends that emoji's character to the typed "Hi", so the stored
        // content is "Hi" plus that character, which is the text state() looks up.
        app.click("activity_content_iv_emotion").click("activity_content_gv_emotion", 1);
        app.click("activity_content_btn_send");
        // waitFor polls because the row is not stored as SUCCESS straight away; the
        // unanswered-request test sees it as SENDING first.
        assertTrue(app.waitFor(() -> "SUCCESS".equals(state("Hi\ue415"))));
        // Type 37 is the push Bob gets for another member's message; its body must carry the same
        // content and this activity's aid.
        String pushed = bob.awaitPush(37);
        assertTrue(pushed, pushed.contains("\"co\":\"Hi\ue415\"") && pushed.contains("\"aid\":\"" + aid + "\""));

        app.click("activity_content_toolbar_sendimage").picture("从相册选择");
        // A picture is stored under the placeholder content shown in the chat, so its status is
        // looked up by that text.
        assertTrue(app.waitFor(() -> "SUCCESS".equals(state("[图片]"))));
        pushed = bob.awaitPush(37);
        // The picture's push carries ty 1 and an iad value that starts with word characters.
        assertTrue(pushed, pushed.contains("\"ty\":1") && pushed.matches(".*\"iad\":\"\\w+.*"));
    }

    @Test
    public void messagesOfOthersAreFetchedPushedCountedAndNotified() throws Exception {
        // Bob posts before Ann's app has ever logged in, so the app can only get this message by
        // fetching it; an accepted request replies with status 200 and a ts value.
        assertTrue(bob.say(aid, "while away").startsWith("200 ts="));
        Peer ann = new Peer(ANN, "secret");
        // Ann's name is set through her own Peer with a type-15 request, before the app logs in.
        ann.request(15, 2, "na=Ann\n");
        ann.close();
        app = new AppDriver().login(ANN, "secret");
        assertTrue(app.waitFor(() -> "SUCCESS".equals(state("while away"))));
        app.openTab("活动");
        app.tap("Picnic");
        assertTrue(app.waitForScreen(ActivityContentActivity.class));
        app.back();
        // Back on the list, the screen dump must show the activity_new_comment_amount view reading
        // 1 for the message fetched while away.
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("activity_new_comment_amount: 1")));

        // A message arriving while the list is showing raises the count to 2 and posts one
        // notification.
        bob.say(aid, "hello again");
        assertTrue(app.waitFor(() -> app.screen().contains("activity_new_comment_amount: 2")));
        NotificationManager nm = (NotificationManager) app.context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // Clearing notifications here means the final check only sees what the next message would
        // post.
        nm.cancelAll();

        app.tap("Picnic");
        app.click("activity_content_radio02");
        // With the chat open, the new message is stored but must post no notification; settle(300)
        // gives one time to appear before the count is checked.
        bob.say(aid, "seen at once");
        assertTrue(app.waitFor(() -> "SUCCESS".equals(state("seen at once"))));
        app.settle(300);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void voiceIsRecordedSentAndPlayedBackAndMessagesCopiedAndDeleted() throws Exception {
        openChat();
        // A 500 ms hold is too short, so the on-screen notice appears instead of a voice message.
        app.hold("activity_content_btn_voice", 500);
        assertTrue(app.screen().contains("对讲时间过短"));
        // a press within a second of the last is ignored
        app.settle(1000).hold("activity_content_btn_voice", 2000);
        assertTrue(app.waitFor(() -> "SUCCESS".equals(state("[语音]"))));
        // The voice message's push to Bob carries ty 2.
        assertTrue(bob.awaitPush(37).contains("\"ty\":2"));

        // The voice bubble is labelled with its length in seconds: the 2000 ms hold gives 2″;
        // tapping it must set AudioHelper's static player field, read by reflection.
        app.tap("2″");
        assertTrue(app.waitFor(() -> field(com.renbevik.leju.util.AudioHelper.class, "player") != null));

        app.type("activity_content_et_content", "copy me").click("activity_content_btn_send");
        assertTrue(app.waitFor(() -> "SUCCESS".equals(state("copy me"))));
        // The long-press menu's copy entry must put exactly the message text on the clipboard.
        app.longTap("copy me").tap("复制");
        ClipboardManager clip = (ClipboardManager) app.context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Deleting removes the stored row, so state() returns null, and its list row, while the
        // voice bubble stays.
        app.longTap("copy me").tap("删除此条");
        assertEquals(null, state("copy me"));
        assertTrue(app.screen().contains("2″") && !app.screen().contains("copy me"));
    }

    @Test
    public void voiceWhoseUploadFailsIsMarkedFailedAndNotSent() throws Exception {
        openChat();
        // the voice upload address is out of reach
        com.renbevik.leju.AppManager.instance.getAccountManager().getConfig().setVideoUpload("http://127.0.0.1:1/vu");
        app.hold("activity_content_btn_voice", 1500);
        // The voice row ends FAILED, yet a text sent afterwards still reaches Bob, so one failed
        // upload does not block later sends.
        assertTrue(app.waitFor(() -> "FAILED".equals(state("[语音]"))));
        app.type("activity_content_et_content", "after").click("activity_content_btn_send");
        assertTrue(bob.awaitPush(37).contains("\"co\":\"after\""));
    }

    @Test
    public void textWhoseRequestIsNotAnsweredEndsFailed() throws Exception {
        openChat();
        // The server now leaves type-35 requests without a reply.
        server.unanswered.add(35);
        app.type("activity_content_et_content", "lost").click("activity_content_btn_send");
        // Until the request is given up, the row stays SENDING.
        assertTrue(app.waitFor(() -> "SENDING".equals(state("lost"))));
        app.settle(30000);
        // After 30 s of settling the row must have turned FAILED, and the list row must show its
        // failed mark as well.
        assertTrue(app.waitFor(() -> "FAILED".equals(state("lost"))));
        assertTrue(app.waitFor(() -> failedMarkShown("lost")));
    }

    /** Whether the chat row showing this text carries the "failed" mark. */
    private boolean failedMarkShown(String content) {
        // Only rows currently laid out are children of the ListView, so a message scrolled out of
        // view reads as not shown and the method returns false.
        android.widget.ListView list = (android.widget.ListView) app.view("activity_content_listview");
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            android.widget.TextView text = row.findViewById(com.renbevik.leju.R.id.activity_chatting_tv_content);
            if (text != null && content.equals(text.getText().toString())) {
                // Returns at the first row whose text matches; a later row with the same text is
                // not looked at.
                return row.findViewById(com.renbevik.leju.R.id.activity_chatting_iv_failed).getVisibility() == android.view.View.VISIBLE;
            }
        }
        return false;
    }

    /** The message's state (SENDING, SUCCESS, FAILED) in the app's store, null if there is none. */
    private String state(String content) {
        // Rows are matched by exact content, so when two messages share a text only the first row
        // the cursor returns is read.
        try (Cursor c = app.context().getContentResolver().query(Message2.CONTENT_URI, new String[] {"status"},
                "content = ?", new String[] {content}, null)) {
            // The status column holds an ordinal into MessageStatus, so reordering that enum
            // changes the name returned here.
            return c.moveToFirst() ? com.renbevik.leju.chat.MessageStatus.values()[c.getInt(0)].name() : null;
        }
    }

    /**
     * Reads a static field by reflection, overriding private access; get(null) works only for
     * static fields, and a missing field fails the test as an IllegalStateException.
     */
    private static Object field(Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

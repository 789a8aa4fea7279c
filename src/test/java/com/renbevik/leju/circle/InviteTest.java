/*
 * Sends an SMS invitation from the all-contacts list and checks what happens with each delivery
 * result. A failed send shows a notice and no invited mark. A successful send marks the contact as
 * invited in both the all-contacts list and the circle's member list. Exactly one invitation row
 * is stored for the contact, keyed by its contact id and the user's phone. Robolectric's
 * ShadowSmsManager captures the outgoing message, and AppDriver.smsResult feeds the send outcome
 * back to the app.
 */
package com.renbevik.leju.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.telephony.SmsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import com.renbevik.leju.AppDriver;

import server.CircleService;
import server.ImcpServer;

/** The SMS invitation from the all-contacts list, recorded once per contact. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private final ImcpServer server = new ImcpServer();
    private CircleService circles;
    private String uid;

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

    @Test
    public void invitationIsSentAndRecordedOnce() {
        // The contact is put in 朋友 so the member list there can be checked later; cnid is the key
        // of the invitation row.
        String cnid = circles.addContact(uid, "王五", "13900000005", circles.addCircle(uid, "朋友"));
        AppDriver app = new AppDriver().login("13800000001", "secret").openTab("圈子").tap("全部联系人");
        app.tap("王五");
        app.type("custom_editdialog_edit", "来乐聚吧").tap("确定");
        // The shadow records the last text message, so its number and text can be checked without
        // a radio.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13900000005", sms.getDestinationAddress());
        assertEquals("来乐聚吧", sms.getText());

        // A radio-off result must not mark the contact as invited.
        app.smsResult(SmsManager.RESULT_ERROR_RADIO_OFF);
        assertTrue(app.screen(), app.screen().contains("短信发送失败") && !app.screen().contains("已邀请"));
        // This OK result settles the first send; the invitation is then sent again and succeeds.
        app.smsResult(Activity.RESULT_OK);
        app.tap("王五").tap("确定");
        app.smsResult(Activity.RESULT_OK);
        assertTrue(app.screen(), app.screen().contains("短信已发出") && app.screen().contains("已邀请"));
        try (Cursor c = app.context().getContentResolver().query(InvitationUris.contentUri, null,
                "_id = ? AND selfphone = ?", new String[] { cnid, "13800000001" }, null)) {
            // Several sends were made, but only one row exists for the contact.
            assertEquals(1, c.getCount());
        }
        // the circle's member list shows it too
        app.back().tap("朋友");
        assertTrue(app.screen(), app.screen().contains("王五") && app.screen().contains("已邀请"));
        // An invited contact no longer shows the invite action.
        assertFalse(app.screen().contains("短信邀请"));
    }
}

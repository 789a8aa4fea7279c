/*
 * Checks the logged-in session against an in-process ImcpServer: keep-alive, being forced offline
 * when the same account logs in elsewhere, and logout. Every test starts logged in. Alarms are
 * read through Robolectric's ShadowAlarmManager, and the offline banner is read from the current
 * screen. PHONE, nextAlarm and banner are package-visible and static so LinkFailureTest can reuse
 * them.
 */
package com.renbevik.leju.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.activity.Peer;
import com.renbevik.leju.ui.register.RegisterHomeActivity;

import server.ImcpServer;

/** Keep-alive, the forced-offline push and logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    static final String PHONE = "13800000001";
    private final ImcpServer server = new ImcpServer();
    private String uid;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        uid = server.addUser(PHONE, "secret");
        // Every test here starts from an open session.
        app = new AppDriver().login(PHONE, "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static ShadowAlarmManager alarms(AppDriver app) {
        return shadowOf((AlarmManager) app.context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The action of the next alarm and its delay from now in seconds, e.g. "intent.action.KEEPALIVE 570". */
    static String nextAlarm(AppDriver app) {
        // Alarms are inspected without firing them; the earliest one decides the result.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(app).peekNextScheduledAlarm();
        if (alarm == null) {
            // Returns null when no alarm is set.
            return null;
        }
        // Rounds the remaining time up to whole seconds: 569001 ms becomes 570000 / 1000 = 570,
        // and exactly 570000 ms gives 570999 / 1000 = 570.
        long delay = (alarm.triggerAtTime - SystemClock.elapsedRealtime() + 999) / 1000;
        return shadowOf(alarm.operation).getSavedIntent().getAction() + " " + delay;
    }

    static String banner(AppDriver app) {
        // Returns null when the offline bar is hidden; otherwise returns its text.
        if (app.view("offline_ll").getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) app.view("offline_text")).getText().toString();
    }

    @Test
    public void keepAliveIsAnsweredAndRearmedFromEt() throws Exception {
        String token = AppManager.instance.getAccountManager().getToken();
        // Right after login, the first keep-alive is due in 570 s.
        assertEquals("intent.action.KEEPALIVE 570", nextAlarm(app));
        app.fireAlarm();
        // Waits for a new alarm to be set after firing; the next line checks it is again due in
        // 570 s.
        assertTrue(app.waitFor(() -> alarms(app).peekNextScheduledAlarm() != null));
        assertEquals("intent.action.KEEPALIVE 570", nextAlarm(app));
        // the same session: re-armed by the keep-alive reply, not by a new login
        assertEquals(token, AppManager.instance.getAccountManager().getToken());
        assertTrue(server.isOnline(uid));
    }

    @Test
    public void forcedOfflineStaysOfflineUntilRelogin() throws Exception {
        app.openTab("设置");
        assertEquals(null, banner(app));
        // the same account logs in on another phone
        Peer other = new Peer(PHONE, "secret");
        String forced = app.context().getString(R.string.notify_FORCE_OFFLINE);
        assertTrue(app.waitFor(() -> forced.equals(banner(app))));
        assertTrue(app.waitFor(() -> AppManager.instance.getAccountManager().isOffline()));
        // the restart alarm after the lost link, then the keep-alive alarm: neither logs in
        assertTrue(nextAlarm(app).startsWith("android.intent.action.RESTART_SERVICE"));
        // Fires the restart alarm and then the keep-alive alarm; the account must stay offline
        // with the same banner.
        app.fireAlarm().fireAlarm().settle(1000);
        assertTrue(AppManager.instance.getAccountManager().isOffline());
        assertEquals(forced, banner(app));

        // Only the relogin button brings the session back.
        app.click("offline_btn_relogin");
        assertTrue(app.waitFor(() -> server.isOnline(uid)));
        assertTrue(app.waitFor(() -> banner(app) == null));
        // which in turn forces the other phone offline
        other.awaitPush(54);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToRegisterHome() throws Exception {
        // Logs out through the settings tab and confirms the dialog.
        app.openTab("设置").click("setting_cancel").tap("确认");
        assertTrue(app.waitForScreen(RegisterHomeActivity.class));
        assertTrue(app.waitFor(() -> !server.isOnline(uid)));
        assertTrue(AppManager.instance.getAccountManager().isOffline());
        // the keep-alive alarm that is still set no longer reaches the server
        app.fireAlarm().settle(1000);
        assertFalse(server.isOnline(uid));
        assertTrue(AppManager.instance.getAccountManager().isOffline());
    }
}

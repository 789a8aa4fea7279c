/*
 * Tests how login and keep-alive recover from failures against an in-process ImcpServer. The
 * failures are requests of a given type that get no answer, a server that stops and comes back, a
 * change of network, and a refused password digest. The tests reuse PHONE, banner and nextAlarm
 * from SessionTest. They read state from the account manager's offline flag, the offline banner,
 * the next scheduled alarm and server.isOnline. Recovery is started by firing the scheduled alarm,
 * by pressing login again, or by a connectivity broadcast.
 */
package com.renbevik.leju.core;

import static com.renbevik.leju.core.SessionTest.PHONE;
import static com.renbevik.leju.core.SessionTest.banner;
import static com.renbevik.leju.core.SessionTest.nextAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.login.LoginActivity;
import com.renbevik.leju.ui.login.WelcomeActivity;

import server.ImcpServer;

/** The error paths under login and keep-alive: unanswered requests, a lost link, a refused digest. */
@RunWith(RobolectricTestRunner.class)
public class LinkFailureTest {
    /**
     * Not final, because the lost-link test replaces it with a new server; stopServer then stops
     * whichever instance is current.
     */
    private ImcpServer server = new ImcpServer();
    private String uid;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        uid = server.addUser(PHONE, "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** ProviderTask gives up on a request after 30 s. */
    private static void outwaitRequest(AppDriver app) {
        // Advances 30000 ms, enough for a pending request to time out.
        app.settle(30000);
    }

    private static boolean offline() {
        return AppManager.instance.getAccountManager().isOffline();
    }

    @Test
    public void unansweredKeepAliveDropsTheLinkAndTheRestartLogsInAgain() throws Exception {
        AppDriver app = new AppDriver().login(PHONE, "secret").openTab("设置");
        // The server leaves requests of type 5, the keep-alive here, unanswered until the set is
        // cleared.
        server.unanswered.add(5);
        app.fireAlarm();
        outwaitRequest(app);
        assertTrue(app.waitFor(LinkFailureTest::offline));
        assertEquals(app.context().getString(R.string.offline_notify), banner(app));
        assertTrue(app.waitFor(() -> !server.isOnline(uid)));
        // After the timeout, the next alarm is a service restart rather than another keep-alive.
        assertTrue(nextAlarm(app).startsWith("android.intent.action.RESTART_SERVICE"));

        server.unanswered.clear();
        // With answers back on, the restart alarm logs in again and the banner disappears.
        app.fireAlarm();
        assertTrue(app.waitFor(() -> server.isOnline(uid)));
        assertTrue(app.waitFor(() -> banner(app) == null));
    }

    @Test
    public void unansweredLoginTimesOutAndCanBeTriedAgain() {
        // Type 4, the login request here, gets no reply, so the login screen must time out.
        server.unanswered.add(4);
        AppDriver app = new AppDriver().start(LoginActivity.class)
                .type("register_username", PHONE).type("register_password", "secret").click("title_bt_right");
        outwaitRequest(app);
        assertTrue(app.waitFor(() -> app.context().getString(R.string.notify_REGISTER_TIMEOUT)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(app.current() instanceof LoginActivity);
        // The timeout leaves the client on the login screen and offline.
        assertTrue(offline());

        server.unanswered.clear();
        app.click("title_bt_right");
        assertTrue(app.waitForScreen(MainActivity.class));
        assertTrue(server.isOnline(uid));
    }

    /**
     * The server goes down: offline banner, restarts that fail while it is down, then a login to
     * the restarted server, whose fresh 401 challenge replaces the nonce the client still holds.
     */
    @Test
    public void lostLinkReconnectsWhenTheServerIsBack() throws Exception {
        AppDriver app = new AppDriver().login(PHONE, "secret").openTab("设置");
        // Stopping the server cuts the link while the client is logged in.
        server.stop();
        assertTrue(app.waitFor(() -> offline() && banner(app) != null));
        assertEquals(app.context().getString(R.string.offline_notify), banner(app));
        assertTrue(nextAlarm(app).startsWith("android.intent.action.RESTART_SERVICE"));
        app.fireAlarm();
        // A restart fails while the server is down and schedules another restart.
        assertTrue(app.waitFor(() -> nextAlarm(app).startsWith("android.intent.action.RESTART_SERVICE")));
        assertTrue(offline());

        server = new ImcpServer();
        server.start(2011);
        // addUser returns the same uid for the same phone on the new server, so isOnline(uid)
        // still refers to this user.
        assertEquals(uid, server.addUser(PHONE, "secret"));
        app.fireAlarm();
        assertTrue(app.waitFor(() -> server.isOnline(uid)));
        assertTrue(app.waitFor(() -> banner(app) == null));
    }

    @Test
    public void networkChangeLogsInAfreshOnANewLink() {
        AppDriver app = new AppDriver().login(PHONE, "secret");
        String token = AppManager.instance.getAccountManager().getToken();
        app.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A fresh token shows a new login took place, not a reuse of the old session.
        assertTrue(app.waitFor(() -> !offline() && !token.equals(AppManager.instance.getAccountManager().getToken())));
        assertTrue(app.waitFor(() -> server.isOnline(uid)));
    }

    /** A returning user whose password was changed elsewhere: challenge, refused digest, no retry loop. */
    @Test
    public void refusedDigestEndsTheAutoLogin() {
        new AppDriver().login(PHONE, "secret");
        // Re-adding the phone with another password stands in for the change made elsewhere.
        server.addUser(PHONE, "changed elsewhere");
        // The welcome screen attempts an automatic login with the stored credentials.
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        assertTrue(app.waitFor(() -> !(app.current() instanceof WelcomeActivity)));
        assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(offline());
        // The refused login must not leave the user online.
        assertTrue(app.waitFor(() -> !server.isOnline(uid)));
    }
}

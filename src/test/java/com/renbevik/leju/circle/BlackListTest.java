/*
 * Drives the app against an in-process ImcpServer to check the user's black list across three
 * paths: loading it at login, blocking and unblocking a share's owner from the share screen, and
 * replacing the stored list at a later login. Each step is checked on the server through
 * CircleService.blackList, locally through ContactQueries.isBlocked, and on screen through two
 * notice texts. The server starts on port 2011 before each test and stops after it, so every test
 * starts from users it adds itself.
 */
package com.renbevik.leju.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.share.ShareContentActivity;

import server.CircleService;
import server.ImcpServer;
import server.ShareService;

/** The black list fetched at login (52), block (50) and unblock (51) from a share. */
@RunWith(RobolectricTestRunner.class)
public class BlackListTest {
    /**
     * A new server belongs to each test instance; circles can only be looked up once the server
     * has started.
     */
    private final ImcpServer server = new ImcpServer();
    private CircleService circles;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        circles = server.part(CircleService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The share screen shows exactly one of these two texts. Each check asserts one is present and
     * the other absent, so it tells the unblocked state from the blocked one.
     */
    private static final String NOT_CONTACT = "分享者不在您的联系人中";
    private static final String BLOCKED = "该联系人已被阻止";

    @Test
    public void blockAndUnblockFromShareAndRefetchAtLogin() {
        String me = server.addUser("13800000001", "secret");
        String owner = server.addUser("13800000002", "secret");
        String third = server.addUser("13800000003", "secret");
        server.part(ShareService.class).addShare(owner, "look at this", null);
        // Blocked on the server before login, so the first assertion can only pass if the list
        // fetched at login reached local storage.
        circles.block(me, third, true);

        AppDriver app = new AppDriver().login("13800000001", "secret");
        // The login fetch runs asynchronously, hence waitFor rather than a direct check.
        assertTrue(app.waitFor(() -> ContactQueries.isBlocked(third)));
        app.settle(1000).openTab("分享");
        assertTrue(app.waitFor(() -> app.screen().contains("look at this")));
        app.tap("look at this");
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        // At this point the owner is neither a contact nor blocked.
        assertTrue(app.screen(), app.screen().contains(NOT_CONTACT) && !app.screen().contains(BLOCKED));

        app.click("activity_item_saveornot_stop").tap("确定");
        // The server is polled first because the block request completes after the tap returns;
        // the screen and local checks follow once the server has it.
        assertTrue(app.waitFor(() -> circles.blackList(me).contains(owner)));
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains(BLOCKED) && !app.screen().contains(NOT_CONTACT)));
        assertTrue(ContactQueries.isBlocked(owner));

        app.click("activity_item_saveornot_recover");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains(NOT_CONTACT) && !app.screen().contains(BLOCKED)));
        // Unblocking the owner must leave third as the only entry, proving the earlier block was
        // not lost.
        assertEquals(Collections.singleton(third), circles.blackList(me));
        assertFalse(ContactQueries.isBlocked(owner));

        // unblocked on another device: the next login's list (a new version) replaces the stored one
        circles.block(me, third, false);
        // These changes happen on the server only, while the first session is still open; the
        // second login must pick them up.
        circles.block(me, owner, true);
        AppDriver again = new AppDriver().login("13800000001", "secret");
        assertTrue(again.waitFor(() -> ContactQueries.isBlocked(owner)));
        // third is no longer blocked locally, so the new list replaced the stored one instead of
        // being merged into it.
        assertFalse(ContactQueries.isBlocked(third));
    }
}

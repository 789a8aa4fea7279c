/*
 * Tests the share feed list: a first page of 25, load-more up to the end, refreshing from the
 * header, a server push of a new share, and a refresh that times out. rows counts only share rows.
 * scroll drags the list toward its end or its top. Each test runs against a fresh server on port
 * 2011, and shares are added through ShareService.
 */
package com.renbevik.leju.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;

import server.ImcpServer;
import server.ShareService;

@RunWith(RobolectricTestRunner.class)
public class ShareFeedTest {
    private final ImcpServer server = new ImcpServer();
    private ShareService shares;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        shares = server.part(ShareService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Rows of the feed: the list's items less the refresh header and the load-more footer. */
    private static int rows(AppDriver app) {
        // For example, an adapter count of 27 gives 25 rows.
        return ((ListView) app.view("share_listview")).getAdapter().getCount() - 2;
    }

    /** Drags the feed until its end (or its top) shows. */
    private static void scroll(AppDriver app, boolean bottom) {
        ListView list = (ListView) app.view("share_listview");
        // The loop stops at 10 swipes even if the wanted edge never becomes visible, so a list
        // that cannot scroll further cannot hang the test.
        for (int i = 0; i < 10 && (bottom ? list.getLastVisiblePosition() < list.getCount() - 1 : list.getFirstVisiblePosition() > 0); i++) {
            app.swipe("share_listview", 0, bottom ? -400 : 400);
        }
    }

    @Test
    public void firstPageLoadMoreRefreshAndPush() {
        server.addUser("13800000001", "secret");
        String other = server.addUser("13800000002", "secret");
        String third = server.addUser("13800000003", "secret");
        for (int i = 1; i <= 30; i++) {
            shares.addShare(other, "share " + i, null);
        }
        AppDriver app = new AppDriver().login("13800000001", "secret");
        app.settle(1000).openTab("分享");
        assertTrue(app.waitFor(() -> rows(app) == 25));
        // The first load reports its count of 25 in the 更新了25条分享 message.
        assertTrue(app.screen(), app.screen().contains("share 30") && app.screen().contains("更新了25条分享"));

        scroll(app, true);
        app.tap("点击加载更多");
        assertTrue(app.waitFor(() -> rows(app) == 30));
        scroll(app, true);
        assertTrue(app.screen().contains("share 1\n"));
        // A load-more tap with all 30 shares already shown adds nothing, and the footer disappears
        // afterwards.
        app.tap("点击加载更多");
        app.settle(500);
        assertEquals(30, rows(app));
        assertTrue(app.screen(), !app.screen().contains("点击加载更多"));

        // a comment by someone else changes the counts shown after a tap on the header
        shares.addComment(shares.sharesOf(other).get(29), third, "nice");
        scroll(app, false);
        app.tap("点击刷新");
        // The refresh reloads only the first page, so the list drops back to 25 rows.
        assertTrue(app.waitFor(() -> rows(app) == 25));
        app.settle(300);
        assertEquals("1", ((android.widget.TextView) app.view("share_comment_amount")).getText().toString());

        // a new share is pushed (type 22), and the feed fetches it
        shares.addShare(other, "share 31", null);
        assertTrue(app.waitFor(() -> rows(app) == 31));
        assertTrue(app.screen(), app.screen().contains("share 31") && app.screen().contains("更新了1条分享"));
    }

    @Test
    public void refreshTimesOutWhenNoReplyComes() {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret");
        app.settle(1000).openTab("分享");
        // Messages of type 18 are put in the server's unanswered set, so the refresh sent by the
        // next click gets no reply.
        server.unanswered.add(18);
        app.click("title_bt_right");
        assertTrue(app.view("title_progress").getVisibility() == android.view.View.VISIBLE);
        // Advancing 30 seconds lets the app's refresh timeout fire.
        app.settle(30000);
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("刷新超时")));
        // The timeout must also hide the title progress indicator that the click showed.
        assertTrue(app.view("title_progress").getVisibility() != android.view.View.VISIBLE);

        // the next refresh, answered, works again
        server.unanswered.clear();
        shares.addShare(server.addUser("13800000002", "secret"), "after all", null);
        // The app reacts to the share added on the server, and the new share shows without further
        // taps.
        assertTrue(app.waitFor(() -> app.screen().contains("after all")));
    }
}

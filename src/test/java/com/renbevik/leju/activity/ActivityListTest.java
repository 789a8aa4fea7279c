/*
 * Tests the activity list tab while Bob creates activities and posts messages through his Peer
 * connection: the first appearance and opening of an invitation, paging through fifteen entries, a
 * refresh whose reply never comes, and muting. Row counts come from the list adapter minus header
 * and footer views, and read counts come from Bob asking the server about the activity directly,
 * so neither check depends on the screen text.
 */
package com.renbevik.leju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.activity.ActivityContentActivity;

import server.ImcpServer;

/** The activity list: refresh (type 27), paging with "more", opening one (read, type 41). */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {
    static final String ANN = "13800000001";
    static final String BOB = "13800000002";
    private final ImcpServer server = new ImcpServer();
    /**
     * Bob's connection, created in setup and closed after each test; tests use it to create
     * activities and to query the server.
     */
    private Peer bob;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        server.addUser(ANN, "secret");
        server.addUser(BOB, "secret");
        bob = new Peer(BOB, "secret");
    }

    @After
    public void stopServer() throws Exception {
        bob.close();
        server.stop();
    }

    @Test
    public void invitationShowsOnListAndOpens() throws Exception {
        String aid = bob.createActivity("Picnic", bob.addContact("Ann", ANN));
        AppDriver app = new AppDriver().login(ANN, "secret").settle(300);
        app.openTab("活动");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("Picnic")));

        app.tap("Picnic");
        assertTrue(app.waitForScreen(ActivityContentActivity.class));
        // The content screen must show Park, the location Peer.createActivity always sends.
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("Park")));
        // The server's ra count for the activity must reach 2 once Ann has opened it.
        assertTrue(app.waitFor(() -> readCount(aid) == 2));
    }

    @Test
    public void refreshFetchesNewerAndMorePagesOlder() throws Exception {
        String ann = bob.addContact("Ann", ANN);
        // Fifteen activities, five more than the first page of 10 the list shows.
        for (int i = 0; i < 15; i++) {
            bob.createActivity("Old" + i, ann);
        }
        AppDriver app = new AppDriver().login(ANN, "secret").settle(300);
        app.openTab("活动");
        ListView list = (ListView) app.view("activity_listview");
        assertTrue(app.waitFor(() -> rows(list) == 10));
        // a drag up scrolls to the end of the first page, whose footer takes its own click
        app.swipe("activity_listview", 0, -400);
        // The first page holds Old14 down to Old5, so Old5 is visible at its end and Old4 is not.
        assertTrue(app.screen(), app.screen().contains("Old5") && !app.screen().contains("Old4"));
        // The footer loads the remaining five, Old4 to Old0, giving 10 + 5 = 15 rows.
        app.tap("点击加载更多");
        assertTrue(app.waitFor(() -> rows(list) == 15));

        bob.createActivity("New", ann);
        // The refresh button in the title bar fetches the one newer activity, giving 16 rows and a
        // notice counting 1.
        app.click("title_bt_right");
        assertTrue(app.waitFor(() -> rows(list) == 16));
        assertTrue(app.screen(), app.screen().contains("更新了1条活动"));
    }

    @Test
    public void refreshThatIsNotAnsweredTimesOutAndTheListStillRefreshes() throws Exception {
        String ann = bob.addContact("Ann", ANN);
        bob.createActivity("Picnic", ann);
        AppDriver app = new AppDriver().login(ANN, "secret").settle(300);
        app.openTab("活动");
        ListView list = (ListView) app.view("activity_listview");
        assertTrue(app.waitFor(() -> rows(list) == 1));

        // The server now leaves type-27 requests without a reply.
        server.unanswered.add(27);
        app.click("title_bt_right");
        // The progress indicator shows as soon as the refresh starts; after the timeout notice it
        // must be hidden again.
        assertTrue(app.view("title_progress").getVisibility() == android.view.View.VISIBLE);
        app.settle(30000);
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("刷新超时")));
        assertTrue(app.view("title_progress").getVisibility() != android.view.View.VISIBLE);

        // With replies restored, the next refresh lists both activities, so a timed-out refresh
        // does not block later ones.
        server.unanswered.clear();
        bob.createActivity("New", ann);
        app.click("title_bt_right");
        assertTrue(app.waitFor(() -> rows(list) == 2));
        assertTrue(app.screen(), app.screen().contains("New") && app.screen().contains("Picnic"));
    }

    @Test
    public void mutedActivityCountsMessagesWithoutNotifying() throws Exception {
        Peer ann = new Peer(ANN, "secret");
        ann.request(15, 2, "na=Ann\n");
        ann.close();
        String aid = bob.createActivity("Picnic", bob.addContact("Ann", ANN));
        AppDriver app = new AppDriver().login(ANN, "secret").settle(300);
        app.openTab("活动");
        assertTrue(app.waitFor(() -> app.screen().contains("Picnic")));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.context()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // A long press confirmed with the dialog toggles muting; the same gesture at the second
        // toggle below turns it off again.
        app.longTap("Picnic").tap("确定");
        bob.say(aid, "quiet");
        // The muted activity's message is still stored, but settling 300 ms must leave no
        // notification.
        assertTrue(app.waitFor(() -> messages(app) == 1));
        app.settle(300);
        assertEquals(0, org.robolectric.Shadows.shadowOf(nm).size());

        app.longTap("Picnic").tap("确定");
        bob.say(aid, "loud");
        // Once unmuted, the next message posts one notification, and the store now holds both
        // messages.
        assertTrue(app.waitFor(() -> org.robolectric.Shadows.shadowOf(nm).size() == 1));
        assertEquals(2, messages(app));
    }

    /**
     * Counts every stored message row, whatever activity it belongs to.
     */
    private static int messages(AppDriver app) {
        try (android.database.Cursor c = app.context().getContentResolver()
                .query(com.renbevik.leju.chat.Message2.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static int rows(ListView list) {
        // The adapter count includes header and footer views, such as the load-more footer, so
        // they are subtracted to get activity rows only.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    private int readCount(String aid) {
        try {
            String reply = bob.request(27, 2, "aid=" + aid + "\n");
            // Pulls the digits of ra, which must come straight before "lt"; if the pattern does
            // not match, the whole reply is left and parseInt throws, failing the test.
            return Integer.parseInt(reply.replaceAll("(?s).*\"ra\":(\\d+),\"lt\".*", "$1"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

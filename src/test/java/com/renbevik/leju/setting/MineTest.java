/*
 * Drives the Mine tab against a local ImcpServer. Bob creates activities that invite Ann, with
 * times placed around the app's day, week and month boundaries, and Ann joins them. The test then
 * checks which section each joined row is listed under. Next, Bob sets a time for the undecided
 * activity and the test waits for that row to move. A row is opened and then muted to check its
 * badge. Finally the test checks that leaving the tab closes the cursors behind the sections.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.R;
import com.renbevik.leju.activity.Peer;
import com.renbevik.leju.ui.activity.ActivityContentActivity;
import com.renbevik.leju.ui.activity.ActivityTag;
import com.renbevik.leju.ui.mine.MineActivity;
import com.renbevik.leju.ui.setting.SettingPrefs;

import server.ImcpServer;

/** The Mine tab: joined activities by time section (today ... expired), open one, mute one. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    static final String ANN = "13800000001";
    static final String BOB = "13800000002";
    /**
     * One hour in milliseconds. Each activity's times sit one or a few hours from a boundary, so
     * they stay on the intended side of it.
     */
    private static final long H = 3600_000L;
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        // The server is started before each test and stopped in stopServer, so each test has its
        // own server holding only the users added here.
        server.start(2011);
        server.addUser(ANN, "secret");
        server.addUser(BOB, "secret");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void joinedActivitiesBySectionOpenAndMute() throws Exception {
        // The app's own boundaries (local time, as SQLite works them out): tomorrow, the Monday after
        // tomorrow (or tomorrow itself on a Sunday), the first of next month.
        long now = System.currentTimeMillis();
        // Each bound is in epoch milliseconds. For example, at 21:00 local time on a Wednesday:
        // tomorrow is Thursday 00:00, monday is the following Monday 00:00, and month is the 1st
        // of next month at 00:00.
        long tomorrow = bound("'now','localtime','start of day','+1 day','utc'");
        // The '+1 days' comes before 'weekday 1'. On a Sunday the result is therefore the next
        // day, so monday equals tomorrow.
        long monday = bound("'now','+1 days','localtime','start of day','weekday 1','utc'");
        long month = bound("'now','localtime','start of month','+1 month','utc'");
        Peer bob = new Peer(BOB, "secret");
        Peer ann = new Peer(ANN, "secret");
        String cnid = bob.addContact("Ann", ANN);
        Map<String, String> expected = new LinkedHashMap<>();
        Map<String, String> aids = new LinkedHashMap<>();
        // This activity started an hour ago and ends an hour into tomorrow, so it is running now
        // and is expected under 今天 (today).
        aids.put("Going", create(bob, cnid, "Going", now - H, tomorrow + H));
        expected.put("Going", "今天");
        // When tomorrow is already Monday, no span is left in this week, so no Soon activity is
        // created or expected.
        if (monday > tomorrow) {
            aids.put("Soon", create(bob, cnid, "Soon", tomorrow + H, tomorrow + 2 * H));
            expected.put("Soon", "本周");
        }
        // If the next Monday falls on or after the 1st of next month, no time can be both after
        // this week and inside this month, so Mid is skipped.
        if (month > monday) {
            aids.put("Mid", create(bob, cnid, "Mid", monday + H, monday + 2 * H));
            expected.put("Mid", "本月");
        }
        // A day past the later of the two boundaries always lies beyond this month, whatever day
        // the test runs.
        long later = Math.max(monday, month) + 24 * H;
        aids.put("Far", create(bob, cnid, "Far", later, later + H));
        expected.put("Far", "本月后");
        // A start and end of -1 give an activity with no time, which is expected under 时间未定.
        aids.put("Someday", create(bob, cnid, "Someday", -1, -1));
        expected.put("Someday", "时间未定");
        // This activity ended two hours ago, so it is expected under 已过期.
        aids.put("Past", create(bob, cnid, "Past", now - 3 * H, now - 2 * H));
        expected.put("Past", "已过期");
        // Ann joins each of these activities. Declined is created only after this loop, so it
        // stays invited but not joined.
        for (String aid : aids.values()) {
            assertTrue(ann.request(32, 2, aid).startsWith("200"));
        }
        create(bob, cnid, "Declined", later, later + H); // invited, not joined: not listed
        ann.close();

        AppDriver app = new AppDriver().login(ANN, "secret").settle(300);
        app.openTab("活动");
        ListView all = (ListView) app.view("activity_listview");
        // The 活动 tab counts every invitation, so with footers excluded its count is the joined
        // activities plus Declined. Waiting for that count means the data has arrived before the
        // Mine tab is read.
        assertTrue(app.waitFor(() -> all.getAdapter().getCount() - all.getFooterViewsCount() == aids.size() + 1));
        app.openTab("我的");
        ListView list = (ListView) app.view("mine_activity_listview");
        // Map equality ignores order, so this compares each row's section, not the order of the
        // rows.
        assertEquals(expected, sections(list));

        // the creator sets a time for the undecided one: push 40, and the row moves
        bob.request(26, 3, "{\"aid\":\"" + aids.get("Someday") + "\",\"ad\":\"" + later + "\",\"aed\":\"" + (later + H)
                + "\",\"al\":\"Park\",\"co\":\"Someday\",\"cf\":1,\"la\":0,\"p\":0,\"mbs\":[]}");
        bob.close();
        // Once the new times arrive, Someday falls after this month, like Far.
        expected.put("Someday", "本月后");
        assertTrue(app.waitFor(() -> expected.equals(sections(list))));

        // opened, hence read: with no new messages its badge hides, until muting shows it
        scrollTo(app, "Far").tap("Far");
        assertTrue(app.waitForScreen(ActivityContentActivity.class));
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("Far")));
        app.back();
        String far = aids.get("Far");
        // Opening the activity marks it read, so its badge must be hidden. badge() scrolls again
        // to find the row's current view.
        assertTrue(app.waitFor(() -> badge(app, list, "Far", far).getVisibility() == View.GONE));

        scrollTo(app, "Far").longTap("Far");
        // The long tap offers to stop notifications for this activity. The expected dialog text is
        // read from the app's string resource.
        assertTrue(app.screen(), app.screen().contains(app.context().getString(R.string.notify_not_notify_activity_message)));
        app.tap("确定");
        // The mute is stored in SettingPrefs under the activity id.
        assertFalse(SettingPrefs.isMessageReceive(far));
        TextView badge = badge(app, list, "Far", far);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A muted row shows its badge with the unread_comment_bg1 drawable even when nothing is
        // unread.
        assertEquals(R.drawable.unread_comment_bg1, shadowOf(badge.getBackground()).getCreatedFromResId());

        // the dialog only, no activity opened behind it
        scrollTo(app, "Far").longTap("Far");
        // The long tap must open only the dialog, leaving MineActivity in front.
        assertTrue(app.screen(), app.current() instanceof MineActivity);
        assertTrue(app.screen(), app.screen().contains(app.context().getString(R.string.notify_notify_activity_message)));
        app.tap("确定");
        assertTrue(SettingPrefs.isMessageReceive(far));
        // After unmuting, the badge is hidden again because nothing is unread.
        assertEquals(View.GONE, badge(app, list, "Far", far).getVisibility());

        // leaving the tab closes the sections' cursors
        Set<Cursor> cursors = new HashSet<>();
        // Section headers are String items and rows are Cursor items, so only the Cursor items are
        // collected.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Cursor) {
                cursors.add((Cursor) list.getAdapter().getItem(i));
            }
        }
        app.openTab("活动");
        for (Cursor c : cursors) {
            // Switching tabs must have closed every cursor the adapter held.
            assertTrue(c.isClosed());
        }
    }

    /**
     * Posts Bob's request with the start, end and content, and lists cnid in mbs as the invited
     * contact. Returns the text that follows aid= in the reply.
     */
    private static String create(Peer bob, String cnid, String content, long start, long end) throws Exception {
        String reply = bob.request(25, 3, "{\"ad\":\"" + start + "\",\"aed\":\"" + end + "\",\"al\":\"Park\",\"co\":\""
                + content + "\",\"cf\":1,\"ja\":0,\"la\":0,\"p\":0,\"mbs\":[\"" + cnid + "\"]}");
        // The (?s) flag lets .* match across line breaks in the reply.
        return reply.replaceAll("(?s).*aid=(\\w+).*", "$1");
    }

    /**
     * Evaluates strftime('%s', ...) in a throwaway in-memory SQLite database, then turns the
     * seconds into milliseconds.
     */
    private static long bound(String modifiers) {
        try (Cursor c = SQLiteDatabase.create(null).rawQuery("select strftime('%s'," + modifiers + ")", null)) {
            c.moveToFirst();
            return c.getLong(0) * 1000;
        }
    }

    /** Each row's content with the section it is listed under. */
    private static Map<String, String> sections(ListView list) {
        // Walks the adapter in order and remembers the last header seen. Each non-empty cursor
        // maps its content to that header.
        Map<String, String> out = new LinkedHashMap<>();
        String section = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof String) {
                section = (String) item;
            } else if (((Cursor) item).getCount() > 0) {
                out.put(((Cursor) item).getString(((Cursor) item).getColumnIndex("content")), section);
            }
        }
        return out;
    }

    /** Drags the list up until the row of this content shows, as a person's finger does. */
    private static AppDriver scrollTo(AppDriver app, String content) {
        // Stops once the screen dump shows the row's ': content' line, or after five upward
        // swipes.
        for (int i = 0; i < 5 && !app.screen().contains(": " + content + "\n"); i++) {
            app.swipe("mine_activity_listview", 0, -200);
        }
        return app;
    }

    /** The new-message badge of the row of this activity, scrolled into view. */
    private static TextView badge(AppDriver app, ListView list, String content, String aid) {
        scrollTo(app, content);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // Rows are matched on the tag's activity id, and only among the children currently
            // laid out.
            if (tag instanceof ActivityTag && aid.equals(((ActivityTag) tag).activityId)) {
                return ((ActivityTag) tag).newCommentView;
            }
        }
        // Reached when no visible row carries this activity id, even after scrolling.
        throw new AssertionError("no row of " + aid);
    }
}

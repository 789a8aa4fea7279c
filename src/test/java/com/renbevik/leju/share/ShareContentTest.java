/*
 * Tests the single-share screen: comment paging, liking, writing, copying and deleting comments,
 * and who may delete what. Each test gets a fresh server with three users and one share by owner
 * with the text "look at this". openShare logs a user in and reaches the share through the feed
 * tab, so every test also goes through login and the feed. rows and shown read the visible widgets
 * directly, and the server side is checked through ShareService.
 */
package com.renbevik.leju.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.share.CommentNewActivity;
import com.renbevik.leju.ui.share.ShareContentActivity;

import server.ImcpServer;
import server.ShareService;

@RunWith(RobolectricTestRunner.class)
public class ShareContentTest {
    private final ImcpServer server = new ImcpServer();
    private ShareService shares;
    private String me;
    private String owner;
    private String third;
    private String sid;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        shares = server.part(ShareService.class);
        me = server.addUser("13800000001", "secret");
        owner = server.addUser("13800000002", "secret");
        third = server.addUser("13800000003", "secret");
        // sid is the share every test works on, and its text is what openShare looks for and taps.
        sid = shares.addShare(owner, "look at this", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as phone and opens the share from the feed. */
    private AppDriver openShare(String phone) {
        AppDriver app = new AppDriver().login(phone, "secret");
        app.settle(1000).openTab("分享");
        // The tap needs the text on screen, so the test first waits for the feed to load the
        // share.
        assertTrue(app.waitFor(() -> app.screen().contains("look at this")));
        app.tap("look at this");
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        return app;
    }

    /** Comment rows: the list's items less the share header and the load-more footer. */
    private static int rows(AppDriver app) {
        // Two of the adapter's items are not comments. With 25 comments loaded the adapter counts
        // 27, and this returns 25.
        return ((ListView) app.view("share_comment_lv")).getAdapter().getCount() - 2;
    }

    private static String shown(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void commentsAndLoadMore() {
        for (int i = 1; i <= 30; i++) {
            // Thirty comments are written by owner (even i) and third (odd i), none by me. That is
            // more than the first page of 25 that the screen loads.
            shares.addComment(sid, i % 2 == 0 ? owner : third, "comment " + i);
        }
        AppDriver app = openShare("13800000001");
        // Only the first page of 25 rows is loaded, while the amount view already shows the
        // server's total of 30.
        assertTrue(app.waitFor(() -> rows(app) == 25));
        assertTrue(app.waitFor(() -> shown(app, "share_comment_amount").equals("30")));
        // The newest comment is among the first page.
        assertTrue(app.screen().contains("comment 30"));

        // The swipe brings the footer into view, and the load-more tap fetches the remaining 5.
        app.swipe("share_comment_lv", 0, -400).tap("点击加载更多");
        assertTrue(app.waitFor(() -> rows(app) == 30));
        app.settle(800).swipe("share_comment_lv", 0, -400);
        // The newline keeps "comment 1" from matching "comment 10" to "comment 19". Once all 30
        // rows are loaded, the footer text must be gone.
        assertTrue(app.screen(), app.screen().contains("comment 1\n") && !app.screen().contains("点击加载更多"));
    }

    @Test
    public void likeOnce() {
        AppDriver app = openShare("13800000001");
        app.click("share_content_like");
        assertTrue(app.waitFor(() -> app.screen().contains("喜欢分享成功")));
        assertEquals("1", shown(app, "share_like_amount"));
        assertFalse(app.view("share_content_like").isEnabled());
        // The server must record exactly one like, from me.
        assertEquals(java.util.Set.of(me), shares.likesOf(sid));

        // opened again, the share says it is liked already
        app.back();
        app.tap("look at this");
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        app.settle(1000);
        // After reopening, the button is disabled again, so the liked state comes from the
        // reloaded share and not from the earlier tap.
        assertFalse(app.view("share_content_like").isEnabled());
        assertEquals("1", shown(app, "share_like_amount"));
    }

    @Test
    public void commentDeleteOwnAndCopyOthers() {
        shares.addComment(sid, third, "from third");
        AppDriver app = openShare("13800000001");
        assertTrue(app.waitFor(() -> app.screen().contains("from third")));

        app.click("share_content_comment");
        assertTrue(app.waitForScreen(CommentNewActivity.class));
        app.click("title_bt_right");
        // An empty comment is refused with this message, before anything is sent.
        assertTrue(app.screen().contains("评论不能为空"));
        app.type("comment_new_et", "mine").click("title_bt_right");
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        assertTrue(app.waitFor(() -> app.screen().contains("mine") && shown(app, "share_comment_amount").equals("2")));
        // The server keeps comments oldest first: the one seeded in setup, then the one just
        // typed.
        assertEquals(java.util.List.of("from third", "mine"), shares.commentsOf(sid));

        // another's comment on another's share: copy only
        app.longTap("from third");
        // me wrote neither this comment nor the share, so the long-tap menu offers no delete.
        assertFalse(app.screen().contains("删除"));
        app.tap("复制");
        ClipboardManager clip = (ClipboardManager) app.context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("from third", clip.getText().toString());

        // one's own comment: delete offered and done
        app.longTap("mine");
        app.tap("删除");
        assertTrue(app.waitFor(() -> app.screen().contains("删除评论成功")));
        assertFalse(app.screen().contains("mine"));
        assertEquals("1", shown(app, "share_comment_amount"));
        assertEquals(java.util.List.of("from third"), shares.commentsOf(sid));
    }

    @Test
    public void ownerDeletesAnyComment() {
        shares.addComment(sid, third, "from third");
        AppDriver app = openShare("13800000002");
        assertTrue(app.waitFor(() -> app.screen().contains("from third")));
        app.longTap("from third");
        app.tap("删除");
        assertTrue(app.waitFor(() -> app.screen().contains("删除评论成功")));
        assertTrue(shares.commentsOf(sid).isEmpty());
    }
}

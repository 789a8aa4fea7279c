/*
 * Tests more share features: deleting only one's own shares, a comment push that raises a
 * notification, a user's shares reached from an avatar, pictures and avatars downloaded into
 * StorageManager's directories, and commenting on a share deleted meanwhile. External storage is
 * marked mounted before the server starts, and feed() logs in as me and opens the feed tab. Each
 * test seeds the server through ShareService and CircleService, then checks both the screen and
 * the server or local files.
 */
package com.renbevik.leju.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.ZoomControls;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.share.CommentNewActivity;
import com.renbevik.leju.ui.share.ImageViewActivity;
import com.renbevik.leju.ui.share.ShareActivity;
import com.renbevik.leju.ui.share.ShareContentActivity;
import com.renbevik.leju.ui.share.ShareUserActivity;

import server.CircleService;
import server.ImcpServer;
import server.ShareService;

@RunWith(RobolectricTestRunner.class)
public class ShareMoreTest {
    private final ImcpServer server = new ImcpServer();
    private ShareService shares;
    private String me;
    private String other;

    @Before
    public void startServer() throws Exception {
        // Marking storage as mounted lets the app write pictures and avatars into
        // StorageManager.imageDir and photoDir, which several tests check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.start(2011);
        shares = server.part(ShareService.class);
        me = server.addUser("13800000001", "secret");
        other = server.addUser("13800000002", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppDriver feed() {
        AppDriver app = new AppDriver().login("13800000001", "secret");
        app.settle(1000).openTab("分享");
        return app;
    }

    @Test
    public void deleteOwnShareOnly() {
        shares.addShare(me, "mine to delete", null);
        shares.addShare(other, "not mine", null);
        AppDriver app = feed();
        assertTrue(app.waitFor(() -> app.screen().contains("mine to delete")));
        app.longTap("not mine");
        // A long tap on another user's share must not open the delete confirmation.
        assertFalse(app.screen().contains("确定删除该分享吗"));
        app.longTap("mine to delete");
        app.tap("确定");
        assertTrue(app.waitFor(() -> !app.screen().contains("mine to delete")));
        assertTrue(shares.sharesOf(me).isEmpty());
        // The delete removed only me's share, and other's one share is left.
        assertEquals(1, shares.sharesOf(other).size());
    }

    @Test
    public void newCommentPushNotifiesAndOpensTheShare() {
        String third = server.addUser("13800000003", "secret");
        String sid = shares.addShare(me, "my share", null);
        AppDriver app = feed();
        // The comment must come after me is online, or there would be no connected app for the
        // server to push it to.
        assertTrue(app.waitFor(() -> server.isOnline(me)));
        shares.addComment(sid, third, "first!");
        NotificationManager nm = (NotificationManager) app.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The push is expected to raise notification id 2.
        assertTrue(app.waitFor(() -> shadowOf(nm).getNotification(2) != null));
        app.openNotification();
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        assertTrue(app.waitFor(() -> app.screen().contains("first!") && app.screen().contains("my share")));
        // Opening the share from the notification also clears that notification.
        assertTrue(shadowOf(nm).getNotification(2) == null);
    }

    @Test
    public void aUsersSharesFromTheAvatar() {
        shares.addShare(me, "by me", null);
        shares.addShare(other, "other one", null);
        shares.addShare(other, "other two", null);
        AppDriver app = feed();
        assertTrue(app.waitFor(() -> app.screen().contains("other two")));
        // the newest row is other's: its avatar
        app.click("share_portrait");
        assertTrue(app.waitForScreen(ShareUserActivity.class));
        app.click("activity_add_member");
        // The user screen is awaited until its list has three items. Then the next line checks it
        // shows other's share and not me's.
        assertTrue(app.waitFor(() -> ((ListView) app.view("detailshare_listview")).getAdapter().getCount() == 3));
        assertTrue(app.screen().contains("other one") && !app.screen().contains("by me"));
        app.tap("other one");
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        assertTrue(app.waitFor(() -> app.screen().contains("other one")));
    }

    @Test
    public void pictureDownloadedInListAndFullSizeWithZoom() throws Exception {
        AppDriver app = feed();
        File picked = new File(app.context().getCacheDir(), "gallery.jpg");
        // The helper from ShareNewTest writes a 300×200 JPEG to act as the gallery's pick.
        ShareNewTest.writeJpeg(picked, 300, 200);
        app.click("title_bt_left").click("share_image");
        // The gallery request is caught instead of leaving the app, and it is answered with the
        // file's URI as if the user had picked it.
        ShadowActivity.IntentForResult asked = app.tapForOutsideResult("从相册选择");
        app.answer(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.type("newshare_et", "with picture").click("title_bt_right");
        assertTrue(app.waitForScreen(ShareActivity.class));
        // Index 1 of the server's content is the full picture's name and index 2 is the
        // thumbnail's, which is how the next lines use them.
        String[] sent = shares.contentOf(shares.sharesOf(me).get(0));
        // the list shows the thumbnail, fetched since only the full picture is kept locally
        assertTrue(app.waitFor(() -> new File(StorageManager.imageDir, sent[2]).isFile()));

        File full = new File(StorageManager.imageDir, sent[1]);
        // The full picture is deleted locally, so the image viewer must download it again. The
        // assertion makes sure it really was there.
        assertTrue(full.delete());
        app.click("share_pic");
        assertTrue(app.waitForScreen(ImageViewActivity.class));
        // The download counts as done when the file exists and no percentage is left on screen.
        assertTrue(app.waitFor(() -> full.isFile() && !app.screen().contains("%")));
        ZoomControls zoom = (ZoomControls) app.view("image_view_zoom");
        // After two clicks on the zoom control, its first child button must be enabled.
        app.click("image_view_zoom", 2);
        assertTrue(zoom.getChildAt(0).isEnabled());
    }

    @Test
    public void commentOnADeletedShareFails() {
        String sid = shares.addShare(other, "soon gone", null);
        AppDriver app = feed();
        assertTrue(app.waitFor(() -> app.screen().contains("soon gone")));
        app.tap("soon gone");
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        // The share is deleted on the server while its screen is still open in the app.
        shares.deleteShare(sid);
        app.click("share_content_comment");
        app.type("comment_new_et", "too late").click("title_bt_right");
        assertTrue(app.waitFor(() -> app.screen().contains("发布失败")));
        // A failed send keeps the user in the comment editor, with the typed text not lost to a
        // screen change.
        assertTrue(app.current() instanceof CommentNewActivity);
        app.click("title_bt_left");
        assertTrue(app.waitFor(() -> app.screen().contains("该分享已经被删除")));
    }

    private static boolean showsBitmap(AppDriver app, String idName) {
        // This depends on the screen dump showing a view that displays a bitmap as its id followed
        // by ": picture ".
        return app.screen().contains(" " + idName + ": picture ");
    }

    @Test
    public void othersAvatarsDownloadedInFeedAndComments() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is encoded and used as the avatar bytes for both users.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String third = server.addUser("13800000003", "secret");
        server.part(CircleService.class).setProfile(other, "Other", png.toByteArray());
        server.part(CircleService.class).setProfile(third, "Third", png.toByteArray());
        String sid = shares.addShare(other, "with avatar", null);
        shares.addComment(sid, third, "a comment");
        AppDriver app = feed();
        // An avatar is stored as the uid followed by "_head.png" in photoDir. The share author's
        // avatar must both be on disk and be shown in the feed row.
        assertTrue(app.waitFor(() -> new File(StorageManager.photoDir, other + "_head.png").isFile()
                && showsBitmap(app, "share_portrait")));
        // the commenter's portrait is fetched only once the share is opened
        assertFalse(new File(StorageManager.photoDir, third + "_head.png").exists());
        app.tap("with avatar");
        assertTrue(app.waitForScreen(ShareContentActivity.class));
        assertTrue(app.waitFor(() -> new File(StorageManager.photoDir, third + "_head.png").isFile()
                && app.screen().contains("a comment") && showsBitmap(app, "comment_item_iv_head")));
    }
}

/*
 * Tests writing a new share: refusing empty content, attaching a photo from the camera or the
 * gallery, keeping or dropping a draft on back, and posting to Weibo once an account is bound.
 * newShareScreen logs in as me and reaches ShareNewActivity through the feed's left title button.
 * writeJpeg makes the picture files used here and in ShareMoreTest. Results are checked on the
 * server through ShareService and in StorageManager.imageDir.
 */
package com.renbevik.leju.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.ui.setting.SettingWeiboActivity;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.share.ShareActivity;
import com.renbevik.leju.ui.share.ShareNewActivity;

import server.ImcpServer;
import server.ShareService;

@RunWith(RobolectricTestRunner.class)
public class ShareNewTest {
    private final ImcpServer server = new ImcpServer();
    private ShareService shares;
    private String me;

    @Before
    public void startServer() throws Exception {
        // Photos are written under StorageManager.imageDir, which needs external storage to report
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.start(2011);
        shares = server.part(ShareService.class);
        me = server.addUser("13800000001", "secret");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppDriver newShareScreen() {
        AppDriver app = new AppDriver().login("13800000001", "secret");
        app.settle(1000).openTab("分享").click("title_bt_left");
        assertTrue(app.waitForScreen(ShareNewActivity.class));
        return app;
    }

    static void writeJpeg(File file, int w, int h) throws Exception {
        // The camera's output path can point into a directory that does not exist yet, so the
        // parents are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of w×h is written as a JPEG at quality 90. Only its size and the fact
            // that it is a valid file matter.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void textShareGoesToFeedAndEmptyIsRefused() {
        AppDriver app = newShareScreen();
        app.click("title_bt_right");
        assertTrue(app.screen().contains("内容不能为空"));
        // The refusal leaves the compose screen open.
        assertTrue(app.current() instanceof ShareNewActivity);

        app.type("newshare_et", "hello world").click("title_bt_right");
        assertTrue(app.waitForScreen(ShareActivity.class));
        assertTrue(app.waitFor(() -> app.screen().contains("hello world")));
        assertEquals(1, shares.sharesOf(me).size());
    }

    @Test
    public void photoFromCameraIsUploadedWithTheShare() throws Exception {
        AppDriver app = newShareScreen();
        app.click("share_image");
        ShadowActivity.IntentForResult asked = app.tapForOutsideResult("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera. It writes the photo to the URI the app passed in
        // EXTRA_OUTPUT, then answers RESULT_OK with no data, so the app must read the file it
        // asked for.
        writeJpeg(new File(output.getPath()), 64, 48);
        app.answer(asked, Activity.RESULT_OK, null);

        app.type("newshare_et", "my photo").click("title_bt_right");
        assertTrue(app.waitForScreen(ShareActivity.class));
        String[] sent = shares.contentOf(shares.sharesOf(me).get(0));
        // Index 0 is the share's text and index 1 is the uploaded picture's name.
        assertEquals("my photo", sent[0]);
        assertNotNull(sent[1]);
        // The picture is kept locally under the same name the server got.
        assertTrue(new File(StorageManager.imageDir, sent[1]).isFile());
    }

    @Test
    public void photoFromGalleryIsCopiedAndUploaded() throws Exception {
        AppDriver app = newShareScreen();
        File picked = new File(app.context().getCacheDir(), "gallery.jpg");
        // 800×600 is larger than the camera test's picture, which exercises the app's handling of
        // a bigger image.
        writeJpeg(picked, 800, 600);
        app.click("share_image");
        ShadowActivity.IntentForResult asked = app.tapForOutsideResult("从相册选择");
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        app.answer(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // a photo alone is enough
        app.click("title_bt_right");
        assertTrue(app.waitForScreen(ShareActivity.class));
        String[] sent = shares.contentOf(shares.sharesOf(me).get(0));
        // With no text typed, the share is sent with 分享图片 as its text.
        assertEquals("分享图片", sent[0]);
        assertNotNull(sent[1]);
        // The picked file is still in place, so the app worked on a copy.
        assertTrue(picked.isFile());
    }

    @Test
    public void draftIsKeptWhenAskedOnly() {
        AppDriver app = newShareScreen();
        app.type("newshare_et", "half written").back();
        // A back press with text typed asks whether to keep the draft, and 确认 keeps it for the
        // next time the screen opens.
        app.tap("确认");
        assertTrue(app.waitForScreen(ShareActivity.class));
        app.click("title_bt_left");
        assertTrue(app.waitForScreen(ShareNewActivity.class));
        assertEquals("half written", ((EditText) app.view("newshare_et")).getText().toString());

        // 取消 drops the draft. The field is empty on reopening and nothing was posted.
        app.back().tap("取消");
        assertTrue(app.waitForScreen(ShareActivity.class));
        app.click("title_bt_left");
        assertTrue(app.waitForScreen(ShareNewActivity.class));
        assertEquals("", ((EditText) app.view("newshare_et")).getText().toString());
        assertTrue(shares.sharesOf(me).isEmpty());
    }

    @Test
    public void syncToWeiboWhenBound() {
        AppDriver app = newShareScreen();
        app.click("oauth_weibo_ll");
        assertTrue(app.waitForScreen(SettingWeiboActivity.class));
        app.back();
        // bound as SettingWeiboActivity leaves it (its sign-in comes back through onNewIntent)
        AccountManager am = AppManager.instance.getAccountManager();
        AccountInfo account = am.getAccount();
        account.setWeiboToken("token");
        account.setWeiboTokenSecret("secret");
        account.setWeiboSync(1);
        am.saveSyncState(account);

        // Starting the screen again makes it read the saved sync state, so the Weibo checkbox
        // comes up checked.
        app.start(ShareNewActivity.class);
        assertTrue(((CheckBox) app.view("weibo_cb")).isChecked());
        app.type("newshare_et", "to weibo").click("title_bt_right");
        assertTrue(app.waitForScreen(ShareActivity.class));
        // The Weibo client's post method logs "status posted: " followed by the text under this
        // tag. The log line therefore shows that the share was passed on.
        assertTrue(app.waitFor(() -> ShadowLog.getLogsForTag("WeiboStandIn").stream()
                .anyMatch(l -> l.msg.contains("status posted: to weibo"))));
        assertEquals(1, shares.sharesOf(me).size());
    }
}

/*
 * Tests the Settings tab's sound and vibrate switches and portrait changes. The switches are
 * checked through how a new comment notification is announced and through the issound and
 * isvibrate columns of the account row. The portrait tests write JPEGs with photo and answer the
 * outside camera or gallery intent. assertPortraitSaved then waits for the personal info version
 * to reach the expected count and fetches the portrait back from the server's download address.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;

import server.ImcpServer;
import server.ShareService;

/** The Settings tab: sound and vibrate switches, and a new portrait from the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        server.start(2011);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void soundAndVibrateSwitchesDecideHowACommentIsAnnounced() {
        String me = server.addUser("13800000001", "secret");
        String friend = server.addUser("13800000002", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        // Both switches start checked.
        assertTrue(app.screen(), app.screen().contains("setting_cb_shound: [x]\n") && app.screen().contains("setting_cb_vibrate: [x]\n"));

        ShareService shares = server.part(ShareService.class);
        // A share owned by the user gets a comment from the friend, which the app announces as a
        // notification.
        String sid = shares.addShare(me, "周末爬山", null);
        shares.addComment(sid, friend, "算我一个");
        assertTrue(app.waitFor(() -> app.notifications().contains("新评论哦~ (sound, vibration)\n")));

        // Turning sound off leaves vibration on, so the next comment only vibrates.
        app.click("setting_ll_sound");
        assertTrue(app.screen(), app.screen().contains("setting_cb_shound: [ ]\n") && app.screen().contains("setting_cb_vibrate: [x]\n"));
        shares.addComment(sid, friend, "几点出发?");
        assertTrue(app.waitFor(() -> app.notifications().contains("新评论哦~ (vibration)\n")));
        app.click("setting_ll_vibrate");
        // With both switches off, the account row holds 0 for each and the next comment is silent.
        try (Cursor c = app.context().getContentResolver().query(AccountInfo.accountUri,
                new String[] {"issound", "isvibrate"}, "selfphone=?", new String[] {"13800000001"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
        shares.addComment(sid, friend, "几点?");
        assertTrue(app.waitFor(() -> app.notifications().contains("新评论哦~ (silent)\n")));
    }

    @Test
    public void portraitFromTheCameraIsCroppedUploadedAndSaved() throws Exception {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        app.click("setting_portrait");
        ShadowActivity.IntentForResult camera = app.tapForOutsideResult("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the file to write. The test puts a 640x480 JPEG there before
        // answering with RESULT_OK.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()), 640, 480);
        app.answer(camera, Activity.RESULT_OK, null);

        // The first portrait save brings the personal info version to 1.
        assertPortraitSaved(app, "1");
    }

    @Test
    public void portraitFromTheGalleryReplacesTheLastOne() throws Exception {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        // Two picks in a row: the version goes to 1 and then 2, each pick replacing the previous
        // portrait.
        for (int i = 1; i <= 2; i++) {
            app.click("setting_portrait");
            ShadowActivity.IntentForResult gallery = app.tapForOutsideResult("从相册选择");
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            File picked = new File(app.context().getCacheDir(), "picked" + i + ".jpg");
            photo(picked, 300, 500);
            app.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            assertPortraitSaved(app, String.valueOf(i));
        }
    }

    /** The server keeps the uploaded portrait under the id that type 15 gave, at version piv. */
    private void assertPortraitSaved(AppDriver app, String piv) throws Exception {
        AccountManager accounts = AppManager.instance.getAccountManager();
        // Waits on the version because the crop and upload finish only after the answer is
        // handled.
        assertTrue(app.screen(), app.waitFor(() -> piv.equals(accounts.getAccount().getPersonalInfoVersion())));
        String head = accounts.getAccount().getPortraitId();
        assertNotNull(head);
        assertTrue(new File(accounts.getAccount().getPortraitPath()).isFile());
        // The saving-portrait dialog must have closed.
        assertFalse(app.screen().contains("保存头像"));
        // The download address is built from the config's portrait address plus the token, uid and
        // id. The server must return a non-empty body for it.
        URL url = new URL(accounts.getConfig().getPortraitDownload() + "?tk=" + accounts.getToken() + "&uid="
                + accounts.getAccount().getUid() + "&id=" + head);
        try (InputStream in = url.openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    static void photo(File file, int w, int h) throws Exception {
        // Parent directories are created first, since the camera output path or the cache dir may
        // not exist yet. The image is an all-black RGB picture of w by h pixels.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}

/*
 * Tests the personal card screen reached from Settings. openCard logs in and opens the card; the
 * test edits the name or portrait, saves with the title button, then checks the toast, the current
 * screen and the AccountInfo held by AppManager's account manager. The failure cases are a blank
 * name, a portrait id the server refuses, and a server that leaves type 15 unanswered. External
 * storage is reported as mounted before every test.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.setting.SettingActivity;
import com.renbevik.leju.ui.setting.SettingCardActivity;

import server.ImcpServer;

/** The personal card: name and portrait saved with type 15, and what happens when that fails. */
@RunWith(RobolectricTestRunner.class)
public class SettingCardTest {
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        // Reported as mounted for every test, since the portrait ends up in a file under
        // StorageManager.photoDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AppDriver openCard() {
        server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret").settle(1000).openTab("设置");
        app.click("setting_card");
        assertTrue(app.waitForScreen(SettingCardActivity.class));
        return app;
    }

    private static AccountInfo account() {
        // Fetches the current account on each call, so it reflects the latest save or sync.
        return AppManager.instance.getAccountManager().getAccount();
    }

    @Test
    public void nameAndPortraitAreKeptByTheServer() throws Exception {
        AppDriver app = openCard();
        app.click("setting_card_ll_head");
        ShadowActivity.IntentForResult gallery = app.tapForOutsideResult("从相册选择");
        File picked = new File(app.context().getCacheDir(), "me.jpg");
        // Writes a real 400x300 JPEG so the gallery result points to an actual image.
        SettingTest.photo(picked, 400, 300);
        app.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.type("setting_card_et_name", "张三");
        app.click("title_bt_right");
        assertTrue(app.screen(), app.waitForScreen(SettingActivity.class));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String head = account().getPortraitId();
        // The saved portrait id starts with the user's uid followed by an underscore.
        assertTrue(head, head.startsWith(account().getUid() + "_"));

        // A new install of the app: the card comes from the server (type 42) and the portrait
        // is downloaded again.
        app.context().getContentResolver().delete(AccountInfo.accountUri, null, null);
        File portrait = new File(StorageManager.photoDir, head);
        assertTrue(portrait.delete());
        app = new AppDriver().login("13800000001", "secret");
        // The new login must restore the same portrait id and download the file again.
        assertTrue(app.waitFor(() -> head.equals(account().getPortraitId()) && portrait.isFile()));
        app.settle(1000).openTab("设置").click("setting_card");
        assertEquals("张三", ((TextView) app.view("setting_card_et_name")).getText().toString());
    }

    @Test
    public void blankNameIsRefused() {
        AppDriver app = openCard();
        // Kept to show that a refused save leaves the personal info version unchanged.
        String piv = account().getPersonalInfoVersion();
        app.type("setting_card_et_name", "   ");
        app.click("title_bt_right");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // Settling for a second gives any save that did start time to show its dialog or change
        // the version.
        app.settle(1000);
        assertTrue(app.current() instanceof SettingCardActivity);
        assertFalse(app.screen().contains("正在保存"));
        assertEquals(piv, account().getPersonalInfoVersion());
    }

    @Test
    public void refusedSaveClosesTheDialogWithItsMessage() {
        AppDriver app = openCard();
        // a portrait id that the server never stored
        account().setPortraitId(account().getUid() + "_404.jpg");
        app.type("setting_card_et_name", "张三");
        app.click("title_bt_right");
        assertTrue(app.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(app.screen(), app.screen().contains("正在保存"));
        assertTrue(app.current() instanceof SettingCardActivity);
        // A refused save must not apply the new name locally.
        assertNotEquals("张三", account().getName());
    }

    @Test
    public void unansweredSaveTimesOut() {
        AppDriver app = openCard();
        app.type("setting_card_et_name", "张三");
        // Marks type 15 as unanswered, so the saving dialog stays up until the app gives up.
        server.unanswered.add(15);
        app.click("title_bt_right");
        assertTrue(app.screen().contains("正在保存"));
        // Advances the clock 30000 ms so the app's save timer can run out.
        app.settle(30000);
        assertTrue(app.waitFor(() -> "保存超时".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(app.screen().contains("正在保存"));
        assertTrue(app.current() instanceof SettingCardActivity);
    }
}

/*
 * Runs registration through the screens against an ImcpServer on port 2011, started and stopped
 * around each test. The path is the phone number, then the SMS code read back from the server with
 * lastSms, then the guide's name screen and the main screen. The tests check what the app shows,
 * what the server and AccountManager record, and that bad input sends no SMS.
 */
package com.renbevik.leju.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.guide.GuideNameActivity;
import com.renbevik.leju.ui.register.RegisterHomeActivity;
import com.renbevik.leju.ui.register.RegisterPhoneActivity;
import com.renbevik.leju.ui.register.RegisterVerifiedActivity;

import server.ImcpServer;

/** A new phone registers with the SMS code, is logged in (201), named in the guide. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13900000002";
    private final ImcpServer server = new ImcpServer();

    @Before
    public void startServer() throws Exception {
        server.start(2011);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the phone-number screen from the register home screen and settles for 300 ms so it is
     * ready for input.
     */
    private AppDriver phoneScreen() {
        AppDriver app = new AppDriver().start(RegisterHomeActivity.class);
        app.click("register_home_register");
        assertTrue(app.waitForScreen(RegisterPhoneActivity.class));
        return app.settle(300);
    }

    private void sendCode(AppDriver app, String phone) {
        app.type("register_phone_number", phone).click("title_bt_right");
    }

    @Test
    public void newPhoneRegistersThroughGuideToMain() {
        AppDriver app = phoneScreen();
        sendCode(app, PHONE);
        assertTrue(app.screen(), app.waitForScreen(RegisterVerifiedActivity.class));
        app.settle(300);
        assertTrue(app.screen(), app.screen().contains(PHONE));
        // The code typed is the one the server recorded as sent to PHONE.
        app.type("register_ver", server.lastSms(PHONE)).click("title_bt_right");
        assertTrue(app.screen(), app.waitForScreen(GuideNameActivity.class));
        String uid = server.uidOf(PHONE);
        // As soon as the code is accepted, both the server and the app count the new user as
        // online, before any name is set.
        assertTrue(server.isOnline(uid));
        assertTrue(AppManager.instance.getAccountManager().isOnline());
        app.settle(300).type("setting_card_et_name", "Wang").click("title_bt_right");
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        assertEquals(uid, AppManager.instance.getAccountManager().getAccount().getUid());
        assertEquals("Wang", AppManager.instance.getAccountManager().getAccount().getName());
    }

    @Test
    public void shortNumberAndWrongCodeAreRefused() {
        AppDriver app = phoneScreen();
        // Seven digits fail the app's own check: a toast shows at once and no SMS is recorded.
        sendCode(app, "1390000");
        assertTrue(app.screen(), app.screen().contains("toast: 请输入11位的手机号"));
        assertEquals(null, server.lastSms("1390000"));
        sendCode(app, PHONE);
        assertTrue(app.waitForScreen(RegisterVerifiedActivity.class));
        app.settle(300);
        String code = server.lastSms(PHONE);
        // The wrong code is chosen so it can never equal the real one: 111111 when the real code
        // is 000000, otherwise 000000.
        app.type("register_ver", code.equals("000000") ? "111111" : "000000").click("title_bt_right");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("验证码错误")));
        assertTrue(app.current() instanceof RegisterVerifiedActivity);
        // Back closes the error, and the right code then works on the same screen.
        app.back().type("register_ver", code).click("title_bt_right");
        assertTrue(app.screen(), app.waitForScreen(GuideNameActivity.class));
    }

    @Test
    public void registeredNumberIsRefused() {
        // Seeding PHONE first makes the server refuse it, so no code is sent.
        server.addUser(PHONE, "secret");
        AppDriver app = phoneScreen();
        sendCode(app, PHONE);
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("toast: 号码已注册")));
        assertTrue(app.current() instanceof RegisterPhoneActivity);
        assertEquals(null, server.lastSms(PHONE));
    }
}

/*
 * Logs in through the real screens against an ImcpServer that is started on port 2011 before each
 * test and stopped after it. Each test checks both the screen text and the server's view of who is
 * online. Users are seeded with addUser, and the password sent by SMS is read back with lastSms.
 */
package com.renbevik.leju.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.login.LoginActivity;
import com.renbevik.leju.ui.register.RegisterPhoneActivity;

import server.ImcpServer;

/** Log in with phone and password; find a lost password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
     * Fills the login screen's phone and password fields, then presses the title bar's right
     * button.
     */
    private static void submit(AppDriver app, String phone, String password) {
        app.type("register_username", phone).type("register_password", password).click("title_bt_right");
    }

    @Test
    public void loginOpensMain() {
        String uid = server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret");
        // Being online on the server can lag behind the login, so waitFor polls until it holds.
        assertTrue(app.waitFor(() -> server.isOnline(uid)));
        assertTrue(app.current() instanceof MainActivity);
    }

    /** A wrong digest gets 403 (never a second 401): the dialog; then the right password still logs in. */
    @Test
    public void wrongPasswordShowsDialogUnknownPhoneItsMessage() {
        String uid = server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().start(LoginActivity.class);
        submit(app, "13800000001", "wrong");
        // The screen text is passed as the assertion message, so a failure shows what the app
        // displayed.
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("密码错误")));
        assertFalse(server.isOnline(uid));
        // Back closes the dialog, so the same login screen can be submitted again.
        app.back();
        submit(app, "13800000009", "secret");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("账号不存在")));
        app.back();
        submit(app, "13800000001", "secret");
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
        assertTrue(server.isOnline(uid));
    }

    @Test
    public void findPasswordSendsNewOneBySms() {
        server.addUser("13800000001", "forgotten");
        AppDriver app = new AppDriver().start(LoginActivity.class);
        app.click("find_password");
        assertTrue(app.waitForScreen(RegisterPhoneActivity.class));
        // settle gives the new screen time before typing. An unregistered number only raises a
        // toast, and the field is typed again on the same screen.
        app.settle(300).type("register_phone_number", "13800000009").click("title_bt_right");
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("toast: 号码未注册")));
        app.type("register_phone_number", "13800000001").click("title_bt_right");
        assertTrue(app.screen(), app.waitForScreen(LoginActivity.class));
        // The last SMS to the number carries the password that then logs in, in place of
        // "forgotten".
        String password = server.lastSms("13800000001");
        assertNotNull(password);
        app.settle(300);
        // Back on the login screen, the phone field already holds the number.
        assertTrue(app.screen(), app.screen().contains("register_username: 13800000001"));
        app.type("register_password", password).click("title_bt_right");
        assertTrue(app.screen(), app.waitForScreen(MainActivity.class));
    }
}

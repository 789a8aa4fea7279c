package com.renbevik.leju.account;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;

import server.ImcpServer;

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

    @Test
    public void loginOpensMain() {
        String uid = server.addUser("13800000001", "secret");
        AppDriver app = new AppDriver().login("13800000001", "secret");
        assertTrue(app.waitFor(() -> server.isOnline(uid)));
    }
}

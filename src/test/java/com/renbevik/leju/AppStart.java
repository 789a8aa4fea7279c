package com.renbevik.leju;

import android.app.Activity;
import android.telephony.SmsManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.ui.login.WelcomeActivity;

import server.ImcpServer;

/**
 * Starts the app under Robolectric, its host here: CLApplication from the manifest, then the
 * launcher activity, against the server replacement on 127.0.0.1:2011 (started here unless one
 * runs already), and prints what each screen shows. Steps a person takes are given one a line
 * in the file named by -Dsteps (see README):
 * click ID [N], tap TEXT, longtap TEXT, type ID TEXT, swipe ID DX [DY], tab TEXT, back, wait MS, alarm,
 * picture TEXT, hold ID MS, sms ok|failed, contact NAME NUMBER, notifications, notification,
 * restart, server stop|start, version V LINK TEXT.
 * Typing $sms:PHONE types the code that the server last "sent" to PHONE (read from the server's
 * output in the file named by -Dsms when the server runs in another process).
 * Run: mvn -q test -Dtest=AppStart [-Dsteps=FILE] [-Dsms=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final ImcpServer server = new ImcpServer();
    private boolean serverHere = true;

    @Test
    public void start() throws Exception {
        try {
            server.start(2011);
        } catch (java.net.BindException e) {
            System.out.println("using the server that runs on port 2011 already");
            serverHere = false;
        }
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        System.out.println(app.screen());
        String steps = System.getProperty("steps", "");
        if (steps.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(steps))) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            String rest = line.trim().substring(words[0].length()).trim();
            switch (words[0]) {
            case "click":
                if (words.length > 2) {
                    app.click(words[1], Integer.parseInt(words[2]));
                } else {
                    app.click(words[1]);
                }
                break;
            case "tap":
                app.tap(rest);
                break;
            case "longtap":
                app.longTap(rest);
                break;
            case "type":
                String text = words.length > 2 ? words[2] : "";
                if (text.startsWith("$sms:")) {
                    text = lastSms(text.substring(5));
                }
                app.type(words[1], text);
                break;
            case "swipe":
                String[] by = (words[2] + " 0").split(" ");
                app.swipe(words[1], Integer.parseInt(by[0]), Integer.parseInt(by[1]));
                break;
            case "tab":
                app.openTab(rest);
                break;
            case "back":
                app.back();
                break;
            case "wait":
                app.settle(Long.parseLong(words[1]));
                break;
            case "alarm":
                app.fireAlarm();
                break;
            case "picture":
                app.picture(rest);
                break;
            case "hold":
                app.hold(words[1], Long.parseLong(words[2]));
                break;
            case "sms":
                app.smsResult(rest.equals("ok") ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                break;
            case "contact":
                app.addContact(words[1], words[2]);
                break;
            case "notifications":
                System.out.print(app.notifications());
                break;
            case "notification":
                app.openNotification();
                break;
            case "restart":
                app = new AppDriver().start(WelcomeActivity.class);
                break;
            case "server":
                if (rest.equals("stop")) {
                    server.stop();
                } else {
                    server.start(2011);
                }
                break;
            case "version":
                String[] release = words[2].split(" ", 2);
                server.setLatestVersion(words[1], release.length > 1 ? release[1] : "", release[0]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println(app.screen());
        }
    }

    /** The code that the server last sent to phone: its own record, or its output in the -Dsms file. */
    private String lastSms(String phone) throws java.io.IOException {
        if (serverHere) {
            return server.lastSms(phone);
        }
        String code = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("sms")))) {
            if (line.startsWith("SMS to " + phone + ": ")) {
                code = line.substring(line.indexOf(": ") + 2);
            }
        }
        return code;
    }
}

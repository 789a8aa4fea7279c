package com.renbevik.leju;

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
 * click ID, tap TEXT, longtap TEXT, type ID TEXT, swipe ID DX, tab TEXT, back, wait MS, alarm.
 * Typing $sms:PHONE types the code that the server last "sent" to PHONE.
 * Run: mvn -q test -Dtest=AppStart [-Dsteps=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ImcpServer server = new ImcpServer();
        try {
            server.start(2011);
        } catch (java.net.BindException e) {
            System.out.println("using the server that runs on port 2011 already");
        }
        AppDriver app = new AppDriver().start(WelcomeActivity.class);
        System.out.println(app.screen());
        String steps = System.getProperty("steps");
        if (steps == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(steps))) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (words[0]) {
            case "click":
                app.click(words[1]);
                break;
            case "tap":
                app.tap(line.trim().substring(4));
                break;
            case "longtap":
                app.longTap(line.trim().substring(8));
                break;
            case "type":
                String text = words.length > 2 ? words[2] : "";
                if (text.startsWith("$sms:")) {
                    text = server.lastSms(text.substring(5));
                }
                app.type(words[1], text);
                break;
            case "swipe":
                app.swipe(words[1], Integer.parseInt(words[2]));
                break;
            case "tab":
                app.openTab(line.trim().substring(4));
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
            default:
                throw new IllegalArgumentException("unknown step: " + line);
            }
            System.out.println(app.screen());
        }
    }
}

/*
 * Drives ContactCircleChoiceActivity, the picker that chooses users from a circle tree or a flat
 * contact list, against an in-process ImcpServer. It checks that contacts passed in keepids cannot
 * be picked. It checks that picks made in one view carry over to the other, that the preview lists
 * the picks, and that confirming returns their contact ids. Three of the four contacts have phone
 * numbers registered as users; 张三's is not, and he never ends up among the picks.
 */
package com.renbevik.leju.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renbevik.leju.AppDriver;
import com.renbevik.leju.ui.contact.ContactCircleChoiceActivity;
import com.renbevik.leju.ui.contact.PreViewActivity;

import server.CircleService;
import server.ImcpServer;

/** The member picker of activities (contact list and circle tree) and its preview. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    private final ImcpServer server = new ImcpServer();
    private CircleService circles;

    @Before
    public void startServer() throws Exception {
        server.start(2011);
        circles = server.part(CircleService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pickUsersFromCircleTreeAndListThenPreview() {
        String uid = server.addUser("13800000001", "secret");
        // Registering these numbers makes 李四, 王五 and 赵六 users; 张三's number stays unregistered.
        for (String phone : new String[] { "13800000002", "13800000005", "13800000006" }) {
            server.addUser(phone, "secret");
        }
        String family = circles.addCircle(uid, "家人");
        String work = circles.addCircle(uid, "同事");
        circles.addContact(uid, "张三", "13900000003", family);
        String lisi = circles.addContact(uid, "李四", "13800000002", family);
        String wangwu = circles.addContact(uid, "王五", "13800000005", work);
        String zhaoliu = circles.addContact(uid, "赵六", "13800000006", work);
        AppDriver app = new AppDriver().login("13800000001", "secret");
        app.settle(1000);
        // 王五 is a member already: kept, not pickable
        app.start(new Intent(app.context(), ContactCircleChoiceActivity.class)
                .putExtra("keepids", new long[] { Long.parseLong(wangwu) }));
        // The picker is kept here so its result can be read after it has finished.
        Activity picker = app.current();

        // the circle tree: a group box picks every pickable member of its circle
        app.tap("同事").tap("赵六").tap("同事").tap("家人");
        assertTrue(app.screen(), app.screen().contains("确定(1)"));
        // Ticking the second group box adds one pick, 李四; 张三 is not picked, as the preview shows.
        app.click("circle_group_item_checkbox", 1);
        assertTrue(app.screen(), app.screen().contains("确定(2)"));

        // the contact list shows the same picks; search narrows it
        app.tap("联系人").type("search_bar_edittext", "赵").settle(500);
        assertTrue(app.screen(), app.screen().contains("赵六") && !app.screen().contains("李四"));
        // The search is cleared so the full list is back before leaving the picker.
        app.type("search_bar_edittext", "").settle(500);

        app.click("contact_circle_choice_cancel");
        assertTrue(app.current() instanceof PreViewActivity);
        String preview = app.screen();
        // The preview counts two picks. 李四 appears by name and 赵六 by number, and 张三 is absent.
        assertTrue(preview, preview.contains("共2位") && preview.contains("李四") && preview.contains("13800000006")
                && !preview.contains("张三"));
        // back returns to the picker, and ok finishes it with RESULT_OK and an ids extra.
        app.back().click("contact_circle_choice_ok");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        long[] ids = shadowOf(picker).getResultIntent().getLongArrayExtra("ids");
        // The order of the returned ids is not fixed, so they are sorted before comparing with the
        // expected ids in ascending order.
        Arrays.sort(ids);
        assertArrayEquals(new long[] { Long.parseLong(lisi), Long.parseLong(zhaoliu) }, ids);
    }
}

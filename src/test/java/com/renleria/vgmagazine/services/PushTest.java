/*
 * Tests push handling by doing the push SDK's part: the test builds a UMessage and hands it to the
 * message and click handlers the app installed on PushAgent. message() wraps a fixed notification
 * body around raw "extra" JSON whose "type" picks the screen a tap opens. The first test checks
 * the built notification's channel and title, then taps a type 2 message with no task running and
 * expects MainActivity and BookDetailActivity for book 120. The second test fakes a running task
 * and expects type 1 to open MainActivity, type 3 WebviewActivity with its URL, and an unknown
 * type or disabled push to open nothing. Started activities are read in order from the
 * application's shadow queue.
 */
package com.renleria.vgmagazine.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.WebviewActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The push job: the test does the push SDK's part (a message arrives, its notification is tapped)
 * by handing a UMessage to the handlers the app installed; the app's code does the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The same application instance the handlers receive and whose started activities are checked.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * extra is spliced in unquoted, so it must be a JSON object's text; "after_open" is
     * "go_custom" so a tap reaches the custom-action handler.
     */
    private static UMessage message(String extra) throws Exception {
        return new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"display_type\":\"notification\",\"body\":{"
                + "\"title\":\"新刊上架\",\"text\":\"第20期已上架\",\"ticker\":\"新刊\",\"after_open\":\"go_custom\"},"
                + "\"extra\":" + extra + "}"));
    }

    /**
     * Calls the installed click handler's custom action directly, as the SDK would after the user
     * taps the notification.
     */
    private void tap(String extra) throws Exception {
        ((UmengNotificationClickHandler) PushAgent.getInstance(app).getNotificationClickHandler())
                .dealWithCustomAction(app, message(extra));
    }

    @Test
    public void messageBecomesNotificationAndTapOpensItsScreen() throws Exception {
        UMessage msg = message("{\"type\":\"2\",\"object_id\":\"120\"}");
        // getNotification only builds the notification, so its fields can be checked without
        // posting it.
        Notification n = ((UmengMessageHandler) PushAgent.getInstance(app).getMessageHandler()).getNotification(app, msg);
        String channel = app.getString(R.string.message_notify_channel_id);
        assertEquals(channel, n.getChannelId());
        // Naming the channel is not enough: it must also exist in the NotificationManager.
        assertNotNull("the app's channel is not made", app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        assertEquals("新刊上架", n.extras.getString(Notification.EXTRA_TITLE));

        // no app running: the main screen opens under the detail
        tap("{\"type\":\"2\",\"object_id\":\"120\"}");
        // Both activities are started, but the test does not fix their order, so it finds the
        // detail by class name.
        Intent first = shadowOf(app).getNextStartedActivity(), second = shadowOf(app).getNextStartedActivity();
        Intent detail = BookDetailActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), (detail == first ? second : first).getComponent().getClassName());
        // The string "120" in object_id arrives as the int extra 120; 0 is the default when the
        // extra is missing.
        assertEquals(120, detail.getIntExtra(BookDetailActivity.BUNDLE_BOOK_ID, 0));
    }

    /** Types 1 and 3 over a running app, a type the code does not know, and push switched off. */
    @Test
    public void typesOpenTheirScreensOnlyWhilePushIsOn() throws Exception {
        // The host's part: the front task has MainActivity at its base and another screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // With a task whose base is MainActivity, the handler sees the app running and, for type
        // 1, starts only MainActivity, checked next.
        task.baseActivity = new ComponentName(app, MainActivity.class);
        task.topActivity = new ComponentName(app, BookDetailActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        tap("{\"type\":\"1\",\"object_id\":\"0\"}");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap("{\"type\":\"3\",\"url\":\"http://app.backend.example/web/event.html\"}");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.backend.example/web/event.html", web.getStringExtra(WebviewActivity.BUNDLE_WEB_URL));
        // "abc" is no type the code knows, so no screen starts.
        tap("{\"type\":\"abc\"}");
        assertNull(shadowOf(app).getNextStartedActivity());

        // With push off, the same type 2 message that opened the book detail above now starts
        // nothing.
        BaseApplication.set("KEY_PUSH_ENABLE", false);
        tap("{\"type\":\"2\",\"object_id\":\"120\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

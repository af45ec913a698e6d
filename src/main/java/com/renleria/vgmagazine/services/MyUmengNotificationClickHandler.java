/*
 * Handles taps on push notifications. The launchApp, openUrl and openActivity actions are only
 * logged and then left to the Umeng base handler. Custom actions are routed by the message extras:
 * dealWithCustomAction reads type, object_id and url, picks a target screen and records a
 * notification_open analytics event. It then starts that screen, with isHaveMoreActivity deciding
 * whether MainActivity must be launched beneath it.
 */
package com.renleria.vgmagazine.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renleria.vgmagazine.activity.BookDetailActivity;
import com.renleria.vgmagazine.activity.MainActivity;
import com.renleria.vgmagazine.activity.WebviewActivity;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.utils.Logs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class MyUmengNotificationClickHandler extends UmengNotificationClickHandler {

    @Override
    public void launchApp(Context context, UMessage uMessage) {
        Logs.loge("mPushAgent", "launchApp uMessage=" + uMessage.toString());
        super.launchApp(context, uMessage);
    }

    @Override
    public void openUrl(Context context, UMessage uMessage) {
        Logs.loge("mPushAgent", "openUrl uMessage=" + uMessage.toString());
        super.openUrl(context, uMessage);
    }

    @Override
    public void openActivity(Context context, UMessage uMessage) {
        Logs.loge("mPushAgent", "openActivity uMessage=" + uMessage.toString());
        super.openActivity(context, uMessage);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage uMessage) {
        Logs.loge("mPushAgent", "dealWithCustomAction uMessage=" + uMessage.extra);
        String title = uMessage.title;
        int type = 0;
        int object_id = 0;
        String url = null;
        // Nothing happens when push is disabled in stored settings or the message has no extras. A
        // missing or non-numeric type or object_id makes Integer.valueOf throw and stays 0, and
        // type 0 reaches the default branch, so no screen opens.
        if (BaseApplication.get("KEY_PUSH_ENABLE", true) && uMessage.extra != null) {
            try {
                type = Integer.valueOf(uMessage.extra.get("type"));
            } catch (Exception e) {
            }
            try {
                object_id = Integer.valueOf(uMessage.extra.get("object_id"));
            } catch (Exception e) {
            }
            try {
                url = uMessage.extra.get("url");
            } catch (Exception e) {
            }

            Intent intent = null;
            Map<String, String> event_params = new HashMap<>();
            // Type 1 opens MainActivity, 2 opens BookDetailActivity for object_id, and 3 opens
            // WebviewActivity on url. Each branch logs one event whose single key names the target
            // kind; for example type 2, object_id 42 and title "Issue" log book_title =
            // "42-Issue".
            switch (type) {
                case 1://页面
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    event_params.put("homepage", object_id + "-" + title);
                    MobclickAgent.onEvent(context, "notification_open", event_params);
                    break;
                case 2://书籍
                    intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra(BookDetailActivity.BUNDLE_BOOK_ID, object_id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    event_params.put("book_title", object_id + "-" + title);
                    MobclickAgent.onEvent(context, "notification_open", event_params);
                    break;
                case 3:
                    intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra(WebviewActivity.BUNDLE_WEB_URL, url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    event_params.put("url", TextUtils.isEmpty(url) ? "null" : url);
                    MobclickAgent.onEvent(context, "notification_open", event_params);
                    break;
                default:
            }
            if (intent != null) {
                // If the frontmost task is not a stack rooted at MainActivity with another screen
                // on top, MainActivity and the target are started together so the target opens
                // above it. Otherwise only the target is started into the existing stack.
                if (!isHaveMoreActivity(context)) {
                    Logs.loge("isHaveMoreActivity", "not isHaveMoreActivity");
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivities(new Intent[]{mainIntent, intent});
                } else {
                    Logs.loge("isHaveMoreActivity", "isHaveMoreActivity");
                    context.startActivity(intent);
                }
            }
        }
    }


    /**
     * 工具方法，判断当前的栈里面除了MainActivity还有没有其他activity
     */
    public static boolean isHaveMoreActivity(Context context) {
        // The result is true only when the frontmost task's root activity is MainActivity and its
        // top activity is something else. For example, MainActivity under BookDetailActivity gives
        // true, while a task holding only MainActivity, or one rooted elsewhere, gives false.
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for at most the single frontmost task; a null or empty list
        // leaves the result false.
        if (am.getRunningTasks(1) != null && am.getRunningTasks(1).size() > 0) {

            String topActivityName = am.getRunningTasks(1).get(0).topActivity.getClassName();

            String baseActivityName = am.getRunningTasks(1).get(0).baseActivity.getClassName();
            if (!topActivityName.equals(MainActivity.class.getName()) && baseActivityName.equals(MainActivity.class.getName())) {
                result = true;
            }

        }
        return result;
    }
}

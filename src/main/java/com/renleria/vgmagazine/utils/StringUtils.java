package com.renleria.vgmagazine.utils;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: emptiness, percentages, friendly times, list storage and account checks.
 */
public class StringUtils {
    /**
     * Anchored, so any character before or after the 11 digits fails the match.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

    /** True for null and "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Progress as a percentage with two decimals, e.g. "45.67%". */
    public static String getHundredPercent(long soFar, long total) {
        // Locale.US keeps a dot as the decimal mark. A total of 0 or less gives "0.00%" instead of
        // dividing by zero; 4567 of 10000 gives "45.67%".
        return String.format(Locale.US, "%.2f%%", total <= 0 ? 0d : soFar * 100d / total);
    }

    /** Progress as a whole percentage, e.g. "45%". */
    public static String getUnitPercent(int soFar, int total) {
        // 100L widens to long before multiplying, so any int soFar cannot overflow. The cast
        // truncates: 999 of 1000 gives "99%".
        return (total <= 0 ? 0 : (int) (soFar * 100L / total)) + "%";
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time told relative to now ("刚刚", "5分钟前", "昨天", ...); older
     * times as their date. Text of another form is returned as it is.
     */
    public static String friendly_time(String time) {
        Date date;
        try {
            // Parsed in the device's time zone. A new format is made per call because
            // SimpleDateFormat is not thread-safe.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        // A time in the future gives a negative count and so also reads as "刚刚".
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Whole hours, rounded down: 150 minutes gives "2小时前".
            return minutes / 60 + "小时前";
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long days;
        try {
            // Counts calendar days between the two midnights, so 25 hours ago reads "昨天" or "前天"
            // depending on the hour now.
            days = (day.parse(day.format(new Date())).getTime() - day.parse(day.format(date)).getTime()) / 86400000L;
        } catch (ParseException e) {
            return time;
        }
        if (days <= 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        } else if (days <= 10) {
            return days + "天前";
        }
        return day.format(date);
    }

    /** Stores a list of strings as one text; String2List reads it back. */
    public static String List2String(List<String> list) {
        return JSON.toJSONString(list);
    }

    /** Reads a text written by List2String into a new list that may be changed. */
    public static List<String> String2List(String str) {
        List<String> list = JSON.parseArray(str, String.class);
        // A null parse result gives an empty list. The copy lets callers add or remove entries.
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}

package com.pelleria.lib.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类
 */
public class DateUtils {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 按pattern格式化日期，date为null时返回""
     */
    public static String parseString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 按pattern解析字符串，解析失败返回null
     */
    public static Date parseDate(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 时长(毫秒)转成 "HH:mm:ss"，例如 5400000 得到 "01:30:00"
     */
    public static String parseHour(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 时长(毫秒)转成 "mm:ss"，满一小时的部分计入分钟
     */
    public static String parseMinute(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 时长(毫秒)转成 "HH:mm:ss.SSS"，用于日志中记录两次写入的间隔
     */
    public static String getTimeMax(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return format.format(new Date(millis));
    }

    public static String getYear(Date date) {
        return parseString(date, "yyyy");
    }

    public static String getMonth(Date date) {
        return parseString(date, "M");
    }

    public static String getDay(Date date) {
        return parseString(date, "d");
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 当前月份，1-12
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 星期几，例如 "周一"
     */
    public static String getWeekDay(Context context, Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 显示用的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "M月d日 HH:mm"，更早 "yyyy年M月d日 HH:mm"
     */
    public static String getTimestampString(Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String time = parseString(date, "HH:mm");
        if (isSameDay(now, cal)) {
            return time;
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(yesterday, cal)) {
            return "昨天 " + time;
        }
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return parseString(date, "M月d日 HH:mm");
        }
        return parseString(date, "yyyy年M月d日 HH:mm");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 字符串的显示：今天只显示 "HH:mm"，今年显示 "MM-dd"，更早显示 "yyyy-MM-dd"。
     * 无法解析时原样返回
     */
    public static String parseCurrentDayDateString(String str) {
        Date date = parseDate(str, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return str == null ? "" : str;
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (isSameDay(now, cal)) {
            return parseString(date, "HH:mm");
        }
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return parseString(date, "MM-dd");
        }
        return parseString(date, "yyyy-MM-dd");
    }

    /**
     * 以 "yyyy-MM-dd" 开头的时间是否已不是今天(换天)；为空时也算换天
     */
    public static boolean isNextDay(String time) {
        if (time == null || time.length() < 10) {
            return true;
        }
        String today = parseString(new Date(), "yyyy-MM-dd");
        return !today.equals(time.substring(0, 10));
    }

    /**
     * "yyyyMMdd" 的前一天
     */
    public static String getPrevDay(String date) {
        return addDay(date, -1);
    }

    /**
     * "yyyyMMdd" 的后一天
     */
    public static String getNextDay(String date) {
        return addDay(date, 1);
    }

    private static String addDay(String date, int days) {
        Date d = parseDate(date, "yyyyMMdd");
        if (d == null) {
            return date;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return parseString(cal.getTime(), "yyyyMMdd");
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}

package com.jd.plug.movie.utils;

import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Utils {

    private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null or an empty list.
     */
    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 0 for empty or bad text.
     */
    public static int parseInt(String s) {
        if (isEmpty(s))
            return 0;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 for empty or bad text.
     */
    public static double parseDouble(String s) {
        if (isEmpty(s))
            return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rewrites a date from one pattern into another, e.g. "2024-05-0119:30" with
     * "yyyy-MM-ddHH:mm" and "yyyy-MM-dd HH:mm". Text that does not parse comes back unchanged.
     */
    public static String parseDate(String text, String fromPattern, String toPattern) {
        try {
            Date d = new SimpleDateFormat(fromPattern).parse(text);
            return formatDate(d, toPattern);
        } catch (ParseException e) {
            return text;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date getNow() {
        return new Date();
    }

    /**
     * The same time of day, days later (earlier when negative).
     */
    public static Date addDateDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /**
     * 周几: 0 (Sunday, as Date.getDay) to 6 gives 日 一 二 三 四 五 六.
     */
    public static String getWeek(int day) {
        return WEEK[day];
    }

    /**
     * At most max characters of s; "" for null.
     */
    public static String subString(String s, int max) {
        if (s == null)
            return "";
        return s.length() > max ? s.substring(0, max) : s;
    }

    /**
     * The lower of the two prices above 0, as 0 means no price; 0 when neither has one.
     */
    public static double getMinPrice(double price1, double price2) {
        if (price1 > 0 && price2 > 0)
            return Math.min(price1, price2);
        if (price1 > 0)
            return price1;
        if (price2 > 0)
            return price2;
        return 0;
    }

    /**
     * e.g. 35 gives "¥35.00".
     */
    public static String showPrice(double price) {
        return showPrice(price, "#####0.00");
    }

    /**
     * The currency sign and the price in the given DecimalFormat pattern.
     */
    public static String showPrice(double price, String pattern) {
        return "¥" + formatDouble(price, pattern);
    }

    public static String formatDouble(double d, String pattern) {
        return new DecimalFormat(pattern).format(d);
    }

    /**
     * Shows a short toast; nothing for empty text.
     */
    public static void toast(Context context, String text) {
        if (isEmpty(text))
            return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * The first IPv4 address that is not loopback, "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
                        return addr.getHostAddress();
                }
            }
        } catch (SocketException e) {
            LogUtil.log_error("ip", e);
        }
        return "";
    }

    /**
     * The device's ANDROID_ID, which needs no phone permission; "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Shows the like count as a plain number, which is read back to count a like or an unlike.
     */
    public static void setLikeNum(TextView tv, int num) {
        tv.setText(num + "");
    }
}

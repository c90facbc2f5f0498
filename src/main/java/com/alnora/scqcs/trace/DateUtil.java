/*
 * Static helpers that format the system clock, or a given millisecond value, with shared
 * SimpleDateFormat instances in the default locale and time zone. One more helper parses a
 * 14-digit string back to milliseconds.
 */
package com.alnora.scqcs.trace;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Shared formatters; each helper below picks one of them, and the patterns differ only in
     * separators and precision.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timerFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat userdatetimerFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timefortake = new SimpleDateFormat("yyyyMMddHH");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat timedian = new SimpleDateFormat("yyyy.MM.dd");
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat footlineTime = new SimpleDateFormat("yyyy.MM.dd  HH:mm");


    /**
     * 获取当前系统时间的毫秒数
     */
    public static long getMillis() {
        return System.currentTimeMillis();

    }

    /**
     * Parses 14 digits like 20200101093000; "HH" reads hours 0-23, so PM times are
     * expressed directly. Throws ParseException on bad input.
     */
    public static long getsettime(String Strtime) throws ParseException {
        // A new formatter is built on each call; parsing is lenient by default, so out-of-range
        // fields roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d = sdf.parse(Strtime);
        // Milliseconds since the epoch, with the digits read in the default time zone.
        long millionSeconds = d.getTime();//毫秒
        System.out.println(millionSeconds);
        return millionSeconds;
    }

    public static String getdetail() {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Dashes separate every field, including hours, minutes and seconds.
        String str = timerFormatter.format(curDate);

        return str;

    }

    public static String getuserdetail() {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Same as getdetail, but with colons between the time fields.
        String str = userdatetimerFormatter.format(curDate);

        return str;

    }

    public static String gettime() {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = dateFormatter.format(curDate);

        return str;

    }

    public static String gettimetake() {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // Compact form down to the hour: ten digits with no separators.
        String str = timefortake.format(curDate);
        return str;

    }

    /**
     * Unlike the no-argument overload, this one formats the given time as a dotted day with no
     * time part.
     */
    public static String gettimetake(long time) {
        Date curDate = new Date(time);
        String str = timedian.format(curDate);
        return str;

    }

    public static String getFootLineTimeString(long time) {
        Date curDate = new Date(time);
        // Two spaces separate the dotted date from the hour and minute.
        String str = footlineTime.format(curDate);
        return str;

    }

}

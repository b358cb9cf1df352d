/*
 * Static date helpers built on Calendar and SimpleDateFormat in the device's default locale and
 * time zone. They cover month layout values (weekday of the 1st, number of days, shifting by
 * months), today and this-month checks done by comparing formatted strings, yyyy-MM-dd conversion
 * both ways, and an hour/minute/second duration label. Every call builds its own Calendar or
 * formatter, so calls share no state.
 */
package com.soldedor.buzhigk.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

    /**
     * 获取该月第一天星期几(周一为1,周日为7)
     */
    public static int getWeekForFirstDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // 设置为一个月的第一天
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and the table below remaps it so Monday=1
        // and Sunday=7. For example, Sunday (1) reads result[0]=7 and Wednesday (4) reads
        // result[3]=3.
        int w = cal.get(Calendar.DAY_OF_WEEK);
        int[] result = new int[7];
        result[0] = 7;
        for (int i = 1; i < result.length; i++) {
            result[i] = i;
        }
        return result[w - 1];
    }

    /**
     * 获取当前月份有多少天
     */
    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum follows the month and leap years, e.g. 28 or 29 for February and 31 for
        // July.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取偏移若干月后的日期
     *
     * @param move 偏移的月数
     */
    public static Date getDate(Date date, int move) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding months clamps the day to the target month's length, so the 31st of January moved
        // by 1 gives the last day of February; a negative move goes back.
        calendar.add(Calendar.MONTH, move);
        return calendar.getTime();
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Only an exact yyyy-MM-dd string matches, so unpadded or time-suffixed input never counts
        // as today.
        String today = sdf.format(new Date());
        return (TextUtils.equals(today, date));
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(Long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = sdf.format(new Date());
        // The Long is unboxed here, so a null time throws NullPointerException.
        String theDay = sdf.format(new Date(time));
        return (TextUtils.equals(today, theDay));
    }

    public static boolean isMonth(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        // Only year and month are compared, so any day of the current month returns true.
        return TextUtils.equals(sdf.format(date), sdf.format(new Date()));
    }

    /**
     * 将date转换为日期字符串
     */
    public static String getFormatDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 获取今天的日期
     */
    public static String getFormatToday() {
        return getFormatDay(new Date());
    }

    /**
     * 获取小时
     */
    public static int getHour(long timeMillis) {
        // Pattern H yields the 0-23 hour in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("H", Locale.getDefault());
        return Integer.parseInt(sdf.format(new Date(timeMillis)));
    }

    public static Calendar getCalendar(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date parse = null;
        try {
            parse = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException is printed and swallowed, leaving parse null, so callers get null for
        // text that does not parse as yyyy-MM-dd.
        if (parse == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse);
        return calendar;
    }

    public static String format(long totalSeconds) {
        DecimalFormat df = new DecimalFormat("00");
        long minInSeconds = 60;
        long hourInSeconds = minInSeconds * minInSeconds;
        long dayInSeconds = hourInSeconds * 24;
        // Whole days are dropped by the modulo. For 90061 seconds, 3661 remain, giving hour 1, min
        // 1 and second 1, and the label 01时01分01秒.
        long hour = (totalSeconds % dayInSeconds) / hourInSeconds;
        long min = (totalSeconds % hourInSeconds) / minInSeconds;
        long second = totalSeconds % minInSeconds;
        return df.format(hour) + "时" + df.format(min) + "分" + df.format(second) + "秒";
    }
}

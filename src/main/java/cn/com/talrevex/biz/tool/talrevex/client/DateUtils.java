/*
 * Static date helpers that find week and month boundaries, format dates as yyyy-MM-dd or yyyy-MM
 * strings, and count seconds until the next midnight. The Calendar-based methods work in the JVM
 * default time zone. A new SimpleDateFormat is created on each call because that class is not
 * thread-safe, so the helpers share no mutable state.
 */
package cn.com.talrevex.biz.tool.talrevex.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateUtils {

    private static final Logger log = LoggerFactory.getLogger(DateUtils.class);

    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";

    private DateUtils() {

    }


    /**
     * @return 当月最后一天
     */
    public static LocalDate getLastDayOfMonth(LocalDate localDate) {
        return localDate.withDayOfMonth(localDate.lengthOfMonth());
    }

    /**
     * @return 本周最后一天
     */
    public static LocalDate getLastDayOfWeek(LocalDate localDate) {
        // Treats Sunday as the end of the week: a Wednesday moves to the following Sunday, and a
        // Sunday stays as it is.
        return localDate.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
    }

    /**
     * 把日期字符串转换为日期对象
     * @param dateStr yyyy-MM-dd格式的日期字符
     * @return Date 日期对象
     */
    public static Date getDayDate(String dateStr) {
        return getDate(dateStr, new SimpleDateFormat(DAY));
    }

    /**
     * 获得日期
     * @param dateStr  日期字符串
     * @param format SimpleDateFormat对象
     * @return 日期
     */
    private static Date getDate(String dateStr, SimpleDateFormat format) {
        // Testing "".equals first avoids a NullPointerException, so null and empty both return
        // null; an unparseable string also returns null after logging.
        if ("".equals(dateStr) || dateStr == null) {
            return null;
        }
        try {
            return format.parse(dateStr);
        } catch (ParseException e) {
            log.error("format yyyy-MM-dd HH:mm:ss error:", e);
            return null;
        }
    }


    /**
     * 离指定时间还有多少时间，取整日s
     *
     * @param dataStr    日期字符串
     * @param dateFormat 日期格式
     * @return 相差的秒数
     */
    public static long timeDifferenceSeconds(final String dataStr, final String dateFormat) {

        Calendar curDate = Calendar.getInstance();
        Calendar toDate = Calendar.getInstance();
        try {
            toDate.setTime(new SimpleDateFormat(dateFormat).parse(dataStr));
        } catch (ParseException e) {
            log.error("parse date error, dataStr={}, dateFormat={}", dataStr, dateFormat, e);
            return 0;
        }
        // Midnight at the start of the day after the parsed date; GregorianCalendar rolls a day
        // past month end into the next month. For today's date at 18:00 the result is 21600
        // seconds. Past dates give negative values, and a parse error gives 0.
        Calendar toDateNew = new GregorianCalendar(toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH),
                toDate.get(Calendar.DATE) + 1, 0, 0, 0);
        return (toDateNew.getTimeInMillis() - curDate.getTimeInMillis()) / 1000;

    }

    /**
     * 获取到明天剩余的秒数
     */
    public static int getToTomorrowSeconds() {
        Calendar curDate = Calendar.getInstance();
        Calendar tomorrowDate = new GregorianCalendar(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH),
                curDate.get(Calendar.DATE) + 1, 0, 0, 0);
        // Clamped to at least 1, so at 23:59:59.5 the truncated 0 becomes 1.
        return Math.max((int) ((tomorrowDate.getTimeInMillis() - curDate.getTimeInMillis()) / 1000), 1);
    }

    /*这个方法是得到某个时间几天之后的日期如：得到current date 7天之后的日期String
             */
    public static String nextDay(final int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // A negative day moves back in time.
        c.add(Calendar.DATE, day);
        Date next = c.getTime();
        return new SimpleDateFormat(DAY).format(next);
    }

    /**
     * 得到当前周的最后一天，如果当天是周日则返回当前日期yyyy-MM-dd
     */
    public static String getLastOfWeek() {
        Calendar cal = Calendar.getInstance();
        int d;
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            d = 0;
        } else {
            // Calendar numbers Sunday as 1 through Saturday as 7, so 8 minus the day gives the
            // days left until Sunday: Monday (2) adds 6 and Saturday (7) adds 1.
            d = 8 - cal.get(Calendar.DAY_OF_WEEK);
        }
        cal.add(Calendar.DAY_OF_WEEK, d);

        return new SimpleDateFormat(DAY).format(cal.getTime());

    }

    /**
     * 得到当月最后一天日期如：yyyy-MM-dd
     */
    public static String getLastOfMonth() {
        Calendar ca = Calendar.getInstance();
        // Only the date is formatted, so the time of day left on the calendar does not affect the
        // result.
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat(DAY).format(ca.getTime());
    }

    /**
     * 得到当月第一天具体时间：如2015-09-01 00:00:00
     */
    public static Date getFistDayOfMonth() {
        Calendar ca = Calendar.getInstance();
        // Adding zero months leaves the month unchanged; the following sets give local midnight on
        // day one.
        ca.add(Calendar.MONTH, 0);
        ca.set(Calendar.DATE, 1);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        return ca.getTime();
    }


    /**
     * 计算两个日期相差的月数
     */
    public static int timeDifferenceMonth(Date timeStar, Date timeEnd) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(timeStar);
        int yearStat = ca.get(Calendar.YEAR);
        int monStat = ca.get(Calendar.MONTH) + 1;

        ca.setTime(timeEnd);
        int monEnd = ca.get(Calendar.MONTH) + 1;
        int yearEnd = ca.get(Calendar.YEAR);

        // Counts calendar months only and ignores days. November of one year to February of the
        // next gives 1*12 + 2 - 11 = 3, and the last day of a month to the first day of the next
        // gives 1. The result is negative when timeEnd is earlier.
        return (yearEnd - yearStat) * 12 + monEnd - monStat;
    }


    /**
     * 获取上一个月yyyy-MM格式的日期
     * @return yyyy-MM格式的日期
     */
    public static String getYYYYMM(Date time) {
        SimpleDateFormat sf = new SimpleDateFormat(MONTH);
        Calendar ca = Calendar.getInstance();
        ca.setTime(time);
        // Moves one month back before formatting, so any date in January yields December of the
        // previous year rather than the month of time itself.
        ca.add(Calendar.MONTH, -1);
        return sf.format(ca.getTime());
    }

}

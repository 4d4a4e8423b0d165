/*
 * Turns timestamps into display strings in several patterns, some with Chinese unit characters,
 * and parses date text back into Date objects or milliseconds. The formatters that multiply by
 * 1000 (formatDateTimeSeconds, formatHourMinute, formatChineseMonthDay, formatChineseDate,
 * formatDateDashSimple and formatDateDash) expect seconds, and the others take milliseconds.
 * Formatters and Calendars are built inside each call, and none is kept in a field. A
 * SimpleDateFormat or Calendar takes the default zone that is current when it is created, so
 * setDefault has to run before construction, as it does in every method that calls it. parseDate
 * is the shared parser behind getWeekdayName and formatTimeDifferenceStrings.
 */
package io.orange.exchange.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Most formatters here call TimeZone.setDefault, which changes the default zone for the whole
 * process, not just this call, to GMT+8. formatTimeGmt sets GMT on its own formatter only, so
 * later callers that use the default zone, such as formatTimeOfDay and currentYear, are not moved
 * to GMT.
 */
public class DateUtils {
    public static String formatDate(long time) {
        // setDefault comes before the formatter is built because SimpleDateFormat reads the
        // default zone in its constructor; swapping the two lines would format in whatever zone
        // was set before.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatShortDate(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatDateTimeMinute(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatMonthDay(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatDateTime(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatDateTimeDash(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return sf.format(date);
    }

    /**
     * There is no setDefault here, so the result uses whatever default zone is current, which the
     * other formatters in this class move to GMT+8 whenever they run.
     */
    public static String formatTimeOfDay(long timetemp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timetemp);
        SimpleDateFormat fmat = new SimpleDateFormat("HH:mm:ss");
        String time = fmat.format(calendar.getTime());
        return time;
    }
    // GMT
    public static String formatTimeGmt(long time) {
        // With the zone pinned to GMT, a millisecond duration under 24 hours prints as its own
        // clock time, e.g. 3725000 ms gives 01:02:05, and 24 hours wraps back to 00:00:00.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date(time);
        return sf.format(date);
    }
    /**
     * 格式化分钟+秒  00:09
     */
    public static String formatMinuteSecond(long time) {
        // GMT+8 is a whole-hour offset, so minutes and seconds match those of the UTC instant; a
        // millisecond duration of 69000 gives 01:09, and because hours are dropped, 3669000 also
        // gives 01:09.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
        Date date = new Date(time);
        return sf.format(date);
    }
    /**
     * 格式化 完整得日期时间（秒）
     */
    public static String formatDateTimeSeconds(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // time is in seconds here, unlike formatDateTime, which uses the same pattern but takes
        // milliseconds.
        Date date = new Date(time * 1000);
        return sf.format(date);
    }

    public static String formatMonthDayTime(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(time);
        return sf.format(date);
    }

    public static String formatHourMinute(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        // Seconds input, like formatDateTimeSeconds.
        Date date = new Date(time * 1000);
        return sf.format(date);
    }
    //中文月日
    public static String formatChineseMonthDay(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // Calendar.getInstance runs after setDefault, so month and day are read in GMT+8; MONTH is
        // zero-based, hence the +1.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time * 1000);
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        // Month and day are padded to two digits, e.g. 3 becomes 03, whereas formatChineseDate
        // prints them unpadded.
        String Smonth = (month < 10 ? "0" + month : month + "");
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String Sday = (day < 10 ? "0" + day : day + "");
        return (Smonth + "月" + Sday + "日");
    }
    /**
     * 中国样式日期
     */
    public static String formatChineseDate(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time * 1000);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return (year + "年" + month + "月" + day + "日");
    }

    /**
     * 格式化时间 00:00:56
     */
    public static String formatDuration(int time) {
        // time is a count of seconds and hours are not capped at 24: 3725 gives hh=1, mm=2, ss=5
        // and prints 01:02:05, and 90000 prints 25:00:00.
        int hh = time / 3600;
        int mm = time % 3600 / 60;
        int ss = (time % 3600) % 60;
        return (hh < 10 ? "0" + hh : hh) + ":" + (mm < 10 ? "0" + mm : mm) + ":" + (ss < 10 ? "0" + ss : ss);
    }


    /**
     * 格式化时间  时分
     */
    public static String formatHoursMinutesChinese(long time) {
        // time is in seconds and nothing is padded: 3725 gives 1时2分, and the 5 leftover seconds
        // are dropped.
        long hour = time / 3600; //时
        long minute = time % 3600 / 60; //分
        return hour + "时" + minute + "分";
    }


    /**
     * 格式化时间  分秒
     */
    public static String formatMinutesSecondsChinese(long time) {
        // time is in seconds: 125 gives 2分5秒, and minutes are not capped, so 3725 gives 62分5秒.
        long hour = time / 60;//分
        long minute = time % 60;//秒
        return hour + "分" + minute + "秒";
    }

    public static String formatDateDashSimple(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time * 1000);
        calendar.setTime(date);
        // Fields are joined without padding, so a single-digit month or day stays one digit, while
        // formatDateDash pads them through its yyyy-MM-dd pattern.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return (year + "-" + month + "-" + day);
    }

    public static String formatDateDash(long time) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // The Calendar round trip returns the same instant; the zone that counts is the one
        // formatWithPattern's SimpleDateFormat takes from the default set just above.
        Date date = new Date(time * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return formatWithPattern(calendar.getTime(),"yyyy-MM-dd");
    }

    private static String formatWithPattern(Date date, String pattern) {
        // Uses the default zone and locale current at construction; an invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String str = sdf.format(date);
        return str;
    }


    //获取当前年
    public static int currentYear() {
        // Like currentMonth and currentDay, this reads the present moment in whatever default zone
        // is current.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getYear(String date) {
        // Null or empty text, or text without a dash, yields 2007; otherwise the part before the
        // first dash is parsed, and Integer.parseInt throws NumberFormatException if that part is
        // not a plain integer.
        if (TextUtils.isEmpty(date)) {
            return 2007;
        }
        if (date.contains("-")) {
            if (date.split("-").length > 0) {
                return Integer.parseInt(date.split("-")[0]);
            }
        }
        return 2007;
    }

    //获取当前月
    public static int currentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getMonth(String date) {
        // Unlike getYear there is no dash check, but text without a dash splits into one element
        // and so also falls through to 5; a leading zero is accepted, so 06 yields 6.
        if (TextUtils.isEmpty(date)) {
            return 5;
        }
        if (date.split("-").length > 1) {
            return Integer.parseInt(date.split("-")[1]);
        }
        return 5;
    }


    public static int getDay(String date) {
        // At least three dash-separated parts are needed, otherwise the result is 18; a time
        // suffix after the day, as in a ...T10:59:43 string, makes parseInt throw because the
        // third part is not a plain integer.
        if (TextUtils.isEmpty(date)) {
            return 18;
        }
        if (date.split("-").length > 2) {
            return Integer.parseInt(date.split("-")[2]);
        }
        return 18;
    }

    /**
     * 获取当天号数
     */
    public static int currentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 通过开始时间  获取星期数
     **/
    public static String getWeekdayName(String date) {
        // Accepts exactly what parseDate accepts and returns null when it returns null;
        // DAY_OF_WEEK is read in the default zone, the same zone parseDate parsed in.
        Date dateDT = parseDate(date);
        if (dateDT == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dateDT);
        int day = c.get(Calendar.DAY_OF_WEEK);
        String dayStr ;
        switch (day) {
            case Calendar.SUNDAY:
                dayStr = "周日";
                break;
            case Calendar.MONDAY:
                dayStr = "周一";
                break;
            case Calendar.TUESDAY:
                dayStr = "周二";
                break;
            case Calendar.WEDNESDAY:
                dayStr = "周三";
                break;
            case Calendar.THURSDAY:
                dayStr = "周四";
                break;
            case Calendar.FRIDAY:
                dayStr = "周五";
                break;
            case Calendar.SATURDAY:
                dayStr = "周六";
                break;
            default:
                dayStr = null;
                break;
        }
        return dayStr;
    }

    public static String formatTimeDifference(long date1, long date2) {
        String result;
        // The inputs are in seconds and are converted to milliseconds. For example, a difference
        // of 90000 s gives day=1, hour=1, min=0, which prints "25小时": the days count into the
        // hours.
        long l = (date1 - date2) * 1000;
        long day = l / (24 * 60 * 60 * 1000);
        long hour = (l / (60 * 60 * 1000) - day * 24);
        long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
        // min below 1, as for a whole number of hours or a negative difference, leaves the minutes
        // out, so 7200 seconds gives 2小时.
        if (min < 1) {
            result = (day * 24 + hour) + "小时";
        } else {
            result = (day * 24 + hour) + "小时" + min + "分";
        }
        return result;
    }

    /**
     * 计算两个时间差
     */
    public static String formatTimeDifferenceStrings(String date1, String date2) {
        String result;
        // Both strings must be readable by parseDate, because its results are dereferenced without
        // a null check; the difference is already in milliseconds, so there is no ×1000 here.
        Date d1 = parseDate(date1);
        Date d2 = parseDate(date2);
        //毫秒ms
        long l = d1.getTime() - d2.getTime();
        long day = l / (24 * 60 * 60 * 1000);
        long hour = (l / (60 * 60 * 1000) - day * 24);
        long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
        if (min < 1) {
            result = (day * 24 + hour) + "小时";
        } else {
            // As in formatTimeDifference, the days count into the hours.
            result = (day * 24 + hour) + "小时" + min + "分";
        }
        return result;
    }

    public static Date parseDate(String date) {
        if (date == null)
            return null;
        // The text is cut to 19 characters, T becomes a space and dashes become slashes, then it
        // is parsed as yyyy/MM/dd HH:mm:ss, so fractional seconds or a zone suffix are dropped and
        // the time is read in the current default zone.
        StringBuffer sbDate = new StringBuffer();
        sbDate.append(date);
        String newDate = null;
        Date dateDT = null;
        try {
            // Text shorter than 19 characters makes substring throw; the catch leaves newDate
            // null, so the method returns null.
            newDate = sbDate.substring(0, 19).toString();//保留前19位字符，如 2015-06-25T10:59:43
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newDate == null) {
            return null;
        }
        String nDate = newDate.replace("T", " ").replaceAll("-", "/");
        try {
            // A failed parse is printed and leaves dateDT null, which is what gets returned.
            dateDT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).parse(nDate);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateDT;
    }

    //  获取时间的小时
    public static int getHourOfDay(Date date) {
        // Gives the hour from 0 to 23 in the current default zone, like getMinuteOfHour.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    //  获取时间的分钟
    public static int getMinuteOfHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static boolean isAfterBeginDate(long know, long campBeginDate) {
        // know is in milliseconds, while campBeginDate is in seconds and is scaled by 1000; equal
        // instants return false.
        return know > (campBeginDate * 1000);
    }

    // The names MainActivity uses: a timestamp as its millisecond text, and parseDateWithPattern.
    public static String formatTimestamp(long time) {
        return String.valueOf(time);
    }

    public static long parseToTimestamp(String dateString, String pattern) {
        return parseDateWithPattern(dateString, pattern);
    }

    //  文本时间转换为毫秒
    public static long parseDateWithPattern(String dateString, String pattern) {
        // date starts as the current time, so a failed parse returns now in milliseconds rather
        // than an error value; the pattern is applied in the default zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }
}

/*
 * Formats epoch-millisecond timestamps and second or millisecond durations into display strings,
 * and compares timestamps by calendar day. The formatting methods build a new SimpleDateFormat on
 * every call, so no formatter is shared between threads, and every date uses the device's default
 * time zone. formatRelativeTime counts calendar days by sending both dates through the compact
 * yyyyMMdd form and back through parseCompactDate, while isCrossedDay compares the compact strings
 * from formatDateCompact. The three millisecond duration formatters split a value into days,
 * hours, minutes and seconds the same way and rely on padTwoDigits, which leaves zero unpadded, so
 * they write zero fields as literal text.
 */
package fm.fanfan.podcast.common.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The suppression covers the formatters here that are built without a Locale and so follow the
 * device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {

    /**
     * 时间戳转格式化日期字符串（yy-MM-dd HH:mm）短格式
     */
    public static String formatDateTimeShort(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    /**
     * 时间戳转格式化日期字符串（默认格式：yyyy-MM-dd HH:mm:ss）
     */
    public static String formatDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    /**
     * 时间戳转格式化日期字符串（yyyy-MM-dd HH:mm:ss.SSS）
     * 
     * @param millis 毫秒
     */
    public static String formatDateTimeMillis(long millis) {
        // Locale.CHINA fixes only the locale; the time zone stays the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                Locale.CHINA);
        Date date = new Date(millis);
        return sdf.format(date);
    }

    /**
     * 时间戳转格式化日期字符串（yyyy/MM/dd HH:mm）
     */
    public static String formatSlashDateTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm",
                Locale.CHINA);
        Date date = new Date(millis);
        return sdf.format(date);
    }

    /**
     * 时间戳转格式化日期字符串（唯有时间 HH:mm）
     */
    public static String formatTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    /**
     * 转换相对时间：
     * 将今天之内的日期转换成“今天、昨天、前天”等字样
     * 否则就返回默认格式化时间（yy-MM-dd HH:mm）
     */
    public static String formatRelativeTime(long timestamp) {
        String timeFormatText;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        // The current time is read once; a timestamp later today also gives a difference of 0 and
        // gets the 今天 prefix.
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timestamp);
        // The local midnights of both dates are compared, so the difference counts calendar days
        // across months and years; rounding keeps a daylight-saving day of 23 or 25 hours at one.
        int daysAgo = Math.round((parseCompactDate(dayFormat.format(today))
                - parseCompactDate(dayFormat.format(otherDay))) / 86400000f);

        // The cases cover differences of 0, 1 and 2. Any other difference, including negative ones
        // from future timestamps, uses the short yy-MM-dd HH:mm form.
        switch (daysAgo) {
            case 0:
                timeFormatText = "今天 " + formatTime(timestamp);
                break;
            case 1:
                timeFormatText = "昨天 " + formatTime(timestamp);
                break;
            case 2:
                timeFormatText = "前天 " + formatTime(timestamp);
                break;
            default:
                timeFormatText = formatDateTimeShort(timestamp);
                break;
        }
        return timeFormatText;
    }

    /**
     * 格式化时长
     */
    public static String formatDuration(int secDuration) {
        // The seconds are zero-padded after the minutes. For example, 65 gives "1:05" and 5 gives
        // "5". A negative input yields negative parts, such as -65 giving "-1:-5".
        int min = secDuration / 60;
        final int sec = secDuration % 60;
        return (min == 0) ? (String.valueOf(sec)) : (min + ":" + (sec >= 0 && sec < 10 ? "0" : "") + sec);
    }

    /**
     * 获取当前日期（yyyy-MM-dd）
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * 获取当前日期时间（yyyy-MM-dd HH:mm:ss）
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * 获取当前时间（yyyyMMddHHmmssSSS）
     */
    public static String getCurrentTimestampMillis() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS",
                Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * 获取当前时间（yyyyMMddHHmm）
     */
    public static String getCurrentTimeCompact() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",
                Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * 时间戳转日期（yyyyMMdd）
     */
    public static String formatDateCompact(long millis) {
        // Zero and negative timestamps, including the epoch itself, give an empty string rather
        // than a formatted date; formatDateTimeOrEmpty applies the same rule.
        if (millis <= 0)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date(millis);
        return sdf.format(date);
    }

    /**
     * 时间戳转日期时间（yyyy-MM-dd HH:mm）
     */
    public static String formatDateTimeOrEmpty(long millis) {
        if (millis <= 0)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(millis);
        return sdf.format(date);
    }

    /**
     * 格式化时长（00:00:00）
     */
    public static String formatDurationClock(Long duration) {
        // Unit sizes are milliseconds (1000, 60000, 3600000, 86400000). Combined with the Long
        // values they unbox to long arithmetic. A null duration throws NullPointerException on
        // unboxing.
        Integer seconds = 1000;
        Integer minutes = seconds * 60;
        Integer hours = minutes * 60;
        Integer days = hours * 24;

        Long num = duration;

        // Each field is what remains after removing the larger units: 3,725,000 ms gives 0 days, 1
        // hour, 2 minutes and 5 seconds, and the leftover milliseconds never reach the output.
        Long day = num / days;
        Long hour = (num - day * days) / hours;
        Long minute = (num - day * days - hour * hours) / minutes;
        Long second = (num - day * days - hour * hours - minute * minutes)
                / seconds;
        Long milliSecond = num - day * days - hour * hours - minute * minutes
                - second * seconds;

        StringBuffer sb = new StringBuffer();

        // Days are folded into the hour field, so the clock can pass 24: 90,000,000 ms is 1 day
        // and 1 hour, giving 25:00:00.
        if (day > 0) {
            hour += day * 24;
        }
        // padTwoDigits returns 0 for zero, so zero and negative fields are written as 00 here; a
        // negative duration such as -5000 ms gives 00:00:00.
        if (hour > 0) {
            sb.append(padTwoDigits(hour) + ":");
        } else {
            sb.append("00:");
        }
        if (minute > 0) {
            sb.append(padTwoDigits(minute) + ":");
        } else {
            sb.append("00:");
        }
        if (second > 0) {
            sb.append(padTwoDigits(second));
        } else {
            sb.append("00");
        }

        return sb.toString();
    }

    /**
     * 格式化时长（00小时00分00秒）
     */
    public static String formatDurationChinese(Long duration) {
        Integer seconds = 1000;
        Integer minutes = seconds * 60;
        Integer hours = minutes * 60;
        Integer days = hours * 24;

        Long num = duration;

        Long day = num / days;
        Long hour = (num - day * days) / hours;
        Long minute = (num - day * days - hour * hours) / minutes;
        Long second = (num - day * days - hour * hours - minute * minutes)
                / seconds;
        Long milliSecond = num - day * days - hour * hours - minute * minutes
                - second * seconds;

        StringBuffer sb = new StringBuffer();

        // Only the largest non-zero unit and the one below it appear: 3,725,000 ms gives 01小时02分
        // with the seconds dropped. Days are not padded, so 90,000,000 ms gives 1天01小时.
        if (day > 0) {
            sb.append(day + "天");
            if (hour > 0) {
                sb.append(padTwoDigits(hour) + "小时");
            } else {
                sb.append("00小时");
            }
        } else if (hour > 0) {
            sb.append(padTwoDigits(hour) + "小时");
            if (minute > 0) {
                sb.append(padTwoDigits(minute) + "分");
            } else {
                sb.append("00分");
            }
        } else if (minute > 0) {
            sb.append(padTwoDigits(minute) + "分");
            if (second > 0) {
                sb.append(padTwoDigits(second) + "秒");
            } else {
                sb.append("00秒");
            }
        } else {
            if (second > 0) {
                sb.append(padTwoDigits(second) + "秒");
            } else {
                // Durations under one second, including zero and negative ones, give 0秒 rather
                // than 00秒.
                sb.append("0秒");
            }
        }

        return sb.toString();
    }

    /**
     * Pads only 1 to 9: 7 gives 07, 0 gives 0, and negatives and values from 10 up stay unchanged,
     * which is why callers spell out zero fields themselves.
     */
    private static String padTwoDigits(long num) {
        return (num >= 1 && num <= 9) ? "0" + num
                : String.valueOf(num);
    }

    /**
     * 格式化时长（自定义计量单位）
     * 
     * @param day 天
     * @param hour 小时
     * @param minute 分钟
     * @param second 秒
     */
    public static String formatDurationWithUnits(Long duration, String day,
            String hour, String minute, String second) {
        Integer seconds = 1000;
        Integer minutes = seconds * 60;
        Integer hours = minutes * 60;
        Integer days = hours * 24;

        Long num = duration;

        Long day1 = num / days;
        Long hour1 = (num - day1 * days) / hours;
        Long minute1 = (num - day1 * days - hour1 * hours) / minutes;
        Long second1 = (num - day1 * days - hour1 * hours - minute1 * minutes)
                / seconds;
        Long milliSecond1 = num - day1 * days - hour1 * hours
                - minute1 * minutes - second1 * seconds;

        StringBuffer sb = new StringBuffer();

        // Unlike formatDurationChinese, days are padded, units are caller-supplied labels
        // separated by spaces, and below one hour both minutes and seconds always appear: 5000 ms
        // with labels m and s gives 00m 05s.
        if (day1 > 0) {
            sb.append(padTwoDigits(day1) + day);
            if (hour1 > 0) {
                sb.append(" " + padTwoDigits(hour1) + hour);
            } else {
                sb.append(" 00" + hour);
            }
        } else if (hour1 > 0) {
            sb.append(padTwoDigits(hour1) + hour);
            if (minute1 > 0) {
                sb.append(" " + padTwoDigits(minute1) + minute);
            } else {
                sb.append(" 00" + minute);
            }
        } else {
            if (minute1 > 0) {
                sb.append(padTwoDigits(minute1) + minute);
            } else {
                sb.append("00" + minute);
            }
            if (second1 > 0) {
                sb.append(" " + padTwoDigits(second1) + second);
            } else {
                sb.append(" 00" + second);
            }
        }

        return sb.toString();
    }

    /**
     * 判断两个日期是否为同一天
     */
    public static boolean isSameDay(long first, long second) {
        // Negative timestamps always count as different days. Both calendars use the default time
        // zone, and Calendar.DATE is the day of the month, so year, month and day together
        // identify the date.
        if (first >= 0 && second >= 0) {
            Calendar firstCal = Calendar.getInstance();
            firstCal.setTime(new Date(first));
            Calendar secondCal = Calendar.getInstance();
            secondCal.setTime(new Date(second));

            return firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR)
                    && firstCal.get(Calendar.MONTH) == secondCal
                            .get(Calendar.MONTH)
                    && firstCal.get(Calendar.DATE) == secondCal
                            .get(Calendar.DATE);
        }

        return false;
    }

    /**
     * 文本（yyyyMMdd）转时间戳
     */
    public static Long parseCompactDate(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMdd");
            // The parsed Date is local midnight of that date; a null or unparsable string is
            // printed and yields 0, the epoch itself.
            return simpleDateFormat.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0l;
    }

    /**
     * 判断给出的两个日期是否跨天
     */
    public static boolean isCrossedDay(long origin, long current) {
        String currDate = DateTimeUtils.formatDateCompact(current);
        String originDate = DateTimeUtils.formatDateCompact(origin);
        // formatDateCompact returns an empty string for non-positive times, so with origin 0 and a
        // positive current the strings differ and the result is true; a current at or before
        // origin always gives false.
        return (current > origin) && !currDate.equalsIgnoreCase(originDate);
    }
}

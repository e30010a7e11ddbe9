/*
 * Turns timestamps, Date values and millisecond durations into display strings, mostly by
 * comparing the fields of a Calendar for the target instant against a Calendar for the current
 * moment, in the device's default time zone. The relative formatters choose a wording branch from
 * the finest difference that holds, from the same second up to an earlier year. They hand the
 * final text to small helpers that pass Calendar fields into localized format resources, so
 * callers must supply a Context. The narrow-screen flag is computed once when the class loads. The
 * duration, same-day and weekday helpers work on raw milliseconds or the current clock and need no
 * resources.
 */
package com.netease.activity.util;

import android.content.Context;

import com.netease.pris.base.R;
import com.netease.pris.util.AndroidUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间相关操作的辅助类
 */
public class TimeUtil {
    /**
     * Set once by the static block below; formatRelativeDate reads it to choose between a full
     * date-time and a date-only string for earlier years.
     */
    private static boolean isNarrowScreen = false;

    static {
        // Runs once at class load, so ContextUtil must already hold a context when TimeUtil is
        // first used; widths of 640 or less count as narrow, and later size changes are not picked
        // up.
        isNarrowScreen = AndroidUtil.getScreenWidth(ContextUtil.getContext()) <= 640;
    }

    /**
     * 返回格式化的相对时间
     *
     * @param context 上下文
     * @param date    日期
     * @return 格式化后的时间
     */
    public static String formatRelativeDate(Context context, Date date) {
        // The check below sends a null date to the same label as a midnight post from today;
        // otherwise the method splits into a midnight branch and a time-of-day branch, each
        // stopping at the first matching comparison with now.
        String newPosttime = null;
        if (date == null) {
            newPosttime = context.getString(R.string.hour_mimute_zero_today_format_text);
            return newPosttime;
        }
        // The current moment is read field by field once, so every comparison below uses the same
        // now.
        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDate = cal.get(Calendar.DATE);
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curMinute = cal.get(Calendar.MINUTE);
        int curSecond = cal.get(Calendar.SECOND);

        Calendar postCal = Calendar.getInstance();
        postCal.setTime(date);
        // An instant of exactly 00:00:00 is treated as a date without a time, so this branch only
        // yields day labels or month-day and year dates.
        if (postCal.get(Calendar.HOUR_OF_DAY) == 0 && postCal.get(Calendar.MINUTE) == 0
                && postCal.get(Calendar.SECOND) == 0) {
            if (postCal.get(Calendar.YEAR) == 0 && postCal.get(Calendar.MONTH) == 0
                    && postCal.get(Calendar.DAY_OF_MONTH) == 0) {
                newPosttime = context.getString(R.string.hour_mimute_zero_today_format_text);
            } else if (curYear == postCal.get(Calendar.YEAR)) {
                if (curMonth == postCal.get(Calendar.MONTH)) {

                    if (curDate == postCal.get(Calendar.DAY_OF_MONTH)) {
                        newPosttime = context
                                .getString(R.string.hour_mimute_zero_today_format_text);
                    } else if (curDate - 1 == postCal.get(Calendar.DAY_OF_MONTH)) {
                        newPosttime = context
                                .getString(R.string.hour_mimute_zero_yesterday_format_text);
                    } else {
                        newPosttime = formatThisYearDate(context, postCal);
                    }
                } else {
                    newPosttime = formatThisYearDate(context, postCal);
                }
            } else {
                // A midnight post in a later year than now matches no branch, and the method
                // returns null.
                if (curYear >= postCal.get(Calendar.YEAR)) {
                    newPosttime = formatYearsAgoDate(context, postCal);
                }
            }

        } else {
            // The conditions below run from the finest match to the coarsest, and each one repeats
            // the wider fields, so their order matters: moving a wider condition up would hide the
            // narrower labels.
            if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)
                    && curDate == postCal.get(Calendar.DAY_OF_MONTH)
                    && curHour == postCal.get(Calendar.HOUR_OF_DAY)
                    && curMinute == postCal.get(Calendar.MINUTE)) {
                // Math.abs keeps the count positive on either side of now; for example, a post at
                // 14:05:10 with now at 14:05:40 gives 30.
                int calSecond = Math.abs(curSecond - postCal.get(Calendar.SECOND));

                if (calSecond == 0) {
                    newPosttime = context.getString(R.string.same_minute_same_second_format_text);
                } else {
                    newPosttime = context.getString(
                            R.string.same_minute_but_not_the_same_second_format_text, calSecond);
                }

            } else if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)
                    && curDate == postCal.get(Calendar.DAY_OF_MONTH)
                    && curHour == postCal.get(Calendar.HOUR_OF_DAY)) {
                // Same hour: a post at 14:05 with now at 14:50 gives 45, which is passed into the
                // minutes-ago format.
                int calMin = Math.abs(curMinute - postCal.get(Calendar.MINUTE));
                newPosttime = context.getString(R.string.during_one_hour_format_text, calMin);
            } else if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)
                    && curDate == postCal.get(Calendar.DAY_OF_MONTH)) {
                int calHour = Math.abs(curHour - postCal.get(Calendar.HOUR_OF_DAY));
                // Same day but a different hour: the post's own hour and minute are shown instead
                // of a count.
                newPosttime = formatHourMinute(context, postCal);
            } else if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)) {
                // Example: today is the 12th; a post on the 11th gives 1 and uses the yesterday
                // format, while one on the 9th gives 3 and shows month, day and time.
                int calDay = Math.abs(curDate - postCal.get(Calendar.DAY_OF_MONTH));
                if (calDay == 1) {
                    newPosttime = formatYesterdayTime(context, postCal);
                } else
                    newPosttime = formatMonthDayTime(context, postCal);
            } else if (curYear == postCal.get(Calendar.YEAR)) {
                newPosttime = formatMonthDayTime(context, postCal);
            } else if (curYear > postCal.get(Calendar.YEAR)) {
                // Earlier years: wide screens get year, month, day, hour and minute, and narrow
                // screens drop the time; a later year matches nothing and leaves null.
                if (!isNarrowScreen) {
                    newPosttime = formatFullDateTime(context, postCal);
                } else {
                    newPosttime = formatYearsAgoDate(context, postCal);
                }
            }
        }
        return newPosttime;
    }

    //格式化时间轴时间
    public static String formatTimeAgo(Context context, Long timeAgo) {
        // Both patterns use the default locale and time zone; format2 supplies the HH:mm appended
        // to the today and yesterday labels.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");

        Date nowDate = new Date();
        String nowTime = null;

        try {
            // Now is formatted and parsed back, which drops the milliseconds so the difference is
            // counted from a whole second.
            nowTime = format.format(nowDate);
            Long nowLong = format.parse(nowTime).getTime();
            String agoTime = format.format(new Date(timeAgo));

            // The difference is split into whole units: 90,061,000 ms gives 1 day, 1 hour, 1
            // minute and 1 second. A timeAgo in the future makes temp negative, so every unit
            // comes out zero or below.
            long temp = nowLong - timeAgo;
            long days = temp / (1000 * 60 * 60 * 24);
            long hours = (temp % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = ((temp % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = ((temp % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) % (1000 * 60)) / 1000;

            // Characters 8 to 10 of the yyyy-MM-dd HH:mm:ss text are the day of month, so subDay
            // is the gap between calendar day numbers, not the number of elapsed days.
            CharSequence nowDay = nowTime.subSequence(8, 10);
            CharSequence agoDay = agoTime.subSequence(8, 10);
            int subDay = Integer.parseInt(nowDay.toString()) - Integer.parseInt(agoDay.toString());
            String timeStr = "";
            if (days > 0) {
                // Exactly one elapsed day with day numbers one apart reads as yesterday plus the
                // time; any other gap of a day or more falls back to the full yyyy-MM-dd HH:mm
                // text.
                if (days == 1 && subDay - 1 == 0)
                    timeStr = context.getString(R.string.hour_mimute_zero_yesterday_format_text) + " " + format2.format(new Date(timeAgo));
                else
                    timeStr = formatDateMinute(timeAgo);
            } else {
                // Under 24 hours apart but on a different day number, such as 23:50 against 00:10,
                // still reads as yesterday.
                if (subDay != 0) {
                    timeStr = context.getString(R.string.hour_mimute_zero_yesterday_format_text) + " " + format2.format(new Date(timeAgo));
                } else {
                    // Same day number and at least one hour back shows the today label with the
                    // time.
                    if (hours > 0) {
                        timeStr = context.getString(R.string.hour_mimute_zero_today_format_text) + " " + format2.format(new Date(timeAgo));
                    } else {
                        if (minutes > 0) {
                            timeStr = minutes + context.getString(R.string.time_before_minutes);
                        } else {
                            // Zero or negative seconds are shown as 1 second, so the text never
                            // reads 0.
                            if (seconds <= 0) {
                                timeStr = "1" + context.getString(R.string.time_before_second);
                            } else {
                                timeStr = seconds + context.getString(R.string.time_before_second);
                            }
                        }
                    }
                }
            }
            return timeStr;
        } catch (Exception e) {
            // Any failure, including the unboxing of a null timeAgo, is printed and the method
            // returns null.
            e.printStackTrace();
        }
        return null;
    }

    //时间戳转为yyyy-MM-dd HH:mm格式时间
    public static String formatDateMinute(long timestamp) {
        // A new formatter is built on each call; format takes the boxed long as epoch milliseconds
        // and renders it in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return formatter.format(timestamp);
    }

    /**
     * 返回发布时间为hh:mm
     *
     * @param c Calendar
     * @return 格式化的时间
     */
    public static String formatHourMinute(Context context, Calendar c) {

        // Hour and minute are passed as plain ints, and any padding and wording come from the
        // format resource.
        return context.getString(R.string.one_hour_before_to_time_zero_format_text,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * 返回发布时间为昨天hh:mm
     *
     * @param c Calendar
     * @return 格式化的时间
     */
    public static String formatYesterdayTime(Context context, Calendar c) {

        return context.getString(R.string.yesterday_time_format_text,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * 返回今年内的发布日期为 x月x日
     *
     * @param c Calendar
     * @return 格式化的并可用于显示的日期
     */
    public static String formatThisYearDate(Context context, Calendar c) {

        // Calendar.MONTH counts from 0, hence the +1, so a March date gives 3.
        return context.getString(R.string.hour_mimute_zero_this_year_days_before_yesterday_format_text,
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    /**
     * 返回非今年的发布日期，含年月日
     *
     * @param c Calendar
     * @return 格式化的并可用于显示的日期
     */
    public static String formatYearsAgoDate(Context context, Calendar c) {

        // Year, 1-based month and day, for dates outside the current year.
        return context.getString(R.string.hour_mimute_zero_years_before_this_year_format_text,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    /**
     * 返回今年中非今天的、非昨天的月和日和小时分钟
     *
     * @param context 上下文
     * @param c       Calendar
     * @return 返回今年中非今天的、非昨天的月和日和小时分钟
     */
    public static String formatMonthDayTime(Context context, Calendar c) {

        // The month is shifted to 1-based, while day, hour and minute are passed as they are.
        return context.getString(R.string.mm_dd_hh_mm_format_text, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * 返回年、月、日、小时和分钟的时间
     *
     * @param context 上下文
     * @param c       Calendar
     * @return 格式化的时间
     */
    public static String formatFullDateTime(Context context, Calendar c) {

        return context.getString(R.string.yy_mm_dd_hh_mm_format_text, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE));
    }

    /**
     * 返回年、月、日的日期
     *
     * @param context 上下文
     * @param c       Calendar
     * @return 格式化的日期
     */
    public static String formatDate(Context context, Calendar c) {

        // Date-only form, used by formatTimestamp for earlier years.
        return context.getString(R.string.yy_mm_dd_format_text, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    /**
     * Follows the same comparison ladder as formatRelativeDate but starts from epoch milliseconds
     * and has no null case. Earlier years always get formatDate with no screen-width check, and a
     * midnight instant in a later year returns null.
     */
    public static String formatTimestamp(Context context, long timestamp) {
        Date date = new Date(timestamp);

        Calendar cal = Calendar.getInstance();
        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDate = cal.get(Calendar.DATE);
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curMinute = cal.get(Calendar.MINUTE);
        int curSecond = cal.get(Calendar.SECOND);

        Calendar postCal = Calendar.getInstance();
        postCal.setTime(date);
        String newPosttime = null;
        // Midnight instants are read as dates without a time, as in formatRelativeDate.
        if (postCal.get(Calendar.HOUR_OF_DAY) == 0 && postCal.get(Calendar.MINUTE) == 0
                && postCal.get(Calendar.SECOND) == 0) {
            if (postCal.get(Calendar.YEAR) == 0 && postCal.get(Calendar.MONTH) == 0
                    && postCal.get(Calendar.DAY_OF_MONTH) == 0) {
                newPosttime = context.getString(R.string.hour_mimute_zero_today_format_text);
            } else if (curYear == postCal.get(Calendar.YEAR)) {
                if (curMonth == postCal.get(Calendar.MONTH)) {

                    if (curDate == postCal.get(Calendar.DAY_OF_MONTH)) {
                        newPosttime = context
                                .getString(R.string.hour_mimute_zero_today_format_text);
                    } else if (curDate - 1 == postCal.get(Calendar.DAY_OF_MONTH)) {
                        newPosttime = context
                                .getString(R.string.hour_mimute_zero_yesterday_format_text);
                    } else {
                        newPosttime = formatThisYearDate(context, postCal);
                    }
                } else {
                    newPosttime = formatThisYearDate(context, postCal);
                }
            } else {
                if (curYear >= postCal.get(Calendar.YEAR)) {
                    newPosttime = formatYearsAgoDate(context, postCal);
                }
            }

        } else {
            if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)
                    && curDate == postCal.get(Calendar.DAY_OF_MONTH)
                    && curHour == postCal.get(Calendar.HOUR_OF_DAY)
                    && curMinute == postCal.get(Calendar.MINUTE)) {
                int calSecond = Math.abs(curSecond - postCal.get(Calendar.SECOND));

                if (calSecond == 0) {
                    newPosttime = context.getString(R.string.same_minute_same_second_format_text);
                } else {
                    newPosttime = context.getString(
                            R.string.same_minute_but_not_the_same_second_format_text, calSecond);
                }

            } else if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)
                    && curDate == postCal.get(Calendar.DAY_OF_MONTH)
                    && curHour == postCal.get(Calendar.HOUR_OF_DAY)) {
                int calMin = Math.abs(curMinute - postCal.get(Calendar.MINUTE));
                newPosttime = context.getString(R.string.during_one_hour_format_text, calMin);
            } else if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)
                    && curDate == postCal.get(Calendar.DAY_OF_MONTH)) {
                int calHour = Math.abs(curHour - postCal.get(Calendar.HOUR_OF_DAY));
                newPosttime = formatHourMinute(context, postCal);
            } else if (curYear == postCal.get(Calendar.YEAR)
                    && curMonth == postCal.get(Calendar.MONTH)) {
                // A day-of-month difference of 1 selects the yesterday format; any other gap
                // within the same month shows month, day and time.
                int calDay = Math.abs(curDate - postCal.get(Calendar.DAY_OF_MONTH));
                if (calDay == 1) {
                    newPosttime = formatYesterdayTime(context, postCal);
                } else
                    newPosttime = formatMonthDayTime(context, postCal);
            } else if (curYear == postCal.get(Calendar.YEAR)) {
                newPosttime = formatMonthDayTime(context, postCal);
            } else if (curYear > postCal.get(Calendar.YEAR)) {
                // Earlier years show year, month and day only.
                newPosttime = formatDate(context, postCal);
            }
        }
        return newPosttime;
    }

    /**
     * 86,400 seconds; together with secondsPerHour it splits a whole-second count into days and
     * hours.
     */
    private static long secondsPerDay = 24 * 3600;
    private static long secondsPerHour = 3600;

    /**
     * 将毫秒时长格式化为天、时、分
     */
    public static String formatDurationText(Context context, long time) {
        String text = "";
        // Milliseconds are truncated to whole seconds, so 90,061,000 ms gives 90,061 s, which is 1
        // day, 1 hour and 1 minute with the last second dropped.
        long seconds = time / 1000;
        // 天
        long day = (int) seconds / secondsPerDay;
        // 时
        long hour = (seconds - day * secondsPerDay) / secondsPerHour;
        // 分
        long minute = (seconds - day * secondsPerDay - hour * secondsPerHour) / 60;
        // 最多99天
        day = day > 99 ? 99 : day;
        // Zero units are still printed once a larger unit is present, as in 1 day 0 hours 5
        // minutes; a duration under one minute matches no branch and returns the empty string.
        if (day > 0) {
            text = day + context.getString(R.string.audio_player_discount_time_day) + hour + context.getString(R.string.audio_player_discount_time_hour) + minute + context.getString(R.string.audio_player_discount_time_min);
        } else if (hour > 0) {
            text = hour + context.getString(R.string.audio_player_discount_time_hour) + minute + context.getString(R.string.audio_player_discount_time_min);
        } else if (minute > 0) {
            text = minute + context.getString(R.string.audio_player_discount_time_min);
        }
        return text;
    }

    /**
     * 判断两个点是否是同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        // Two checks must both hold: the gap is under 24 hours in either direction, and both
        // instants fall on the same local day number.
        long diff = time1 - time2;
        // 若的确是同一天,差值应在24小时之内
        return (diff < 24 * 60 * 60 * 1000 && diff > -24 * 60 * 60 * 1000) && (getLocalDayNumber(time1) == getLocalDayNumber(time2));
    }

    // 获取时间戳对应本地时间的天数
    private static long getLocalDayNumber(long timestamp) {
        // Adds the zone's offset at that instant, daylight saving included, then integer-divides
        // by one day; with an offset of +8 hours, 57,600,000 ms becomes 86,400,000 and lands on
        // day 1.
        return (timestamp + TimeZone.getDefault().getOffset(timestamp)) / (1000 * 60 * 60 * 24);
    }

    /**
     * 格式化为 分:秒
     */
    public static String formatMinuteSecond(long time) {
        // Whole days are dropped, then the hours within the day are turned into minutes; 3,725,000
        // ms gives 1 hour and 2 minutes, so 62.
        long minute = time % (24 * 60 * 60 * 1000) / (60 * 60 * 1000) * 60 + time % (60 * 60 * 1000) / (60 * 1000);
        long second = time % (60 * 1000) / 1000;

        // Seconds are zero-padded to two digits but minutes are not, so the example above yields
        // 62:05.
        String secondTime = minute + ":0" + second;
        if (second > 9) {
            secondTime = minute + ":" + second;
        }
        return secondTime;
    }

    /**
     * 格式化为 时:分, e.g. 7 and 5 give "07:05".
     */
    public static String formatTime(int hour, int minute) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(java.util.Locale.US, "%02d:%02d", hour, minute);
    }

    public static String getWeekdayName() {
        Calendar calendar = Calendar.getInstance();
        String weekDay = "";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday in the default time zone; no valid
        // value reaches the default case, which would leave the empty string.
        int weekNum = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekNum) {
            case 1:
                weekDay = "星期日";
                break;
            case 2:
                weekDay = "星期一";
                break;
            case 3:
                weekDay = "星期二";
                break;
            case 4:
                weekDay = "星期三";
                break;
            case 5:
                weekDay = "星期四";
                break;
            case 6:
                weekDay = "星期五";
                break;
            case 7:
                weekDay = "星期六";
                break;
            default:
                break;
        }
        return weekDay;
    }
}

/*
 * Date arithmetic on day strings. Text is parsed to Calendars at local midnight, and repeating
 * events are moved forward to their next occurrence by nextRepeat. Day counts are taken through
 * daysBetween on UTC midnights. getDateDiffText and updateNextNotifyTime combine these steps; the
 * other methods parse, format and compare single dates.
 */
package com.drarivo.suite.nicecountdown.utils;

import com.drarivo.suite.nicecountdown.model.CountDown;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates are day strings such as 2016-03-05; unpadded ones such as 2016-3-5 are read as well.
 * Repeat types are the positions of R.array.array_repeat_type: 0 none, 1 yearly, 2 monthly,
 * 3 weekly.
 */
public class DateUtils {

    /**
     * Exact only for the UTC calendars built by utcDay, which have no daylight-saving shifts.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Difference between today and the date, or its next repeat when the date is past, as
     * dash-joined numbers laid out by format: "dd" days, "MM-dd" months and days, "yyyy-MM-dd"
     * years, months and days, each padded to its field's width ("00" on the day). A past date
     * that does not repeat counts up from the date.
     */
    public static String getDateDiffText(String date, int repeatType, String format) {
        Calendar today = today();
        Calendar target = nextRepeat(parseDay(date), repeatType, today);
        // from is always the earlier day, so every field computed below is zero or positive.
        Calendar from = target.before(today) ? target : today;
        Calendar to = target.before(today) ? today : target;

        // For example, with today 2016-03-05 and date 2016-05-20, "MM-dd" gives months 2, middle
        // 2016-05-05 and days 15, so "02-15". "dd" gives the 76 days between them.
        String[] fields = format.split("-");
        int[] values;
        if (fields.length == 1) {
            values = new int[]{daysBetween(from, to)};
        } else {
            // Counts whole calendar months between the dates, less one when to's day of month has
            // not yet reached from's. For example, from 2016-01-31 to 2016-03-01 gives 2, then 1.
            int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                    + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
            if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
                months--;
            }
            Calendar middle = (Calendar) from.clone();
            // Calendar.add clamps to the end of the month, so in that example middle is
            // 2016-02-29. The days left are 1, giving "01-01" for "MM-dd".
            middle.add(Calendar.MONTH, months);
            int days = daysBetween(middle, to);
            if (fields.length == 2) {
                values = new int[]{months, days};
            } else {
                // Years and months are split from the month count; 26 months give 2 and 2.
                values = new int[]{months / 12, months % 12, days};
            }
        }

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                text.append('-');
            }
            // Each field is padded to the length of its pattern letters, so "yyyy" gets 4 digits,
            // but it is never cut: 120 days in "dd" stay "120".
            text.append(String.format(Locale.US, "%0" + fields[i].length() + "d", values[i]));
        }
        return text.toString();
    }

    /**
     * True when the date is before today.
     */
    public static boolean isPast(String date) {
        // The same day is not past, since both sides sit at midnight.
        return parseDay(date).before(today());
    }

    public static String getToday() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    /**
     * Today as month and day, e.g. 3月5日.
     */
    public static String getTodayMonthDay() {
        return formatDate(new Date(), "M月d日");
    }

    /**
     * -1 when a is before b, 0 on the same day, 1 when a is after b.
     */
    public static int compareDates(String a, String b) {
        // Only the sign of compareTo is kept, so callers can test exactly against -1, 0 and 1.
        int result = parseDay(a).compareTo(parseDay(b));
        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }

    public static Calendar parseCalendar(String date, String pattern) {
        try {
            Calendar calendar = Calendar.getInstance();
            // SimpleDateFormat is lenient by default, and a throwaway formatter is made per call.
            // Text that does not parse becomes an unchecked IllegalArgumentException, so callers
            // need no catch.
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
            return calendar;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date of " + pattern + ": " + date, e);
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Moves the event's notify time on to its next repeat when it is past, as yyyy-MM-dd.
     */
    public static CountDown updateNextNotifyTime(CountDown countDown) {
        Calendar next = nextRepeat(parseDay(countDown.notifyTime), countDown.repeatType, today());
        // The event is changed in place and also returned. The date is rewritten zero-padded even
        // when it was not past, so 2016-3-5 becomes 2016-03-05.
        countDown.notifyTime = formatDate(next.getTime(), "yyyy-MM-dd");
        return countDown;
    }

    private static Calendar parseDay(String date) {
        return parseCalendar(date, "yyyy-MM-dd");
    }

    private static Calendar today() {
        // Going through the formatted string drops the time of day, so today compares with parsed
        // dates as a whole day.
        return parseDay(getToday());
    }

    /**
     * The date itself when it is not past or does not repeat, else its first repeat on or after
     * today, counted from the date so that a month end or 29 February is kept where it exists.
     */
    private static Calendar nextRepeat(Calendar date, int repeatType, Calendar today) {
        int field;
        int step = 1;
        switch (repeatType) {
            case 1:
                field = Calendar.YEAR;
                break;
            case 2:
                field = Calendar.MONTH;
                break;
            case 3:
                field = Calendar.DAY_OF_MONTH;
                step = 7;
                break;
            default:
                return date;
        }
        // A date on or after today is its own next repeat.
        if (!date.before(today)) {
            return date;
        }
        // Starts just below the repeat that reaches today, then steps on.
        int n = Math.max(1, daysBetween(date, today) / (field == Calendar.YEAR ? 366 : field == Calendar.MONTH ? 31 : 7));
        Calendar next;
        while (true) {
            next = (Calendar) date.clone();
            next.add(field, n * step);
            if (!next.before(today)) {
                return next;
            }
            n++;
        }
    }

    // Whole days from a to b, by their calendar dates.
    private static int daysBetween(Calendar a, Calendar b) {
        return (int) ((utcDay(b) - utcDay(a)) / DAY_MILLIS);
    }

    private static long utcDay(Calendar c) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        // Only year, month and day are copied onto a cleared UTC calendar. Every day is then
        // exactly DAY_MILLIS apart, so the division in daysBetween stays exact across
        // daylight-saving changes.
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
}

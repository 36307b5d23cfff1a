/*
 * Finds the next solar date of a yearly anniversary that is kept by the lunar calendar. A
 * yyyy-MM-dd solar date is converted to lunar year, month and day, and the lunar year is replaced
 * by last, this or next solar year. The result is then converted back into a solar string.
 * getNextAnniversary chooses among those three candidates.
 */
package com.drarivo.suite.nicecountdown.utils;

import java.util.Calendar;

public class CountdownDates {
    public static String getNextAnniversary(String baseInSolar) {
        String result;
        String today = DateUtils.getToday();
        // A base earlier than today (-1 from compareDates) is replaced by the first candidate
        // later than today, tried as last year, then this year, then next year. A base of today or
        // later is returned as it is.
        if (DateUtils.compareDates(baseInSolar, today) == -1) {
            // Last year comes first because a late month of the previous lunar year can land in
            // January or February of the current solar year.
            result = getLastYearDate(baseInSolar);
            if (DateUtils.compareDates(result, today) != 1) {
                result = getThisYearDate(baseInSolar);
                if (DateUtils.compareDates(result, today) != 1) {
                    result = getNextYearDate(baseInSolar);
                }
            }
        } else {
            result = baseInSolar;
        }
        return result;
    }

    public static String getLastYearDate(String baseInSolar) {
        int[] lunarYmd = toLunar(baseInSolar);
        lunarYmd[0] = Calendar.getInstance().get(Calendar.YEAR) - 1;
        int[] ymd = LunarCalendar.lunarToSolar(lunarYmd[0], lunarYmd[1], lunarYmd[2], false);
        // The parts are joined without zero padding, so month 3 is written as 3, not 03.
        return ymd[0] + "-" + ymd[1] + "-" + ymd[2];
    }

    public static String getThisYearDate(String baseInSolar) {
        int[] lunarYmd = toLunar(baseInSolar);
        lunarYmd[0] = Calendar.getInstance().get(Calendar.YEAR);
        int[] ymd = LunarCalendar.lunarToSolar(lunarYmd[0], lunarYmd[1], lunarYmd[2], false);
        return ymd[0] + "-" + ymd[1] + "-" + ymd[2];
    }

    public static String getNextYearDate(String baseInSolar) {
        int[] lunarYmd = toLunar(baseInSolar);
        lunarYmd[0] = Calendar.getInstance().get(Calendar.YEAR) + 1;
        int[] ymd = LunarCalendar.lunarToSolar(lunarYmd[0], lunarYmd[1], lunarYmd[2], false);
        return ymd[0] + "-" + ymd[1] + "-" + ymd[2];
    }

    public static int[] toLunar(String date) {
        int[] ymd = parseYmd(date);
        return LunarCalendar.solarToLunar(ymd[0], ymd[1], ymd[2]);
    }

    public static int[] parseYmd(String date) {
        int[] result = new int[3];
        Calendar calendar = DateUtils.parseCalendar(date, "yyyy-MM-dd");
        result[0] = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1.
        result[1] = calendar.get(Calendar.MONTH) + 1;
        result[2] = calendar.get(Calendar.DAY_OF_MONTH);
        return result;
    }
}

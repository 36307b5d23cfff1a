/*
 * Converts between Gregorian and lunar dates by counting days from a fixed base. solarToLunar
 * subtracts lunar year and month lengths from the day offset. lunarToSolar adds those lengths up
 * and turns the total back into a Gregorian date through civilFromDays. All lengths come from
 * LUNAR_INFO through leapMonth, leapMonthDays and lunarMonthDays, and the naming methods build the
 * Chinese month and day labels.
 */
package com.drarivo.suite.nicecountdown.utils;

/**
 * Chinese lunar calendar and Gregorian dates both ways, for lunar years 1901–2049 (the year
 * wheel's range). Months are 1-based; a leap month follows the ordinary month of the same number.
 */
public class LunarCalendar {

    /**
     * One entry per lunar year from 1900, as in the widely published 1900–2100 lunar info table:
     * bits 0–3 the leap month (0 for none), bits 15 down to 4 months 1 to 12 (1 = 30 days,
     * 0 = 29 days), bit 16 the leap month (1 = 30 days).
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0  // 2040
    };

    // Lunar 1900-01-01 fell on 1900-01-31.
    private static final long BASE_DAY = dayNumber(1900, 1, 31);

    /**
     * Gregorian month lengths for a common year; solarMonthDays adds the leap day to February.
     */
    private static final int[] SOLAR_MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Indexed by month - 1; 冬 and 腊 name months 11 and 12.
     */
    public static final String[] monthNumerals = {"正", "二", "三", "四", "五", "六", "七", "八", "九",
            "十", "冬", "腊"};

    /**
     * Indexed by d / 10 in lunarDayName.
     */
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Month after which the leap month comes, or 0 when the year has none.
     */
    public static int leapMonth(int y) {
        // y must lie within 1900–2049, the 150 entries of the table. Any other year throws
        // ArrayIndexOutOfBoundsException.
        return LUNAR_INFO[y - 1900] & 0xf;
    }

    private static int leapMonthDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        // Bit 16 is read only when the year has a leap month.
        return (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    /**
     * Days of month m, or of the leap month m when leap is true and the year has that leap month.
     */
    public static int lunarMonthDays(int y, int m, boolean leap) {
        if (leap && leapMonth(y) == m) {
            return leapMonthDays(y);
        }
        // Month m sits at bit 16 - m: 0x10000 >> 1 is bit 15 for month 1, down to 0x10000 >> 12,
        // bit 4, for month 12. A leap request for a year without that leap month falls through to
        // the ordinary month.
        return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int lunarYearDays(int y) {
        // Adds the twelve ordinary months to the leap month's days, which are 0 when there is
        // none.
        int sum = leapMonthDays(y);
        for (int m = 1; m <= 12; m++) {
            sum += lunarMonthDays(y, m, false);
        }
        return sum;
    }

    public static int solarMonthDays(int y, int m) {
        // Gregorian leap rule: 2000 is a leap year, 1900 is not.
        if (m == 2 && ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0)) {
            return 29;
        }
        return SOLAR_MONTH_DAYS[m - 1];
    }

    /**
     * {lunar year, lunar month, lunar day, 1 when the month is a leap month else 0}.
     */
    public static int[] solarToLunar(int y, int m, int d) {
        // Days since lunar 1900-01-01; the date must be on or after 1900-01-31.
        int offset = (int) (dayNumber(y, m, d) - BASE_DAY);
        int year = 1900;
        // Whole lunar years are taken off one by one, leaving a day index within the year found.
        while (offset >= lunarYearDays(year)) {
            offset -= lunarYearDays(year);
            year++;
        }
        int leap = leapMonth(year);
        for (int month = 1; month <= 12; month++) {
            int days = lunarMonthDays(year, month, false);
            if (offset < days) {
                // offset is 0-based, hence the +1. For example, 1900-01-31 gives offset 0 and so
                // lunar 1900, month 1, day 1, not leap.
                return new int[]{year, month, offset + 1, 0};
            }
            offset -= days;
            // The leap month is counted right after the ordinary month of the same number,
            // matching the year's real order.
            if (month == leap) {
                days = leapMonthDays(year);
                if (offset < days) {
                    return new int[]{year, month, offset + 1, 1};
                }
                offset -= days;
            }
        }
        // Not reached: the months of a year add up to its length.
        return new int[]{year, 12, offset + 1, 0};
    }

    /**
     * {year, month, day} of the lunar date. isLeapMonth counts only when the year has that leap
     * month; a day past the end of the month is taken as its last day.
     */
    public static int[] lunarToSolar(int y, int m, int d, boolean isLeapMonth) {
        // A leap request for a month that is not the year's leap month is treated as the ordinary
        // month.
        boolean leap = isLeapMonth && leapMonth(y) == m;
        long offset = 0;
        for (int year = 1900; year < y; year++) {
            offset += lunarYearDays(year);
        }
        int leapOfYear = leapMonth(y);
        // Adds each earlier month, with the leap month placed right after its ordinary month.
        for (int month = 1; month < m; month++) {
            offset += lunarMonthDays(y, month, false);
            if (month == leapOfYear) {
                offset += leapMonthDays(y);
            }
        }
        if (leap) {
            // The leap month m comes after ordinary month m, so that ordinary month is skipped
            // over too.
            offset += lunarMonthDays(y, m, false);
        }
        // Clamps d to the month's length, so day 30 in a 29-day month becomes day 29. Lunar 1900,
        // month 1, day 1 gives offset 0 and so 1900-01-31.
        offset += Math.min(d, lunarMonthDays(y, m, leap)) - 1;
        return civilFromDays(BASE_DAY + offset);
    }

    /**
     * Position of the month in lunarMonthNames(y); leapStatus above 0 means the leap month.
     */
    public static int lunarMonthIndex(int y, int m, int leapStatus) {
        int leap = leapMonth(y);
        // With a leap after month 4, for example, the names run 正 二 三 四 闰四 五 …. Ordinary 4 is then
        // at index 3, leap 4 at 4 and month 5 at 5.
        if (leap > 0 && (m > leap || (m == leap && leapStatus > 0))) {
            return m;
        }
        return m - 1;
    }

    /**
     * The months of the year in order, the leap month after its ordinary month: 正月 … 腊月.
     */
    public static String[] lunarMonthNames(int y) {
        int leap = leapMonth(y);
        // 13 slots when the year has a leap month.
        String[] names = new String[leap > 0 ? 13 : 12];
        int i = 0;
        for (int m = 1; m <= 12; m++) {
            names[i++] = monthNumerals[m - 1] + "月";
            if (m == leap) {
                names[i++] = "闰" + monthNumerals[m - 1] + "月";
            }
        }
        return names;
    }

    /**
     * 初一 … 廿九 or 三十, as many as the month has days.
     */
    public static String[] lunarDayNames(int y, int m, boolean leap) {
        String[] names = new String[lunarMonthDays(y, m, leap)];
        for (int d = 1; d <= names.length; d++) {
            names[d - 1] = lunarDayName(d);
        }
        return names;
    }

    public static String lunarDayName(int d) {
        switch (d) {
            case 10:
                return "初十";
            case 20:
                return "二十";
            case 30:
                return "三十";
            default:
                // Covers 1–29 other than 10 and 20: 1 gives 初一, 15 gives 十五 and 21 gives 廿一. A
                // multiple of 10 would index DAY_UNITS at -1, which is why 10, 20 and 30 are
                // handled above.
                return DAY_TENS[d / 10] + DAY_UNITS[d % 10 - 1];
        }
    }

    /**
     * The month part of a lunar date: its numeral, after 闰 for a leap month (leap above 0).
     */
    public static String formatLunarMonth(int lunarMonth, int leap) {
        // lunarMonth runs from 1 to 12; for example, (4, 1) gives 闰四.
        return (leap > 0 ? "闰" : "") + monthNumerals[lunarMonth - 1];
    }

    public static String formatLunarDay(int d) {
        return lunarDayName(d);
    }

    // Days since 1970-01-01 of a Gregorian date, for years after 1600.
    private static long dayNumber(int y, int m, int d) {
        // Counts years from March so the leap day falls at the end of a year; era is the 400-year
        // cycle of 146097 days.
        long year = m <= 2 ? y - 1 : y;
        long era = year / 400;
        long yoe = year - era * 400;
        // Day of the year counted from 1 March: (153 * mp + 2) / 5 gives the days before month mp,
        // with March as mp 0.
        long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // 719468 is the day number of 1970-01-01 counted from 0000-03-01, so 1970-01-01 gives 0
        // (year 1969, era 4, yoe 369, doy 306, doe 135080).
        return era * 146097 + doe - 719468;
    }

    private static int[] civilFromDays(long z) {
        // Inverse of dayNumber, using the same March-based year. For example, 0 gives era 4, doe
        // 135080, yoe 369, doy 306 and mp 10, so 1970-01-01.
        z += 719468;
        long era = z / 146097;
        long doe = z - era * 146097;
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        int d = (int) (doy - (153 * mp + 2) / 5 + 1);
        // mp 10 and 11 are January and February of the next calendar year, hence the +1 added to y
        // below.
        int m = (int) (mp < 10 ? mp + 3 : mp - 9);
        int y = (int) (yoe + era * 400 + (m <= 2 ? 1 : 0));
        return new int[]{y, m, d};
    }
}

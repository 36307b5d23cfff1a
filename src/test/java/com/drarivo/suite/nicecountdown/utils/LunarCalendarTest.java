/*
 * Checks solar-to-lunar conversion both ways on fixed dates, including the first and last
 * supported lunar new years and a leap month. It also checks that
 * CountdownDates.getNextAnniversary keeps dates from today onward and moves a past date to the
 * first lunar repeat after today.
 */
package com.drarivo.suite.nicecountdown.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;

public class LunarCalendarTest {

    /**
     * A lunar date here is year, month, day and a leap flag; any fourth element above 0 is passed
     * as leap.
     */
    private static void assertBothWays(int[] solar, int[] lunar) {
        assertArrayEquals(lunar, LunarCalendar.solarToLunar(solar[0], solar[1], solar[2]));
        assertArrayEquals(solar, LunarCalendar.lunarToSolar(lunar[0], lunar[1], lunar[2], lunar[3] > 0));
    }

    @Test
    public void convertsKnownDatesBothWays() {
        // New year of the first and of the last supported lunar year
        assertBothWays(new int[]{1901, 2, 19}, new int[]{1901, 1, 1, 0});
        assertBothWays(new int[]{2049, 2, 2}, new int[]{2049, 1, 1, 0});
        // Mid-autumn 2024
        assertBothWays(new int[]{2024, 9, 17}, new int[]{2024, 8, 15, 0});
        // 2023 has a leap second month after the ordinary one
        assertBothWays(new int[]{2023, 2, 20}, new int[]{2023, 2, 1, 0});
        // The leap second month begins a month after the ordinary one and differs from it only by
        // the leap flag.
        assertBothWays(new int[]{2023, 3, 22}, new int[]{2023, 2, 1, 1});
        assertEquals(2, LunarCalendar.leapMonth(2023));
        // In the month list the leap month follows the ordinary second month. Index 2 is the leap
        // month, and every later ordinary month moves up one place, so ordinary month 3 sits at
        // index 3.
        assertEquals("闰二月", LunarCalendar.lunarMonthNames(2023)[2]);
        assertEquals(2, LunarCalendar.lunarMonthIndex(2023, 2, 1));
        assertEquals(3, LunarCalendar.lunarMonthIndex(2023, 3, 0));
    }

    @Test
    public void nextAnniversaryIsTheFirstLunarRepeatAfterToday() {
        LocalDate today = LocalDate.now();
        String future = today.plusDays(5).toString();
        // A date today or later comes back unchanged.
        assertEquals(future, CountdownDates.getNextAnniversary(future));
        assertEquals(today.toString(), CountdownDates.getNextAnniversary(today.toString()));

        int[] birth = LunarCalendar.lunarToSolar(today.getYear() - 5, 8, 15, false);
        String next = CountdownDates.getNextAnniversary(birth[0] + "-" + birth[1] + "-" + birth[2]);
        int[] ymd = CountdownDates.parseYmd(next);
        LocalDate nextDate = LocalDate.of(ymd[0], ymd[1], ymd[2]);
        assertTrue(nextDate.isAfter(today));
        int[] lunar = LunarCalendar.solarToLunar(ymd[0], ymd[1], ymd[2]);
        assertEquals(8, lunar[1]);
        assertEquals(15, lunar[2]);
        int[] before = LunarCalendar.lunarToSolar(lunar[0] - 1, 8, 15, false);
        // A year earlier, the same lunar day was not after today, so the result is the first
        // repeat after today, not a later one.
        assertTrue(!LocalDate.of(before[0], before[1], before[2]).isAfter(today));
    }
}

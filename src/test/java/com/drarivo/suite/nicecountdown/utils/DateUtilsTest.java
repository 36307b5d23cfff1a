/*
 * Checks DateUtils' difference text for three patterns ("dd", "MM-dd", "yyyy-MM-dd") against
 * java.time's ChronoUnit and Period. Dates without repeat (mode 0) count down to the future and up
 * from the past. Repeating past dates count down to their next repeat. Dates are given both with
 * and without zero padding, so parsing must accept either form.
 */
package com.drarivo.suite.nicecountdown.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;

import org.junit.Test;

public class DateUtilsTest {

    /**
     * Builds year-month-day with no zero padding, so single-digit months and days stay one digit.
     */
    private static String unpadded(LocalDate date) {
        return date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
    }

    /**
     * Whole days, padded to at least two digits: 5 gives "05", 123 stays "123".
     */
    private static String days(LocalDate from, LocalDate to) {
        return String.format("%02d", ChronoUnit.DAYS.between(from, to));
    }

    @Test
    public void countsDownToFutureDatesAndUpFromPastDatesThatDoNotRepeat() {
        LocalDate today = LocalDate.now();
        assertEquals("00", DateUtils.getDateDiffText(today.toString(), 0, "dd"));
        assertEquals("00-00", DateUtils.getDateDiffText(today.toString(), 0, "MM-dd"));
        assertEquals("0000-00-00", DateUtils.getDateDiffText(today.toString(), 0, "yyyy-MM-dd"));
        assertFalse(DateUtils.isPast(today.toString()));

        LocalDate future = today.plusYears(2).plusMonths(3).plusDays(4);
        Period ahead = Period.between(today, future);
        assertEquals(days(today, future), DateUtils.getDateDiffText(unpadded(future), 0, "dd"));
        // "MM-dd" folds years into months. For 2 years, 3 months and 4 days ahead the expected
        // text is 27 months and 4 days, "27-04".
        assertEquals(String.format("%02d-%02d", ahead.toTotalMonths(), ahead.getDays()),
                DateUtils.getDateDiffText(unpadded(future), 0, "MM-dd"));
        assertEquals(String.format("%04d-%02d-%02d", ahead.getYears(), ahead.getMonths(), ahead.getDays()),
                DateUtils.getDateDiffText(unpadded(future), 0, "yyyy-MM-dd"));

        LocalDate past = today.minusYears(1).minusMonths(2).minusDays(3);
        Period since = Period.between(past, today);
        assertTrue(DateUtils.isPast(unpadded(past)));
        assertEquals(days(past, today), DateUtils.getDateDiffText(past.toString(), 0, "dd"));
        assertEquals(String.format("%02d-%02d", since.toTotalMonths(), since.getDays()),
                DateUtils.getDateDiffText(past.toString(), 0, "MM-dd"));
        assertEquals(String.format("%04d-%02d-%02d", since.getYears(), since.getMonths(), since.getDays()),
                DateUtils.getDateDiffText(past.toString(), 0, "yyyy-MM-dd"));

        // Padded and unpadded forms compare by value, and the result is always -1, 0 or 1.
        assertEquals(-1, DateUtils.compareDates("2016-3-5", "2016-03-06"));
        assertEquals(0, DateUtils.compareDates("2016-3-5", "2016-03-05"));
        assertEquals(1, DateUtils.compareDates("2016-12-1", "2016-3-5"));
    }

    @Test
    public void pastDatesThatRepeatCountDownToTheirNextRepeat() {
        LocalDate today = LocalDate.now();
        LocalDate yearly = today.minusYears(3).plusDays(10);
        // With mode 1 the repeat is yearly: a date 3 years back plus 10 days next falls 10 days
        // from now, so the text is "10".
        assertEquals(days(today, yearly.plusYears(3)), DateUtils.getDateDiffText(yearly.toString(), 1, "dd"));
        LocalDate monthly = today.minusMonths(2).plusDays(5);
        // With mode 2 the repeat is monthly: two months back plus 5 days repeats in 5 days, giving
        // "05".
        assertEquals(days(today, monthly.plusMonths(2)), DateUtils.getDateDiffText(monthly.toString(), 2, "dd"));
        // These numbers match a weekly repeat for mode 3: 10 days ago repeats 4 days ahead, and
        // exactly 3 weeks ago repeats today, giving "00".
        assertEquals("04", DateUtils.getDateDiffText(today.minusDays(10).toString(), 3, "dd"));
        assertEquals("00", DateUtils.getDateDiffText(today.minusWeeks(3).toString(), 3, "dd"));
        assertFalse(DateUtils.getDateDiffText(yearly.toString(), 1, "dd").startsWith("-"));
    }
}

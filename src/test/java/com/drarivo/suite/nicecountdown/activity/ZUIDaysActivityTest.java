/*
 * Checks the main list screen against events saved straight into the database. Each test starts
 * from an empty event table, saves CountDown rows with dates relative to DateUtils' today,
 * optionally sets a birthday preference, starts ZUIDaysActivity through AppRun, and reads rows and
 * header texts back as they are shown. Expected header values are recomputed with java.time from
 * the same birthday, so the tests hold on any day they run. A drag is replayed with raw touch
 * events and checked in the stored order, the shown rows and the broadcasts to the two widget
 * providers. The default time zone is changed around each test and put back afterwards.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.drarivo.suite.nicecountdown.widget.smallwidget.DaysWidgetBigProvider;
import com.drarivo.suite.nicecountdown.widget.smallwidget.DaysWidgetSmallProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The main list, its birthday header, empty state, drag guide and drag to reorder.
 */
@RunWith(RobolectricTestRunner.class)
public class ZUIDaysActivityTest {

    /**
     * Supplies run.start, which the tests use to open the main screen.
     */
    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the default zone from before the test, so that the After step can put it back and
     * later tests do not inherit GMT+8.
     */
    private TimeZone zone;

    @Before
    public void emptyListInTheHeadersZone() {
        // The header reads today in GMT+8; the device is set there so that it and the test agree
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
        // An empty table is what the empty-state test relies on; the other tests add only their
        // own events.
        EventDefaults.deleteAllEvents();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static LocalDate today() {
        // LocalDate.parse accepts only the ISO form, so DateUtils.getToday must return a
        // zero-padded year-month-day string.
        return LocalDate.parse(DateUtils.getToday());
    }

    static String ymd(LocalDate date) {
        // Month and day are not zero padded: month 3 and day 5 end as -3-5, not -03-05.
        return date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
    }

    // The header's four texts for a birthday, as a calendar counts them
    static List<String> lived(Activity activity, LocalDate born) {
        // Years and total months come from a calendar Period, while weeks and days come from the
        // total day count. Someone born exactly 20 years ago shows 20 years and 240 months, with
        // weeks equal to days / 7 rounded down.
        Period period = Period.between(born, today());
        long days = ChronoUnit.DAYS.between(born, today());
        return Arrays.asList(activity.getString(R.string.year_unit, period.getYears()),
                activity.getString(R.string.month_unit, period.toTotalMonths()),
                activity.getString(R.string.week_unit, days / 7),
                activity.getString(R.string.day_unit, days));
    }

    static List<String> header(Activity activity) {
        List<String> texts = new ArrayList<String>();
        // This order matches the order that lived returns, so the two lists compare element by
        // element.
        for (int id : new int[]{R.id.born_years_tv, R.id.born_months_tv, R.id.born_weeks_tv, R.id.born_days_tv}) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The id and the sort order are set separately, and the reminder time is the event's own date.
     */
    private static void event(long countId, String title, LocalDate date, int sort) {
        CountDown countDown = new CountDown();
        countDown.countId = countId;
        countDown.title = title;
        countDown.normalDate = ymd(date);
        countDown.notifyTime = countDown.normalDate;
        countDown.color = "#E610BDDC";
        countDown.sort = sort;
        countDown.save();
    }

    // Each row as the user reads it: day count, then the title inside or beside the bar
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Only children currently laid out are read, with header and footer views skipped. Each
        // row appends both title views with no separator, so an expected value such as 10 exam
        // means one of the two is empty.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_cd_days)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_cd_title_in)).getText()
                    + ((TextView) row.findViewById(R.id.item_cd_title_out)).getText());
        }
        return rows;
    }

    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<String>();
        // The tests compare this list with the expected display order, so the order in which
        // loadAllEvents returns rows is what the drop must change.
        for (CountDown countDown : EventDefaults.loadAllEvents()) {
            titles.add(countDown.title);
        }
        return titles;
    }

    // A long press on one row, then the finger moves onto another and lifts
    private static void drag(ListView list, int from, int to) {
        // Both touch points are at the list's horizontal middle and the vertical middle of each
        // row.
        float x = list.getWidth() / 2f;
        View fromRow = list.getChildAt(list.getHeaderViewsCount() + from);
        View toRow = list.getChildAt(list.getHeaderViewsCount() + to);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromRow.getTop() + fromRow.getHeight() / 2f, 0));
        // Waiting past the long-press timeout, plus 100 ms, lets the press start a drag before the
        // finger moves.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        long now = SystemClock.uptimeMillis();
        float y = toRow.getTop() + toRow.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listShowsDayCountsUnderTheLivedTimeAndADropSavesTheOrder() {
        // The events lie 10 and 100 days ahead and 30 days back. The past event still shows a
        // plain 30.
        event(1, "exam", today().plusDays(10), 0);
        event(2, "trip", today().plusDays(100), 1);
        event(3, "met", today().minusDays(30), 2);
        LocalDate born = today().minusYears(20);
        // The preference key is spelled as the app reads it.
        PrefsManager.getInstance(app).putString("brithday", ymd(born));

        ZUIDaysActivity main = run.start(ZUIDaysActivity.class, null);
        idle(200);
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("10 exam", "100 trip", "30 met"), rows(list));
        assertEquals(lived(main, born), header(main));

        // The tap hides the guide, as the last test shows, before the drag starts.
        main.findViewById(R.id.guide).performClick();
        // Broadcasts are cleared so that only those caused by the drop are counted.
        shadowOf(app).clearBroadcastIntents();
        // Moves the third row, met, above the first.
        drag(list, 2, 0);
        idle(100);

        assertEquals(Arrays.asList("met", "exam", "trip"), storedTitles());
        assertEquals(Arrays.asList("30 met", "10 exam", "100 trip"), rows(list));
        List<String> told = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            told.add(intent.getComponent().getClassName());
        }
        // The drop must notify exactly two providers, the small one first.
        assertEquals(Arrays.asList(DaysWidgetSmallProvider.class.getName(), DaysWidgetBigProvider.class.getName()), told);
    }

    @Test
    public void headerCountsOneYearLessBeforeTheBirthdayAndZeroWithoutOne() {
        event(1, "exam", today().plusDays(10), 0);
        // The birthday falls tomorrow, so 20 calendar years have not yet passed and the header
        // must show 19.
        LocalDate born = today().minusYears(20).plusDays(1);
        PrefsManager.getInstance(app).putString("brithday", ymd(born));
        ZUIDaysActivity main = run.start(ZUIDaysActivity.class, null);
        assertEquals(lived(main, born), header(main));

        // With an empty birthday the expected texts are those for someone born today: zero years,
        // months, weeks and days.
        PrefsManager.getInstance(app).putString("brithday", "");
        main = run.start(ZUIDaysActivity.class, null);
        assertEquals(lived(main, today()), header(main));
    }

    @Test
    public void withoutEventsTheEmptyBoxOffersTheFirstOne() {
        ZUIDaysActivity main = run.start(ZUIDaysActivity.class, null);

        // The list area is hidden and the empty box is shown when there are no events.
        assertEquals(View.GONE, main.findViewById(R.id.layout_days).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.box_empty_days).getVisibility());
        main.findViewById(R.id.add_my_count_down).performClick();
        idle(400);
        // The home promotion may open its dialog too
        List<String> opened = new ArrayList<String>();
        // Drains every started activity, because another screen may start alongside
        // AddEventActivity.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(intent.getComponent().getClassName());
        }
        // The message carries the opened list, so a failure shows what was started instead.
        assertTrue(opened.toString(), opened.contains(AddEventActivity.class.getName()));
    }

    @Test
    public void dragGuideShowsUntilItsFirstTapOnly() {
        event(1, "exam", today().plusDays(10), 0);
        ZUIDaysActivity main = run.start(ZUIDaysActivity.class, null);
        View guide = main.findViewById(R.id.guide);
        assertEquals(View.VISIBLE, guide.getVisibility());

        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // A new activity instance also keeps the guide hidden, so the first tap's effect outlives
        // the instance.
        main = run.start(ZUIDaysActivity.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.guide).getVisibility());
    }
}

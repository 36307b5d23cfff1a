/*
 * Checks the detail pager from a main-list row, or opened directly with a POSITION extra. Events
 * are saved with dates offset from the current calendar. Each event page is found by a view tag
 * equal to its position. Every page holds a vertical breakdown pager; the helpers jump it to its
 * last page, read each field as its number plus whichever label is visible, and work out the page
 * count from the scroll offset. Touch helpers replay raw MotionEvents and then idle AppRun's clock
 * so that scrolls and animations settle.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.widget.accelerometer.AccelerometerImageView;
import com.drarivo.suite.nicecountdown.widget.pager.VerticalViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The detail pager, opened from a row of the main list.
 */
@RunWith(RobolectricTestRunner.class)
public class ZUIDaysPagerActivityTest {

    @Rule
    public AppRun run = new AppRun();

    @Before
    public void noEvents() {
        // Removes every CountDown row, so positions in the pager match only this test's events.
        new Delete().from(CountDown.class).execute();
    }

    /** Saves an event on the date that is today moved by the given years and days. */
    public static CountDown event(String title, int years, int days, int sort) {
        // Years are added before days. Calendar.add on DAY_OF_YEAR rolls over into later months
        // and years, so 40 days lands in another month.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, years);
        date.add(Calendar.DAY_OF_YEAR, days);
        CountDown event = new CountDown();
        // The id and the sort order share the same value, which also fixes the event's pager
        // position.
        event.countId = sort;
        event.title = title;
        event.sort = sort;
        // This date is zero padded, unlike ymd in the main list test.
        event.normalDate = DateUtils.formatDate(date.getTime(), "yyyy-MM-dd");
        event.notifyTime = event.normalDate;
        event.color = "#E610BDDC";
        event.imagePath = "assets://pictures/love_8.jpg";
        event.save();
        return event;
    }

    private static ZUIDaysPagerActivity openPager(int position) {
        // POSITION selects the starting event, and the 500 ms idle lets the pages build.
        ZUIDaysPagerActivity pager = Robolectric.buildActivity(ZUIDaysPagerActivity.class, new Intent().putExtra("POSITION", position)).setup().get();
        idle(500);
        return pager;
    }

    private static View page(ZUIDaysPagerActivity pager, int position) {
        // Matches only a fragment whose root view is tagged with the Integer position. Returns
        // null when that page was not created.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (Integer.valueOf(position).equals(fragment.getView().getTag())) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        // Drags from x 300 to x 50 in ten steps of 25 px over 110 ms, a fast 250 px move to the
        // left. A second of idling then lets the pager settle.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 25, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 200, 0));
        idle(1000);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, with no movement, so the gesture stays a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(1000);
    }

    /**
     * Moves the breakdown to its last page and reads it as numbers and labels, e.g. [1年, 5天].
     */
    private static List<String> lastPage(View page) {
        VerticalViewPager pages = (VerticalViewPager) page.findViewById(R.id.vertical_pager);
        // Jumps without animation. ViewPager clamps an index past the end to the last page, so a
        // breakdown with fewer than three pages lands on its own last page.
        pages.setCurrentItem(2, false);
        // The pager holds the shown page and its neighbours, the shown last page as its last child.
        return fields((ViewGroup) pages.getChildAt(pages.getChildCount() - 1));
    }

    private static List<String> fields(ViewGroup breakdownPage) {
        List<String> fields = new ArrayList<String>();
        for (int i = 0; i < breakdownPage.getChildCount(); i++) {
            View field = breakdownPage.getChildAt(i);
            View top = field.findViewById(R.id.top_txt);
            // Each field shows its label either above or below the number. Only the visible one is
            // read.
            View label = top.getVisibility() == View.VISIBLE ? top : field.findViewById(R.id.bottom_txt);
            // Number and label are joined with no space, so 5 and its label read as one string.
            fields.add(text(field, R.id.number) + ((TextView) label).getText());
        }
        return fields;
    }

    // After lastPage: the breakdown is scrolled one page height per page before the last
    private static int pageCount(View page) {
        View pages = page.findViewById(R.id.vertical_pager);
        // For example, a scroll of two page heights gives 2 + 1 = 3 pages.
        return pages.getScrollY() / pages.getHeight() + 1;
    }

    @Test
    public void tapOnARowOpensItsDetailAndASwipeShowsTheNextEvent() {
        event("first", 0, 10, 1);
        event("second", 0, 20, 2);
        event("third", 0, 30, 3);
        ZUIDaysActivity main = Robolectric.buildActivity(ZUIDaysActivity.class).setup().get();
        idle(500);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // List position 2 counts the header view, so it is the second event, which the pager opens
        // at index 1.
        list.performItemClick(list.getChildAt(2), 2, 2);

        ZUIDaysPagerActivity pager = Robolectric.buildActivity(ZUIDaysPagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(500);
        ViewPager events = (ViewPager) pager.findViewById(R.id.view_pager);
        assertEquals(1, events.getCurrentItem());
        assertEquals("second", text(page(pager, 1), R.id.txt_title));
        swipeLeft(events);
        assertEquals(2, events.getCurrentItem());
        assertEquals("third", text(page(pager, 2), R.id.txt_title));
    }

    @Test
    public void detailShowsDaysMonthsOrYearsAsTheDateIsNearOrFar() {
        // The events lie 5 days, 40 days, and one year plus 5 days ahead.
        event("near", 0, 5, 1);
        event("month away", 0, 40, 2);
        event("year away", 1, 5, 3);

        View near = page(openPager(0), 0);
        // A date 5 days away needs only one field on one page.
        assertEquals(Arrays.asList("5天"), lastPage(near));
        assertEquals(1, pageCount(near));

        View monthAway = page(openPager(1), 1);
        List<String> months = lastPage(monthAway);
        // 40 days gives two pages, with one month as the first field and then the remainder.
        assertEquals(2, pageCount(monthAway));
        assertEquals("1个月", months.get(0));
        assertEquals(2, months.size());

        // A year and five days: the empty months field is left out.
        View yearAway = page(openPager(2), 2);
        assertEquals(Arrays.asList("1年", "5天"), lastPage(yearAway));
        assertEquals(3, pageCount(yearAway));
    }

    @Test
    public void yearlyLunarEventShowsItsLunarDateAndCountsToItsNextAnniversary() {
        // Saved first as a normal event, then given a lunar date and yearly repeat and saved
        // again.
        CountDown event = event("spring festival", 0, 0, 1);
        event.normalDate = "2001-1-24";
        event.chinaDate = "2001年正月初一";
        event.dateType = 1;
        event.repeatType = 1;
        event.save();

        View page = page(openPager(0), 0);
        assertEquals("2001年正月初一", text(page, R.id.txt_date));
        // The expected count comes from the app's own next-anniversary and diff helpers. parseInt
        // drops any zero padding from the dd text, for example 07 becomes 7.
        String days = DateUtils.getDateDiffText(CountdownDates.getNextAnniversary("2001-1-24"), 1, "dd");
        // Child 0 is the breakdown's first page, read without moving the pager.
        ViewGroup daysPage = (ViewGroup) ((ViewGroup) page.findViewById(R.id.vertical_pager)).getChildAt(0);
        assertEquals(Arrays.asList(Integer.parseInt(days) + "天"), fields(daysPage));
    }

    @Test
    public void tapHidesTheDetailAndHoldsThePagerUntilTheNextTap() {
        event("first", 0, 10, 1);
        event("second", 0, 20, 2);
        ZUIDaysPagerActivity pager = openPager(0);
        ViewPager events = (ViewPager) pager.findViewById(R.id.view_pager);
        View page = page(pager, 0);

        // The first tap fades the detail to alpha 0 and blocks swiping, so the pager stays on item
        // 0.
        tap(page.findViewById(R.id.vertical_pager));
        assertEquals(0f, page.findViewById(R.id.layout_container).getAlpha(), 0f);
        swipeLeft(events);
        assertEquals(0, events.getCurrentItem());

        // The second tap restores alpha 1, and the next swipe moves to item 1.
        tap(page.findViewById(R.id.vertical_pager));
        assertEquals(1f, page.findViewById(R.id.layout_container).getAlpha(), 0f);
        swipeLeft(events);
        assertEquals(1, events.getCurrentItem());

        // A cleared picture leaves no bounds to measure, and the page goes on
        ((AccelerometerImageView) page.findViewById(R.id.image_days)).setImageBitmap(null);
        idle(500);
    }
}

/*
 * Tests the small and big home-screen widgets against the CountDown table. Each test empties the
 * table, adds events through the shared event helper and creates a widget through
 * ShadowAppWidgetManager. It then reads the created view or sends the refresh broadcast and reads
 * it again. Because views are rebuilt on every update, a view must be fetched again after each
 * broadcast. The assertions show that the order of events comes from the helper's last argument,
 * not from how close they are.
 */
package com.drarivo.suite.nicecountdown.widget.smallwidget;

import static com.drarivo.suite.nicecountdown.activity.ZUIDaysPagerActivityTest.event;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.model.CountDown;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widgets, small (first event) and big (first three).
 */
@RunWith(RobolectricTestRunner.class)
public class DaysWidgetTest {

    @Rule
    public AppRun run = new AppRun();

    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the table means the widgets read only the events this test adds.
        new Delete().from(CountDown.class).execute();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Each update is drawn on a new view, as a home screen does when it is rebuilt.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** Sends the refresh broadcast the way the app sends it. */
    private void broadcast(String suffix, Class<?> provider) {
        // The action is the package name plus a suffix, and the explicit component sends it to the
        // given provider only. Idling the main looper runs onReceive before the views are read.
        Intent intent = new Intent(context.getPackageName() + suffix);
        intent.setComponent(new ComponentName(context, provider));
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The title sits inside the bar or beside it: one of the two holds it. */
    private static String title(View widget, int inId, int outId) {
        // This works only if the unused view is empty, so the joined text equals the title.
        return text(widget, inId) + text(widget, outId);
    }

    @Test
    public void smallWidgetShowsTheFirstEventAndFollowsTheAppsBroadcast() {
        event("exam", 0, 5, 2);
        // Creating the widget already runs an update, so the first event shows with no broadcast.
        int id = widgets.createWidget(DaysWidgetSmallProvider.class, R.layout.days_widget);
        View widget = widgets.getViewFor(id);
        assertEquals("5", text(widget, R.id.appwidget_small_day_tv));
        assertEquals("exam", title(widget, R.id.appwidget_small_title_in_tv, R.id.appwidget_small_title_out_tv));

        // Its last argument is lower than exam's, so party becomes the first event.
        event("party", 0, 12, 1);
        broadcast("_appwidget_days_action", DaysWidgetSmallProvider.class);
        // The view fetched before this update is no longer the widget's, so it is fetched again.
        widget = widgets.getViewFor(id);
        assertEquals("12", text(widget, R.id.appwidget_small_day_tv));
        assertEquals("party", title(widget, R.id.appwidget_small_title_in_tv, R.id.appwidget_small_title_out_tv));

        // Another action, such as the big widget's, leaves the small one as it was.
        event("trip", 0, 30, 0);
        broadcast("_big_appwidget_days_action", DaysWidgetSmallProvider.class);
        // The small widget still shows 12 although trip, with the lowest last argument, would now
        // come first.
        assertEquals("12", text(widgets.getViewFor(id), R.id.appwidget_small_day_tv));
    }

    @Test
    public void bigWidgetShowsTheFirstThreeEvents() {
        event("one", 0, 3, 1);
        event("two", 0, 40, 2);
        event("three", 0, 200, 3);
        // four is nearer than two or three but comes last by its last argument, so it is not
        // shown.
        event("four", 0, 7, 4);
        int id = widgets.createWidget(DaysWidgetBigProvider.class, R.layout.days_widget_big_provider);
        broadcast("_big_appwidget_days_action", DaysWidgetBigProvider.class);

        View widget = widgets.getViewFor(id);
        assertEquals("3", text(widget, R.id.appwidget_first_day_tv));
        assertEquals("one", title(widget, R.id.appwidget_first_title_in_tv, R.id.appwidget_first_title_out_tv));
        assertEquals("40", text(widget, R.id.appwidget_second_day_tv));
        assertEquals("two", title(widget, R.id.appwidget_second_title_in_tv, R.id.appwidget_second_title_out_tv));
        assertEquals("200", text(widget, R.id.appwidget_third_day_tv));
        assertEquals("three", title(widget, R.id.appwidget_third_title_in_tv, R.id.appwidget_third_title_out_tv));
    }

    @Test
    public void pastEventCountsUpAndSlotsWithoutAnEventStayHidden() {
        event("moved in", 0, -20, 1);
        event("holiday", 0, 9, 2);
        int id = widgets.createWidget(DaysWidgetBigProvider.class, R.layout.days_widget_big_provider);

        View widget = widgets.getViewFor(id);
        // A past event shows the number of days without a sign, and its up arrow replaces the down
        // one. With only two events the third slot stays hidden.
        assertEquals("20", text(widget, R.id.appwidget_first_day_tv));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.appwidget_first_up_iv).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.appwidget_first_down_iv).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.appwidget_second_up_iv).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.appwidget_second_down_iv).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.appwidget_third_day_rl).getVisibility());
    }
}

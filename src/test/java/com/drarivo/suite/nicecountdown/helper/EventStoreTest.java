/*
 * Checks that inserting the default events twice still leaves exactly one copy of each, stored in
 * the order of the four default title strings. Before each test the application context is
 * fetched, AppRun is reset and the ActiveAndroid database is initialized. After each test the
 * database is disposed, so every test opens it again from the start.
 */
package com.drarivo.suite.nicecountdown.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.model.CountDown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventStoreTest {

    private Application context;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        AppRun.reset();
        ActiveAndroid.initialize(context);
    }

    @After
    public void closeDatabase() {
        ActiveAndroid.dispose();
    }

    /**
     * Reduces events to their titles, keeping load order, so the assertion can compare them with
     * the string resources.
     */
    private static List<String> titles(List<CountDown> events) {
        List<String> titles = new ArrayList<String>();
        for (CountDown event : events) {
            titles.add(event.title);
        }
        return titles;
    }

    @Test
    public void defaultEventsAreInsertedOnce() {
        EventDefaults.insertDefaultEvents(context);
        // The second call is the point of the test: it must add nothing, so the list below still
        // has four titles, not eight.
        EventDefaults.insertDefaultEvents(context);

        List<CountDown> events = EventDefaults.loadAllEvents();
        assertEquals(Arrays.asList(context.getString(R.string.cd_title_1), context.getString(R.string.cd_title_2),
                context.getString(R.string.cd_title_3), context.getString(R.string.cd_title_4)), titles(events));
    }
}

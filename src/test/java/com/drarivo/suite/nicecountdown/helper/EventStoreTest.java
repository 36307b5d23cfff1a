package com.drarivo.suite.nicecountdown.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.adapter.DaysListAdapter;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.model.parser.EventJsonParser;

import org.json.JSONObject;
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

    private static CountDown event(long countId, String title, String date, int sort) {
        CountDown countDown = new CountDown();
        countDown.countId = countId;
        countDown.title = title;
        countDown.normalDate = date;
        countDown.notifyTime = date;
        countDown.color = "#E610BDDC";
        countDown.sort = sort;
        countDown.save();
        return countDown;
    }

    private static List<String> titles(List<CountDown> events) {
        List<String> titles = new ArrayList<String>();
        for (CountDown event : events) {
            titles.add(event.title);
        }
        return titles;
    }

    @Test
    public void droppedRowIsSavedInItsNewPlace() {
        event(1, "a", "2030-1-1", 10);
        event(2, "b", "2030-2-1", 20);
        event(3, "c", "2030-3-1", 30);
        DaysListAdapter adapter = new DaysListAdapter(context, EventDefaults.toCountdownItems(EventDefaults.loadAllEvents()));

        adapter.dragListener.b(2, 0);

        assertEquals(Arrays.asList("c", "a", "b"), titles(EventDefaults.loadAllEvents()));
    }

    @Test
    public void defaultEventsAreInsertedOnce() {
        EventDefaults.insertDefaultEvents(context);
        EventDefaults.insertDefaultEvents(context);

        List<CountDown> events = EventDefaults.loadAllEvents();
        assertEquals(Arrays.asList(context.getString(R.string.cd_title_1), context.getString(R.string.cd_title_2),
                context.getString(R.string.cd_title_3), context.getString(R.string.cd_title_4)), titles(events));
    }

    @Test
    public void backupIsReadBackAsTheSameEvents() throws Exception {
        CountDown lunar = event(1, "lunar", "2030-9-12", 0);
        lunar.dateType = 1;
        lunar.chinaDate = "2030年八月十五";
        lunar.repeatType = 1;
        lunar.imagePath = "assets://pictures/love.jpg";
        lunar.save();
        event(2, "plain", "2030-2-1", 1);
        String backup = BackupJson.toBackupJson(EventDefaults.loadAllEvents(), 7);
        EventDefaults.deleteAllEvents();

        List<CountDown> read = EventJsonParser.parseEvents(context,
                new JSONObject().put("backuped", 1).put("data_json", new JSONObject(backup)));

        List<CountDown> stored = EventDefaults.loadAllEvents();
        assertEquals(2, read.size());
        assertEquals(Arrays.asList("lunar", "plain"), titles(stored));
        CountDown first = stored.get(0);
        assertEquals(1, first.countId);
        assertEquals("2030-9-12", first.normalDate);
        assertEquals("2030年八月十五", first.chinaDate);
        assertEquals(1, first.dateType);
        assertEquals(1, first.repeatType);
        assertEquals("assets://pictures/love.jpg", first.imagePath);
        assertEquals("#E610BDDC", first.color);
    }
}

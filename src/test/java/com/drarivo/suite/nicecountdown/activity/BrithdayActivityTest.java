/*
 * Drives the birthday edit from the main screen to the end: the stored birthday is shown, changed
 * through the date picker and saved to preferences, and the main screen's header is then
 * recomputed from it. The default time zone is pinned before each test and put back after it. The
 * promotions feed is set to an empty list, so the main screen has no promotion to open.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.TimeZone;

/**
 * Set or edit the birthday.
 */
@RunWith(RobolectricTestRunner.class)
public class BrithdayActivityTest {

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void headersZoneWithoutPromotions() {
        // Kept so restoreZone can put the JVM-wide default back; otherwise the fixed zone would
        // carry into later tests run in the same JVM.
        zone = TimeZone.getDefault();
        // A fixed zone makes the date arithmetic behind the header the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8:00"));
        run.server.setData("promotions.json", "{\"promotions\":[]}");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void editedBirthdayIsStoredAsYMDAndTheHeaderFollows() {
        // The birthday is stored without zero padding, and the screen shows it exactly as stored.
        PrefsManager.getInstance(app).putString("brithday", "2000-1-1");
        ZUIDaysActivity main = run.start(ZUIDaysActivity.class, null);
        main.findViewById(R.id.brithday_layout).performClick();

        BrithdayActivity birthday = run.follow(BrithdayActivity.class);
        TextView date = birthday.findViewById(R.id.brithday_time_tv);
        assertEquals("2000-1-1", date.getText().toString());
        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1991, 3, 23);
        picker.findViewById(R.id.date_picker_confirm_tv).performClick();
        assertEquals("1991-4-23", date.getText().toString());
        birthday.findViewById(R.id.start_my_time_tv).performClick();

        assertEquals("1991-4-23", PrefsManager.getInstance(app).getString("brithday", ""));
        assertTrue(birthday.isFinishing());
        // The list is a single task: the one open takes the intent
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ZUIDaysActivity.class.getName(), back.getComponent().getClassName());
        // The intent goes to the already running main screen instead of building a new one, so the
        // header must update through the new-intent path.
        run.controllerOf(main).newIntent(back);
        // The expected header is computed from the new date, so a header still based on 2000-1-1
        // fails here.
        assertEquals(ZUIDaysActivityTest.lived(main, LocalDate.of(1991, 4, 23)), ZUIDaysActivityTest.header(main));
    }
}

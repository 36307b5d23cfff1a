/*
 * Robolectric tests for the add-event screen. Events are created through its title, date, repeat
 * and picture controls, then read back from the database through EventDefaults, from the main
 * list, and from the scheduled reminder alarms. Wheel positions map to dates as follows: the year
 * wheel counts from 1901, and the month and day wheels start at 0. A small content provider
 * answers the gallery query so that a picked picture resolves to a file path. The last test edits
 * an event through the detail pager with the intent sent through a Parcel, and checks that the
 * same row and the open page both change.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * Add an event from the main list, pick its picture, and edit it from the detail pager.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEventActivityTest {

    @Rule
    public AppRun run = new AppRun();

    /** The media store's answer to the gallery pick: one picture on the card. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returning true tells the framework the provider loaded, so queries against its authority
         * reach it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/beach.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps a row of the form and lets its animation run. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }

    static WheelView wheel(View root, int id) {
        // Lookups are scoped to a picker's root, because the date and repeat pickers are searched
        // separately under their own container ids.
        return (WheelView) root.findViewById(id);
    }

    static CountDown saved(String title) {
        // Returns the first saved event whose title matches, or null if there is none. Titles are
        // distinct within each test, so the first match is the right one.
        for (CountDown event : EventDefaults.loadAllEvents()) {
            if (title.equals(event.title)) {
                return event;
            }
        }
        return null;
    }

    private static PopupWindow openPicturePopup(AddEventActivity add) {
        tap(add, R.id.select_from_own);
        // Clicking select_from_own shows a popup; the application shadow hands back the most
        // recent popup, which is that one.
        return shadowOf(add.getApplication()).getLatestPopupWindow();
    }

    private static View thumbnail(AddEventActivity add, int index) {
        // The radio view inside the index-th child of bottom_img_group. Its selected state shows
        // which built-in picture is chosen.
        return ((ViewGroup) add.findViewById(R.id.bottom_img_group)).getChildAt(index).findViewById(R.id.radio);
    }

    private static AddEventActivity newEvent(String title) {
        // Built without an intent, so the screen opens as a new event. Only the title is set;
        // every other field keeps its default.
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class).setup().get();
        tap(add, R.id.title_current);
        ((TextView) add.findViewById(R.id.title_input)).setText(title);
        return add;
    }

    @Test
    public void addButtonSavesTheEventShowsItInTheListAndSetsItsReminder() {
        Context context = RuntimeEnvironment.getApplication();
        // Stored before the main screen exists, so the reminder for the new event is computed two
        // days ahead.
        PrefsManager.getInstance(context).putInt("befor_notify_days", 2);
        ZUIDaysActivity main = Robolectric.buildActivity(ZUIDaysActivity.class).setup().get();
        idle(500);

        main.findViewById(R.id.add_event_btn).performClick();
        idle(500);
        // The add screen is built from the intent that the main screen's add button started, not
        // from a fresh one.
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tap(add, R.id.title_current);
        ((TextView) add.findViewById(R.id.title_input)).setText("Trip");
        tap(add, R.id.date_current);
        // Year item 2030 - 1901 = 129. Month item 4 is May and day item 9 is the 10th, which gives
        // the saved "2030-5-10".
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_year).setCurrentItem(2030 - 1901);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_month).setCurrentItem(4);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_day).setCurrentItem(9);
        tap(add, R.id.repeat_current);
        wheel(add.findViewById(R.id.repeat_picker), R.id.repeat).setCurrentItem(1);
        // Choosing the first built-in thumbnail sets the picture and color that are checked below.
        thumbnail(add, 0).performClick();
        // Read before finishing, so the saved color string can be compared with the color actually
        // shown.
        int shownColor = ((ColorDrawable) add.findViewById(R.id.color_current).getBackground()).getColor();
        tap(add, R.id.btn_finish);

        CountDown event = saved("Trip");
        assertEquals("2030-5-10", event.normalDate);
        assertEquals(0, event.dateType);
        assertEquals(1, event.repeatType);
        assertEquals("assets://pictures/baby_6.jpg", event.imagePath);
        assertEquals(shownColor, android.graphics.Color.parseColor(event.color));
        assertTrue(add.isFinishing());

        ListView list = (ListView) main.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<String>();
        // The first and last list positions are skipped. Only the positions between them are cast
        // to CountDownItem.
        for (int i = 1; i < list.getCount() - 1; i++) {
            shown.add(((CountDownItem) list.getItemAtPosition(i)).countDown.title);
        }
        assertTrue(shown.contains("Trip"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Long reminder = null;
        // Each alarm's pending intent carries its event under COUNTDOWN_MODE; the last alarm for
        // "Trip" wins. If no alarm matches, reminder stays null and the assertion fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            CountDown remindOf = (CountDown) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("COUNTDOWN_MODE");
            if ("Trip".equals(remindOf.title)) {
                reminder = alarm.getTriggerAtMs();
            }
        }
        // Two days before 2030-05-10, at the day's start in GMT.
        assertEquals(Long.valueOf(1904428800000L), reminder);
    }

    @Test
    public void lunarDateIsSavedWithItsTextAndRemindsOnTheNextAnniversary() {
        AddEventActivity add = newEvent("New year");
        tap(add, R.id.date_current);
        // Type item 1 switches the picker to lunar dates. Year 2001 is item 100; month 0 and day 0
        // are the first month and first day.
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_type).setCurrentItem(1);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_year).setCurrentItem(2001 - 1901);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_month).setCurrentItem(0);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_day).setCurrentItem(0);
        tap(add, R.id.btn_finish);

        CountDown event = saved("New year");
        assertEquals(1, event.dateType);
        // Lunar 2001, first month, first day: the spring festival of 24 January 2001.
        assertEquals("2001-1-24", event.normalDate);
        assertEquals("2001年正月初一", event.chinaDate);
        // The lunar event reminds on the next anniversary of its solar date, compared by day, and
        // that day is not yet past.
        assertEquals(0, DateUtils.compareDates(event.notifyTime, CountdownDates.getNextAnniversary("2001-1-24")));
        assertFalse(DateUtils.isPast(event.notifyTime));

        // The third month of 2024, which has no leap month, stays the third month in 2023, which
        // has a leap second month
        add = newEvent("Third month");
        tap(add, R.id.date_current);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_type).setCurrentItem(1);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_year).setCurrentItem(2024 - 1901);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_month).setCurrentItem(2);
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_day).setCurrentItem(0);
        // The year is changed after the month. The saved text shows the chosen month survives a
        // year whose month list has an extra leap entry.
        wheel(add.findViewById(R.id.date_picker), R.id.wheel_year).setCurrentItem(2023 - 1901);
        tap(add, R.id.btn_finish);
        assertEquals("2023年三月初一", saved("Third month").chinaDate);

        // The last month of 2023, its thirteenth after the leap month, turned solar is January 2024
        add = newEvent("Last month");
        tap(add, R.id.date_current);
        View picker = add.findViewById(R.id.date_picker);
        wheel(picker, R.id.wheel_type).setCurrentItem(1);
        wheel(picker, R.id.wheel_year).setCurrentItem(2023 - 1901);
        wheel(picker, R.id.wheel_month).setCurrentItem(12);
        wheel(picker, R.id.wheel_day).setCurrentItem(0);
        // Switching the type back to solar converts the picked lunar date, and that solar date is
        // what gets saved.
        wheel(picker, R.id.wheel_type).setCurrentItem(0);
        tap(add, R.id.btn_finish);
        assertEquals("2024-1-11", saved("Last month").normalDate);
    }

    @Test
    public void galleryAndCameraPicturesReplaceTheBuiltInOne() {
        // Registers the provider under the "media" authority, so the content uri returned by the
        // gallery pick resolves through MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AddEventActivity add = newEvent("Beach");
        // A built-in picture is selected first, so the test can see a picked one replace it.
        thumbnail(add, 3).performClick();

        openPicturePopup(add).getContentView().findViewById(R.id.take_photo_by_sd).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick keeps the built-in picture.
        shadowOf(add).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(thumbnail(add, 3).isSelected());
        // The provider maps this uri to its one path; the screen then deselects the built-in
        // thumbnail and saves the path as a file uri.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertFalse(thumbnail(add, 3).isSelected());
        tap(add, R.id.btn_finish);
        assertEquals("file:///sdcard/DCIM/beach.jpg", saved("Beach").imagePath);

        add = newEvent("Selfie");
        thumbnail(add, 3).performClick();
        openPicturePopup(add).getContentView().findViewById(R.id.take_photo_by_camera).performClick();
        // Without the camera permission the button only asks for it.
        assertEquals(1000, shadowOf(add).getLastRequestedPermission().requestCode);
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(add).getNextStartedActivity().getAction()));
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not deliver the permission answer by itself, so the callback is called
        // directly, with 0 (PERMISSION_GRANTED) for the camera.
        add.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent capture = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a FileProvider uri under the package name. After RESULT_OK with no
        // data, that same uri becomes the saved imagePath.
        assertEquals(add.getPackageName() + ".fileprovider", output.getAuthority());
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        tap(add, R.id.btn_finish);
        assertEquals(output.toString(), saved("Selfie").imagePath);
    }

    @Test
    public void editFromTheDetailPagerChangesThatRowAndTheOpenPage() {
        // Clears every event, so the two created here are the only ones and position 1 is
        // "Second".
        new Delete().from(CountDown.class).execute();
        AddEventActivity add = newEvent("First");
        tap(add, R.id.btn_finish);
        add = newEvent("Second");
        tap(add, R.id.btn_finish);
        // Kept so the test can confirm the edit updated this row rather than adding a new one.
        long countId = saved("Second").countId;

        // POSITION 1 opens the pager on the second event.
        ZUIDaysPagerActivity pager = Robolectric.buildActivity(ZUIDaysPagerActivity.class, new Intent().putExtra("POSITION", 1)).setup().get();
        idle(500);
        pager.findViewById(R.id.btn_edit).performClick();
        // The entity travels in a parcel, as it does between two screens on a device.
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back serializes its extras. The editor
        // therefore gets a copy of the entity, not the same object the pager holds.
        shadowOf(pager).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent edit = Intent.CREATOR.createFromParcel(parcel);
        AddEventActivity editor = Robolectric.buildActivity(AddEventActivity.class, edit).setup().get();
        assertEquals("Second", ((TextView) editor.findViewById(R.id.title_current)).getText().toString());
        tap(editor, R.id.title_current);
        ((TextView) editor.findViewById(R.id.title_input)).setText("Second, moved");
        tap(editor, R.id.btn_finish);

        List<CountDown> events = EventDefaults.loadAllEvents();
        // Still two events, and index 1 has the new title with the old countId, so the edit was
        // saved in place.
        assertEquals(2, events.size());
        assertEquals("Second, moved", events.get(1).title);
        assertEquals(countId, events.get(1).countId);
        String pageTitle = null;
        for (Fragment page : pager.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their root view's tag; the page tagged 1 is the open one,
            // whose title must refresh. A fragment without a view would make getView() return null
            // here.
            if (Integer.valueOf(1).equals(page.getView().getTag())) {
                pageTitle = ((TextView) page.getView().findViewById(R.id.txt_title)).getText().toString();
            }
        }
        assertEquals("Second, moved", pageTitle);
    }
}

/*
 * Exercises event reminders end to end. A saved event gets an alarm through ReminderScheduler, and
 * firing the alarm's PendingIntent posts a notification. ZUIDaysService keeps a persistent
 * notification whose holiday line is filled later from the holidays data served by run.server. The
 * tests read alarms and notifications through Robolectric shadows and the notification's
 * RemoteViews. They drive SettingActivity's first two rows to switch the persistent notification
 * and the days-before offset. The service is never started by the framework here: each test builds
 * it and calls startCommand itself, often with the intent the app asked to start.
 */
package com.drarivo.suite.nicecountdown.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.activity.LockActivity;
import com.drarivo.suite.nicecountdown.activity.SettingActivity;
import com.drarivo.suite.nicecountdown.activity.SplashActivity;
import com.drarivo.suite.nicecountdown.activity.ZUIDaysActivity;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.sys.service.ZUIDaysService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Reminder alarms and their notification, the persistent notification of ZUIDaysService and
 * the two settings that drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    /**
     * Id the persistent notification is posted under; persistent() and the foreground check both
     * read it by this id.
     */
    private static final int PERSISTENT_ID = 1881028369;

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixed when the instance is created, so every date in one test is counted from the same day.
     */
    private final LocalDate today = LocalDate.now();

    // The first start's events (New Year, Valentine's day, National day, first use) and their alarms
    // fall on the days these tests read on some dates of the year: each test starts without them
    @Before
    public void noEventsOrAlarms() {
        EventDefaults.deleteAllEvents();
        // Cancelling through the real AlarmManager with each alarm's PendingIntent clears the
        // shadow's list, so alarmOn sees only this test's alarms.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
    }

    // A saved event whose reminder is set the way the add screen sets it
    private CountDown scheduledEvent(String title, LocalDate date, int sort) {
        CountDown event = new CountDown();
        // countId and sort both take the sort argument, so events saved in one test stay distinct.
        event.countId = sort;
        event.title = title;
        event.normalDate = date.toString();
        // The reminder time is the event day itself; the alarm is moved earlier by the days-before
        // setting, one day by default as the first test shows.
        event.notifyTime = date.toString();
        event.color = "#E610BDDC";
        event.sort = sort;
        event.save();
        // Scheduling comes after save, so the event handed to the scheduler is already stored.
        new ReminderScheduler(app).onEventReminder(event);
        return event;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    // The alarm set for 00:00 GMT on the given day, or null
    private ShadowAlarmManager.ScheduledAlarm alarmOn(LocalDate day) {
        // Only an alarm at exactly midnight UTC of that day matches. For example, an event 20 days
        // ahead with the default one day before must show up at today.plusDays(19).
        long at = day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == at) {
                return alarm;
            }
        }
        return null;
    }

    private String eventOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent carries the whole CountDown as a serializable extra, so the
        // event's title identifies which event the alarm belongs to.
        return ((CountDown) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("COUNTDOWN_MODE")).title;
    }

    private ServiceController<ZUIDaysService> startService(ServiceController<ZUIDaysService> service) {
        // A null controller gets a newly built and created service; a given controller is only
        // started, which re-runs onStartCommand on the same instance with flags 0 and start id 1.
        if (service == null) {
            service = Robolectric.buildService(ZUIDaysService.class, new Intent(app, ZUIDaysService.class)).create();
        }
        return service.startCommand(0, 1);
    }

    private Notification persistent() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PERSISTENT_ID);
    }

    private String text(Notification notification, int id) {
        // contentView is a RemoteViews, so it must be applied into a real view before any TextView
        // can be read.
        View view = notification.contentView.apply(app, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Waits (bounded) for the holiday list to reach the notification
    private String holidayTextOnceChanged(String from) throws InterruptedException {
        // The holiday text changes only after the data arrives, so this polls: it idles the main
        // looper and sleeps 20 ms until the text differs from the given value or 10 seconds pass.
        // On timeout it returns the unchanged text, and the caller's assertEquals then fails with
        // it.
        long end = System.currentTimeMillis() + 10000;
        String text = text(persistent(), R.id.text_holiday_countdown);
        while (text.equals(from) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            text = text(persistent(), R.id.text_holiday_countdown);
        }
        return text;
    }

    private void holidays(String... nameDate) {
        StringBuilder json = new StringBuilder("{\"holidays\":[");
        // Arguments come in name and date pairs. Holidays("A", "D") gives
        // {"holidays":[{"name":"A","date":"D"}]}. An odd count throws on nameDate[i + 1].
        for (int i = 0; i < nameDate.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(nameDate[i])
                    .append("\",\"date\":\"").append(nameDate[i + 1]).append("\"}");
        }
        run.server.setData("holidays.json", json.append("]}").toString());
    }

    private ViewGroup settingRows() {
        // setup() takes the activity through create, start and resume, so the rows are built. In
        // these tests row 0 is the notification switch and row 1 the days-before choice.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return settings.findViewById(R.id.view_action_items_container);
    }

    @Test
    public void alarmPostsTheReminderAndTheServiceShowsTheNextHoliday() throws Exception {
        scheduledEvent("Exam", today.plusDays(20), 100);

        // The alarm goes off one day ahead (the default days-before)
        alarmOn(today.plusDays(19)).operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper lets the
        // receiver post the reminder notification.
        ShadowLooper.idleMainLooper();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Exam", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text counts the 20 days to the event itself, not the 19 to the alarm day.
        assertEquals("距离Exam还有20天", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        holidays("Spring", today.plusDays(20).toString());
        startService(null);
        // A newly started service shows its default text first; the nearest holiday replaces it
        // once the served list has been read.
        assertEquals("距离Spring还有20天", holidayTextOnceChanged("记录每一个重要的日子"));
        String todayText = text(persistent(), R.id.text_today);
        // The failure message is the actual text, since the lunar part after the date varies from
        // day to day.
        assertTrue(todayText, todayText.startsWith(today.getMonthValue() + "月" + today.getDayOfMonth() + "日 农历"));
    }

    @Test
    public void defaultTextComesFirstThenTheEarliestHolidayFromToday() throws Exception {
        // The holidays are listed out of order and one is already past. The result must skip the
        // past one and pick the earliest holiday from today onward, which here is today itself.
        holidays("Later", today.plusDays(30).toString(), "Gone", today.minusDays(2).toString(),
                "Now", today.toString());
        startService(null);

        // Read right after the start, before any idling, so the default text is still in place.
        assertEquals("记录每一个重要的日子", text(persistent(), R.id.text_holiday_countdown));
        assertEquals("今天是Now", holidayTextOnceChanged("记录每一个重要的日子"));
    }

    @Test
    public void notificationSettingRemovesAndRestoresThePersistentNotification() throws Exception {
        ServiceController<ZUIDaysService> service = startService(null);
        ViewGroup rows = settingRows();
        TextView subtitle = rows.getChildAt(0).findViewById(R.id.txt_sub_title);

        // Clicking the switch turns the notification off and asks for a service start, which is
        // captured rather than run.
        rows.getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZUIDaysService.class.getName(), started.getComponent().getClassName());
        // A start with the notification off still goes to the foreground before it stops
        service = startService(Robolectric.buildService(ZUIDaysService.class, started).create());
        // startForeground still happens with the persistent id; the service then takes the
        // notification down and stops itself, as the next two checks confirm.
        assertEquals(PERSISTENT_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNull(persistent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("已关闭", subtitle.getText().toString());

        // A second click switches it back on, and starting the service from the new request posts
        // the notification again.
        rows.getChildAt(0).performClick();
        startService(Robolectric.buildService(ZUIDaysService.class, shadowOf(app).getNextStartedService()).create());
        assertNotNull(persistent());
        assertEquals("已开启", subtitle.getText().toString());
    }

    @Test
    public void daysBeforeSettingMovesEveryAlarmAndSkipsPastOnes() {
        scheduledEvent("Exam", today.plusDays(20), 100);
        scheduledEvent("Trip", today.plusDays(40), 101);
        scheduledEvent("Now", today, 102);
        ViewGroup rows = settingRows();

        rows.getChildAt(1).performClick();
        // List item 3 is the three-days-before choice, as the subtitle checked below confirms.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        ShadowLooper.idleMainLooper();

        assertEquals("提前3天", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_sub_title)).getText().toString());
        // Every stored event's alarm moves to three days ahead of it: 20 - 3 = 17 and 40 - 3 = 37.
        assertEquals("Exam", eventOf(alarmOn(today.plusDays(17))));
        assertEquals("Trip", eventOf(alarmOn(today.plusDays(37))));
        // The alarm for the earlier one-day offset is gone.
        assertNull(alarmOn(today.plusDays(19)));
        // For the event dated today, three days before is in the past, so it gets no alarm.
        assertNull(alarmOn(today.minusDays(3)));
    }

    @Test
    public void persistentNotificationOpensTheLockScreenWhileAPasswordIsSet() {
        startService(null);
        // The intent saved in the notification's contentIntent shows which activity a tap opens.
        Intent open = shadowOf(persistent().contentIntent).getSavedIntent();
        assertEquals(ZUIDaysActivity.class.getName(), open.getComponent().getClassName());

        AppLock.setAppPassword(app, "1234");
        // Starting again after the password is set rebuilds the notification, so its tap now leads
        // to LockActivity with SplashActivity passed on as the activity to continue to.
        startService(null);
        open = shadowOf(persistent().contentIntent).getSavedIntent();
        assertEquals(LockActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SplashActivity.class, open.getSerializableExtra("LOCK_FROM_ACTIVITY"));
    }
}

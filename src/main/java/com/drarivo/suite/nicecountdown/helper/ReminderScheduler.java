/*
 * Sets AlarmManager alarms that send a ZUIDaysNotifyReceiver broadcast a set number of days before
 * each event's notify time. The days-before value is kept in PrefsManager. Each alarm's request
 * code is the event's position in the Sort-ordered list of saved events, so an event must be saved
 * before it is scheduled.
 */
package com.drarivo.suite.nicecountdown.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.receiver.ZUIDaysNotifyReceiver;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ReminderScheduler implements ReminderListener {

    private Context context;
    private PrefsManager settings;
    /**
     * Overwritten with a fresh query by every lookup; no result is reused between calls.
     */
    private List<CountDown> events;

    public ReminderScheduler(Context context) {
        this.context = context;
        settings = PrefsManager.getInstance(context);
    }

    @Override
    public void onBeforeDaysChanged(int daysBefore) {
        // The default of 1 means one day before when the setting has never been written.
        int currentDaysBefore = settings.getInt("befor_notify_days", 1);
        // Only a real change stores the new value and reschedules every saved event.
        if (currentDaysBefore != daysBefore) {
            settings.putInt("befor_notify_days", daysBefore);
            events = EventDefaults.loadAllEvents();
            for (CountDown event : events) {
                onEventReminder(event);
            }
        }
    }

    @Override
    public void onEventReminder(CountDown event) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ZUIDaysNotifyReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("COUNTDOWN_MODE", event);
        intent.putExtras(bundle);
        // The position is the request code, so two events share an alarm slot only if indexOfEvent
        // gives both the same index.
        int position = indexOfEvent(event);
        intent.putExtra("POSITION", position);
        // The position is reused by whichever event sits there now, so its extras are replaced
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int daysBefore = settings.getInt("befor_notify_days", 1);

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing in GMT puts the base time at midnight GMT of the notify date.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = dateFormat.parse(event.notifyTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Example: notifyTime 2025-01-01 with daysBefore 1 gives an alarm at 2024-12-31 00:00
            // GMT.
            calendar.add(Calendar.DAY_OF_YEAR, 0 - daysBefore);
            // Times already past are skipped, so no alarm is set and nothing fires late.
            if (calendar.after(Calendar.getInstance())) {
                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int indexOfEvent(CountDown countDown) {
        events = EventDefaults.loadAllEvents();
        for (int i = 0; i < events.size(); i++) {
            CountDown e = events.get(i);
            if (countDown.getId().equals(e.getId())) {
                return i;
            }
        }
        // An event not found among the saved ones falls back to position 0, the first event's
        // request code.
        return 0;
    }

    public void scheduleAll(List<CountDown> eventList) {
        // Each call reloads all events to find the position, so scheduling n events runs n
        // queries.
        for (int i = 0; i < eventList.size(); i++) {
            CountDown event = eventList.get(i);
            onEventReminder(event);
        }
    }

}

/*
 * Foreground service that owns the ongoing notification. Each start first shows the notification
 * with default text. When notifications are enabled, it then fetches the holiday list and re-shows
 * the notification with the holiday nextHoliday picks. When they are disabled, it takes the
 * notification down and stops.
 */
package com.drarivo.suite.nicecountdown.sys.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivo.suite.nicecountdown.helper.NotificationHelper;
import com.drarivo.suite.nicecountdown.model.TextPair;
import com.drarivo.suite.nicecountdown.network.api.SuiteApiService;
import com.drarivo.suite.nicecountdown.network.rest.RestAdapterFactory;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.ReminderPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the persistent notification: today's date and the next holiday, with a quick-add button.
 * Started again whenever the setting or the password changes; with notifications off it removes
 * the notification and stops, after the startForeground that every start owes.
 */
public class ZUIDaysService extends Service {

    /**
     * The setting is checked again because it may have been turned off while the request was in
     * flight. When no holiday is left, the default notification stays.
     */
    private Callback<JSONObject> holidaysCallback = new Callback<JSONObject>() {
        @Override
        public void success(JSONObject jsonObject, Response response) {
            TextPair holiday = nextHoliday(jsonObject.optJSONArray("holidays"));
            if (holiday != null && ReminderPrefs.isNotificationEnabled(ZUIDaysService.this)) {
                NotificationHelper.showNotification(ZUIDaysService.this, holiday);
            }
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Shown at once with the default text: a foreground start must call startForeground
        // even when the service then stops.
        NotificationHelper.showNotification(this, null);
        if (ReminderPrefs.isNotificationEnabled(this)) {
            // The holiday follows when the list arrives.
            RestAdapterFactory.createDayAdapter(this).create(SuiteApiService.class).getHolidays(holidaysCallback);
        } else {
            stopForeground(true);
            NotificationHelper.cancelNotification(this);
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // never read, so a restart with a null intent takes the same path.
        return START_STICKY;
    }

    /**
     * The earliest holiday from today on, as name and yyyy-MM-dd date; null when none is left.
     */
    private TextPair nextHoliday(JSONArray holidays) {
        TextPair next = null;
        String today = DateUtils.getToday();
        for (int i = 0; holidays != null && i < holidays.length(); i++) {
            JSONObject holiday = holidays.optJSONObject(i);
            String date = holiday.optString("date");
            // Plain string comparison works as date order because both strings are zero-padded
            // yyyy-MM-dd. A holiday falling today counts, and of two holidays on the same date the
            // first in the array is kept.
            if (date.compareTo(today) >= 0 && (next == null || date.compareTo(next.second) < 0)) {
                next = new TextPair();
                next.first = holiday.optString("name");
                next.second = date;
            }
        }
        return next;
    }
}

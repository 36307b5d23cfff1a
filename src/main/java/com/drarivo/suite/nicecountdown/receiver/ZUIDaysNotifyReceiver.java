/*
 * Runs when a reminder alarm fires. It takes the CountDown carried in the intent and works out the
 * days from today to the event's notify date with DateUtils. It builds the message text from that
 * count and makes sure the notification channel exists on Android 8 and later. It then posts a
 * notification tagged with the channel id and numbered by the intent's position.
 */
package com.drarivo.suite.nicecountdown.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.utils.DateUtils;

/**
 * Target of the reminder alarms that ReminderScheduler sets: posts a notification with the
 * event's title and the days left to it, whose tap opens the app.
 */
public class ZUIDaysNotifyReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "countdown_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the event there is nothing to show, so the broadcast is ignored.
        CountDown event = (CountDown) intent.getSerializableExtra("COUNTDOWN_MODE");
        if (event == null) {
            return;
        }
        // position is both the PendingIntent request code and the notification id. Reminders with
        // different positions therefore get separate notifications, while a repeat of the same
        // position replaces the earlier one.
        int position = intent.getIntExtra("POSITION", 0);

        // The alarm was set for the notify time, the event's next date, less the days before.
        String days = DateUtils.getDateDiffText(event.notifyTime, event.repeatType, "dd");
        String text;
        // A "dd" result of "00" means the date is today. Otherwise parseInt drops the padding, so
        // "05" gives 5.
        if (days.equals("00")) {
            text = context.getString(R.string.today_is) + event.title;
        } else {
            text = context.getString(R.string.distance) + event.title
                    + context.getString(R.string.countdown) + Integer.parseInt(days)
                    + context.getString(R.string.days);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Calling this on every broadcast with the same id
            // does not create a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With FLAG_UPDATE_CURRENT, a PendingIntent already held for this request code is reused
        // and its extras updated, rather than a new one being made.
        PendingIntent contentIntent = PendingIntent.getActivity(context, position, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(event.title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(CHANNEL_ID, position, builder.build());
    }
}

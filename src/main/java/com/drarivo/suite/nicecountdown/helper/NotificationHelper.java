/*
 * Builds the foreground notification that shows today's date with its lunar form and a countdown
 * to a given holiday. showNotification fills a RemoteViews layout, attaches an add-event button
 * and a tap-to-open intent, and both go to LockActivity instead when an app password is set. The
 * static appContext must be set with setContext before showNotification is called. The
 * notification uses a fixed id, which cancelNotification also uses.
 */
package com.drarivo.suite.nicecountdown.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.activity.AddEventActivity;
import com.drarivo.suite.nicecountdown.activity.LockActivity;
import com.drarivo.suite.nicecountdown.activity.SplashActivity;
import com.drarivo.suite.nicecountdown.activity.ZUIDaysActivity;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.model.TextPair;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.LunarCalendar;

public class NotificationHelper {

    /**
     * Shared by every call and set only through setContext; showNotification fails with a
     * NullPointerException if it is still null.
     */
    private static Context appContext;

    /**
     * The Service argument is used only for startForeground; every string, resource and intent is
     * built from appContext.
     */
    public static void showNotification(Service context,TextPair holiday) {
        RemoteViews contentView = new RemoteViews(appContext.getPackageName(),
                R.layout.notification_bar);

        // 启动新增事件页面
        Intent addIntent = null;
        if (AppLock.hasAppPassword(appContext)) {
            addIntent = new Intent(appContext, LockActivity.class);
        } else {
            addIntent = new Intent(appContext, AddEventActivity.class);
        }
        addIntent.putExtra("LOCK_FROM_ACTIVITY", NotificationHelper.class);
        addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When a holiday with a date is given, the add screen receives it as a prefilled CountDown
        // under the "ENTITY" extra.
        if (holiday != null && holiday.second != null) {
            CountDown countDown = new CountDown();
            countDown.title = holiday.first;
            countDown.normalDate = holiday.second;
            countDown.dateType = 0;
            countDown.repeatType = 0;
            countDown.imagePath = "assets://pictures/edit_default.jpg";
            countDown.color = "#E610BDDC";
            Bundle bundle = new Bundle();
            bundle.putSerializable("ENTITY", countDown);
            addIntent.putExtras(bundle);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the button always carries the latest holiday.
        PendingIntent addPendingIntent = PendingIntent.getActivity(appContext, 0, addIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btn_to_add, addPendingIntent);

        // 今天日期
        int[] todayYmd = CountdownDates.parseYmd(DateUtils.getToday());
        // The lunar month text is built from elements 1 and 3 of the converted date, and the day
        // text from element 2.
        int[] lunarYmd = LunarCalendar.solarToLunar(todayYmd[0], todayYmd[1], todayYmd[2]);
        String lunarDate = appContext.getString(R.string.lunar)
                + LunarCalendar.formatLunarMonth(lunarYmd[1], lunarYmd[3])
                + appContext.getString(R.string.month)
                + LunarCalendar.formatLunarDay(lunarYmd[2]);

        String nowDateText = DateUtils.getTodayMonthDay() + " " + lunarDate;
        contentView.setTextViewText(R.id.text_today, nowDateText);

        // 倒数日
        String countDownText;
        if (holiday != null && holiday.second != null) {
            String dateCount = DateUtils.getDateDiffText(holiday.second, 0,
                    "dd");
            // The difference is formatted with the "dd" pattern, so "00" means the holiday is
            // today and other counts show as two digits.
            if (dateCount.equals("00")) {
                countDownText = appContext.getString(R.string.today_is) + holiday.first;
            } else {
                countDownText = appContext.getString(R.string.distance)
                        + holiday.first
                        + appContext.getString(R.string.countdown)
                        + dateCount + appContext.getString(R.string.days);
            }
        } else {
            // With no holiday, or a holiday without a date, a fixed default text is shown instead
            // of a count.
            countDownText = appContext.getString(R.string.default_holiday);
        }
        contentView.setTextViewText(R.id.text_holiday_countdown, "" + countDownText);

        // 启动ZUIDaysActivity
        Intent launchIntent = null;
        if (AppLock.hasAppPassword(appContext)) {
            launchIntent = new Intent(appContext, LockActivity.class);
        } else {
            launchIntent = new Intent(appContext, ZUIDaysActivity.class);
        }
        launchIntent.putExtra("LOCK_FROM_ACTIVITY", SplashActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Notification notification = new Notification();
        notification.icon = R.drawable.icon_notification;
        notification.tickerText = appContext.getString(R.string.app_name);
        notification.when = System.currentTimeMillis();
        notification.contentView = contentView;
        // A request code other than 0 keeps this PendingIntent apart from the add button's, since
        // both target LockActivity when a password is set.
        PendingIntent launchContentIntent = PendingIntent
                .getActivity(appContext, R.string.app_name, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = launchContentIntent;
        // Makes the calling service a foreground service; cancelNotification must use this same id
        // to remove it.
        context.startForeground(1881028369, notification);
    }

    public static void setContext(Context c) {
        appContext = c;
    }

    public static void cancelNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1881028369);
    }
}

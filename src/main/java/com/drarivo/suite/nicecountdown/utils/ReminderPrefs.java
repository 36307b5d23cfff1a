/*
 * Stores two flags in SuitePrefs: whether day notifications are on (default true) and whether the
 * permission request was already made (default false).
 */
package com.drarivo.suite.nicecountdown.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.garvinex.suite.utils.prefs.SuitePrefs;

public class ReminderPrefs {

	public static void setNotificationEnabled(Context context, boolean enable){
        // Each toggle is also logged as a NotificationOnOff analytics event with the value on or
        // off.
        MobclickAgent.onEvent(context, "NotificationOnOff", enable ? "on" : "off");
		SuitePrefs.getInstance(context).putBoolean("DAYS_NOTIFICATION", enable);
	}

	public static boolean isNotificationEnabled(Context context){
		return SuitePrefs.getInstance(context).getBoolean("DAYS_NOTIFICATION", true);
	}

    public static void setPermissionRequested(Context context, boolean requested){
        SuitePrefs.getInstance(context).putBoolean("has_request_permission", requested);
    }

    public static boolean isPermissionRequested(Context context){
        return SuitePrefs.getInstance(context).getBoolean("has_request_permission", false);
    }
}

/*
 * Builds a backup JSON string of countdown events. toBackupJson turns each event into an object
 * with eventToJson, gathers them into an "events" array, and adds the backup time, user id and
 * platform.
 */
package com.drarivo.suite.nicecountdown.helper;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.utils.DateUtils;

public class BackupJson {

    private static String formatDate(Date date) {
        // Dates are written as "yyyy-MM-dd" text; a null date becomes "" so the key is still
        // present in the output.
        if (date != null) return DateUtils.formatDate(date, "yyyy-MM-dd");
        return "";
    }

    public static String toBackupJson(List<CountDown> countDowns, int userID) {
        JSONObject backupJson = new JSONObject();
        JSONArray events = new JSONArray();

        try {
            // The output array keeps the order of the input list, and an empty list gives an empty
            // "events" array.
            for (int i = 0, size = countDowns.size(); i < size; i++) {
                CountDown countDown = countDowns.get(i);
                events.put(eventToJson(countDown));
            }
            backupJson.put("events", events);
            backupJson.put("backup_time", System.currentTimeMillis());
            backupJson.put("user_id", userID);
            backupJson.put("platform", "Android");

        } catch (JSONException e) {
            // After a JSONException, whatever was added before the failure is still returned as a
            // string, so the output can lack some top-level keys.
            e.printStackTrace();
        }
        return backupJson.toString();
    }

    private static JSONObject eventToJson(CountDown countDown) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("count_id", countDown.countId);
        event.put("title", countDown.title);
        event.put("normal_date", countDown.normalDate);
        // A null lunar date is written as "", so readers always find a string under "china_date".
        event.put("china_date", countDown.chinaDate == null ? "" : countDown.chinaDate);
        event.put("date_type", countDown.dateType);
        event.put("create_date", formatDate(countDown.createDate));
        event.put("update_date", formatDate(countDown.updateDate));
        event.put("notify_time", countDown.notifyTime);
        event.put("color", countDown.color);
        event.put("image_path", countDown.imagePath);
        event.put("qn_key", countDown.qnKey);
        event.put("expired", countDown.expired);
        event.put("repeat_type", countDown.repeatType);
        event.put("sort", countDown.sort);
        return event;
    }
}

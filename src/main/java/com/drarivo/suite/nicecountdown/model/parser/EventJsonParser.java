/*
 * Turns a downloaded backup into CountDown records. It digs out data_json.events, copies each
 * event object's keys into a new CountDown, saves it and collects it in array order. Dates go
 * through parseDate; the other values come straight from the JSON.
 */
package com.drarivo.suite.nicecountdown.model.parser;

import android.content.Context;

import com.drarivo.suite.nicecountdown.model.CountDown;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the events of the sync download's answer, {"backuped": 1, "data_json": {...}}, where
 * data_json is the document that BackupJson wrote ({"events": [...], ...}). Each event is saved.
 */
public class EventJsonParser {

    public static List<CountDown> parseEvents(Context context, JSONObject json) {
        List<CountDown> events = new ArrayList<CountDown>();
        JSONObject backup = json.optJSONObject("data_json");
        // A missing data_json or events key gives an empty list and saves nothing.
        JSONArray array = backup == null ? null : backup.optJSONArray("events");
        if (array == null) {
            return events;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject event = array.optJSONObject(i);
            if (event == null) {
                continue;
            }
            CountDown countDown = new CountDown();
            countDown.countId = event.optLong("count_id");
            // The null default keeps an absent text key null on the CountDown, rather than the ""
            // that optString gives by default.
            countDown.title = event.optString("title", null);
            countDown.normalDate = event.optString("normal_date", null);
            countDown.chinaDate = event.optString("china_date", null);
            countDown.dateType = event.optInt("date_type");
            // These use the default "", which parseDate turns into null just like an absent key.
            countDown.createDate = parseDate(event.optString("create_date"));
            countDown.updateDate = parseDate(event.optString("update_date"));
            countDown.notifyTime = event.optString("notify_time", null);
            countDown.color = event.optString("color", null);
            countDown.imagePath = event.optString("image_path", null);
            countDown.qnKey = event.optString("qn_key", null);
            countDown.expired = event.optInt("expired");
            countDown.repeatType = event.optInt("repeat_type");
            countDown.sort = event.optInt("sort");
            // Each event is written as soon as it is read, so if save throws on one event, the
            // events before it stay saved.
            countDown.save();
            events.add(countDown);
        }
        return events;
    }

    // BackupJson writes dates as yyyy-MM-dd, and "" for none.
    private static Date parseDate(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // A new formatter is made per call, so no SimpleDateFormat instance is shared between
            // threads. Text that does not parse gives null, like a missing date.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}

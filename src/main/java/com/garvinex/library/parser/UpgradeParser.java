/*
 * Turns the upgrade JSON into an UpgradeInfo, or null when there is no offer; the other fields
 * default through optInt and optString.
 */
package com.garvinex.library.parser;

import android.content.Context;

import com.garvinex.library.model.UpgradeInfo;

import org.json.JSONObject;

/**
 * Reads the upgrade response, a flat JSON object:
 * <pre>
 * {"version": 12, "desc": "&lt;p&gt;What is new&lt;/p&gt;", "url": "https://.../app.apk", "type": "NEXT"}
 * </pre>
 * "version" is the offered versionCode, "desc" HTML text, "url" the APK, "type" one of FORCE,
 * NEXT, IGNORE. Without "version" or "url" there is no offer and parse returns null.
 */
public class UpgradeParser {

    public static UpgradeInfo parse(Context context, JSONObject object) {
        if (object == null || !object.has("version") || !object.has("url")) {
            return null;
        }
        UpgradeInfo info = new UpgradeInfo();
        // A version that is not a number reads as 0.
        info.version = object.optInt("version");
        info.desc = object.optString("desc");
        info.url = object.optString("url");
        try {
            // Matching ignores case, so "next" gives NEXT; a missing type reads as "", which
            // valueOf rejects, leaving type null.
            info.type = UpgradeInfo.UpdateType.valueOf(object.optString("type").toUpperCase());
        } catch (IllegalArgumentException e) {
            // An unknown type is left null
        }
        return info;
    }
}

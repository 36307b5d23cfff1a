/*
 * Keeps two running counters per app and slot in PrefsStore, one for ads loaded and one for ads
 * clicked. init must run first to set the slot key; before that, counts go under keys with an
 * empty suffix such as loaded_.
 */
package com.ixterex.extra.tracking.stats;

import android.content.Context;

import com.ixterex.ads.AdData;
import com.ixterex.util.PrefsStore;

import java.util.ArrayList;

/**
 * Counts the ads loaded and the ads clicked for the slot in use, kept in the SDK's prefs.
 */
public final class AdListHelper {

    private static String slotKey = "";

    public static void init(Context context, String appId, String slotId) {
        slotKey = appId + "_" + slotId;
    }

    public static void recordAds(ArrayList<AdData> ads, Context context) {
        add(context, "loaded_" + slotKey, ads.size());
    }

    public static void recordAd(AdData ad, Context context) {
        add(context, "clicked_" + slotKey, 1);
    }

    private static void add(Context context, String key, int count) {
        PrefsStore store = PrefsStore.getInstance(context);
        String value = store.getString(key);
        // Reads the stored text, takes a missing key as 0 and writes back the sum as text; stored
        // "4" plus 3 loaded ads stores "7".
        store.putValue(key, String.valueOf((value == null ? 0 : Integer.parseInt(value)) + count));
    }
}

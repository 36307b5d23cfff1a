package com.drarivo.suite.nicecountdown.utils;

import com.garvinex.suite.utils.hash.HashUtils;
import com.drarivo.suite.nicecountdown.model.SyncRecord;

import java.util.Calendar;

public class ItemFactory {

    public static SyncRecord createItem(int count) {
        SyncRecord r = new SyncRecord();
        // Epoch seconds truncated to int; this also becomes the record id.
        int since_at = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        // Two calls in the same second with the same count produce the same name and id.
        String str = "" + since_at + count + "YOUR_ITEM_SALT";
        r.setName(HashUtils.hash(str));
        r.setId((long)since_at);
        r.setCount(count);
        return r;
    }

    /**
     * Same as createItem except for the salt literal mixed into the hash.
     */
    public static SyncRecord createItemWithSalt(int count) {
        SyncRecord r = new SyncRecord();
        int since_at = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        String str = "" + since_at + count + "YOUR_COUNTDOWN_SALT";
        r.setName(HashUtils.hash(str));
        r.setId((long)since_at);
        r.setCount(count);
        return r;
    }
}

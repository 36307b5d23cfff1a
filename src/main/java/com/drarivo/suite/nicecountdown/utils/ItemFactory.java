package com.drarivo.suite.nicecountdown.utils;

import com.garvinex.suite.utils.hash.HashUtils;
import com.drarivo.suite.nicecountdown.model.SyncRecord;

import java.util.Calendar;

public class ItemFactory {

    public static SyncRecord createItem(int userId) {
        SyncRecord record = new SyncRecord();
        // Epoch seconds truncated to int; this is also the timestamp sent.
        int sinceAt = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        // Two calls in the same second for the same user give the same signature and timestamp.
        String signed = "" + sinceAt + userId + "YOUR_ITEM_SALT";
        record.setSignature(HashUtils.hash(signed));
        record.setTimestamp(sinceAt);
        record.setUserId(userId);
        return record;
    }

    /**
     * Same as createItem except for the salt literal mixed into the hash.
     */
    public static SyncRecord createItemWithSalt(int userId) {
        SyncRecord record = new SyncRecord();
        int sinceAt = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        String signed = "" + sinceAt + userId + "YOUR_COUNTDOWN_SALT";
        record.setSignature(HashUtils.hash(signed));
        record.setTimestamp(sinceAt);
        record.setUserId(userId);
        return record;
    }
}

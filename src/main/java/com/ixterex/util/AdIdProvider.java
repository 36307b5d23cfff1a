/*
 * Lazily creates one process-wide provider that returns the cached advertising id, seeding it from
 * preferences and refreshing it on a background AdIdFetcher thread.
 */
package com.ixterex.util;

import android.content.Context;

public final class AdIdProvider {
	private static AdIdProvider instance;
	Context context;
    String adId = "";
    boolean limitAdTracking = false;
    final static String idPrefKey = Base64Decoder.decode("b2ZmZXJjYW1wX2dhaWQ=");
    
    private AdIdProvider(Context context) {
        this.context = context;
    }
    
    public static AdIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdIdProvider(context);
        }
        return instance;
    }
    
    /**
     * While the id is empty and tracking isn't limited, each call starts a new fetch thread and
     * returns what it has now: the stored id if one exists, else an empty string.
     */
    public final String getAdId() {
        if (adId.equals("") && !limitAdTracking) {

            String storedId = PrefsStore.getInstance(context).getString(idPrefKey);
            if (storedId != null) {
                adId = storedId;
            }
            /* We want to execute this on a background thread */
            Thread thread = new Thread(new AdIdFetcher(this));
            thread.start();
        }
        return adId;
    }
    
    
}

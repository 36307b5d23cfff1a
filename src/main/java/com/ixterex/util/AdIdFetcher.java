/*
 * Background task that reads the advertising id and limit-tracking flag, copies both onto the
 * provider and persists the id to preferences. Any exception is printed and skips the remaining
 * steps.
 */
package com.ixterex.util;

final class AdIdFetcher implements Runnable {
	
	final AdIdProvider provider;

    AdIdFetcher(AdIdProvider provider)
    {
        this.provider = provider;
    }

    public final void run() {
        try {
            AdIdInfo info = AdIdReader.read(provider.context);
            provider.adId = info.adId;
            provider.limitAdTracking = info.limitAdTracking;
            PrefsStore.getInstance(provider.context).putValue(AdIdProvider.idPrefKey, provider.adId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

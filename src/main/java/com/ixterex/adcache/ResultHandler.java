/*
 * Delivers the manager's freshly fetched ads to a callback on the thread whose Looper created this
 * handler. It reacts only to message 10 from LoadCallback and reads cachedAds when the message is
 * handled.
 */
package com.ixterex.adcache;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {

    final AdManager manager;
    final AdListCallback callback;

    ResultHandler(AdManager manager, AdListCallback callback) {
        super();
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {

        case 10:
            if (callback != null) {
                callback.onAdsReady(manager.cachedAds);
            }

            break;
        }
    }
}

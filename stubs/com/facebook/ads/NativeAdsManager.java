// Stand-in for Facebook Audience Network's native ads manager: a load answers no fill through
// Listener.onAdError on the main thread; holds no ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    /**
     * Placement id and ad count are ignored, whereas the real manager requests that many ads for
     * the placement.
     */
    public NativeAdsManager(Context context, String placementId, int adCount) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Loads the ads
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(new AdError("No Fill"));
                }
            }
        });
    }

    // The number of loaded ads
    public int b() {
        return 0;
    }

    // The next loaded ad
    public NativeAd c() {
        return null;
    }
}

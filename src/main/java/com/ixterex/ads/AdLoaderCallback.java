/*
 * Adapts the cache layer's listener to the public AdListener. It reads adLoader.listener at call
 * time, so a listener set after load still gets the event, and a null listener drops it.
 */
package com.ixterex.ads;

import java.util.List;

final class AdLoaderCallback implements com.ixterex.adcache.AdListener {
	final AdLoader adLoader;

	AdLoaderCallback(AdLoader adLoader) {
		this.adLoader = adLoader;
	}

	@Override
	public final void onTimeout() {
		if (this.adLoader.listener != null) {
			this.adLoader.listener.onTimeout();
		}

	}

	@Override
	public final void onAdsReady(List result) {
		if (this.adLoader.listener != null) {
			this.adLoader.listener.onAdsLoaded(result);
		}

	}
}

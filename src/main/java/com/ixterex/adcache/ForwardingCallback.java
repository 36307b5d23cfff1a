package com.ixterex.adcache;

import java.util.List;

public final class ForwardingCallback implements AdListCallback {
	
    final AdController controller;
	final AdListener listener;
	
	public ForwardingCallback(AdController controller, AdListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public final void onAdsReady(List list) {
		// A null list (offline) is not forwarded, so the timeout still fires for it. Delivered ads
		// end the load and its timer thread.
		synchronized (this.controller) {
			if (list != null && !this.controller.timedOut) {
				this.controller.adsLoaded = true;
				this.controller.timer.cancel();
				listener.onAdsReady(list);
			}
		}
	}
}

package com.ixterex.adcache;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
	
    final AdController controller;
	final AdListener listener;
	
	public TimeoutTask(AdController controller, AdListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		// Pairs with ForwardingCallback: whichever runs first sets its flag and the other then
		// stays silent. The load is over either way, so its timer thread ends.
		synchronized (this.controller) {
			if (!this.controller.adsLoaded) {
				this.controller.timedOut = true;
				listener.onTimeout();
			}
			this.controller.timer.cancel();
		}
	}
}

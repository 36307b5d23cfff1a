/*
 * Keeps one loader per slot and starts ad requests through an AdController set up for the PBNATIVE
 * network. load resets the controller's flags, arms a timeout timer and asks the manager for ads.
 * Both the timeout and the result reach whichever AdListener is set when they fire.
 */
package com.ixterex.ads;

import android.content.Context;

import com.ixterex.adcache.AdConfig;
import com.ixterex.adcache.AdController;
import com.ixterex.adcache.ForwardingCallback;
import com.ixterex.adcache.TimeoutTask;
import com.ixterex.config.AdNetwork;

import java.util.HashMap;
import java.util.Timer;

public class AdLoader {
	/**
	 * The key is slotId alone, so a later call for the same slot with another appId or context
	 * gets the first loader back.
	 */
	private static HashMap instances = new HashMap();
	AdListener listener;
	private AdController controller = new AdController();
	private Context context;

	private AdLoader(Context context, String appId, String slotId) {
		this.context = context;
		controller.init(context, AdNetwork.PBNATIVE, appId, slotId);
	}

	public static synchronized AdLoader getInstance(Context context,
			String appId, String slotId) {
		AdLoader adLoader = (AdLoader) instances.get(slotId);
		if (adLoader == null) {
			adLoader = new AdLoader(context, appId, slotId);
			instances.put(slotId, adLoader);
		}

		return adLoader;
	}

	public void load() {
		AdController adController = this.controller;
		AdLoaderCallback forwardingListener = new AdLoaderCallback(this);
		// The flags are reset and the timer is replaced under the controller lock, and the old
		// timer is cancelled first so its timeout cannot fire for this new request.
		synchronized (adController) {
			adController.adsLoaded = false;
			adController.timedOut = false;
			if (adController.timer != null) {
				adController.timer.cancel();
			}

			adController.timer = new Timer();
			adController.timer.schedule(new TimeoutTask(adController, forwardingListener),
					AdConfig.requestTimeoutMillis);
			if (adController.manager != null) {
				adController.manager.getAds(new ForwardingCallback(adController,
						forwardingListener));
			}

		}
	}

	public void recordClick(AdData ad) {
		if (ad instanceof AdData) {
			this.controller.reportAd(ad);
		}

	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}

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
	private static HashMap instances = new HashMap();
	AdListener listener;
	private AdController loader = new AdController();
	private Context context;

	private AdLoader(Context context, String placementId, String cacheKey) {
		this.context = context;
		loader.init(context, AdNetwork.PBNATIVE, placementId, cacheKey);
	}

	public static synchronized AdLoader getInstance(Context context,
			String placementId, String cacheKey) {
		AdLoader adLoader = (AdLoader) instances.get(cacheKey);
		if (adLoader == null) {
			adLoader = new AdLoader(context, placementId, cacheKey);
			instances.put(cacheKey, adLoader);
		}

		return adLoader;
	}

	public void load() {
		AdController adController = this.loader;
		AdLoaderCallback forwardingListener = new AdLoaderCallback(this);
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
				ForwardingCallback callback = new ForwardingCallback(adController,
						forwardingListener);
				adController.manager.getAds(callback);
			}

		}
	}

	public void recordClick(AdData ad) {
		if (ad instanceof AdData) {
			this.loader.reportAd(ad);
		}

	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}

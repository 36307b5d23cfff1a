/*
 * Initializes stats tracking, binds to the per-slot AdManager and forwards ad reports to it.
 * adsLoaded, timedOut and timer are the state that ForwardingCallback and TimeoutTask check and
 * set under this object's lock.
 */
package com.ixterex.adcache;

import android.content.Context;

import com.ixterex.ads.AdData;
import com.ixterex.config.AdNetwork;
import com.ixterex.extra.tracking.stats.AdListHelper;
import com.ixterex.util.Logger;

import java.util.Timer;

public final class AdController {
	
	public AdManager manager;
	public Timer timer;
	Context context;
	public boolean adsLoaded = false;
	public boolean timedOut = false;
	
	public final void init(Context context, AdNetwork network, String appId, String adSlotId) {
		try {
			AdListHelper.init(context, appId, adSlotId);
			// A null context is only logged, and the manager is still fetched with it.
			if (null == context) {
				Logger.error("Error:context is null");
			}
			manager = AdManager.getInstance(context, network, appId, adSlotId);
			this.context = context;
			
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	public final void reportAd(AdData ad) {
		if (manager != null) {
			manager.reportAd(ad);
		}
	}
}

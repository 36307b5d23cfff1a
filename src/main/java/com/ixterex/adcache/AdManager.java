/*
 * Per-slot singleton that serves ads from a database cache and refreshes them from the network.
 * getAds hands back stored ads when the last load is recent and the store is non-empty; otherwise
 * loadAds starts an async fetch. LoadCallback then replaces the store and cachedAds and posts
 * message 10, so ResultHandler delivers the list. The loading flag keeps a single fetch in flight.
 */
package com.ixterex.adcache;

import android.content.Context;

import com.ixterex.ads.AdData;
import com.ixterex.config.AdNetwork;
import com.ixterex.config.AdSource;
import com.ixterex.config.EmptyHolder;
import com.ixterex.config.SearchAdSource;
import com.ixterex.extra.tracking.report.HttpReporter;
import com.ixterex.extra.tracking.stats.AdListHelper;
import com.ixterex.storage.AdDatabase;
import com.ixterex.util.AdUtils;
import com.ixterex.util.HttpUtil;
import com.ixterex.util.Logger;

import java.util.HashMap;
import java.util.List;

public final class AdManager {
	
	 AdSource source;
	 Context context;
	 AdDatabase store;
     private CacheListener listener = null;
     private EmptyHolder requestState;
	 /**
	  * Keyed by slot id only, so the same slot with another appId reuses the first manager and its
	  * store.
	  */
	 private static HashMap instances = new HashMap();
	 private static byte[] lock = new byte[0];
	 List cachedAds;
	 /**
	  * -1 means never loaded, which always triggers a reload.
	  */
	 private long lastLoadTime = -1l;
	 /**
	  * Set under this object's lock in loadAds, and reset by LoadCallback once the results are
	  * posted.
	  */
	 boolean loading = false;
	
	private AdManager(Context context, String appId, String slotId) {
	        this.context = context;
	        this.listener = new ManagerListener(this);
	    	this.store = new AdDatabase(context, appId, slotId);
	        this.requestState = new EmptyHolder();
	        
	}
	
	/**
	 * Every call replaces the manager's source and stamps the given ids on it, even when the
	 * manager already existed.
	 */
	public static synchronized AdManager getInstance(Context context, AdNetwork network, String appId, String adSlotId) {
		AdManager manager = (AdManager) instances.get(adSlotId);
		if (manager == null) {
			manager = new AdManager(context, appId, adSlotId);
			instances.put(adSlotId, manager);
		}
		
		AdSource src = network == AdNetwork.PBNATIVE ? new SearchAdSource(context) : null;
		manager.source = src;
		src.appId = appId;
		src.slotId = adSlotId;
		return manager;
	}
	
	 /**
	  * Example: a load 1,860,000 ms ago exceeds cacheTimeMillis (1,800,000), so this returns true
	  * and restarts the clock before any fetch result arrives.
	  */
	 private boolean shouldReload() {
	      boolean retval = false;
	      
	      /* 没有上一次拉取的时间或者缓存过期时需要重新加载 */
	      if (lastLoadTime == -1 
	    		  || Math.abs(System.currentTimeMillis()-lastLoadTime) > AdConfig.cacheTimeMillis) {
	         retval = true;
	         lastLoadTime = System.currentTimeMillis();
	      }

	      return retval;
	}
	
	/**
	 * Deletes the ad or bumps its stored state according to AdConfig.reportEnabled. It fires the
	 * click-record URL if the ad has a click-track URL, then sends a type-31 report. Exceptions
	 * are logged, not rethrown.
	 */
	public final void reportAd(AdData ad) {
		try {
			String clickRecordUrl = "";
			// The stored ad is found by its id whether or not it has a click-track URL
			String adId = null != ad ? ad.getAdId() : "";
			if (null != ad && !AdUtils.isEmpty(ad.getClickTrackUrl())) {
				clickRecordUrl = ad.getClickRecordUrl();
			}
			AdListHelper.recordAd(ad, context);
			if (AdConfig.reportEnabled) {
				this.store.deleteAd(adId);
			} else {
				this.store.incrementState(adId);
			}
			
			try {
				if (clickRecordUrl != null && !"".equals(clickRecordUrl)) {
					HttpUtil.fetchAsync(clickRecordUrl, new NoOpAdCallback(this));
				}
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				
				paramsMap.put("type", "31");
				paramsMap.put("useApk", String.valueOf(false));
				paramsMap.put("pkg", ad.getPackageName());

				HttpReporter.send(context,"http://adbsc.example/dzzb",paramsMap);
			} catch (Exception e) {
				Logger.error(e);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * ResultHandler is built on the calling thread, so the result is delivered on that thread's
	 * Looper.
	 */
	private synchronized void loadAds(AdListCallback callback) {
        if (!AdUtils.isNetworkAvailable(context))
        {
            if (callback != null) {
                callback.onAdsReady(null);
            }
            return;
        }

        if (loading) {
            // A request is already in progress; this callback is not notified.
            return;
        } else loading = true;

        ResultHandler handler = new ResultHandler(this, callback);
        HttpUtil.fetchAsync(source.getRequestUrl(), new LoadCallback(this, handler));
    }
	 
	 /**
	  * Stored ads are delivered synchronously on the caller's thread. An empty store forces a load
	  * even inside cacheTimeMillis, and offline callers get null at once.
	  */
	 public final  synchronized void getAds(AdListCallback callback) { 
		
		        	 if (!AdUtils.isNetworkAvailable(context))
		             {
		                 if (callback != null) {
		                     callback.onAdsReady(null);
		                 }
		                 return;
		             }
		            boolean existLocalCaches = false;

		            if (this.store != null) {
		                boolean reloadAds = this.shouldReload();

		                if (!reloadAds) {
		                    List<AdData> storedAds = this.store.getBestAds();
		                    reloadAds = storedAds.size() == 0;

		                    // If there are ads to show, don't reload. This call just gets them.
		                    if (!reloadAds) {
		                        callback.onAdsReady(storedAds);
		                        existLocalCaches = true;
		                    }
		                }
		            }

		            // 本地无缓存或过期时需要重新获取广告,异步调取
		            if (!existLocalCaches) {
		                loadAds(callback);
		            }
		    }

	 
}

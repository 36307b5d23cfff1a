/*
 * Runs on the fetch thread: parses the response, records the ads, replaces the stored ads, caches
 * the list and signals ResultHandler.
 */
package com.ixterex.adcache;

import android.os.Handler;

import com.ixterex.ads.AdData;
import com.ixterex.extra.tracking.stats.AdListHelper;
import com.ixterex.util.FetchCallback;
import com.ixterex.util.HttpUtil;

import java.util.ArrayList;

/**
 * 异步获取新广告后的回调
 */
final class LoadCallback implements FetchCallback {
	
    private final Handler handler;
    final AdManager manager;

    LoadCallback(AdManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onFetched(ArrayList lines) {
        // A failed fetch gives null lines, which join turns into an empty string before parsing.
        ArrayList<AdData> ads = manager.source.parseAds(HttpUtil.join(lines));

        AdListHelper.recordAds(ads, manager.context);

        /* 每次拉取到新广告，清除数据库里的缓存 */
        manager.store.clearAds();

        /* 保存新数据至数据库 */
        for (AdData ad : ads) {
        		manager.store.insertAd(ad);
        }
        
        /* 新拉取的广告在缓存 */
        manager.cachedAds = ads;
        // 10 is the only message ResultHandler acts on, and loading is cleared only after it is
        // posted.
        handler.sendEmptyMessage(10);
        manager.loading = false;
    }
}

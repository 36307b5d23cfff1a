/*
 * Client callback pair: either ads arrive or the load times out first.
 */
package com.ixterex.adcache;

import java.util.List;

public interface AdListener {
	
	/**
	 * 获取广告
	 */
	void onAdsReady(List list);
	
	/**
	 * 超时控制
	 */
	void onTimeout();
	
}

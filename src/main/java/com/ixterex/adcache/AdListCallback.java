/*
 * Receives a list of ads, or null when AdManager finds the network unavailable.
 */
package com.ixterex.adcache;

import java.util.List;

public interface AdListCallback
{
	
    void onAdsReady(List list);
}

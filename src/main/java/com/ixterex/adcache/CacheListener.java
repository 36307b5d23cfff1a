/*
 * Declares no methods; ManagerListener implements it.
 */
package com.ixterex.adcache;

public interface CacheListener {
	
}

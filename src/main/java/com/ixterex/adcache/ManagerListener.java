/*
 * CacheListener implementation that holds a back-reference to its AdManager and defines no
 * behavior.
 */
package com.ixterex.adcache;

final class ManagerListener implements CacheListener {
	
    final AdManager manager;

    ManagerListener(AdManager manager)
    {
        this.manager = manager;
    }
}

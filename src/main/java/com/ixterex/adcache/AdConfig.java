/*
 * Holds mutable static settings shared across the ad cache: default ids, preference key names,
 * millisecond timeouts and limits.
 */
package com.ixterex.adcache;

public final class AdConfig {
	 
	public static boolean testMode = false;
	public static String defaultAppId = "1098";
	public static String defaultSlotId = "1488";
    public static String requestAdTimeoutKey = "request_ad_timeout";
	public static String adIntervalKey = "ad_interval";
	public static String apkPackagesKey = "apk_packages";
	public static String getInfoTsKey = "get_info_ts";
	public static String configCacheTsKey = "config_cache_ts";
	public static String removeClickKey = "remove_click";
	public static int clickCount = 0;
    public static int requestTimeoutMillis = 30000;
    public static int connectTimeoutMillis = 5000;
    /**
     * Computed in int, and 86,400,000 fits well under Integer.MAX_VALUE.
     */
    public static int oneDayMillis = 24 * 60 * 60 * 1000;
    public static int maxCacheAgeMillis = 2 * 60 * 60 * 1000;
    public static int refreshIntervalMillis = 30 * 60 * 1000;
    /**
     * Read by AdManager.shouldReload: a load older than 1,800,000 ms (30 minutes) forces a network
     * reload.
     */
    public static int cacheTimeMillis = 30 * 60 * 1000;
    // true: a reported ad is deleted from the store; false: its stored state is updated instead
    public static boolean reportEnabled = true;
	public static int maxAdCount = 20;
}

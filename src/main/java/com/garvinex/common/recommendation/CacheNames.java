/*
 * Holds the two folder names, primary and fallback, under which recommendation images are cached.
 */
package com.garvinex.common.recommendation;

/**
 * Folders under the app's cache folder for the recommendation images.
 */
public class CacheNames {

    public static String primaryCacheDir = "recommendation_images";
    public static String fallbackCacheDir = "recommendation_images_fallback";
}

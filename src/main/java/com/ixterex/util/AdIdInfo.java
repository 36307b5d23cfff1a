/*
 * Immutable pair of an advertising id and its limit-ad-tracking flag, as returned by
 * AdIdReader.read.
 */
package com.ixterex.util;

public final class AdIdInfo
{
    final String adId;
    final boolean limitAdTracking;

    AdIdInfo(String adId, boolean limitAdTracking)
    {
        this.adId = adId;
        this.limitAdTracking = limitAdTracking;
    }
}

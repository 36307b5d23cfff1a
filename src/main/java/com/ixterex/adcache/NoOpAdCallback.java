/*
 * Discards fetch results; AdManager.reportAd uses it to hit click-record URLs without reading the
 * reply.
 */
package com.ixterex.adcache;

import com.ixterex.util.FetchCallback;

import java.util.ArrayList;

final class NoOpAdCallback implements FetchCallback {

    final AdManager manager;

    NoOpAdCallback(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFetched(ArrayList lines) {}
}

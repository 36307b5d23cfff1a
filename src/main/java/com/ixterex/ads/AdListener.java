/*
 * Callback base with empty defaults, so a subclass overrides only the events it needs.
 */
package com.ixterex.ads;

import java.util.List;

public abstract class AdListener {
	public void onTimeout() {
	}

	public void onAdsLoaded(List ads) {
	}
}

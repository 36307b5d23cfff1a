/*
 * Fetches a URL and hands its lines, or null on failure, to the callback on this same thread.
 */
package com.ixterex.util;

final class FetchThread extends Thread {
	
    private FetchCallback callback;
    private String url;

    public FetchThread(FetchCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }
    
    public final void run() {
        callback.onFetched(HttpUtil.fetchLines(url));
    }
}

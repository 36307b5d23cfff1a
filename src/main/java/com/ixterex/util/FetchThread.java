package com.ixterex.util;

import java.util.ArrayList;

final class FetchThread extends Thread {
	
    private FetchCallback callback;
    private String url;

    public FetchThread(FetchCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }
    
    /**
     * The callback gets null when the fetch fails.
     */
    public final void run() {
        ArrayList<String> strArray = HttpUtil.fetchLines(url);
        callback.onFetched(strArray);
    }
}

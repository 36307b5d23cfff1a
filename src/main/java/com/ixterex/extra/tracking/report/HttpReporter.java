/*
 * Sends a tracking report as a GET request. The params become the query string, and the URL passes
 * through UrlResolver.serviceUrl, so a configured server receives it. HttpUtil.fetchAsync sends
 * the request, and its callback discards the reply.
 */
package com.ixterex.extra.tracking.report;

import android.content.Context;

import com.garvinex.suite.utils.net.UrlResolver;
import com.ixterex.util.FetchCallback;
import com.ixterex.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a report as a GET with the params as query, on a background thread; the answer is
 * ignored.
 */
public final class HttpReporter {

    public static void send(Context context, String url, HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The first pair opens with ? and later ones with &, so {a=1, b=x y} gives ?a=1&b=x+y
            // in the HashMap's iteration order; an empty map leaves the URL as it is.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpUtil.fetchAsync(UrlResolver.serviceUrl(url + query), new FetchCallback() {
            @Override
            public void onFetched(ArrayList lines) {
            }
        });
    }
}

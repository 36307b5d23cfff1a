/*
 * Base class for one ad network: a subclass builds the request URL from aid and sid and parses the
 * network's response text into a list of ads.
 */
package com.ixterex.config;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * An ad network: builds its request URL and parses its answer into AdData.
 */
public abstract class AdSource {

    Context context;
    // Set by AdManager; the request names them aid and sid
    public String appId;
    public String slotId;
    String aid;
    String sid;

    public AdSource(Context context) {
        this.context = context;
    }

    /**
     * The public ids are copied into aid and sid right before building, so buildRequestUrl always
     * sees the ids that were set last.
     */
    public String getRequestUrl() {
        aid = appId;
        sid = slotId;
        return buildRequestUrl();
    }

    public abstract String buildRequestUrl();

    public abstract ArrayList parseAds(String adString);

    // URL-encodes a query value; null gives ""
    String encode(String value) {
        try {
            // URLEncoder turns a space into + and other reserved characters into %XX escapes;
            // UTF-8 is always present, so the catch is not expected to run.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}

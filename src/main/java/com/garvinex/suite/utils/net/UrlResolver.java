/*
 * Redirects service URLs to another server when the countdown.server system property is set, and
 * follows HTTP redirects by hand to find where a link ends up. serviceUrl keeps the URL's path,
 * query and fragment and puts them after the configured server text. resolveUrl makes one blocking
 * request per hop, for at most ten hops. It stops at the first answer that is not a redirect, or
 * at the first link that is not http or https.
 */
package com.garvinex.suite.utils.net;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * URL helpers: the service host setting and redirect resolving.
 */
public class UrlResolver {

    /**
     * After this many hops the last URL reached is returned, even if it would redirect again.
     */
    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT = 15000;

    // When the system property countdown.server is set, its scheme, host and port replace those of url
    public static String serviceUrl(String url) {
        String server = System.getProperty("countdown.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        try {
            URI u = new URI(url);
            // The raw forms keep percent escapes as they were, so nothing is decoded; a server S/
            // and a URL with path /p and query q=1 give S/p?q=1.
            String rest = u.getRawPath() == null ? "" : u.getRawPath();
            if (u.getRawQuery() != null) {
                rest += "?" + u.getRawQuery();
            }
            if (u.getRawFragment() != null) {
                rest += "#" + u.getRawFragment();
            }
            // The path already starts with a slash, so a trailing slash on the server is dropped
            // to avoid a double slash.
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
            return server + rest;
        } catch (Exception e) {
            return url;
        }
    }

    // Follows HTTP redirects (blocking) and returns the final URL, or "" when it cannot be reached
    public static String resolveUrl(String url) {
        if (url == null || url.length() == 0) {
            return "";
        }
        String current = url;
        try {
            for (int i = 0; i < MAX_REDIRECTS; i++) {
                if (!current.startsWith("http://") && !current.startsWith("https://")) {
                    // market:// and other app links end the chain
                    return current;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
                // Redirects are followed by hand so that each Location can be checked and a
                // non-web target can end the chain.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                // Any status outside 300–399, or a redirect with no Location, ends the chain at
                // the current URL.
                if (code < 300 || code >= 400 || location == null) {
                    return current;
                }
                // A relative Location such as /next is resolved against the current URL.
                current = new URI(current).resolve(location).toString();
            }
            return current;
        } catch (Exception e) {
            return "";
        }
    }
}

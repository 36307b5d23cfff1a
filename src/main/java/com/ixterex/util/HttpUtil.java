/*
 * Blocking and threaded helpers for plain HTTP GET: fetchLines reads a response line by line,
 * fetchAsync runs it on a FetchThread, and join flattens the lines.
 */
package com.ixterex.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class HttpUtil
{
	
	/**
	 * Concatenates without separators, so line breaks are lost; null input becomes an empty
	 * string.
	 */
	public static String join(ArrayList<String> lines) {
        if (lines == null) return "";

        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line);
        }
        return builder.toString();
    }
	
	/**
	 * Returns null on any exception, including error status codes where getInputStream throws. The
	 * finally block closes the reader and disconnects in either case.
	 */
	static ArrayList<String> fetchLines(String urlString) {
        HttpURLConnection urlConnection = null;
        InputStreamReader iReader = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            iReader = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(iReader);
            ArrayList<String> lines = new ArrayList();

            while (true) {
                String nextLine = reader.readLine();
                if (nextLine != null)
                    lines.add(nextLine);
                else
                    return lines;
            }

        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            try {
                if (iReader != null) iReader.close();
                if (urlConnection != null) urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
	
	/**
	 * Returns immediately; the callback runs on the new thread, not the caller's.
	 */
	public static void fetchAsync(String urlString, FetchCallback callback) {
        new FetchThread(callback, urlString).start();
    }
}

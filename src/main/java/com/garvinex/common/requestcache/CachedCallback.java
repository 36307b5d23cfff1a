/*
 * Lets a request show its last stored response at once and then learn whether the network answer
 * differs. RequestCacheBuilder calls start before the request is sent, which loads the stored text
 * from SharedPreferences and passes it to cachedDataObtain; Retrofit later calls the two-argument
 * success, which stores the new text and forwards to the three-argument one. failure is left to
 * subclasses.
 */
package com.garvinex.common.requestcache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * A Retrofit callback with a response cache. With cache type PERSISTENT the stored response of
 * the same request is handed to cachedDataObtain (null when there is none) before the request
 * goes out, and each new response is stored. persistedCache is false only when the new
 * response equals the stored one that was already handed on. The body is kept as JSON text.
 */
public abstract class CachedCallback<T> implements Callback<T> {

    public enum CacheType {
        PERSISTENT, NONE
    }

    private SharedPreferences store;
    private String cacheName;
    private String cached;

    public abstract CacheType cacheType();

    public abstract void cachedDataObtain(T data);

    public abstract void success(T data, Response response, boolean persistedCache);

    // Called by the RequestCacheBuilder proxy just before the request is sent
    @SuppressWarnings("unchecked")
    void start(Context context, String cacheName) {
        // With NONE, store stays null, so success forwards with persistedCache true and nothing is
        // stored.
        if (cacheType() != CacheType.PERSISTENT) {
            return;
        }
        this.store = context.getSharedPreferences("request_cache", Context.MODE_PRIVATE);
        this.cacheName = cacheName;
        cached = store.getString(cacheName, null);
        T data = null;
        try {
            data = cached == null ? null : (T) new JSONObject(cached);
        } catch (JSONException e) {
            // Unreadable stored text is dropped, so cachedDataObtain gets null and the next
            // response counts as new.
            cached = null;
        }
        cachedDataObtain(data);
    }

    @Override
    public void success(T data, Response response) {
        if (store == null) {
            success(data, response, true);
            return;
        }
        String fresh = String.valueOf(data);
        store.edit().putString(cacheName, fresh).apply();
        // Example: stored text {"a":1} and a response printing as {"a":1} give persistedCache
        // false; any difference in the text gives true.
        success(data, response, !fresh.equals(cached));
    }
}

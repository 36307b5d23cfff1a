/*
 * Turns JSON arrays from the recommendation response into model lists: parseApps fills one
 * RecommendedAppModel per object in "apps", and parseAppStores one StoreApp per object in
 * "app_store". Both are static, keep no state and never return null.
 */
package com.garvinex.common.recommendation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the recommendation service response (GET /api/v1/apps/), read at the top level:
 * <pre>
 * {"has_next": 1,
 *  "app_store": [{"package_name": "com.store.app"}],
 *  "apps": [{"id": 7, "title": "...", "brief": "...", "detail": "...",
 *            "icon_url": "...", "cover_url": "...", "package_name": "...",
 *            "type": "appstore_download|direct_download|googleplay_download|link_open",
 *            "download_url": "...", "link_url": "..."}]}
 * </pre>
 * The bundled asset default_recommendation_apps.txt holds the same "apps" items as
 * {"data": {"apps": [...]}}. Missing keys read as "" (id as 0).
 */
public class RecommendationParser {

    /**
     * Returns an empty list for a null or empty array; adData is never set here, so parsed rows
     * are service apps, not ads.
     */
    public static ArrayList<RecommendedAppModel> parseApps(JSONArray array) {
        ArrayList<RecommendedAppModel> apps = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects, such as a bare string or null, are skipped rather
            // than failing the whole list.
            if (item == null) {
                continue;
            }
            RecommendedAppModel app = new RecommendedAppModel();
            app.id = item.optInt("id");
            app.title = item.optString("title");
            app.brief = item.optString("brief");
            app.detail = item.optString("detail");
            app.iconUrl = item.optString("icon_url");
            app.coverUrl = item.optString("cover_url");
            app.packageName = item.optString("package_name");
            app.type = item.optString("type");
            // download_url is stored in url, the field getUrl returns, while link_url goes to
            // linkUrl.
            app.url = item.optString("download_url");
            app.linkUrl = item.optString("link_url");
            apps.add(app);
        }
        return apps;
    }

    /**
     * Same walk as parseApps, keeping only package_name; an item without it yields a StoreApp
     * whose name is empty.
     */
    public static ArrayList<StoreApp> parseAppStores(JSONArray array) {
        ArrayList<StoreApp> stores = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                StoreApp store = new StoreApp();
                store.packageName = item.optString("package_name");
                stores.add(store);
            }
        }
        return stores;
    }
}

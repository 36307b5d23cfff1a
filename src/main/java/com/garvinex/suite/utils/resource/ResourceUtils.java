/*
 * Finds a drawable's resource id from its name in this app's package, through a singleton that
 * keeps the application context.
 */
package com.garvinex.suite.utils.resource;

import android.content.Context;

/**
 * Resource ids looked up by name at run time.
 */
public class ResourceUtils {

    private static ResourceUtils instance;
    private final Context context;

    public static synchronized ResourceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceUtils(context.getApplicationContext());
        }
        return instance;
    }

    private ResourceUtils(Context context) {
        this.context = context;
    }

    // 0 when there is no drawable of that name
    public int getDrawableId(String name) {
        // Searches only the package of the kept context, so a name resolves to this app's own
        // R.drawable entry or to 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

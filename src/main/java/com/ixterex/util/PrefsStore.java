/*
 * Process-wide wrapper over one private SharedPreferences file. getString reads a key or null, and
 * putValue picks a typed setter from the value's runtime class and commits.
 */
package com.ixterex.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore
{
    private static PrefsStore instance = null;
    private Context context;
    private String prefsName;

    private PrefsStore(Context context) {
    	prefsName = Base64Decoder.decode("TkFUSVZFMTIzNDU2X0ZJTEU=");
        this.context = context;
    }

    /**
     * The first caller's context is kept for all later calls.
     */
    public static PrefsStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PrefsStore(context);
        }

        return instance;
    }
    
    public final String getString(String key)
    {
        SharedPreferences sharedpreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, null);
    }


    public final void putValue(String key, Object value)
    {
        // Null values are ignored, leaving any existing entry in place.
        if (value == null) return;
        SharedPreferences sharedpreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        if (value instanceof Integer)
        {
            editor.putInt(key, ((Integer)value).intValue());
        } else if (value instanceof Boolean)
        {
            editor.putBoolean(key, ((Boolean)value).booleanValue());
        } else if (value instanceof Float)
        {
            editor.putFloat(key, ((Float)value).floatValue());
        } else if (value instanceof Long)
        {
            editor.putLong(key, ((Long)value).longValue());
        } else {
            // Any other type, such as a Double 1.5, is stored as its string form "1.5", so it must
            // be read back with getString.
            editor.putString(key, (new StringBuilder()).append(value).toString());
        }
        // commit writes to disk before returning, blocking the calling thread.
        editor.commit();
    }

}

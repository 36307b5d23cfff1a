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
     * Keeps the first Context passed; later contexts are ignored.
     */
    public static PrefsStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PrefsStore(context);
        }

        return instance;
    }
    
    public final String getString2(String s)
    {
        SharedPreferences sharedpreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return sharedpreferences.getString(s, null);
    }


    /**
     * Null values are ignored. Types other than Integer, Boolean, Float and Long are stored as
     * their string form. commit writes synchronously on the calling thread.
     */
    public final void putValue(String s, Object obj)
    {
        if (obj == null) return;
        SharedPreferences sharedpreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        if (obj instanceof Integer)
        {
            editor.putInt(s, ((Integer)obj).intValue());
        } else if (obj instanceof Boolean)
        {
            editor.putBoolean(s, ((Boolean)obj).booleanValue());
        } else if (obj instanceof Float)
        {
            editor.putFloat(s, ((Float)obj).floatValue());
        } else if (obj instanceof Long)
        {
            editor.putLong(s, ((Long)obj).longValue());
        } else {
            editor.putString(s, (new StringBuilder()).append(obj).toString());
        }
        editor.commit();
    }

}

package com.ixterex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtil
{
	
    public static String getSubscriberId2(Context context)
    {
        String s;
        try
        {
            // "phone" is Context.TELEPHONY_SERVICE. Any exception, such as a missing permission,
            // yields an empty string.
            s = ((TelephonyManager)context.getSystemService("phone")).getSubscriberId();
        }
        catch(Exception exception)
        {
            s = "";
        }
        return s;
    }
}

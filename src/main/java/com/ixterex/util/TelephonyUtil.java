package com.ixterex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyUtil
{
	
    public static String getSubscriberId(Context context)
    {
        String subscriberId;
        try
        {
            // Any exception, such as a missing permission, yields an empty string.
            subscriberId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        }
        catch(Exception exception)
        {
            subscriberId = "";
        }
        return subscriberId;
    }
}

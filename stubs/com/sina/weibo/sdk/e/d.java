// Stand-in for the Weibo SDK's log: writes to the Android log.
package com.sina.weibo.sdk.e;

import android.util.Log;

public class d {

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.e(tag, msg);
    }
}

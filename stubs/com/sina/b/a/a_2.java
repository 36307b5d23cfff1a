// Stand-in for the Weibo SDK's token keeper: stores the access token in SharedPreferences and reads
// it back.
package com.sina.b.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.b_2;

public class a_2 {
    private static final String PREFS_NAME = "com_weibo_sdk_android";

    public static void a(Context context, b_2 token) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.b())
                .putString("access_token", token.c())
                .putLong("expires_time", token.d())
                .apply();
    }

    public static b_2 a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        b_2 token = new b_2();
        token.a(prefs.getString("uid", ""));
        token.b(prefs.getString("access_token", ""));
        token.a(prefs.getLong("expires_time", 0));
        return token;
    }
}

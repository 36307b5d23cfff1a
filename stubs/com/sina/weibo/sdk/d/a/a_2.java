// Stand-in for the Weibo SDK's friendships API: a follow request answers success at once; sends nothing.
package com.sina.weibo.sdk.d.a;

import android.content.Context;

import com.sina.weibo.sdk.net.d;

public class a_2 {

    public a_2(Context context, String appKey, com.sina.weibo.sdk.a.b_2 accessToken) {
    }

    public void a(long uid, String screenName, d listener) {
        listener.a("{}");
    }
}

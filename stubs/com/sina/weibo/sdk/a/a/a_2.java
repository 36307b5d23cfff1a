// Stand-in for the Weibo SDK's sign-in handler: answers the test account below on the main thread;
// opens no Weibo client and no web page.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.a.c_2;

public class a_2 {
    public static final String TEST_UID = "1000000001";
    public static final String TEST_ACCESS_TOKEN = "weibo-test-access-token";
    // Seconds
    public static final String TEST_EXPIRES_IN = "2592000";

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    public void a(final c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", TEST_UID);
                values.putString("access_token", TEST_ACCESS_TOKEN);
                values.putString("expires_in", TEST_EXPIRES_IN);
                listener.a(values);
            }
        });
    }

    // No client was started, so no result comes back here
    public void a(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for the PingStart ad SDK: a load answers no fill through b_2.a() on the main thread.
package com.pingstart.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {

    public c_2(Context context, int appId, int slotId) {
    }

    // Loads the ads
    public void a(final b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    // Destroys the loader
    public void a() {
    }
}

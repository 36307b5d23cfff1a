// Stand-in for a PingStart ad; the stand-in SDK never hands one out, so it holds nothing.
package com.pingstart.adsdk.a;

import android.content.Context;

public class a_2 {

    // Name
    public String a() {
        return null;
    }

    // Description
    public String b() {
        return null;
    }

    // Icon URL
    public String c() {
        return null;
    }

    // Click URL
    public String d() {
        return null;
    }

    // Opens the ad
    public void a(Context context, com.pingstart.adsdk.a_2 listener) {
    }
}

// Stand-in for Facebook Audience Network's native ad (the code also names it com.facebook.ads.i);
// the stand-in manager never hands one out, so it holds nothing.
package com.facebook.ads;

import android.view.View;

public class NativeAd {

    // An image of the ad: URL, width, height
    public static class a_2 {
        public String a() {
            return null;
        }

        public int b() {
            return 0;
        }

        public int c() {
            return 0;
        }
    }

    // Icon
    public a_2 b() {
        return null;
    }

    // Cover
    public a_2 c() {
        return null;
    }

    // Title
    public String d() {
        return null;
    }

    // Used by the list as the package name
    public String e() {
        return null;
    }

    // Body
    public String f() {
        return null;
    }

    // Call to action
    public String g() {
        return null;
    }

    // Registers the view that takes the ad's click
    public void a(View view) {
    }

    public void a(c_2 listener) {
    }

    public void a(f listener) {
    }
}

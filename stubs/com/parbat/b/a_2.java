// Stand-in for the Parbat ad SDK: a load never answers (no fill) and a click does nothing.
package com.parbat.b;

import android.app.Activity;
import android.content.Context;

public class a_2 {

    public static a_2 a(Context context, String appId, String slotId) {
        return new a_2();
    }

    // Loads the ads; the listener has no call for "none", so it is never called
    public void a(Activity activity, com.parbat.g.a_2 listener) {
    }

    // Opens an ad
    public void a(Context context, com.parbat.e.a_2 ad) {
    }
}

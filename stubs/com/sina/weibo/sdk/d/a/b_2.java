// Stand-in for the Weibo SDK's statuses API: a post with an image is kept in lastStatus/lastImage
// and answers success at once; sends nothing.
package com.sina.weibo.sdk.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.net.d;

public class b_2 {
    // The last post, for a run to read
    public static String lastStatus;
    public static Bitmap lastImage;

    public b_2(Context context, String appKey, com.sina.weibo.sdk.a.b_2 accessToken) {
    }

    public void a(String content, Bitmap image, String lat, String lon, d listener) {
        lastStatus = content;
        lastImage = image;
        listener.a("{}");
    }
}

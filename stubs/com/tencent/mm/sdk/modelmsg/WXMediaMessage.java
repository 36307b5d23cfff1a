// Stand-in for the WeChat open SDK: the message of a share request (a web page or an image).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    // A WXWebpageObject or a WXImageObject
    public Object mediaObject;
    public String title;
    public String description;
    public Bitmap thumbImage;

    /**
     * The bitmap is kept as it is, whereas the WeChat SDK compresses it into thumbData bytes.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}

/*
 * Singleton that sends content to WeChat, Weibo, QZone or the system share sheet and reports
 * outcomes through ShareListener. It keeps the application context and a Handler on the main
 * looper, and Weibo and QZone SDK callbacks are re-posted through that handler so listeners run on
 * the UI thread. The WeChat methods build a webpage or image message only when the app is
 * installed and reports a high enough API level; otherwise they call onCancel, and a request that
 * is sent reports nothing here. The chooser methods hand an ACTION_SEND intent to the system, and
 * QZone shares choose the image form and the launching call from the sandbox flag.
 */
package com.drarivo.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.d;
import com.drarivo.share.ShareResources;
import com.drarivo.share.util.DisplayUtils;
import com.drarivo.share.util.IntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareManager {
    public enum SharePlatform {
        Wechat, WechatMoments, Weibo, QZONE, More
    }

    /**
     * Created lazily by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static ShareManager instance;
    private Context context;
    private ExecutorService executor;
    private Handler handler;

    public static ShareManager getInstance(Context context) {
        if (instance == null)
            instance = new ShareManager(context);

        return instance;
    }

    /**
     * Keeping only the application context means the static instance never holds the Activity that
     * was passed in.
     */
    private ShareManager(Context c) {
        context = c.getApplicationContext();
        executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so that SDK callbacks, which may arrive on other threads, reach
        // listeners on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Performs the same a() check on the token from com.sina.b.a.a_2.a that AuthActivity uses to
     * skip the interactive Weibo login.
     */
    public boolean isWeiboAuthorized() {
        com.sina.weibo.sdk.a.b_2 accessToken = com.sina.b.a.a_2.a(context);
        return accessToken.a();
    }

    /**
     * 分享到微信好友
     */
    public void shareToWechat(String imagePath, String title, String desc, String url, ShareListener listener) {
        shareWebpageWithPath(
                SendMessageToWX.Req.WXSceneSession,
                imagePath, title, desc, url, listener);
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWechatMoments(String imagePath, String title, String desc, String url, ShareListener listener) {
        shareWebpageWithPath(
                SendMessageToWX.Req.WXSceneTimeline,
                imagePath, title, desc, url, listener);
    }

    /**
     * 微信分享
     *
     * @param scene     场景，微信好友、微信朋友圈
     * @param imagePath
     * @param title     标题
     * @param desc      描述
     * @param url       网页地址
     */
    private void shareWebpageWithPath(int scene, String imagePath, String title, String desc, String url, ShareListener listener) {
        // BitmapFactory.decodeFile returns null when the path cannot be decoded, and
        // extractThumbnail then returns null, so the message is built with a null thumbnail.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        // The width is fixed at 100 px and the height scales with density, truncated by the cast:
        // density 2.0 gives 100x200, and 1.5 gives 100x150.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bmp, 100, (int) (100 * DisplayUtils.getDensity(context)));
        sendWebpage(scene, thumb, title, desc, url, listener);
    }

    private String sendWebpage(int scene, Bitmap thumb, String title, String desc, String url, ShareListener listener) {
        // A new IWXAPI is created on every share from the weixin app id resource, and registerApp
        // is called with the same id just before sending.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_weixin_appid));
        int wxSdkVersion = api.getWXAppSupportAPI();
        String transaction = null;
        // 553779201 is the minimum WeChat API level that supports this share
        if (api.isWXAppInstalled() && wxSdkVersion >= 553779201) {
            api.registerApp(context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_weixin_appid));

            WXMediaMessage msg = new WXMediaMessage();
            WXWebpageObject webpage = new WXWebpageObject();
            msg.mediaObject = webpage;
            webpage.webpageUrl = url;
            msg.title = title;
            msg.description = desc;
            msg.setThumbImage(thumb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current milliseconds, which makes each
            // request distinct; sendImage uses the prefix "img".
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
            transaction = req.transaction;
        } else {
            // When WeChat is missing or too old, the listener gets onCancel rather than onFailure;
            // the returned transaction then stays null.
            if(listener != null){
                listener.onCancel();
            }
        }
        return transaction;
    }

    /**
     * A null type yields just the milliseconds string.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信分享图片到好友或朋友圈
     *
     * @param scene     朋友圏或是好友，分别表示WXSceneSession  WXSceneTimeline
     * @param imagePath
     */
    private void sendImage(final int scene, final String imagePath, String title, String desc, String custom, ShareListener listener) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_weixin_appid));
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (api.isWXAppInstalled() && wxSdkVersion >= 553779201) {
            api.registerApp(context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_weixin_appid));

            WXImageObject imageObject = new WXImageObject();
            // The file path serves both as the shared image and as the source of the thumbnail,
            // which is scaled the same way as in shareWebpageWithPath.
            imageObject.setImagePath(imagePath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            msg.title = title;
            msg.description = desc;
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bmp, 100, (int) (100 * DisplayUtils.getDensity(context)));
            msg.setThumbImage(thumbBmp);


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        } else {
           if(listener != null){
               listener.onCancel();
           }
        }
    }

    /**
     * 微信分享图片到朋友圈
     *
     * @param imagePath The path of the image to share
     */

    public void shareImageToWechatMoments(String imagePath, String title, String desc, String custom, ShareListener listener) {
        sendImage(SendMessageToWX.Req.WXSceneTimeline, imagePath, title, desc, custom, listener);
    }

    /**
     * 微信分享图片到好友
     *
     * @param imagePath The path of the image to share
     */
    public void shareImageToWechat(String imagePath, String title, String desc, String custom, ShareListener listener) {
        sendImage(SendMessageToWX.Req.WXSceneSession, imagePath, title, desc, custom, listener);
    }

    /**
     * 调用系统选择器分享
     *
     * @param context
     * @param path
     * @param description
     */
    public void shareFileWithChooser(Context context, String path, String description) {
        // Passes sandbox=false, so no permissions are granted to the chooser intent.
        shareFileWithChooserOptions(context, path, description, false);
    }

    public void shareFileWithChooserOptions(Context context, String path, String description, boolean sandbox) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND).
                    putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path))).
                    putExtra(Intent.EXTRA_TEXT, description).
                    putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_subject)).
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                    setType("image/*");

            // The chooser gets FLAG_ACTIVITY_NEW_TASK as well, since startActivity from a
            // non-Activity context such as the application requires it.
            intent = Intent.createChooser(intent, context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_please_choose));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (sandbox) {
                // Only in sandbox mode is the chooser intent passed to
                // IntentUtils.grantIntentPermissions before it starts.
                IntentUtils.grantIntentPermissions(context, intent);
            }
            // Any exception while building or starting the intent is swallowed, so the caller gets
            // no signal that nothing opened.
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public void shareWeiboImage(String content, Bitmap bmp, final ShareListener listener) {
        // The held token is used as is, with no a() check; callers can test it first with
        // isWeiboAuthorized.
        com.sina.weibo.sdk.a.b_2 accessToken = com.sina.b.a.a_2.a(context);
        String appKey = context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_weibo_appkey);
        com.sina.weibo.sdk.d.a.b_2 statusesAPI = new com.sina.weibo.sdk.d.a.b_2(context, appKey, accessToken);
        // The String callback is treated as success and the exception callback as failure, and
        // both are re-posted to the main handler before the listener is called.
        statusesAPI.a(content, bmp, "", "", new com.sina.weibo.sdk.net.d() {
            @Override
            public void a(String s) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onSuccess(SharePlatform.Weibo);
                    }
                });
            }

            @Override
            public void a(final com.sina.weibo.sdk.c.c_2 weiboException) {
                weiboException.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onFailure(SharePlatform.Weibo);
                    }
                });

            }
        });
    }

    public void shareToQZone(Activity activity, String title, String summary, String targetUrl, String imageUrl, String imagePath, ShareListener listener) {
        // Defaults sandbox to true, which selects the image-list form and the b(...) call.
        shareToQZone(activity, title, summary, targetUrl, imageUrl, imagePath, true, listener);
    }

    public void shareToQZone(final Activity activity, String title, String summary, String targetUrl, String imageUrl, String imagePath, boolean sandbox, final ShareListener listener) {
        try {
            String qqAppId = context.getResources().getString(ShareResources.Strings.drarivo_sdk_share_qq_openid);
            com.tencent.tauth.c_2 qqTencent = com.tencent.tauth.c_2.a(qqAppId, context);

            Bundle params = new Bundle();
            // Empty or null title, summary and targetUrl are left out of the bundle entirely.
            params.putInt("req_type", 1);

            if (!TextUtils.isEmpty(title)) {
                params.putString("title", title);
            }
            if (!TextUtils.isEmpty(summary)) {
                params.putString("summary", summary);
            }
            if (!TextUtils.isEmpty(targetUrl)) {
                params.putString("targetUrl", targetUrl);
            }

            if (sandbox) {
                // Only one image goes in: the local path when a(activity) passes and a path is
                // given, otherwise the URL.
                if (!TextUtils.isEmpty(imageUrl) || !TextUtils.isEmpty(imagePath)) {
                    ArrayList<String> list = new ArrayList<String>();
                    if (qqTencent.a(activity) && !TextUtils.isEmpty(imagePath)) {
                        list.add(imagePath);
                    } else {
                        list.add(imageUrl);
                    }
                    params.putStringArrayList("imageUrl", list);
                }
            } else {
                // Without sandbox, only imageUrl is used, as a single string; imagePath is
                // ignored.
                if (!TextUtils.isEmpty(imageUrl)) {
                    params.putString("imageUrl", imageUrl);
                }
            }
            // Cancel is reported as onFailure, not onCancel, and every outcome is re-posted to the
            // main handler.
            final com.tencent.tauth.b_2 qqListener = new com.tencent.tauth.b_2() {
                public void onCancel() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onFailure(SharePlatform.QZONE);
                        }
                    });
                }

                public void onComplete(Object response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onSuccess(SharePlatform.QZONE);
                        }
                    });
                }

                public void onError(final d e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onFailure(SharePlatform.QZONE);
                        }
                    });
                }
            };

            if (sandbox) {
                // The sandbox flag also picks the launching call: b(...) when true and a(...)
                // otherwise, each given the same bundle and listener.
                qqTencent.b(activity, params, qqListener);
            } else {
                qqTencent.a(activity, params, qqListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onFailure(SharePlatform.QZONE);
                }
            });
        }
    }
}

/*
 * Runs a one-shot authorization for the platform named by the "extra_platform" extra, reports the
 * outcome through setResult and finishes once an outcome is known. onCreate reads the extras,
 * builds the Weibo or QQ client from string resources, and calls startWeiboAuth or startQqAuth.
 * Each of those either returns values the client already holds or starts an interactive flow whose
 * SDK listener feeds an AuthCallback. The outcomes are RESULT_OK with "extra_platform" and an
 * AuthResult under "extra_result_model", RESULT_CANCELED on cancel, or -10000 on error or missing
 * network. Only the Weibo path also posts a ShareEvent on the shared bus, and onActivityResult
 * must forward returned results to the SDK objects so the interactive flows can complete.
 */
package com.drarivo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import np.DevToolsHelper;

import com.drarivo.share.bus.BusProvider;
import com.drarivo.share.bus.event.ShareEvent;
import com.drarivo.share.model.AuthResult;

import org.json.JSONObject;

public class AuthActivity extends Activity {

    /**
     * Created only on the Weibo interactive path; onActivityResult forwards results to it only
     * when it is non-null.
     */
    private com.sina.weibo.sdk.a.a.a_2 ssoHandler;
    private com.sina.weibo.sdk.a.a_2 authInfo;
    /**
     * Starts as the token from com.sina.b.a.a_2.a(this) and is replaced by the token rebuilt from
     * the callback bundle in WeiboAuthListener.
     */
    private com.sina.weibo.sdk.a.b_2 weiboAccessToken;

    private com.tencent.tauth.c_2 qqTencent;
    /**
     * Kept in a field because onActivityResult hands it to c_2.a for the QQ request codes; it
     * stays null on the Weibo path or when startQqAuth returns held values.
     */
    private QQAuthListener qqListener;

    private Platform platform;
    /**
     * Read from the extra with default true; when true, a successful Weibo result also starts the
     * background request in returnWeiboResult.
     */
    private boolean attentionOfficialWeibo;

    /**
     * Sent in and back under "extra_platform"; enums are Serializable, which getSerializable
     * relies on.
     */
    public enum Platform {
        Weibo, QQ
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DevToolsHelper.show();
        super.onCreate(savedInstanceState);

        // Missing extras or a missing platform end the activity without calling setResult, so the
        // caller receives RESULT_CANCELED with no data.
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            finish();
            return;
        }
        platform = (Platform) bundle.getSerializable("extra_platform");
        if (platform == null) {
            finish();
            return;
        }

        attentionOfficialWeibo = bundle.getBoolean("extra_is_attention_official_weibo", true);
        switch (platform) {
            case Weibo:
                weiboAccessToken = com.sina.b.a.a_2.a(this);
                // The app key, redirect URL and scope must be read into authInfo before
                // startWeiboAuth runs, because the interactive flow builds its handler from
                // authInfo.
                String redirectUrl = getResources().getString(ShareResources.Strings.drarivo_sdk_share_weibo_redirect_url);
                String scope = getResources().getString(ShareResources.Strings.drarivo_sdk_share_weibo_scope);
                String appKey = getResources().getString(ShareResources.Strings.drarivo_sdk_share_weibo_appkey);
                authInfo = new com.sina.weibo.sdk.a.a_2(this, appKey, redirectUrl, scope);
                startWeiboAuth();
                break;
            case QQ:
                String qqAppId = getResources().getString(ShareResources.Strings.drarivo_sdk_share_qq_openid);
                // The QQ client is built from the app id resource together with the application
                // context.
                qqTencent = com.tencent.tauth.c_2.a(qqAppId, getApplicationContext());
                startQqAuth();
                break;
        }
    }

    private void startWeiboAuth() {

        // When a() on the held token is true, no login runs and its values are returned at once;
        // d() is turned into a String by concatenation to match the String expiresIn of the
        // interactive path.
        if (weiboAccessToken.a()) {
            returnWeiboResult(weiboAccessToken.b(), weiboAccessToken.c(), weiboAccessToken.d() + "");
        } else {
            // The network check guards only the interactive flow, so returning held values works
            // offline.
            if(!isNetworkAvailable(getApplicationContext())){
                this.setResult(-10000);
                this.finish();
                return;
            }
            
            // Stored in the field so onActivityResult can pass returned results to it; the
            // listener given to a(...) maps the three SDK outcomes onto AuthCallback.
            ssoHandler = new com.sina.weibo.sdk.a.a.a_2(this, authInfo);
            ssoHandler.a(new WeiboAuthListener(new AuthCallback() {
                @Override
                public void onSuccess(String uid, String accessToken, String expiresIn) {
                    returnWeiboResult(uid, accessToken, expiresIn);
                }

                @Override
                public void onError() {
                    // Weibo error and cancel both post a failed ShareEvent with a null result
                    // before setting different codes: -10000 for error and RESULT_CANCELED for
                    // cancel.
                    BusProvider.getBus().post(new ShareEvent(false, null));

                    setResult(-10000);
                    finish();
                }

                @Override
                public void onCancel() {
                    BusProvider.getBus().post(new ShareEvent(false, null));

                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }));
        }
    }

    /**
     * Reports a Weibo success: it optionally starts the background request, then posts a
     * successful ShareEvent and returns RESULT_OK at once without waiting for that thread.
     */
    private void returnWeiboResult(final String uid, final String accessToken, final String expiresIn) {
        if (attentionOfficialWeibo) {
            // Runs off the main thread with a fresh token object filled from the three values, so
            // expiresIn must parse as a long; the target id and screen name come from string
            // resources, and the callback only logs either outcome.
            new Thread(){
                @Override
                public void run() {
                    com.sina.weibo.sdk.a.b_2 followToken = new com.sina.weibo.sdk.a.b_2();
                    followToken.a(uid);
                    followToken.b(accessToken);
                    followToken.a(Long.parseLong(expiresIn));

                    String appKey = getResources().getString(ShareResources.Strings.drarivo_sdk_share_weibo_appkey);
                    new com.sina.weibo.sdk.d.a.a_2(AuthActivity.this, appKey, followToken).a(Long.parseLong(getString(ShareResources.Strings.drarivo_sdk_share_user_create_uid)), getString(ShareResources.Strings.drarivo_sdk_share_user_create_screen_name), new com.sina.weibo.sdk.net.d() {
                        @Override
                        public void a(com.sina.weibo.sdk.c.c_2 weiboException) {
                            com.sina.weibo.sdk.e.d.c("AuthActivity", "onWeiboException s = " + weiboException.getMessage());
                            weiboException.printStackTrace();
                        }

                        @Override
                        public void a(String s) {
                            com.sina.weibo.sdk.e.d.a("AuthActivity", "onComplete s = " + s);
                        }
                    });
                }
            }.start();
        }

        // The same AuthResult instance goes both onto the bus and into the result intent.
        AuthResult result = new AuthResult(uid, accessToken, expiresIn);
        BusProvider.getBus().post(new ShareEvent(true, result));

        Intent data = new Intent();
        data.putExtra("extra_platform", Platform.Weibo);
        data.putExtra("extra_result_model",result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 检查手机上是否安装了互联网连接
     *
     * @param context
     * @return true 网络已连接,false 网络未连接
     */
    private static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;

        final NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info == null)
            return false;

        // Returns true at the first listed network whose state is CONNECTED; a null service, a
        // null list or no connected entry gives false.
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    private void startQqAuth() {
        // Same shortcut as Weibo: when a() is true, the values of e(), c() and d() are returned
        // directly, with d() turned into a String.
        if (qqTencent.a()){
            returnQqResult(
                    qqTencent.e(),
                    qqTencent.c(),
                    qqTencent.d()+"");
        } else {
            // Unlike the Weibo path, missing network aborts only when qqTencent.a(this) is also
            // false; if that call returns true, the flow continues offline.
            if(!isNetworkAvailable(getApplicationContext()) && !qqTencent.a(this)){
                this.setResult(-10000);
                this.finish();
                return;
            }
            
            // QQ error and cancel set the same result codes as Weibo but post no ShareEvent.
            qqListener = new QQAuthListener(new AuthCallback() {
                @Override
                public void onSuccess(String uid, String accessToken, String expiresIn) {
                    returnQqResult(uid, accessToken, expiresIn);
                }

                @Override
                public void onError() {
                    setResult(-10000);
                    finish();
                }

                @Override
                public void onCancel() {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });

            qqTencent.a(this, "all", qqListener);
        }
    }

    /**
     * A QQ success goes only into the result intent; nothing is posted to the bus.
     */
    private void returnQqResult(String uid, String accessToken, String expiresIn) {
        Intent data = new Intent();
        data.putExtra("extra_platform", Platform.QQ);
        data.putExtra("extra_result_model", new AuthResult(uid, accessToken, expiresIn));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two forwards are independent: the Weibo handler gets every result whenever it
        // exists, while only request codes 11101 and 10102 go to c_2.a, together with qqListener,
        // which may be null.
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }

        if (requestCode == 11101 || requestCode == 10102) {
            com.tencent.tauth.c_2.a(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Both SDK listeners translate their outcomes into this interface, so the start methods handle
     * Weibo and QQ the same way.
     */
    private interface AuthCallback {
        void onSuccess(String uid, String accessToken, String expiresIn);

        void onError();

        void onCancel();
    }

    private final class WeiboAuthListener implements com.sina.weibo.sdk.a.c_2 {
        private AuthCallback callback;

        public WeiboAuthListener(AuthCallback callback) {
            this.callback = callback;
        }

        /**
         * Rebuilds the token from the returned bundle and overwrites the field; when a() is true,
         * the token is passed to com.sina.b.a.a_2.a with the application context, and success is
         * then reported with the bundle's uid, access_token and expires_in strings; otherwise the
         * outcome counts as an error.
         */
        @Override
        public void a(Bundle bundle) {
            weiboAccessToken = com.sina.weibo.sdk.a.b_2.a(bundle);
            if (weiboAccessToken.a()) {
                com.sina.b.a.a_2.a(getApplicationContext(), weiboAccessToken);
                if (callback != null) {
                    callback.onSuccess(
                            bundle.getString("uid"),
                            bundle.getString("access_token"),
                            bundle.getString("expires_in"));
                }
            } else {
                if (callback != null)
                    callback.onError();
            }
        }

        /**
         * An SDK exception maps to onError, and the no-argument a() below maps to onCancel.
         */
        @Override
        public void a(com.sina.weibo.sdk.c.c_2 weiboException) {
            if (callback != null)
                callback.onError();
        }

        @Override
        public void a() {
            if (callback != null)
                callback.onCancel();
        }
    }

    private class QQAuthListener implements com.tencent.tauth.b_2 {
        private AuthCallback callback;

        public QQAuthListener(AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject, so a response of any other type throws
            // ClassCastException here.
            handleResult((JSONObject) response);
        }

        @Override
        public void onCancel() {
            if (callback != null)
                callback.onCancel();
        }

        @Override
        public void onError(com.tencent.tauth.d uiError) {
            if (callback != null)
                callback.onError();
        }

        protected void handleResult(JSONObject values) {
            // optString returns an empty string for a missing key, so onSuccess can receive empty
            // values but never null.
            if (callback != null)
                callback.onSuccess(values.optString("openid"), values.optString("access_token"), values.optString("expires_in"));
        }
    }

}

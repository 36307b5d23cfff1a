// Stand-in for the QQ SDK (Tencent): sign-in answers the test account below (a new instance holds
// no session); a share keeps its parameters in lastShare and answers success.
// Answers come on the main thread; opens no QQ client and sends nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    public static final String TEST_OPENID = "QQTESTOPENID0001";
    public static final String TEST_ACCESS_TOKEN = "qq-test-access-token";
    // Seconds
    public static final String TEST_EXPIRES_IN = "7776000";

    // The parameters of the last share to QQ or QZone, for a run to read
    public static Bundle lastShare;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String openId = "";
    private String accessToken = "";
    private long expiresTime;

    /**
     * appId and context are ignored here, though the QQ SDK ties its instance to that app id, and
     * each call gives a fresh instance with no session.
     */
    public static c_2 a(String appId, Context context) {
        return new c_2();
    }

    // Answers come straight to the listeners, so no result is waiting here
    public static boolean a(int requestCode, int resultCode, Intent data, b_2 listener) {
        return false;
    }

    public boolean a() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresTime;
    }

    public String c() {
        return accessToken;
    }

    public long d() {
        return expiresTime;
    }

    public String e() {
        return openId;
    }

    // Answers as an installed QQ client
    public boolean a(Activity activity) {
        return true;
    }

    /**
     * scope and activity are ignored and the test session is set at once, with no user step, and
     * only onComplete is ever called.
     */
    public void a(Activity activity, String scope, final b_2 listener) {
        openId = TEST_OPENID;
        accessToken = TEST_ACCESS_TOKEN;
        expiresTime = System.currentTimeMillis() + Long.parseLong(TEST_EXPIRES_IN) * 1000;
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", TEST_OPENID);
            response.put("access_token", TEST_ACCESS_TOKEN);
            response.put("expires_in", TEST_EXPIRES_IN);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        answer(listener, response);
    }

    // Share to QQ
    public void a(Activity activity, Bundle params, b_2 listener) {
        share(params, listener);
    }

    // Share to QZone
    public void b(Activity activity, Bundle params, b_2 listener) {
        share(params, listener);
    }

    private void share(Bundle params, b_2 listener) {
        lastShare = params;
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        answer(listener, response);
    }

    private void answer(final b_2 listener, final Object response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}

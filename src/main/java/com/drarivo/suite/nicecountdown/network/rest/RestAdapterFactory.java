/*
 * Builds the two Retrofit RestAdapters the app uses, one per service host, which differ only in
 * their endpoint. Each adapter's interceptor runs before every request. It always adds the
 * from_client header and, only while READ_PHONE_STATE is granted for the captured context, appends
 * device and app details as query parameters. Responses pass through JsonObjectConverter, matching
 * the JSONObject callbacks, and each base URL goes through UrlResolver.serviceUrl.
 */
package com.drarivo.suite.nicecountdown.network.rest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.garvinex.suite.utils.device.DeviceInfo;
import com.garvinex.suite.utils.net.UrlResolver;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * 创建Adapter
 */
public class RestAdapterFactory {

    /**
     * The interceptor captures the context and reads it on every request, so the adapter keeps a
     * reference to it. Only an Activity lets a non-empty resolution be sent.
     */
    public static RestAdapter createDayAdapter(final Context context) {
        return new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // Added before the permission check, so every request carries this header,
                        // even with a null context or without the permission.
                        requestFacade.addHeader("from_client", "countdownAndroid");
                        // Client and device info, only when the phone state may be read
                        if (context != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
                            // getDeviceId needs READ_PHONE_STATE, which is why this block is
                            // gated. Appending "" turns each value into the String that
                            // addQueryParam takes.
                            requestFacade.addQueryParam("openUDID", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "");
                            requestFacade.addQueryParam("appVersion", DeviceInfo.getAppVersion(context) + "");
                            requestFacade.addQueryParam("appVersionCode", DeviceInfo.getAppVersionCode(context) + "");
                            requestFacade.addQueryParam("systemVersion", android.os.Build.VERSION.SDK_INT + "");
                            // Empty unless the context is an Activity; see getResolution.
                            requestFacade.addQueryParam("resolution", getResolution(context) + "");
                            requestFacade.addQueryParam("platform", "android");
                            // lang and channel are fixed values, not read from device settings.
                            requestFacade.addQueryParam("lang", "zh-cn");
                            requestFacade.addQueryParam("channel", "countdown");
                            requestFacade.addQueryParam("phoneModel", android.os.Build.MODEL + "");
                        }
                    }
                })
                .setConverter(new JsonObjectConverter())
                .setEndpoint(UrlResolver.serviceUrl("https://day.service.example"))
                .build();
    }


    /**
     * Uses the same interceptor as createDayAdapter and differs only in the endpoint host, so a
     * change to the header or query parameters has to be made in both.
     */
    public static RestAdapter createSiteAdapter(final Context context) {
        return new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        requestFacade.addHeader("from_client", "countdownAndroid");
                        // Client and device info, only when the phone state may be read
                        if (context != null && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                == PackageManager.PERMISSION_GRANTED) {
                            requestFacade.addQueryParam("openUDID", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() + "");
                            requestFacade.addQueryParam("appVersion", DeviceInfo.getAppVersion(context) + "");
                            requestFacade.addQueryParam("appVersionCode", DeviceInfo.getAppVersionCode(context) + "");
                            requestFacade.addQueryParam("systemVersion", android.os.Build.VERSION.SDK_INT + "");
                            requestFacade.addQueryParam("resolution", getResolution(context) + "");
                            requestFacade.addQueryParam("platform", "android");
                            requestFacade.addQueryParam("lang", "zh-cn");
                            requestFacade.addQueryParam("channel", "countdown");
                            requestFacade.addQueryParam("phoneModel", android.os.Build.MODEL + "");
                        }
                    }
                })
                .setConverter(new JsonObjectConverter())
                .setEndpoint(UrlResolver.serviceUrl("https://service.example"))
                .build();
    }

    /**
     * Reads the display size only through an Activity's window manager. Any other Context, such as
     * an application context, gets an empty string. Example: a 1080 by 1920 display gives
     * 1080x1920.
     */
    private static String getResolution(Context context) {
        String resolution = "";
        if (context instanceof Activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        }
        return resolution;
    }
}

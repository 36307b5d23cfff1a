/*
 * Fetches an upgrade offer from the upgrade service for the running package, its installed version
 * code and the fixed channel "countdown", then reports it to a caller. Both public entry points go
 * through requestUpgrade and parse the JSON reply with UpgradeParser. On a non-null result they
 * store version, description and URL under "last_version", "update_desc" and "update_url" before
 * notifying their listener. checkUpdate passes the raw fields on, while check compares the offered
 * version with the installed one and, when asked, also weighs the offer's type and the version the
 * user chose to ignore in UpgradeDialog.
 */
package com.garvinex.library.helper;

import android.content.Context;

import com.drarivo.suite.nicecountdown.network.rest.JsonObjectConverter;
import com.garvinex.library.preference.PreferenceWriter;
import com.garvinex.library.preference.VersionPreference;
import com.garvinex.library.model.UpgradeInfo;
import com.garvinex.library.parser.UpgradeParser;
import com.garvinex.library.util.InstalledVersion;
import com.garvinex.suite.utils.net.UrlResolver;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public class UpgradeHelper {

    /**
     * Receives check's verdict: -1 when the request failed, 1 when the offered version is newer
     * than the installed one, 0 otherwise; info is null only with -1.
     */
    public interface CheckListener {
        void onResult(int result, UpgradeInfo info);
    }


    public interface UpdateListener {
        void onSuccess(int code, String url, String desc);

        void onFailure();
    }

    /**
     * Retrofit declaration of the GET call; the three arguments become the package, version_code
     * and channel query parameters, and the reply reaches the callback as a JSONObject.
     */
    interface UpgradeService {
        @GET("/api/v1/upgrade/")
        void getUpgrade(@Query("package") String packageName,
                        @Query("version_code") int versionCode,
                        @Query("channel") String channel,
                        Callback<JSONObject> cb);
    }

    // Asks the service for the offer made to this package, version and channel
    private static void requestUpgrade(Context context, Callback<JSONObject> cb) {
        // A new adapter and service proxy are built on every call; the converter is what lets the
        // callback receive a JSONObject, and the endpoint is whatever UrlResolver.serviceUrl
        // returns for the given base URL.
        new RestAdapter.Builder()
                .setConverter(new JsonObjectConverter())
                .setEndpoint(UrlResolver.serviceUrl("https://service.example"))
                .build()
                .create(UpgradeService.class)
                .getUpgrade(context.getPackageName(), InstalledVersion.get(context), "countdown", cb);
    }

    /**
     * Reports only failures and parsed offers: when UpgradeParser returns null neither listener
     * method runs, and a null listener only skips notification while the preferences are still
     * written.
     */
    public static void checkUpdate(final Context context, final UpdateListener listener) {
        requestUpgrade(context, new Callback<JSONObject>() {

            @Override
            public void failure(RetrofitError retrofitError) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void success(JSONObject object, Response response) {

                UpgradeInfo info = UpgradeParser.parse(context, object);
                if (info != null) {
                    // The offer is persisted before the listener is called, whether or not a
                    // listener was given.
                    PreferenceWriter.get(context).put("last_version", info.version);
                    PreferenceWriter.get(context).put("update_desc", info.desc);
                    PreferenceWriter.get(context).put("update_url", info.url);
                    if (listener != null) {
                        listener.onSuccess(info.version, info.url, info.desc);
                    }
                }

            }
        });
    }

    /**
     * With byType false the outcome depends only on version codes; with byType true the offer's
     * type also decides, and some offers produce no callback at all.
     */
    public static void check(final Context context, final boolean byType, final CheckListener listener) {
        requestUpgrade(context, new Callback<JSONObject>() {

            @Override
            public void failure(RetrofitError retrofitError) {
                if (listener != null) {
                    listener.onResult(-1, null);
                }
            }

            @Override
            public void success(JSONObject object, Response response) {
                UpgradeInfo info = UpgradeParser.parse(context, object);
                if (info != null) {
                    PreferenceWriter.get(context).put("last_version", info.version);
                    PreferenceWriter.get(context).put("update_desc", info.desc);
                    PreferenceWriter.get(context).put("update_url", info.url);
                    // A type other than FORCE, NEXT and IGNORE falls through both branches below,
                    // and the listener is not called.
                    if (byType) {
                        // 分策略升级，先检测type，若是Next或force，直接返回
                        if (info.type == UpgradeInfo.UpdateType.FORCE
                                || info.type == UpgradeInfo.UpdateType.NEXT) {
                            if (InstalledVersion.get(context) < info.version) {
                                // 需要升级
                                if (listener != null) {
                                    listener.onResult(1, info);
                                }
                            } else {
                                // 不需要升级
                                if (listener != null) {
                                    listener.onResult(0, info);
                                }
                            }
                        } else if (info.type == UpgradeInfo.UpdateType.IGNORE) {
                            // 若是Ignore，先检测这个类型的version是否已经被过滤过，若过滤过跳过，未过滤需要提示用户升级
                            int installed_version = InstalledVersion.get(context);
                            // An IGNORE offer whose version equals the one saved by the dialog's
                            // ignore button gives no callback; e.g. ignored 15 with offered 15
                            // stays silent, while ignored 15 with offered 16 and installed 12
                            // gives 1.
                            if (VersionPreference.get(context).getIgnoredVersion() != info.version) {
                                if (installed_version < info.version) {
                                    if (listener != null) {
                                        listener.onResult(1, info);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onResult(0, info);
                                    }
                                }
                            }
                        }
                    } else {
                        // Only a strictly larger offered version counts as an upgrade: installed
                        // 12 with offered 15 gives 1, installed 15 with offered 15 gives 0.
                        if (InstalledVersion.get(context) < info.version) {
                            // 需要升级
                            if (listener != null) {
                                listener.onResult(1, info);
                            }
                        } else {
                            // 不需要升级
                            if (listener != null) {
                                listener.onResult(0, info);
                            }
                        }
                    }
                }

            }
        });
    }
}

package com.garvinex.library.helper;

import android.content.Context;

import com.garvinex.library.preference.PreferenceWriter;
import com.garvinex.library.preference.VersionPreference;
import com.garvinex.library.model.UpgradeInfo;
import com.garvinex.library.parser.UpgradeParser;
import com.garvinex.library.util.InstalledVersion;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UpgradeHelper$2 implements Callback<JSONObject> {

    final Context val$context;

    final boolean val$byType;

    final UpgradeHelper.CheckListener val$listener;

    UpgradeHelper$2(Context context, boolean byType, UpgradeHelper.CheckListener listener) {
        val$context = context;
        val$byType = byType;
        val$listener = listener;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (val$listener != null) {
            val$listener.onResult(-1, null);
        }
    }

    @Override
    public void success(JSONObject object, Response response) {
        UpgradeInfo info = UpgradeParser.parse(val$context, object);
        if (info != null) {
            PreferenceWriter.get(val$context).put("last_version", info.version);
            PreferenceWriter.get(val$context).put("update_desc", info.desc);
            PreferenceWriter.get(val$context).put("update_url", info.url);
            if (val$byType) {
                // 分策略升级，先检测type，若是Next或force，直接返回
                if (info.type == UpgradeInfo.UpdateType.FORCE
                        || info.type == UpgradeInfo.UpdateType.NEXT) {
                    if (InstalledVersion.get(val$context) < info.version) {
                        // 需要升级
                        if (val$listener != null) {
                            val$listener.onResult(1, info);
                        }
                    } else {
                        // 不需要升级
                        if (val$listener != null) {
                            val$listener.onResult(0, info);
                        }
                    }
                } else if (info.type == UpgradeInfo.UpdateType.IGNORE) {
                    // 若是Ignore，先检测这个类型的version是否已经被过滤过，若过滤过跳过，未过滤需要提示用户升级
                    int installed_version = InstalledVersion.get(val$context);
                    if (VersionPreference.get(val$context).getIgnoredVersion() != info.version) {
                        if (installed_version < info.version) {
                            if (val$listener != null) {
                                val$listener.onResult(1, info);
                            }
                        } else {
                            if (val$listener != null) {
                                val$listener.onResult(0, info);
                            }
                        }
                    }
                }
            } else {
                if (InstalledVersion.get(val$context) < info.version) {
                    // 需要升级
                    if (val$listener != null) {
                        val$listener.onResult(1, info);
                    }
                } else {
                    // 不需要升级
                    if (val$listener != null) {
                        val$listener.onResult(0, info);
                    }
                }
            }
        }

    }
}

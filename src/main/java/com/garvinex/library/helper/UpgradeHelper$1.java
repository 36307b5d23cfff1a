package com.garvinex.library.helper;

import android.content.Context;

import com.garvinex.library.preference.PreferenceWriter;
import com.garvinex.library.model.UpgradeInfo;
import com.garvinex.library.parser.UpgradeParser;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UpgradeHelper$1 implements Callback<JSONObject> {

    final Context val$context;

    final UpgradeHelper.UpdateListener val$listener;

    UpgradeHelper$1(Context context, UpgradeHelper.UpdateListener listener) {
        val$context = context;
        val$listener = listener;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (val$listener != null) {
            val$listener.onFailure();
        }
    }

    @Override
    public void success(JSONObject object, Response response) {

        UpgradeInfo info = UpgradeParser.parse(val$context, object);
        if (info != null) {
            PreferenceWriter.get(val$context).put("last_version", info.version);
            PreferenceWriter.get(val$context).put("update_desc", info.desc);
            PreferenceWriter.get(val$context).put("update_url", info.url);
            if (val$listener != null) {
                val$listener.onSuccess(info.version, info.url, info.desc);
            }
        }

    }
}

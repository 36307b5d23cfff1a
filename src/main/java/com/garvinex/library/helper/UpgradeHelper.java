package com.garvinex.library.helper;

import com.garvinex.library.model.UpgradeInfo;

public class UpgradeHelper {

    public interface CheckListener {
        void onResult(int result, UpgradeInfo info);
    }


    public interface UpdateListener {
        void onSuccess(int code, String url, String desc);

        void onFailure();
    }
}

package com.drarivo.share;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareResourcesTest {

    @Test
    public void pinnedStringIdsResolveFromTheBuiltResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("YOUR_WEIXIN_APP_ID", context.getString(ShareResources.Strings.drarivo_sdk_share_weixin_appid));
        assertEquals("未安装微信客户端", context.getString(ShareResources.Strings.drarivo_sdk_share_wechat_client_unavailable));
    }
}

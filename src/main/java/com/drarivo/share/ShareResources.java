/*
 * Integer resource ids for the share module's strings, read through getResources().getString by
 * AuthActivity and ShareManager.
 */
package com.drarivo.share;

public final class ShareResources {
    /**
     * Ids without an initializer are blank finals, which Java requires to be assigned exactly
     * once; the static block does that at class load, so they are not compile-time constants and
     * are not inlined into callers the way the initialized ids are.
     */
    public static final class Strings {
        public static final int com_sina_weibo_sdk_login = 2131492922;
        public static final int com_sina_weibo_sdk_login_with_weibo_account = 2131492923;
        public static final int com_sina_weibo_sdk_logout = 2131492924;

        public static final int drarivo_sdk_share_please_choose;
        public static final int drarivo_sdk_share_qq_openid;
        public static final int drarivo_sdk_share_qq_schema = 2131493177;
        public static final int drarivo_sdk_share_subject;
        public static final int drarivo_sdk_share_user_create_screen_name;
        public static final int drarivo_sdk_share_user_create_uid;
        public static final int drarivo_sdk_share_wechat_client_unavailable = 2131493181;
        /**
         * The app key, redirect URL and scope ids are read together in AuthActivity.onCreate; the
         * app key is also read in returnWeiboResult and shareWeiboImage.
         */
        public static final int drarivo_sdk_share_weibo_appkey;
        public static final int drarivo_sdk_share_weibo_redirect_url;
        public static final int drarivo_sdk_share_weibo_scope;
        public static final int drarivo_sdk_share_weixin_appid;

        static {
            drarivo_sdk_share_please_choose = 2131493174;
            drarivo_sdk_share_qq_openid = 2131493176;
            drarivo_sdk_share_subject = 2131493178;
            drarivo_sdk_share_user_create_screen_name = 2131493179;
            drarivo_sdk_share_user_create_uid = 2131493180;
            drarivo_sdk_share_weibo_appkey = 2131493182;
            drarivo_sdk_share_weibo_redirect_url = 2131493184;
            drarivo_sdk_share_weibo_scope = 2131493185;
            drarivo_sdk_share_weixin_appid = 2131493186;
        }
    }
}

/*
 * Holds the integer ids through which the upgrade dialog finds its layout, strings and views, plus
 * the attribute table and index constants for RippleView. The nested classes only group constants.
 * UpgradeDialog passes them to setContentView, getString and findViewById, so each value has to
 * match the id generated for its resource in the build, or those lookups fail.
 */
package com.garvinex.library.resource;

public final class ResourceIds {
    /**
     * Layout inflated by UpgradeDialog.onCreate; it must contain every view the dialog looks up
     * through ViewIds.
     */
    public final static class UpgradeLayout {
        public static final int garvinex_upgrade_sdk_dialog_upgrade = 0x7f0a004a;
    }

    /**
     * Texts for the dialog buttons, the toast and the download notification; the notification
     * string is used as a format pattern that receives the app label.
     */
    public final static class UpgradeStrings {
        public static final int garvinex_upgrade_sdk_cancel_str = 0x7f0c00e3;
        public static final int garvinex_upgrade_sdk_fail = 0x7f0c00e4;
        public static final int garvinex_upgrade_sdk_force_str = 0x7f0c00e5;
        public static final int garvinex_upgrade_sdk_ignore_str = 0x7f0c00e6;
        public static final int garvinex_upgrade_sdk_last_version = 0x7f0c00e7;
        public static final int garvinex_upgrade_sdk_notification_str = 0x7f0c00e8;
        public static final int garvinex_upgrade_sdk_prepare_str = 0x7f0c00e9;
        public static final int garvinex_upgrade_sdk_sure_str = 0x7f0c00ea;
        public static final int garvinex_upgrade_sdk_title_str = 0x7f0c00eb;
    }

    /**
     * The dialog casts txt_scroll to ScrollView and the two ripple ids to RippleView, so the views
     * they name must have those types.
     */
    public final static class ViewIds {
        public static final int btn_btn_cancel_ripple_view = 0x7f08004d;
        public static final int btn_cancel = 0x7f08004e;
        public static final int btn_confirm = 0x7f080050;
        public static final int btn_confirm_ripple_view = 0x7f080051;
        public static final int doubleRipple = 0x7f080080;
        public static final int rectangle = 0x7f0800ea;
        public static final int simpleRipple = 0x7f08010e;
        public static final int txt_msg = 0x7f08013b;
        public static final int txt_scroll = 0x7f08013e;
        public static final int txt_title = 0x7f080141;
    }

    /**
     * RippleView holds 13 attribute ids, and each RippleView_ constant is a position in that
     * array, running 0 through 12 in the same order; adding or removing an entry means renumbering
     * the indices after it.
     */
    public static final class RippleViewAttrs {
        public static final int[] RippleView = {0x7f030003,
            0x7f030054, 0x7f03008a, 0x7f030093, 0x7f030094, 0x7f030095,
            0x7f030096, 0x7f030097, 0x7f030098, 0x7f030099, 0x7f03009a,
            0x7f03009b, 0x7f03009c
        };
        public static final int RippleView_alphaFactor = 0x00000000;
        public static final int RippleView_hover = 0x00000001;
        public static final int RippleView_rippleColor = 0x00000002;
        public static final int RippleView_rv_alpha = 0x00000003;
        public static final int RippleView_rv_centered = 0x00000004;
        public static final int RippleView_rv_color = 0x00000005;
        public static final int RippleView_rv_framerate = 0x00000006;
        public static final int RippleView_rv_rippleDuration = 0x00000007;
        public static final int RippleView_rv_ripplePadding = 0x00000008;
        public static final int RippleView_rv_type = 0x00000009;
        public static final int RippleView_rv_zoom = 0x0000000a;
        public static final int RippleView_rv_zoomDuration = 0x0000000b;
        public static final int RippleView_rv_zoomScale = 0x0000000c;
    }
}

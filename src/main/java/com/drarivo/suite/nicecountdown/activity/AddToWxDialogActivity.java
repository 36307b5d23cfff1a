/*
 * Shows a promotion screen built from an AdModel passed in the launching intent. initServices
 * reads the model from the "ad_model" extra and registers a WeChat API handle with an app id from
 * resources. initLayout binds the model's banner, icon, title, content and button text to views.
 * Both initLayout and onClick read adModel, so they need initServices to have run first with that
 * extra present. Tapping the button copies the model's link to the clipboard, then either offers
 * to open WeChat or shows a toast.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garvinex.suite.utils.common.AppUtils;
import com.drarivo.sdk.download.utils.ToastUtil;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.model.AdModel;

public class AddToWxDialogActivity extends BaseActivity implements View.OnClickListener {
    private Button shareButton;
    private ImageView bannerImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView contentText;

    private IWXAPI wxApi;

    private ImageLoader imageLoader;
    /**
     * Banner and icon options are built identically: cached in memory and on disk, decoded as
     * ARGB_8888 and stretched to the exact size of the view.
     */
    private DisplayImageOptions bannerOptions;
    private DisplayImageOptions iconOptions;

    private AdModel adModel;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.add_to_wx_activity);

        shareButton = (Button) findViewById(R.id.share_wx_btn);
        bannerImage = (ImageView) findViewById(R.id.share_wx_banner_iv);
        iconImage = (ImageView) findViewById(R.id.share_wx_icon_tv);
        titleText = (TextView) findViewById(R.id.share_wx_title_tv);
        contentText = (TextView) findViewById(R.id.share_wx_content_tv);

        imageLoader = ImageLoader.getInstance();
        bannerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        iconOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

        // displayImage loads asynchronously, so the banner and icon appear after this method
        // returns.
        imageLoader.displayImage(adModel.getBannerUrl(), bannerImage, bannerOptions);
        imageLoader.displayImage(adModel.getIconUrl(), iconImage, iconOptions);
        titleText.setText(adModel.getTitle());
        contentText.setText(adModel.getContent());
        shareButton.setText(adModel.getButtonText());

    }

    @Override
    protected void initServices() {
        // If the extra is missing, adModel is null and every later read of it throws.
        adModel = getIntent().getParcelableExtra("ad_model");
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.drarivo_sdk_share_weixin_appid),false);
        wxApi.registerApp(getString(R.string.drarivo_sdk_share_weixin_appid));
    }

    @Override
    protected void bindListeners() {
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the share button is handled; any other view id reaches the default branch and does
        // nothing.
        switch (view.getId()) {
            case R.id.share_wx_btn:
                // The link is copied before the install check, so it is on the clipboard whether
                // or not WeChat is present.
                AppUtils.copyToClipboard(adModel.getLink(), getContext());
                if(wxApi.isWXAppInstalled()) {
                    // With WeChat installed, a dialog asks the user to confirm; the positive
                    // button opens WeChat and the negative one only closes the dialog.
                    new android.app.AlertDialog.Builder(this, R.style.alert_dialog_style)
                            .setTitle(getContext().getString(R.string.warn_title))
                            .setMessage(getString(R.string.copy_to_clipboard_message))
                            .setNegativeButton(R.string.cancel_str, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int whichButton) {
                                }
                            }).setPositiveButton(R.string.ok_str, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int whichButton) {
                            wxApi.openWXApp();
                        }
                    }).create().show();

                }  else {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.copy_to_clipboard_toast));
                }


                break;
            default:
                break;
        }
    }

}

/*
 * Builds an about screen with a header and four tappable rows. initLayout inflates the layout,
 * applies the shared FontUtils typeface to each header text, fills in the version line and then
 * appends the rows to a container. Each row is a MenuItem that pairs two resource strings with a
 * click listener. The listeners open a web page, a mail composer, the WeChat app or a Weibo
 * profile, and fall back to clipboard copies, toasts or a browser page when the target can't be
 * opened. The WeChat handle made in initServices is read by the WeChat row's listener, so that
 * listener needs initServices to have run first.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garvinex.suite.utils.device.DeviceInfo;
import com.garvinex.suite.utils.intent.IntentUtils;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.FontUtils;

public class AboutZuimeiActivity extends LockGuardActivity {
    public static final String TAG = AboutZuimeiActivity.class.getSimpleName();

    /**
     * Parent that addActionItem appends each row to, in the order addAllItems calls it.
     */
    private ViewGroup itemsContainer;

    private ImageButton backButton;
    private TextView titleText;
    private TextView appNameText;
    private TextView versionText;
    private TextView introTitleText;
    private TextView introDescText;
    private TextView followUsTitleText;

    /**
     * Created and registered in initServices; read only by the WeChat row's listener, to check
     * whether the app is installed and to launch it.
     */
    private IWXAPI wxApi;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_zui_days);

        backButton = (ImageButton) findViewById(R.id.btn_back);

        itemsContainer = (ViewGroup) findViewById(R.id.view_action_items_container);

        titleText = (TextView)findViewById(R.id.txt_title);
        titleText.setTypeface(FontUtils.getTypeface());

        appNameText = (TextView)findViewById(R.id.aboutus_app_name);
        appNameText.setTypeface(FontUtils.getTypeface());

        versionText = (TextView)findViewById(R.id.version);
        // Joins the resource label, a space, the letter v and the installed version name taken
        // from DeviceInfo.
        versionText.setText(getString(R.string.version) + " v" + DeviceInfo.getVersionName(getApplicationContext()));
        versionText.setTypeface(FontUtils.getTypeface());

        introTitleText = (TextView)findViewById(R.id.introduction_title);
        introTitleText.setTypeface(FontUtils.getTypeface());

        introDescText = (TextView)findViewById(R.id.introduction_desc);
        introDescText.setTypeface(FontUtils.getTypeface());

        followUsTitleText = (TextView)findViewById(R.id.follow_us_title);
        followUsTitleText.setTypeface(FontUtils.getTypeface());

        // Runs last so that itemsContainer has already been looked up when the rows are appended.
        addAllItems();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initServices() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Registers with the same id that was passed to createWXAPI just above.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Applied right after finish so that closing uses the downward slide instead of
                // the default transition; onBackPressed uses the same pair.
                getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
            }
        });
    }

    /**
     * Inflates one row, fills in its title and subtitle with the shared typeface, attaches the
     * item's listener and appends it with explicit layout params.
     */
    private void addActionItem(com.drarivo.suite.nicecountdown.ui.item.MenuItem item) {
        // With a null root the inflated view gets no layout params from a parent, so the params
        // built below supply its size and margins.
        View itemView = View.inflate(getContext(), R.layout.action_item, null);
        ((TextView)itemView.findViewById(R.id.txt_title)).setText(item.title);
        ((TextView)itemView.findViewById(R.id.txt_title)).setTypeface(FontUtils.getTypeface());
        ((TextView) itemView.findViewById(R.id.txt_sub_title)).setText(item.subtitle);
        ((TextView)itemView.findViewById(R.id.txt_sub_title)).setTypeface(FontUtils.getTypeface());

        itemView.setOnClickListener(item.clickListener);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dp values are converted to pixels at the current density and truncated by the int
        // cast; at density 2.0 the 10dp bottom margin becomes 20px and the 15dp side margins
        // become 30px.
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        layoutParams.leftMargin = layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        layoutParams.bottomMargin = bottomMargin;
        itemsContainer.addView(itemView, layoutParams);
    }

    /**
     * Rows are appended in this order, so website, email, WeChat and Weibo appear in that
     * sequence.
     */
    private void addAllItems() {
        addActionItem(createWebsiteItem());
        addActionItem(createEmailItem());
        addActionItem(createWeixinItem());
        addActionItem(createWeiboItem());
    }

    private com.drarivo.suite.nicecountdown.ui.item.MenuItem createWebsiteItem() {
        com.drarivo.suite.nicecountdown.ui.item.MenuItem websiteItem = new com.drarivo.suite.nicecountdown.ui.item.MenuItem();
        websiteItem.title = getString(R.string.zuimei_website_title);
        websiteItem.subtitle = getString(R.string.zuimei_website_sub_title);

        websiteItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from startActivity, such as no app handling the VIEW intent, is
                // swallowed, so the tap then does nothing.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    String webUrl = "http://studio.example/?utm_source=+count_down_android" + "&utm_campaign=referral&utm_medium=about";
                    intent.setData(Uri.parse(webUrl));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        };
        return websiteItem;
    }

    private com.drarivo.suite.nicecountdown.ui.item.MenuItem createEmailItem() {
        com.drarivo.suite.nicecountdown.ui.item.MenuItem emailItem = new com.drarivo.suite.nicecountdown.ui.item.MenuItem();
        emailItem.title = getString(R.string.zuimei_email_title);
        // Subtitle and mailto target read the same string resource, so the address shown is the
        // address used.
        emailItem.subtitle = getString(R.string.nice_lock_screen_email);
        emailItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a mailto URI is handled only by mail apps; if none is
                    // present, startActivity throws and the catch below runs.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + getString(R.string.nice_lock_screen_email)));
                    startActivity(mailIntent);
                } catch (Exception e) {
                    // Fallback when no mail app opens: the address is copied to the clipboard and
                    // a toast confirms it, so the user can still reach it.
                    ClipboardManager manager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    manager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.nice_lock_screen_email)));
                    Toast.makeText(getContext(), getString(R.string.copy_to_clipboard_toast), Toast.LENGTH_SHORT).show();
                }
            }
        };
        return emailItem;
    }

    private com.drarivo.suite.nicecountdown.ui.item.MenuItem createWeixinItem() {
        com.drarivo.suite.nicecountdown.ui.item.MenuItem weixinItem = new com.drarivo.suite.nicecountdown.ui.item.MenuItem();
        weixinItem.title = getString(R.string.weixin_title);
        weixinItem.subtitle = getString(R.string.weixin_sub_title);
        weixinItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is copied before the install check, so it is on the clipboard in
                // both branches.
                ClipboardManager manager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.weixin_account)));

                if(wxApi.isWXAppInstalled()) {
                    // With WeChat installed, a dialog tells the user the account was copied; OK
                    // launches WeChat and Cancel only closes the dialog.
                    new android.app.AlertDialog.Builder(getContext(), R.style.alert_dialog_style)
                            .setTitle(getString(R.string.warn_title))
                            .setMessage(getString(R.string.clip_weixin_success_go_to_weixin))
                            .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        }
                    }).setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int whichButton) {
                            wxApi.openWXApp();
                        }
                    }).create().show();

                }  else {
                    // Without WeChat installed, the user only gets a toast confirming the copy.
                    Toast.makeText(getContext(), getString(R.string.clip_weixin_success), Toast.LENGTH_SHORT).show();
                }
            }
        };
        return weixinItem;
    }

    private com.drarivo.suite.nicecountdown.ui.item.MenuItem createWeiboItem() {
        com.drarivo.suite.nicecountdown.ui.item.MenuItem weiboItem = new com.drarivo.suite.nicecountdown.ui.item.MenuItem();
        weiboItem.title = getString(R.string.weibo_title);
        weiboItem.subtitle = getString(R.string.weibo_sub_title);
        weiboItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Any failure here, whether the Weibo app is absent or its profile activity
                    // can't be resolved, is thrown on purpose so that both cases take the browser
                    // fallback in the catch.
                    if (DeviceInfo.isAppInstalled(getApplicationContext(), "com.sina.weibo")) {
                        ComponentName cn = new ComponentName("com.sina.weibo", "com.sina.weibo.ProfileInfoActivity");
                        Uri url  = Uri.parse("http://weibo.cn/qr/userinfo/?uid=" + "1234567890");
                        intent.setData(url);
                        // NEW_TASK starts the Weibo activity in its own task rather than on top of
                        // this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cn);
                        // Checks resolution before starting so that an explicit component the
                        // installed app lacks falls back to the web page too.
                        if (IntentUtils.canResolveIntent(getApplicationContext(), intent)) {
                            startActivity(intent);
                        } else {
                            throw new Exception();
                        }
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    // Fall back to the web profile when the Weibo app can't open it
                    try {
                        // If no browser can open the web profile either, the inner catch drops the
                        // error and the tap does nothing.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        String webUrl = "http://weibo.com/exampleapp";
                        intent.setData(Uri.parse(webUrl));
                        startActivity(intent);
                    } catch (Exception e2) {
                        //Do Nothing
                    }
                }
            }
        };
        return weiboItem;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back key and back button share the downward slide animation.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }
}

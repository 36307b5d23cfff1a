/*
 * Shows an upgrade offer as a dialog-style activity, driven by the UpgradeInfo passed in the
 * "model" intent extra. onCreate fills the message with the HTML description, picks the button set
 * from the offer's type and wires both buttons through a Handler that acts 300 ms after the tap.
 * Cancel closes the screen, and for IGNORE offers first stores the version so UpgradeHelper.check
 * stays quiet about it. Confirm closes the screen, shows a toast and hands the download URL to
 * NotificationHelper. A layout listener caps the message area at 250 dp once the text passes ten
 * lines, and finish and startActivity both switch off transition animations.
 */
package com.garvinex.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinex.library.preference.VersionPreference;
import com.garvinex.library.notification.NotificationHelper;
import com.garvinex.library.model.UpgradeInfo;
import com.garvinex.library.resource.ResourceIds;
import com.garvinex.library.view.RippleView;

import np.DevToolsHelper;

/**
 * Upgrade提醒框
 */
public class UpgradeDialog extends Activity {
    /**
     * Height cap for the message scroll area in density-independent pixels; dpToPx converts it, so
     * at density 2.0 it becomes 500 px.
     */
    private final float maxHeight=250f;// dp
    /**
     * Set once in onCreate from the intent; onCreate and both button actions dereference it, so
     * the caller must supply the extra.
     */
    private UpgradeInfo model;
    /**
     * Created along with the activity on the main thread, so the delayed button actions run there
     * and may touch views and finish the activity.
     */
    private Handler handler = new Handler();
    
    /**
     * Label of the running application, inserted into the download notification text.
     */
    private String getAppLabel(Context c) {
        PackageManager pm = c.getPackageManager();
        ApplicationInfo ai = c.getApplicationInfo();
        return ai.loadLabel(pm).toString();
    }
    
    /**
     * Multiplies a dp value by the display density, e.g. 250 dp at density 1.5 gives 375.0.
     */
    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void finish() {
        super.finish();
        // 禁用activity关闭动画
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super stops the back key from closing a FORCE offer;
        // other keys, and back for other types, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && model != null
                && model.type == UpgradeInfo.UpdateType.FORCE) {
            // 强制更新不能按返回键关闭dialog
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DevToolsHelper.show();
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.UpgradeLayout.garvinex_upgrade_sdk_dialog_upgrade);
        // Read before any view is filled, because both the description and the button set come
        // from it.
        model = (UpgradeInfo) getIntent().getSerializableExtra("model");
        final TextView txt_msg = (TextView) findViewById(ResourceIds.ViewIds.txt_msg);
        // Lets the message scroll when its text is taller than the view.
        txt_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
        txt_msg.setText(Html.fromHtml(model.desc));
        TextView btn_cancel = (TextView) findViewById(ResourceIds.ViewIds.btn_cancel);
        TextView btn_confirm = (TextView) findViewById(ResourceIds.ViewIds.btn_confirm);
        RippleView ripple_cancel = (RippleView) findViewById(ResourceIds.ViewIds.btn_btn_cancel_ripple_view);
        RippleView ripple_confirm = (RippleView) findViewById(ResourceIds.ViewIds.btn_confirm_ripple_view);
        // For a type other than the three below, the buttons keep the visibility and text the
        // layout gives them.
        if (model.type == UpgradeInfo.UpdateType.FORCE) {
            // 强制更新,底部左侧的button取消
            btn_cancel.setVisibility(View.GONE);
            btn_confirm.setText(getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_force_str));
        } else if (model.type == UpgradeInfo.UpdateType.IGNORE) {
            // 提示更新
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_ignore_str));
            btn_confirm.setText(getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_sure_str));
        } else if (model.type == UpgradeInfo.UpdateType.NEXT) {
            // 提示更新
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_cancel_str));
            btn_confirm.setText(getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_sure_str));
        }
        // Taps are taken on the ripple wrappers, not the inner text views, and the action runs 300
        // ms after the tap.
        ripple_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (model.type == UpgradeInfo.UpdateType.FORCE) {
                            finish();
                        } else if (model.type == UpgradeInfo.UpdateType.IGNORE) {
                            // 忽略，保存忽略过的版本号
                            VersionPreference.get(getApplicationContext()).setIgnoredVersion(model.version);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }, 300);

            }
        });
        ripple_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is finished before the toast and notification are raised,
                        // so both use the application context rather than the closing activity.
                        finish();
                        Toast.makeText(getApplicationContext(),
                                getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_prepare_str),
                                Toast.LENGTH_SHORT)
                                .show();
                        // 启动下载进程
                        NotificationHelper.get(getApplicationContext())
                                .show(model.url,
                                        String.format(
                                                getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_notification_str),
                                                getAppLabel(getApplicationContext())));
                    }
                }, 300);
            }
        });
        // 内容scrolling
        final ScrollView scrollView = (ScrollView) findViewById(ResourceIds.ViewIds.txt_scroll);
        // Runs after each layout pass, when getLineCount reflects the laid-out text; before layout
        // a TextView reports zero lines.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The cast requires the scroll view's parent in the layout to be a
                        // LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView
                                .getLayoutParams();
                        int lineCount = txt_msg.getLineCount();
                        // Without layout params this pass is skipped and the next layout pass
                        // tries again.
                        if (params == null) {
                            return;
                        }
                        // At eleven lines or more the scroll view is fixed at maxHeight and the
                        // listener removes itself; with ten or fewer it stays registered and
                        // checks again after later layouts.
                        if (lineCount > 10) {
                            params.height = (int) dpToPx(maxHeight);
                            scrollView.requestLayout();
                            // removeGlobalOnLayoutListener is the only name available before API
                            // 16, and removeOnGlobalLayoutListener is used from then on.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

}

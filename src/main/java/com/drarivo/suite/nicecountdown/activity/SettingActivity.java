/*
 * Builds the settings list in code: addAllItems inflates one row per MenuItem into the container
 * in a fixed order and keeps the notification and reminder-days rows. refreshSubtitles then writes
 * their current values as subtitles. Those two rows change preferences in place and refresh the
 * subtitles afterwards. The upgrade row starts a check whose outcome arrives in
 * upgradeCheckListener. Every other row only starts another activity.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinex.library.helper.UpgradeHelper;
import com.garvinex.library.model.UpgradeInfo;
import com.garvinex.library.ui.UpgradeDialog;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.ReminderScheduler;
import com.drarivo.suite.nicecountdown.sys.service.ZUIDaysService;
import com.drarivo.suite.nicecountdown.ui.item.MenuItem;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.drarivo.suite.nicecountdown.utils.ReminderPrefs;

/**
 * Settings hub: notification, reminder days, password, backup, restore, guide video, upgrade check
 * and about. Rows are built in code the way the about screen builds its own.
 */
public class SettingActivity extends LockGuardActivity {

    /**
     * Holds the rows in order; addActionItem gives each row LinearLayout.LayoutParams for its
     * margins.
     */
    private ViewGroup itemsContainer;
    private ImageButton backButton;

    /**
     * Kept so refreshSubtitles can rewrite these two rows' subtitles; they stay null until
     * addAllItems runs.
     */
    private View notificationItemView;
    private View beforeDaysItemView;

    private View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The stored flag is flipped first, so the service started next reads the new value.
            ReminderPrefs.setNotificationEnabled(getContext(), !ReminderPrefs.isNotificationEnabled(getContext()));
            // The service shows the notification when it is on, and removes it and stops when off.
            Intent intent = new Intent(getContext(), ZUIDaysService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a start request of this kind goes through startForegroundService,
                // which obliges the service to call startForeground shortly after starting.
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            // The subtitle shows on or off from the flag just written.
            refreshSubtitles();
        }
    };

    private View.OnClickListener beforeDaysClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens with the stored day count checked, since getBeforeDays doubles as
            // the item index.
            new AlertDialog.Builder(getContext(), R.style.alert_dialog_style)
                    .setTitle(R.string.setting_before_days)
                    .setSingleChoiceItems(R.array.array_before_days, getBeforeDays(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item index is the number of days; every alarm is set again.
                            new ReminderScheduler(getContext()).onBeforeDaysChanged(which);
                            // The subtitle reads "befor_notify_days" again, so the new label shows
                            // only once the scheduler has stored the chosen count under that key.
                            refreshSubtitles();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };

    private UpgradeHelper.CheckListener upgradeCheckListener = new UpgradeHelper.CheckListener() {
        @Override
        public void onResult(int result, UpgradeInfo info) {
            // 1 offers an upgrade, 0 is up to date, -1 is a failed request.
            if (result == 1) {
                // UpgradeDialog receives the UpgradeInfo under the "model" extra; info is used
                // only on this branch.
                Intent intent = new Intent(getContext(), UpgradeDialog.class);
                intent.putExtra("model", info);
                startActivity(intent);
            } else if (result == 0) {
                Toast.makeText(getContext(), R.string.garvinex_upgrade_sdk_last_version, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.text_msg_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void initServices() {

    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        itemsContainer = (ViewGroup) findViewById(R.id.view_action_items_container);

        // The rows must exist before refreshSubtitles, which dereferences notificationItemView and
        // beforeDaysItemView.
        addAllItems();
        refreshSubtitles();
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Settings opens with the up-move transition, so it leaves downwards.
     */
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect only right after finish; because the back button
        // also calls finish, every exit uses the down animation.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }

    private int getBeforeDays() {
        // Defaults to 1 when nothing is stored; the value is also the array_before_days index, so
        // 3 selects the fourth label.
        return PrefsManager.getInstance(getContext()).getInt("befor_notify_days", 1);
    }

    /**
     * The day label is array_before_days[getBeforeDays()], so the stored count has to be a valid
     * index into that array.
     */
    private void refreshSubtitles() {
        ((TextView) notificationItemView.findViewById(R.id.txt_sub_title)).setText(
                ReminderPrefs.isNotificationEnabled(getContext()) ? R.string.setting_on : R.string.setting_off);
        ((TextView) beforeDaysItemView.findViewById(R.id.txt_sub_title)).setText(
                getResources().getStringArray(R.array.array_before_days)[getBeforeDays()]);
    }

    /**
     * Same row as on the about screen: inflated with a null parent, margins set here.
     */
    private View addActionItem(MenuItem item) {
        View itemView = View.inflate(getContext(), R.layout.action_item, null);
        ((TextView) itemView.findViewById(R.id.txt_title)).setText(item.title);
        ((TextView) itemView.findViewById(R.id.txt_sub_title)).setText(item.subtitle);

        itemView.setOnClickListener(item.clickListener);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dp values become pixels for the current density: 15 dp is 30 px at density 2, and
        // the int cast drops any fraction.
        layoutParams.leftMargin = layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        itemsContainer.addView(itemView, layoutParams);
        // Returned so addAllItems can keep the rows whose subtitles change later.
        return itemView;
    }

    private MenuItem createItem(int titleId, String subtitle, View.OnClickListener clickListener) {
        MenuItem item = new MenuItem();
        item.title = getString(titleId);
        item.subtitle = subtitle;
        item.clickListener = clickListener;
        return item;
    }

    /**
     * A row that only opens another screen.
     */
    private MenuItem createScreenItem(int titleId, int subtitleId, final Class<?> screen) {
        // screen is final so the anonymous listener can capture it and start that activity on each
        // tap.
        return createItem(titleId, getString(subtitleId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), screen));
            }
        });
    }

    /**
     * Rows appear in the order of these calls.
     */
    private void addAllItems() {
        // The empty subtitles are placeholders that refreshSubtitles fills right after
        // addAllItems.
        notificationItemView = addActionItem(createItem(R.string.setting_notification, "", notificationClickListener));
        beforeDaysItemView = addActionItem(createItem(R.string.setting_before_days, "", beforeDaysClickListener));
        addActionItem(createScreenItem(R.string.setting_password, R.string.setting_password_sub, PasswordManagerActivity.class));
        addActionItem(createScreenItem(R.string.data_backup, R.string.setting_backup_sub, BackupActivity.class));
        addActionItem(createScreenItem(R.string.data_recover, R.string.setting_recover_sub, RecoverActivity.class));
        addActionItem(createScreenItem(R.string.setting_video, R.string.setting_video_sub, ZUIDaysVideoActivity.class));
        addActionItem(createItem(R.string.setting_upgrade, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check's outcome, whether an upgrade, up to date or a failure, arrives in
                // upgradeCheckListener.
                UpgradeHelper.check(getContext(), true, upgradeCheckListener);
            }
        }));
        addActionItem(createScreenItem(R.string.setting_about, R.string.setting_about_sub, AboutZuimeiActivity.class));
    }
}

/*
 * Opens the settings screen the way a user does, from the main screen's settings button, then taps
 * rows of the action-items container by position and checks what each starts: a service, a list
 * dialog, a screen, or an upgrade dialog fed by the server's answer. Each tap is followed by
 * idling the main looper, and the started intent is removed from the queue, so each check sees
 * only the latest start. Row positions are fixed in the assertions, so reordering the rows means
 * renumbering them here.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.sys.service.ZUIDaysService;
import com.garvinex.library.model.UpgradeInfo;
import com.garvinex.library.ui.UpgradeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen, opened from the main screen's settings button; each row opens its
 * screen or changes its setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public AppRun run = new AppRun();

    private static SettingActivity openSettings() {
        // The intent the main screen started is used to build the settings screen, so it gets
        // whatever extras the main screen sent.
        ZUIDaysActivity main = Robolectric.buildActivity(ZUIDaysActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void clickRow(SettingActivity settings, int row) {
        ((ViewGroup) settings.findViewById(R.id.view_action_items_container)).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String opened(SettingActivity settings, int row) {
        clickRow(settings, row);
        // Removes and returns the next started intent; null here means the row started nothing.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    // Waits (bounded) for the upgrade answer to open the upgrade dialog; other screens started
    // meanwhile (the main screen's promotion) are passed over
    private static Intent upgradeDialogStarted() throws InterruptedException {
        // A ten-second wall-clock bound; each pass idles the looper, then removes one intent from
        // the application-wide queue, dropping any that is not the upgrade dialog. It returns null
        // when none shows in time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(UpgradeDialog.class.getName())) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void everyRowOpensItsScreenOrChangesItsSetting() throws Exception {
        SettingActivity settings = openSettings();

        clickRow(settings, 0);
        // Row 0 starts ZUIDaysService rather than an activity.
        assertEquals(ZUIDaysService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        clickRow(settings, 1);
        // Row 1 opens a list dialog with eight choices.
        assertEquals(8, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCount());
        assertEquals(PasswordManagerActivity.class.getName(), opened(settings, 2));
        assertEquals(BackupActivity.class.getName(), opened(settings, 3));
        assertEquals(RecoverActivity.class.getName(), opened(settings, 4));
        assertEquals(ZUIDaysVideoActivity.class.getName(), opened(settings, 5));
        assertEquals(AboutZuimeiActivity.class.getName(), opened(settings, 7));

        // Row 6 comes last because its answer arrives asynchronously, and its start would
        // otherwise mix with the starts of the other rows.
        clickRow(settings, 6);
        Intent upgrade = upgradeDialogStarted();
        assertEquals(UpgradeDialog.class.getName(), upgrade.getComponent().getClassName());
        // The upgrade info that the dialog receives carries version 2.
        assertEquals(2, ((UpgradeInfo) upgrade.getSerializableExtra("model")).version);
    }
}

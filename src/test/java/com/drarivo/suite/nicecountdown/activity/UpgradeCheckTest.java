/*
 * Checks the settings screen's update check from end to end. Each test can rewrite the
 * upgrade.json that the rule's server returns, taps the update row, and then either drives the
 * UpgradeDialog that the tap started or reads the toast shown instead. Offered versions 1, 2 and 3
 * pick the no-update, newer and newer-than-ignored cases. A confirmed download is checked through
 * the notification manager and by comparing the saved file with the server's bytes. A skipped
 * IGNORE offer is checked through VersionPreference. The helpers mix main-looper idling with real
 * sleeps, so that work finishing on other threads can land between checks.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.garvinex.library.preference.VersionPreference;
import com.garvinex.library.ui.UpgradeDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, check for updates, against the back-end stand-in's upgrade info (the installed
 * versionCode is 1); the upgrade dialog's buttons and the APK download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    /**
     * Supplies run.server, which offer writes to and the download test reads the APK back from.
     */
    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingActivity settings;

    @Before
    public void openSettings() {
        // Each test gets a freshly set up settings activity; checkForUpdates searches its decor
        // view and reads the activities it starts.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Advances the paused main looper by 20 ms and then sleeps 20 ms of real time. Each call
     * therefore moves both clocks, and a background thread gets a chance to post its result.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /**
     * Writes one entry keyed by the package name. For example, offer(2, "FORCE") returns version
     * 2, type FORCE, desc <p>New FORCE</p> and the relative url /files/app.apk.
     */
    private void offer(int version, String type) {
        run.server.setData("upgrade.json", "{\"" + app.getPackageName() + "\": {\"version\": " + version
                + ", \"type\": \"" + type + "\", \"desc\": \"<p>New " + type + "</p>\", \"url\": \"/files/app.apk\"}}");
    }

    // Taps the check-for-updates row and waits (bounded) for the dialog or a toast; returns the
    // dialog, or null when none was opened
    private UpgradeDialog checkForUpdates() throws InterruptedException {
        // Without this reset, a toast left by an earlier check would end the wait loop before the
        // new check had answered.
        ShadowToast.reset();
        ((View) findText(settings.getWindow().getDecorView(), app.getString(R.string.setting_upgrade)).getParent()).performClick();
        Intent started = null;
        // At most 100 rounds of idle, which is about 2 s on each clock. The loop stops at the
        // first started activity or toast. If neither appears, all 100 rounds run.
        for (int i = 0; i < 100 && started == null && ShadowToast.getLatestToast() == null; i++) {
            idle();
            started = shadowOf(settings).getNextStartedActivity();
        }
        // The started intent is built into a live UpgradeDialog so that its views can be read and
        // clicked. A toast-only outcome returns null.
        return started == null ? null : Robolectric.buildActivity(UpgradeDialog.class, started).setup().get();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals the given text,
     * or null if none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(UpgradeDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // Taps a dialog button and lets its 300 ms delay pass
    private static void tap(UpgradeDialog dialog, int rippleId) throws InterruptedException {
        // The loop runs 20 idles of 20 ms, which is 400 ms on both clocks and longer than the 300
        // ms delay.
        dialog.findViewById(rippleId).performClick();
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndConfirmDownloadsTheApkWithANotification() throws Exception {
        // No offer is made here, so the server's default upgrade.json applies; its message must
        // begin with Version 1.1.
        UpgradeDialog dialog = checkForUpdates();
        assertTrue(text(dialog, R.id.txt_msg).startsWith("Version 1.1"));
        assertEquals(app.getString(R.string.garvinex_upgrade_sdk_cancel_str), text(dialog, R.id.btn_cancel));
        assertEquals(app.getString(R.string.garvinex_upgrade_sdk_sure_str), text(dialog, R.id.btn_confirm));

        tap(dialog, R.id.btn_confirm_ripple_view);
        assertTrue(dialog.isFinishing());
        // The toast is checked right after the tap, before any download progress is polled.
        assertEquals(app.getString(R.string.garvinex_upgrade_sdk_prepare_str), ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Polls up to 250 times with a 20 ms sleep, about 5 s of real time, until the first
        // notification carries the download-done icon. The looper is not idled here, so the
        // download progresses on its own.
        for (int i = 0; i < 250 && (notification == null || notification.icon != android.R.drawable.stat_sys_download_done); i++) {
            Thread.sleep(20);
            notification = shadowOf(notifications).getAllNotifications().get(0);
        }
        assertEquals(android.R.drawable.stat_sys_download_done, notification.icon);
        assertEquals(app.getString(R.string.garvinex_upgrade_sdk_notification_str, app.getString(R.string.app_name)),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved upgrade.apk must match the same path fetched from the server's base URL byte
        // for byte.
        try (InputStream served = new URL(run.server.getBaseUrl() + "/files/app.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), "upgrade.apk").toPath()));
        }
    }

    @Test
    public void theButtonsFollowTheTypeAndAnIgnoredVersionIsNotOfferedAgain() throws Exception {
        // A FORCE offer hides cancel, renames confirm, and ignores back.
        offer(2, "FORCE");
        UpgradeDialog force = checkForUpdates();
        assertEquals(View.GONE, force.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(app.getString(R.string.garvinex_upgrade_sdk_force_str), text(force, R.id.btn_confirm));
        // A full back press needs both the down and the up event.
        force.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        force.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(force.isFinishing());

        offer(2, "NEXT");
        // A NEXT offer closes on back.
        UpgradeDialog next = checkForUpdates();
        next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(next.isFinishing());
        // A second check is needed because the previous dialog has already finished. Cancel on
        // NEXT closes the dialog but leaves the ignored version at 0.
        next = checkForUpdates();
        tap(next, R.id.btn_btn_cancel_ripple_view);
        assertTrue(next.isFinishing());
        assertEquals(0, VersionPreference.get(app).getIgnoredVersion());

        offer(2, "IGNORE");
        UpgradeDialog ignore = checkForUpdates();
        assertEquals(app.getString(R.string.garvinex_upgrade_sdk_ignore_str), text(ignore, R.id.btn_cancel));
        // Cancel on an IGNORE offer stores the offered version, 2.
        tap(ignore, R.id.btn_btn_cancel_ripple_view);
        assertTrue(ignore.isFinishing());
        assertEquals(2, VersionPreference.get(app).getIgnoredVersion());
        // The ignored version produces neither a dialog nor a toast, so the wait loop runs its
        // full 100 rounds.
        assertNull(checkForUpdates());
        assertNull(ShadowToast.getLatestToast());
        // A version newer than the ignored one is offered again
        offer(3, "IGNORE");
        // Version 3 is greater than the stored 2.
        assertNotNull(checkForUpdates());
    }

    @Test
    public void theSameVersionOffersNothingAndAFailedCheckSaysSo() throws Exception {
        offer(1, "NEXT");
        assertNull(checkForUpdates());
        // An offer equal to the installed version shows the latest-version toast instead of a
        // dialog.
        assertEquals(app.getString(R.string.garvinex_upgrade_sdk_last_version), ShadowToast.getTextOfLatestToast());

        // Takes a free port and closes it before the check, so the redirected server address
        // refuses the connection and the check fails.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("countdown.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        assertNull(checkForUpdates());
        assertEquals(app.getString(R.string.text_msg_net_error), ShadowToast.getTextOfLatestToast());
    }
}

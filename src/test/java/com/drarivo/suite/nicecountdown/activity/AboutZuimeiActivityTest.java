/*
 * Robolectric tests for the about screen's four rows. Each test builds AboutZuimeiActivity, clicks
 * one child of its action container, runs the pending main-looper work and then checks the result:
 * the next started activity, the clipboard, a dialog or a toast. The first test reaches the screen
 * through the intent that the settings row starts. The second turns on Robolectric's activity
 * checking, so intents that do not resolve are never recorded. The third registers a Weibo profile
 * activity, so the Weibo row targets it by component.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The about screen, from the settings row: website, e-mail, WeChat account and Weibo rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutZuimeiActivityTest {

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Row indexes follow the children's order in this container: 0 website, 1 mail, 2 WeChat, 3
     * Weibo, as the first test checks.
     */
    private static ViewGroup rows(AboutZuimeiActivity about) {
        return about.findViewById(R.id.view_action_items_container);
    }

    /**
     * Idling the main looper lets work posted by the click run before the started intent is read.
     * getNextStartedActivity removes the intent it returns, so each tap sees only its own, and
     * gets null when the row started nothing.
     */
    private static Intent tap(AboutZuimeiActivity about, int row) {
        rows(about).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(about).getNextStartedActivity();
    }

    private String clipboard() {
        // getPrimaryClip returns null when nothing was copied, so calling this before a copy fails
        // with a NullPointerException.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void fourRowsOpenTheWebsiteMailWechatAndWeibo() {
        // Child 7 of the settings container is the about row. The intent it starts is reused to
        // build the about screen, so the test also covers the navigation.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.view_action_items_container)).getChildAt(7).performClick();
        AboutZuimeiActivity about = Robolectric.buildActivity(AboutZuimeiActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(4, rows(about).getChildCount());

        Intent website = tap(about, 0);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://studio.example/?utm_source=+count_down_android&utm_campaign=referral&utm_medium=about", website.getDataString());

        Intent mail = tap(about, 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.nice_lock_screen_email), mail.getDataString());

        // The account is copied, and a dialog offers to open WeChat
        assertNull(tap(about, 2));
        assertEquals(app.getString(R.string.weixin_account), clipboard());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.clip_weixin_success_go_to_weixin), shadowOf(dialog).getMessage().toString());
        // Clicking the positive button must dismiss the dialog. The test checks only that the
        // dialog closed, not what the button starts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        Intent weibo = tap(about, 3);
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        assertEquals("http://weibo.com/exampleapp", weibo.getDataString());
    }

    @Test
    public void withNoAppToTakeThemMailIsCopiedAndTheWebsiteTapDoesNothing() {
        // With activity checking on, only intents that resolve in the package manager are started.
        // Neither row records an intent; the mail row copies the address and shows a toast
        // instead.
        shadowOf(app).checkActivities(true);
        AboutZuimeiActivity about = Robolectric.buildActivity(AboutZuimeiActivity.class).setup().get();

        assertNull(tap(about, 0));
        assertNull(tap(about, 1));
        assertEquals(app.getString(R.string.nice_lock_screen_email), clipboard());
        assertEquals(app.getString(R.string.copy_to_clipboard_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboRowOpensTheProfileInTheWeiboApp() {
        ComponentName profile = new ComponentName("com.sina.weibo", "com.sina.weibo.ProfileInfoActivity");
        // The VIEW/DEFAULT/http filter lets an http VIEW intent resolve to this component. Once it
        // is present, the row sets the component explicitly and uses a profile URL in place of the
        // page link.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(profile);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(profile, filter);
        AboutZuimeiActivity about = Robolectric.buildActivity(AboutZuimeiActivity.class).setup().get();

        Intent weibo = tap(about, 3);
        assertEquals(profile, weibo.getComponent());
        assertEquals("http://weibo.cn/qr/userinfo/?uid=1234567890", weibo.getDataString());
    }
}

/*
 * Tests the promotions the main screen fetches. A home promotion starts a dialog screen. A splash
 * promotion has its type stored in AdPrefs and its image saved to days_splash/splash.jpg on
 * external storage, and the next SplashActivity shows that image and acts on it when tapped.
 * openMainScreen is the shared driver: it builds the main screen, polls until the stored type and
 * the saved file match what is expected, then returns any screen the main screen started. Between
 * calls, tests change the server's promotions.json or the countdown.server property to cover each
 * splash type, a failed fetch and an empty list.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.AppRun.installWithLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.AdPrefs;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen fetches the home and splash promotions from the back-end stand-in; the
 * home one opens its dialog, the splash one is saved and shown by the next start's splash.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    private File splashFile;

    @Before
    public void setUp() {
        splashFile = new File(new File(Environment.getExternalStorageDirectory(), "days_splash"), "splash.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Runs the main screen until the splash promotion of the given type is stored and its image
    // saved (bounded); returns the screen the main screen opened, or null
    private Intent openMainScreen(String splashType) throws InterruptedException {
        ZUIDaysActivity main = Robolectric.buildActivity(ZUIDaysActivity.class).setup().get();
        Intent started = null;
        // A ten-second bound, so a fetch that never settles ends in the assertion below rather
        // than hanging.
        long deadline = System.currentTimeMillis() + 10000;
        // Loops while any of three holds: the stored type differs, the file's presence does not
        // match (it should exist exactly when the type is non-empty), or a file is expected but is
        // still empty. For "" it waits until the file is gone; for "web" it waits until a
        // non-empty file is there.
        while (System.currentTimeMillis() < deadline
                && (!splashType.equals(AdPrefs.getAdType(app)) || splashFile.exists() != !splashType.isEmpty()
                || (!splashType.isEmpty() && splashFile.length() == 0))) {
            shadowOf(Looper.getMainLooper()).idle();
            // Real sleeps let the network threads answer, and each idle runs the callbacks they
            // posted to the main looper.
            Thread.sleep(20);
        }
        // The home promotion's answer may come after the splash one's
        for (int i = 0; i < 50 && (started = shadowOf(main).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked after the loop, so a timeout fails here and reports the type actually stored.
        assertEquals(splashType, AdPrefs.getAdType(app));
        return started;
    }

    private SplashActivity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Takes the first item of the primary clip; with nothing copied, getPrimaryClip gives null
        // and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void setSplashPromotion(String promotion) {
        // Replaces the whole feed with one app_open entry using a fixed image path; the caller
        // passes its type-specific fields as a JSON fragment with no leading comma.
        run.server.setData("promotions.json", "{\"promotions\": [{\"position\": \"app_open\", \"channel\": \"countdown\", "
                + "\"image_url\": \"/images/splash.png\", " + promotion + "}]}");
    }

    @Test
    // Native graphics, as the start command draws: the photo is decoded by Robolectric's native bitmaps
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePromotionOpensItsDialogAndTheSplashPromotionShowsAtTheNextStart() throws Exception {
        // The server's own promotions.json is used unchanged here, and its splash entry is
        // expected to have type web.
        Intent dialogIntent = openMainScreen("web");
        assertEquals(AddToWxDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());

        AddToWxDialogActivity dialog = Robolectric.buildActivity(AddToWxDialogActivity.class, dialogIntent).setup().get();
        assertEquals("Follow us on WeChat", ((TextView) dialog.findViewById(R.id.share_wx_title_tv)).getText().toString());
        dialog.findViewById(R.id.share_wx_btn).performClick();
        assertEquals("countdown_days", clipboardText());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The new splash reads the type and image that the main screen saved above.
        SplashActivity splash = startSplash();
        ImageView splashImage = (ImageView) splash.findViewById(R.id.splash_image);
        assertEquals(View.VISIBLE, splashImage.getVisibility());
        splashImage.performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web type opens a page whose URL is the server's base URL joined to a relative path.
        assertEquals(run.server.getBaseUrl() + "/pages/tips", web.getDataString());
    }

    @Test
    public void splashTapActsOnTheStoredType() throws Exception {
        // The wechat type copies wx_id to the clipboard and confirms the copy with a toast.
        setSplashPromotion("\"type\": \"wechat\", \"wx_id\": \"days_wx\"");
        openMainScreen("wechat");
        startSplash().findViewById(R.id.splash_image).performClick();
        assertEquals("days_wx", clipboardText());
        assertEquals(app.getString(R.string.copy_to_clipboard_toast), ShadowToast.getTextOfLatestToast());

        String promoted = "com.example.promoted";
        setSplashPromotion("\"type\": \"app\", \"package_name\": \"" + promoted + "\", "
                + "\"download_url\": \"/files/app.apk\", \"download_app_title\": \"Promoted app\"");
        openMainScreen("app");
        // A title index stored beside the title leaves the title as it was
        AdPrefs.setDownloadAppTitleIndex(2, app);
        // Not installed: the app is downloaded under its title
        SplashActivity splash = startSplash();
        // The screens the earlier splash went on to while the list animated are not the tap's
        shadowOf(app).clearNextStartedActivities();
        splash.findViewById(R.id.splash_image).performClick();
        // Not installed: the tap starts no activity and queues a download instead.
        assertNull(shadowOf(splash).getNextStartedActivity());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The download URL is the server's base URL joined to the relative download_url.
        assertEquals(run.server.getBaseUrl() + "/files/app.apk", shadowOf(request).getUri().toString());
        assertEquals("Promoted app", shadowOf(request).getTitle().toString());

        // Installed: the app is opened
        installWithLauncher(promoted);
        // The same splash is tapped again, so whether the app is installed is decided at tap time,
        // not when the splash was built.
        splash.findViewById(R.id.splash_image).performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(promoted, open.getComponent().getPackageName());
        // The count is still 1, so the installed case queued no second download.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void noAnswerKeepsTheSavedSplashAndAnEmptyListClearsIt() throws Exception {
        // The first call stores web and saves the image, which the failing fetch below must leave
        // in place.
        assertNotNull(openMainScreen("web"));

        // A port that refuses: both requests fail and nothing changes
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("countdown.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        // Null means no home promotion screen was started; the loop also confirms the stored type
        // stayed web.
        assertNull(openMainScreen("web"));
        assertTrue(splashFile.exists());

        System.setProperty("countdown.server", run.server.getBaseUrl());
        run.server.setData("promotions.json", "{\"promotions\": []}");
        // Expecting "" makes the loop wait until the type is cleared and the image is deleted.
        assertNull(openMainScreen(""));
        assertFalse(splashFile.exists());
        // With no stored promotion the splash hides its picture.
        assertEquals(View.GONE, startSplash().findViewById(R.id.splash_image).getVisibility());
    }
}

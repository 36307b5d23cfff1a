/*
 * Covers the launch paths of SplashActivity: the first start with its permission request, guide
 * video, birthday screen and the four default events; a start with an app password that leads to
 * LockActivity; a later start with a saved birthday that goes straight to the list; and refused
 * permissions. run.start and run.follow step from one screen to the next one it started, and
 * idle(ms) advances time so that delayed moves happen. answer plays the system permission screen
 * by granting or withholding the permissions and calling onRequestPermissionsResult directly.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.AppRun.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.AppLock;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.drarivo.suite.nicecountdown.utils.ReminderPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, from the launcher to the lock screen, the first-run guide or the main list.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The exact pair, in order, that the launcher requests; answer asserts that the request
     * matches it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();

    // The system's permission screen answers the launcher's request
    private void answer(Activity splash, int result) {
        // Reads the last permission request and checks it against PERMISSIONS before answering.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Discards the intent the permission request started, so it is not mistaken for the next
        // screen.
        shadowOf(app).getNextStartedActivity();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Grants are applied before the result is delivered, so permission checks inside the
            // callback see the same answer.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // Both permissions get the same result.
        splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{result, result});
        idle(0);
    }

    @Test
    public void firstStartAsksPermissionsThenGuideBirthdayAndTheDefaultEvents() {
        SplashActivity splash = run.start(SplashActivity.class, null);
        answer(splash, PackageManager.PERMISSION_GRANTED);
        // idle(1500) advances far enough for the splash to finish and start the next screen, as
        // the asserts expect.
        idle(1500);
        assertTrue(ReminderPrefs.isPermissionRequested(app));
        assertTrue(splash.isFinishing());

        GuideVideoActivity guide = run.follow(GuideVideoActivity.class);
        assertNotNull(guide.findViewById(R.id.surface));
        guide.findViewById(R.id.skip).performClick();
        // Skipping the guide records is_first_install as 1.
        assertEquals(1, PrefsManager.getInstance(app).getInt("is_first_install", 0));

        BrithdayActivity birthday = run.follow(BrithdayActivity.class);
        birthday.findViewById(R.id.start_my_time_tv).performClick();

        ZUIDaysActivity main = run.follow(ZUIDaysActivity.class);
        idle(100);
        ListView list = main.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        // Header and footer views are skipped, so only the event rows are read, in display order.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((CountDownItem) list.getItemAtPosition(i)).countDown.title);
        }
        // The four default events, in list order.
        assertEquals(Arrays.asList(app.getString(R.string.cd_title_1), app.getString(R.string.cd_title_2),
                app.getString(R.string.cd_title_3), app.getString(R.string.cd_title_4)), titles);
    }

    @Test
    public void withAPasswordTheLockScreenComesFirst() {
        // With a password set before launch, the lock screen comes first and carries
        // SplashActivity as the screen it came from.
        AppLock.setAppPassword(app, "1234");
        shadowOf(app).grantPermissions(PERMISSIONS);

        run.start(SplashActivity.class, null);
        idle(1500);

        LockActivity lock = run.follow(LockActivity.class);
        assertEquals(SplashActivity.class, lock.getIntent().getSerializableExtra("LOCK_FROM_ACTIVITY"));
    }

    @Test
    public void laterStartWithABirthdayGoesStraightToTheList() {
        // With a saved birthday and permissions already granted, no request is made and the list
        // opens.
        PrefsManager.getInstance(app).putString("brithday", "1991-4-23");
        shadowOf(app).grantPermissions(PERMISSIONS);

        SplashActivity splash = run.start(SplashActivity.class, null);
        idle(1500);

        assertNull(shadowOf(splash).getLastRequestedPermission());
        run.follow(ZUIDaysActivity.class);
    }

    @Test
    public void refusalAsksAgainUnlessItIsForGood() {
        SplashActivity splash = run.start(SplashActivity.class, null);
        // Refused while the system still lets the app ask: the user may retry
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // With the rationale flag true, the refusal is one the user can still take back, so the
        // denied dialog appears.
        answer(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog denied = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_denied), shadowOf(denied).getMessage().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The next ask explains first, and going on asks the system again
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_rationale), shadowOf(rationale).getMessage().toString());
        // Going on from the rationale dialog asks the system again, and the second answer responds
        // to that request.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Refused for good: the start ends
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        // With the rationale flag now false the refusal is final: the splash finishes and, after
        // 1500 ms, no screen has been started.
        answer(splash, PackageManager.PERMISSION_DENIED);
        assertTrue(splash.isFinishing());
        idle(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

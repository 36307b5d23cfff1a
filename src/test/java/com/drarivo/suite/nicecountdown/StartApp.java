/*
 * A single Robolectric test walks through the app's first start as a user would: the splash
 * screen, the permission grant, the guide video, the birthday screen, the main list and an
 * optional promotion. Each step runs the main looper with real sleeps so that requests to the
 * BackendServer can answer. It then finds the next screen the app asked for and starts it through
 * AppRun. show records every screen on the console and as a numbered PNG under target/screens,
 * with a showing dialog printed and drawn separately.
 */
package com.drarivo.suite.nicecountdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.activity.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command, `mvn -B test -Dtest=StartApp` (left out of the plain `mvn test` run by the
 * surefire excludes in pom.xml): runs the app as its host would. It starts the back-end stand-in,
 * launches SplashActivity, allows the permissions it asks for, follows each screen the app opens
 * (guide video, birthday, main list, home promotion), prints the texts each screen shows and
 * writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public AppRun run = new AppRun();

    /**
     * Counts show calls, so the PNG names sort in visiting order: 01-SplashActivity,
     * 02-SplashActivity, and so on.
     */
    private int screens;

    @Before
    public void deviceDecoder() {
        System.out.println("back-end stand-in at " + run.server.getBaseUrl());
        // The device's decoder: the bundled guide clip plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void start() throws Exception {
        // With a null intent, Robolectric supplies a default intent for the class.
        Activity screen = run.start(SplashActivity.class, null);
        show(screen);

        // The system asks for the permissions and the user allows them
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // SplashActivity must have asked for permissions during setup; otherwise request is null
        // here.
        System.out.println("asked for " + Arrays.toString(request.requestedPermissions) + ": allowed");
        // Granting before the callback means any permission check the screen makes inside the
        // callback already sees the permissions allowed.
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        // The system's permission dialog closes
        shadowOf(screen.getApplication()).getNextStartedActivity();
        // One PERMISSION_GRANTED for each requested name, in the same order, as the system reports
        // when the user allows them all.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The callback is called directly with those results, the way the system delivers them
        // after its dialog.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        show(screen);

        // The guide video plays to its end on the first install
        screen = next();
        // On a layout without R.id.surface, findViewById gives null and the video step is skipped.
        SurfaceView surface = screen.findViewById(R.id.surface);
        if (surface != null) {
            // Robolectric's SurfaceView never creates a real surface, so each callback the screen
            // registered is called by hand, as the system would call it once the surface exists.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
            wait(Duration.ofMillis(300));
            show(screen);
        }

        // The user picks a birthday and starts
        screen = next();
        // Tapping the birthday field opens the date picker, which needs looper time to appear
        // before getLatestDialog can return it.
        screen.findViewById(R.id.brithday_time_tv).performClick();
        wait(Duration.ofMillis(300));
        // The picker must be the newest dialog, or the DatePicker cast below fails; DatePicker
        // months count from 0.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1991, 3, 23);
        // Captured while the picker is still open, so show also prints and draws the dialog.
        show(screen);
        picker.findViewById(R.id.date_picker_confirm_tv).performClick();
        show(screen);
        screen.findViewById(R.id.start_my_time_tv).performClick();

        // The main list; it may open the home promotion over itself, which the user closes
        Activity main = next();
        show(main);
        // Waits 3 s instead of next()'s 10 s, because the promotion may never open, and then null
        // skips the block.
        Activity promotion = next(3000);
        if (promotion != null) {
            show(promotion);
            // Back closes the promotion as a user would, leaving the main list underneath.
            promotion.onBackPressed();
            wait(Duration.ofMillis(300));
        }
        // The user closes the drag guide
        main.findViewById(R.id.guide).performClick();
        wait(Duration.ofMillis(300));
        // The final capture of the main list, after the guide is closed.
        show(main);
    }

    // Runs the main looper for the given time while the back-end answers
    private static void wait(Duration duration) throws InterruptedException {
        long end = System.currentTimeMillis() + duration.toMillis();
        // do-while runs at least one round even for a zero duration; each round moves the looper
        // clock 50 ms but sleeps only 20 ms, so a 300 ms wait does at most 15 rounds and up to 750
        // ms of looper time.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    // Lets the current screen finish its work, then starts the screen it opened
    private Activity next() throws Exception {
        // Gives the current screen 10 s of wall time to open the next one; missing it fails the
        // test here.
        Activity activity = next(10000);
        if (activity == null) {
            throw new AssertionError("no screen was opened");
        }
        return activity;
    }

    // The screen opened within the time, started as the system would; null if none
    private Activity next(long millis) throws Exception {
        Intent intent = null;
        long end = System.currentTimeMillis() + millis;
        // Each round waits 200 ms before checking, so a screen opened by a delayed task is still
        // found.
        while (intent == null && System.currentTimeMillis() < end) {
            wait(Duration.ofMillis(200));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        // The class comes from the intent's component, so the intent must name one and its target
        // must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = run.start(type, intent);
        // Half a second lets the new screen finish its first work before it is returned and shown.
        wait(Duration.ofMillis(500));
        return activity;
    }

    // Prints the visible texts of the screen (and of a dialog over it) and writes its PNG
    private void show(Activity activity) throws Exception {
        screens++;
        String name = String.format("%02d-%s", screens, activity.getClass().getSimpleName());
        System.out.println("== screen " + name);
        // The decor view is the window's whole view tree, so the content view's texts are inside
        // it.
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // getLatestDialog can return a dialog from an earlier screen, so isShowing decides whether
        // it is included.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
        File dir = new File("target/screens");
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // already exists.
        dir.mkdirs();
        write(root, new File(dir, name + ".png"));
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view or one with a hidden ancestor, so a whole hidden
        // branch is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Line breaks become spaces, so each text prints on one line.
                System.out.println("   " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void write(View view, File file) throws Exception {
        // A view that was never laid out has zero size, and createBitmap would throw for it, so no
        // file is written.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // GraphicsMode.NATIVE makes this draw real pixels, so the PNG shows the screen.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

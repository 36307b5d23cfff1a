/*
 * Drives the recommended-apps screen in Robolectric against the AppRun rule's local server. Each
 * test opens AdsActivity and waits until the pull-to-refresh list's adapter reaches an expected
 * row count, then checks titles, ad rows, pull-up paging, offline seeding and caching, and what
 * each row button does. Waiting mixes idling the main looper with real sleeps, because loading
 * finishes off the main thread. Helpers read rows through the adapter as RecommendedAppModel items
 * and tell ads apart by whether getAdData is an AdData. Tests switch the countdown.server system
 * property between a closed port and the run's server before opening a screen.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.AppRun.installWithLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.garvinex.common.recommendation.RecommendedAppModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixterex.ads.AdData;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The recommended apps screen, its pages from the back-end stand-in, its cache and asset
 * seed, the native ads mixed in and the row buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

    /**
     * Per-test app environment; its server field supplies the base URL that the page, link and
     * download checks compare against.
     */
    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * URL of a local port that was bound and then closed, so connections to it are refused rather
     * than left waiting; built fresh in setUp for every test.
     */
    private String refusingServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; closing the socket right away leaves a port that
        // nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        refusingServer = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
    }

    /**
     * One wait step: runs main-looper tasks due within 20 ms of fake time, then sleeps 20 ms of
     * real time so background work can post its results; callers loop it.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    private ActivityController<AdsActivity> openScreen() {
        // setup() takes the activity through create, start and resume, so loading begins before
        // the helper returns.
        return Robolectric.buildActivity(AdsActivity.class).setup();
    }

    private static ListView list(AdsActivity screen) {
        // The layout id holds the pull-to-refresh wrapper; the rows and the adapter belong to the
        // inner ListView that it wraps.
        return ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
    }

    // Waits (bounded) until the list holds count rows
    private static void waitForRows(ListView list, int count) throws InterruptedException {
        // Ten seconds of wall clock; if the count never matches, the assertEquals below fails with
        // the actual count instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() != count && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    /**
     * Collects titles in adapter order, either of ad rows (ads true) or of app rows (ads false);
     * instanceof is false for null ad data, so a row with no ad counts as an app.
     */
    private static List<String> titles(ListView list, boolean ads) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RecommendedAppModel row = (RecommendedAppModel) list.getAdapter().getItem(i);
            if ((row.getAdData() instanceof AdData) == ads) {
                titles.add(row.getTitle());
            }
        }
        return titles;
    }

    // A pull up at the end of the list
    private static void pullUp(PullToRefreshListView refreshList) {
        ListView list = refreshList.getRefreshableView();
        // Moves the list to its last row and lets the scroll settle before the gesture starts.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A synthetic drag: down at y 300, moves to 250 and then to 50, up at 50, all within 30
        // ms, so the finger travels 250 px upward.
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 50, 0));
        refreshList.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    @Test
    public void showsPageOneWithTheNativeAdsOnTopAndPullsUpPageTwoUntilTheLast() throws Exception {
        AdsActivity screen = openScreen().get();
        ListView list = list(screen);
        // 33 rows on the first load: three native ads plus the thirty apps of page one, as the
        // next asserts show.
        waitForRows(list, 33);
        assertEquals("Ad One", ((RecommendedAppModel) list.getAdapter().getItem(0)).getTitle());
        assertEquals(3, titles(list, true).size());
        // Ads come first: row 0 is an ad and the first app sits at index 3, right after the three
        // ads.
        assertEquals("App 1", ((RecommendedAppModel) list.getAdapter().getItem(3)).getTitle());

        PullToRefreshListView refreshList = (PullToRefreshListView) screen.findViewById(R.id.list_view);
        pullUp(refreshList);
        assertTrue(refreshList.i());
        // Page two adds five rows, taking 33 to 38; the last one, index 37, is App 35 (thirty from
        // page one plus five).
        waitForRows(list, 38);
        assertEquals("App 35", ((RecommendedAppModel) list.getAdapter().getItem(37)).getTitle());
        assertFalse(refreshList.i());

        // has_next 0: a further pull asks for nothing
        pullUp(refreshList);
        assertFalse(refreshList.i());
    }

    @Test
    public void withNoAnswerTheAssetSeedsTheListAndLaterPageOneComesFromTheCache() throws Exception {
        // Set before opening, so the screen created next meets refused connections.
        System.setProperty("countdown.server", refusingServer);
        ActivityController<AdsActivity> offline = openScreen();
        // A fixed 50 wait steps rather than waitForRows, giving the failed request and the asset
        // fallback about a second of real time plus looper idling.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        // The asset alone yields three rows; the first app row's title is compared with the
        // asset's text.
        assertEquals(3, list(offline.get()).getAdapter().getCount());
        assertEquals("日历助手", titles(list(offline.get()), false).get(0));
        // The offline screen is torn down fully before the server is switched and a second screen
        // opens.
        offline.pause().stop().destroy();

        System.setProperty("countdown.server", run.server.getBaseUrl());
        ActivityController<AdsActivity> online = openScreen();
        // This successful load is what fills the cache that the third step reads.
        waitForRows(list(online.get()), 33);
        online.pause().stop().destroy();

        System.setProperty("countdown.server", refusingServer);
        // Back on the refused server, the thirty app rows of page one come from the cache instead
        // of the three asset rows; ads are filtered out so that only app rows are counted.
        List<String> cached = titles(list(openScreen().get()), false);
        assertEquals(30, cached.size());
        assertEquals("App 1", cached.get(0));
    }

    @Test
    public void aRowButtonActsByTheAppsType() throws Exception {
        // Installed before the screen opens, so App 6's row already shows the open label.
        installWithLauncher("com.example.app6");
        AdsActivity screen = openScreen().get();
        ListView list = list(screen);
        waitForRows(list, 33);

        // Installed, whatever the type: opened
        Button installed = button(list, "App 6");
        assertEquals(app.getString(R.string.lib_recommendation_open), installed.getText().toString());
        installed.performClick();
        // getNextStartedActivity removes intents from the queue as it returns them, so each check
        // below sees only the start its own click produced.
        assertEquals("com.example.app6", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Link: opened in the browser
        button(list, "App 4").performClick();
        assertEquals(run.server.getBaseUrl() + "/pages/app4", shadowOf(app).getNextStartedActivity().getDataString());

        // Play store: the resolved store link is opened
        button(list, "App 3").performClick();
        Intent store = null;
        // The store link is resolved asynchronously, so this polls for up to 100 wait steps (about
        // 2 s of real time) until an activity start appears.
        for (int i = 0; i < 100 && store == null; i++) {
            idle();
            store = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.example.app3", store.getDataString());

        // App store, none installed: a home-screen shortcut; installed: handed to that store
        button(list, "App 1").performClick();
        // A shortcut request is a broadcast, not an activity start, so the last broadcast sent is
        // taken.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("com.example.app1", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // Installing the store package mid-test changes how the next app-store row is handled, so
        // App 5's intent is aimed at that package.
        installWithLauncher("com.example.appstore");
        button(list, "App 5").performClick();
        Intent handed = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.appstore", handed.getPackage());
        assertEquals("market://details?id=com.example.app5", handed.getDataString());

        // Direct download: the APK lands in Downloads
        button(list, "App 2").performClick();
        // Polled until non-empty for up to 250 steps (at least 5 s of real time), since the
        // download runs in the background; File.length is 0 both for a missing file and for a
        // still-empty one.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        for (int i = 0; i < 250 && apk.length() == 0; i++) {
            idle();
        }
        assertTrue(apk.length() > 0);
    }

    // The download button of the row with this title
    private static Button button(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((RecommendedAppModel) list.getAdapter().getItem(i)).getTitle())) {
                // Builds a fresh row view through getView with no recycled view, so the button
                // reflects the adapter's current state; when no title matches, the AssertionError
                // below fails the test.
                View row = list.getAdapter().getView(i, null, list);
                return (Button) row.findViewById(R.id.btn_download);
            }
        }
        throw new AssertionError("no row " + title);
    }
}

/*
 * Tests AdLoader end to end against run.server. It covers fetching from the search path, serving
 * stored ads once the server has none, filtering, click reports, reading the country and network
 * codes from the subscriber id, and timeouts. The load helper attaches a Result listener and idles
 * the main looper until either callback arrives. Tests change server data and the countdown.server
 * system property before loading, so the order of those steps matters.
 */
package com.ixterex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.drarivo.suite.nicecountdown.AppRun;
import com.ixterex.adcache.AdConfig;
import com.ixterex.config.SearchAdSource;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Native ads through AdLoader from the back-end stand-in's search path, the database cache,
 * the click report and the timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();

    // What a loader's listener was told: the ads, or "timeout"
    private static class Result extends AdListener {
        /**
         * Written by the loader's callbacks and polled by load; volatile keeps each write visible
         * to the polling loop whichever thread makes it.
         */
        volatile List ads;
        volatile boolean timedOut;

        @Override
        public void onAdsLoaded(List ads) {
            this.ads = ads;
        }

        @Override
        public void onTimeout() {
            timedOut = true;
        }
    }

    /**
     * The listener is set before load() so no callback is missed. The loop idles the main looper
     * 20 ms at a time for up to 10 seconds. If neither callback comes, the returned Result has
     * null ads and timedOut false.
     */
    private static Result load(AdLoader loader) throws InterruptedException {
        Result result = new Result();
        loader.setListener(result);
        loader.load();
        long deadline = System.currentTimeMillis() + 10000;
        while (result.ads == null && !result.timedOut && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return result;
    }

    private static List<String> titles(List ads) {
        List<String> titles = new ArrayList<>();
        for (Object ad : ads) {
            // The loader's list is raw, so each item is cast to AdData.
            titles.add(((AdData) ad).getTitle());
        }
        return titles;
    }

    /**
     * Builds one ad's JSON. Without the title key the ad is incomplete, and the filtering test
     * expects it to be dropped.
     */
    private static String ad(String id, String pkg, boolean withTitle) {
        return "{\"ad_id\": \"" + id + "\", \"app_package_name\": \"" + pkg + "\", "
                + (withTitle ? "\"title\": \"" + id + "\", " : "")
                + "\"main_content\": \"\", \"icon_image_url\": \"/images/i.png\", \"main_image_url\": \"/images/m.png\", "
                + "\"click_track_url\": \"market://details?id=" + pkg + "\", \"click_record_url\": \"/dzzb?ad_id=" + id + "\"}";
    }

    @Test
    public void loadsAdsFromTheSearchPathThenFromTheDatabaseAndReportsAClick() throws Exception {
        AdLoader loader = AdLoader.getInstance(app, AdConfig.defaultAppId, AdConfig.defaultSlotId);
        List ads = load(loader).ads;
        // The server's default data gives these three ads in this order.
        assertEquals(List.of("Ad One", "Ad Two", "Ad Three"), titles(ads));

        // The server has nothing now: the stored ads are served
        run.server.setData("ads.json", "{\"ads\": []}");
        assertEquals(List.of("Ad One", "Ad Two", "Ad Three"), titles(load(loader).ads));

        loader.recordClick((AdData) ads.get(0));
        // Click reports arrive asynchronously, so this waits up to 250 × 20 ms, 5 seconds, for two
        // of them.
        for (int i = 0; i < 250 && run.server.getReports().size() < 2; i++) {
            Thread.sleep(20);
        }
        // The ad's own click record and the report of its package
        assertTrue(run.server.getReports().contains(Map.of("ad_id", "ad1")));
        assertTrue(run.server.getReports().contains(Map.of("type", "31", "useApk", "false", "pkg", "com.example.ad1")));
    }

    @Test
    public void leavesOutAdsOfThisOrInstalledAppsIncompleteAdsAndAClickedAd() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Registering the package makes the ad for it count as an installed app.
        shadowOf(app.getPackageManager()).installPackage(installed);
        run.server.setData("ads.json", "{\"ads\": [" + ad("own", app.getPackageName(), true) + ", "
                + ad("installed", "com.example.installed", true) + ", " + ad("untitled", "com.example.untitled", false) + ", "
                + ad("first", "com.example.first", true) + ", " + ad("second", "com.example.second", true) + "]}");
        AdLoader loader = AdLoader.getInstance(app, AdConfig.defaultAppId, AdConfig.defaultSlotId);
        List ads = load(loader).ads;
        // The ads for this app, the installed app and the untitled ad are dropped; the other two
        // keep their order.
        assertEquals(List.of("first", "second"), titles(ads));

        loader.recordClick((AdData) ads.get(0));
        // After first is clicked, the next load leaves it out.
        assertEquals(List.of("second"), titles(load(loader).ads));
    }

    @Test
    public void searchRequestCarriesTheCountryAndNetworkCodesOfTheSubscriberId() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        SearchAdSource source = new SearchAdSource(app);
        shadowOf(phone).setSubscriberId("460011234567890");
        // The expected query has the first three digits as mcc and the next two as mnc.
        assertTrue(source.buildRequestUrl().contains("&mcc=460&mnc=01&"));
        shadowOf(phone).setSubscriberId("46001123");
        // An 8-digit id must still give the same codes.
        assertTrue(source.buildRequestUrl().contains("&mcc=460&mnc=01&"));
    }

    @Test
    public void timesOutWhenTheServerDoesNotAnswerOrTheDeviceIsOffline() throws Exception {
        // A short timeout keeps both timeout cases quick.
        AdConfig.requestTimeoutMillis = 300;
        // The loopback server on a free port accepts connections but never writes, so requests
        // hang until the loader's timeout.
        final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final List<Socket> accepted = new ArrayList<>();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // The loop ends only when closing the server makes accept throw.
                        accepted.add(silent.accept());
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            }
        });
        acceptor.start();
        // Every load after this goes to the silent server until the property is set back below.
        System.setProperty("countdown.server", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            Result silentResult = load(AdLoader.getInstance(app, AdConfig.defaultAppId, "silent"));
            assertTrue(silentResult.timedOut);
            assertNull(silentResult.ads);
        } finally {
            // Closing the server and the accepted sockets in finally ends the acceptor thread even
            // when an assertion fails.
            silent.close();
            for (Socket socket : accepted) {
                socket.close();
            }
        }

        // The property is pointed back at run.server, so only the missing network can cause the
        // second timeout.
        System.setProperty("countdown.server", run.server.getBaseUrl());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and the expected result is a
        // timeout with no ads.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Result offline = load(AdLoader.getInstance(app, AdConfig.defaultAppId, "offline"));
        assertTrue(offline.timedOut);
        assertNull(offline.ads);
    }
}

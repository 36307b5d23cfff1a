/*
 * A JUnit rule that gives each Robolectric test a fresh app. Before each test it clears the app's
 * static singletons and caches, sets up the image loader again, starts a BackendServer and points
 * countdown.server at it, so UrlResolver.serviceUrl sends requests there. Tests open screens
 * through start or follow, which record each ActivityController. After each test, every recorded
 * screen is paused, stopped and destroyed; then the server is stopped, the property is cleared and
 * the statics are reset again. Static helpers move the main looper's clock, wait on a condition,
 * set the active network and install launchable packages.
 */
package com.drarivo.suite.nicecountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.drarivo.sdk.download.providers.ZMDownloadManager;
import com.drarivo.share.manager.ShareManager;
import com.drarivo.suite.nicecountdown.application.ZUIDaysApplication;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.utils.FontCache;
import com.drarivo.suite.nicecountdown.utils.ImageUploader;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.garvinex.common.recommendation.RecommendationListFragment;
import com.garvinex.library.notification.NotificationHelper;
import com.garvinex.suite.utils.prefs.SuitePrefs;
import com.garvinex.suite.utils.resource.ResourceUtils;
import com.ixterex.adcache.AdConfig;
import com.ixterex.adcache.AdManager;
import com.ixterex.ads.AdLoader;
import com.ixterex.util.AdIdProvider;
import com.ixterex.util.PrefsStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * The app as a test runs it: the back-end stand-in on a loopback port (countdown.server), the
 * process singletons of a fresh start, screens started as the system starts them, and every screen
 * destroyed at the end (so none stays registered on the event bus).
 */
public class AppRun extends ExternalResource {

    // Robolectric keeps statics for every test of the JVM: these singletons (set to null) and
    // caches (emptied) would carry an earlier test's context, preferences, files or state
    private static final Object[][] STATICS = {
            {PrefsManager.class, "instance"}, {SuitePrefs.class, "instance"}, {ShareManager.class, "instance"},
            {NotificationHelper.class, "instance"}, {PrefsStore.class, "instance"}, {AdIdProvider.class, "instance"},
            {ResourceUtils.class, "instance"}, {ImageUploader.class, "instance"}, {ImageLoader.class, "instance"},
            {EventBus.class, "defaultInstance"}, {AdLoader.class, "instances"}, {AdManager.class, "instances"},
            {FileProvider.class, "sCache"}, {ZMDownloadManager.class, "ACTIVE_KEYS"}, {FontCache.class, "typefaceCache"},
            {RecommendationListFragment.class, "appStoreItems"},
            // what the share stand-ins keep of the last share
            {WXAPIFactory.class, "lastRequest"}, {com.tencent.tauth.c_2.class, "lastShare"},
            {com.sina.weibo.sdk.d.a.b_2.class, "lastStatus"}, {com.sina.weibo.sdk.d.a.b_2.class, "lastImage"}};

    /**
     * Set in before and stopped in after; its base URL is the value countdown.server carries
     * during a test.
     */
    public BackendServer server;
    /**
     * Holds every controller started through start, in start order, so that after can take each
     * one down; a screen the app opened but the test never started is not in here.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Override
    protected void before() throws Throwable {
        // reset runs first, so the image loader setup and the default events below work on fresh
        // singletons rather than on ones left by the previous test.
        reset();
        // The cast needs Robolectric's application to be a ZUIDaysApplication.
        ZUIDaysApplication app = (ZUIDaysApplication) RuntimeEnvironment.getApplication();
        // The image loader as the Application set it up, now on this test's files
        app.initImageLoader(app);
        // The server starts before the property is set, so getBaseUrl already has its address;
        // from here on serviceUrl rewrites requests to it.
        server = BackendServer.start();
        System.setProperty("countdown.server", server.getBaseUrl());
        // The Application's first-start events, in case it read an earlier test's preferences
        EventDefaults.insertDefaultEvents(app);
    }

    @Override
    protected void after() {
        // Taking each screen through pause, stop and destroy runs its teardown callbacks, for
        // example leaving the event bus.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        // Once the property is cleared, serviceUrl leaves URLs unchanged for any later code in the
        // JVM.
        System.clearProperty("countdown.server");
        // Resetting here as well keeps the singletons this test made from reaching the next test.
        reset();
    }

    /** Gives every process singleton and static cache of the app the state of a fresh start. */
    public static void reset() {
        try {
            for (Object[] entry : STATICS) {
                // getDeclaredField sees only fields declared on that class itself; a wrong name
                // throws, which ends as IllegalStateException below.
                Field field = ((Class<?>) entry[0]).getDeclaredField((String) entry[1]);
                field.setAccessible(true);
                Object value = field.get(null);
                // Maps and collections are emptied in place, which also works for a final field,
                // where set would throw; any other value is set to null, so the next getInstance
                // builds a new one.
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else {
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or a failed access stops the test at once instead of letting it run
            // on stale state.
            throw new IllegalStateException(e);
        }
        // A plain int cannot be emptied like the STATICS entries, so it is restored to 30000 here,
        // and a value set by one test does not carry into the next.
        AdConfig.requestTimeoutMillis = 30000;
    }

    /** Runs the main looper's work for the given time (the clock moves on). */
    public static void idle(long millis) {
        // idleFor moves the looper's clock forward by millis and runs every task due by then,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (its clock too) until done holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The 10 s deadline is wall-clock time, while each round also moves the looper clock 20
        // ms, so a post delayed 500 ms is seen after about 25 rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            idle(20);
            // The sleep gives background threads, such as requests to the server, real time to
            // finish and post their results back.
            Thread.sleep(20);
        }
        // done is checked once more after the loop, so a condition met right at the deadline still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /** The active network: a connected one of the type, or none for -1. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network, so the app's checks read offline; any other
        // type is a ConnectivityManager constant such as TYPE_MOBILE, and that network is
        // connected and available.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Installs an app with a launcher screen, as the package manager then lists it. */
    public static void installWithLauncher(String packageName) {
        // Registering the package lets getPackageInfo find it, which is what
        // DeviceInfo.isAppInstalled and AdUtils.isInstalled ask.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).installPackage(info);
        // The launcher activity is named packageName.Main; with the MAIN and LAUNCHER filter,
        // getLaunchIntentForPackage and queryIntentActivities can find it, as
        // DeviceInfo.getLaunchIntent and IntentUtils.canResolveIntent use.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packages).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(launcher, filter);
    }

    /** Starts a screen with the intent, as the system would, up to resumed and drawn. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is laid out and
        // can be drawn; keeping the controller lets after destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The controller of a started screen, to hand it a new intent or recreate it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controllerOf(T activity) {
        // Compares by identity; a screen not started through this rule gives
        // IllegalArgumentException.
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                return (ActivityController<T>) screen;
            }
        }
        throw new IllegalArgumentException(activity + " was not started here");
    }

    /** Starts the next screen the app asked for, which must be the expected one. */
    public <T extends Activity> T follow(Class<T> expected) {
        // getNextStartedActivity removes the intent from the recorded queue, so each opened screen
        // is followed once and the next call sees the one after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        // Only the target class name is compared; the intent, with its extras, goes to the new
        // screen unchanged.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }
}

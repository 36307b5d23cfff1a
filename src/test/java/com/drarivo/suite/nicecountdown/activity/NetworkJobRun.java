package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The network jobs' test run: the back-end stand-in on a loopback port (countdown.server) and the
 * preferences of a fresh install.
 */
public class NetworkJobRun extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start();
        System.setProperty("countdown.server", server.getBaseUrl());
        // PrefsManager keeps an earlier test's preferences in a static; a fresh install has its
        // first-start events, which the Application then skipped
        Field instance = PrefsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventDefaults.insertDefaultEvents(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("countdown.server");
    }

    /** Runs the main looper (its clock too) until done holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** The active network: a connected one of the type, or none for -1. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}

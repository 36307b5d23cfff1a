package com.drarivo.suite.nicecountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.garvinex.suite.utils.prefs.SuitePrefs;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The app as a test runs it: the back-end stand-in on a loopback port (countdown.server), the
 * preferences of a fresh install, screens started as the system starts them, and every screen
 * destroyed at the end (so none stays registered on the event bus).
 */
public class AppRun extends ExternalResource {

    private BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start();
        System.setProperty("countdown.server", server.getBaseUrl());
        freshPreferences();
        // The Application's first-start events, in case it read an earlier test's preferences
        EventDefaults.insertDefaultEvents(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("countdown.server");
        freshPreferences();
    }

    // PrefsManager and SuitePrefs keep the first test's preferences in a static; without this
    // one test's stored values would reach the next
    public static void freshPreferences() {
        try {
            for (Class<?> type : new Class<?>[]{PrefsManager.class, SuitePrefs.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public BackendServer getServer() {
        return server;
    }

    /** Runs the main looper's work for the given time (the clock moves on). */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts a screen with the intent, as the system would, up to resumed and drawn. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The controller of a started screen, to hand it a new intent or recreate it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                return (ActivityController<T>) screen;
            }
        }
        throw new IllegalArgumentException(activity + " was not started here");
    }

    /** Starts the next screen the app asked for, which must be the expected one. */
    public <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }
}

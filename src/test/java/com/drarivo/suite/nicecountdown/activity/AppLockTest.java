package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.AppLock;
import com.drarivo.suite.nicecountdown.helper.NotificationHelper;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.sys.service.ZUIDaysService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app lock, from the settings row: a four-digit password set on the number pad, the lock
 * screen on return, change and removal.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();

    // Taps keys on the pad of the screen: digits, and x for the delete key
    private static void type(Activity screen, String keys) {
        View pad = screen.findViewById(R.id.lock_number_view);
        for (char key : keys.toCharArray()) {
            int digit = key - '0';
            int row = key == 'x' || digit == 0 ? 3 : (digit - 1) / 3;
            int column = key == 'x' ? 2 : digit == 0 ? 1 : (digit - 1) % 3;
            float x = (column + 0.5f) * pad.getWidth() / 3;
            float y = (row + 0.5f) * pad.getHeight() / 4;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    // Lets the refusal shake and the delayed close run out
    private static void settle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt_tips)).getText().toString();
    }

    private static SetPasswordActivity passwordScreen(SetPasswordActivity.PasswordMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("EXTRA_MODE", mode);
        return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
    }

    private static LockActivity lockScreen(Class<?> from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class);
        if (from != null) {
            intent.putExtra("LOCK_FROM_ACTIVITY", from);
        }
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    @Test
    public void passwordTypedTwiceLocksTheAppOnReturnAndTheCodeUnlocks() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.view_action_items_container)).getChildAt(2).performClick();
        ActivityController<PasswordManagerActivity> manager =
                Robolectric.buildActivity(PasswordManagerActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        manager.get().findViewById(R.id.switch_enable_pwd).performClick();
        Intent add = shadowOf(manager.get()).getNextStartedActivityForResult().intent;
        manager.pause();

        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, add).setup().get();
        type(setPassword, "1234");
        assertEquals("请再次输入密码", tip(setPassword));
        type(setPassword, "1234");
        settle();
        assertEquals("1234", AppLock.getAppPassword(app));
        assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
        assertTrue(setPassword.isFinishing());
        assertEquals(ZUIDaysService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Back from the password screen: no lock; the switch and the change row follow the password
        shadowOf(app).clearNextStartedActivities();
        manager.resume();
        assertTrue(((Switch) manager.get().findViewById(R.id.switch_enable_pwd)).isChecked());
        assertEquals(View.VISIBLE, manager.get().findViewById(R.id.box_change_pwd).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Out of the app and back
        manager.pause().stop().restart().start().resume();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        LockActivity lockScreen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        type(lockScreen, "1234");
        settle();
        assertTrue(lockScreen.isFinishing());
    }

    @Test
    public void mismatchIsRefusedAndTheFirstEntryKept() {
        SetPasswordActivity setPassword = passwordScreen(SetPasswordActivity.PasswordMode.ADD);
        type(setPassword, "1234");
        type(setPassword, "5678");
        assertEquals("两次输入的密码不一致，请重新输入", tip(setPassword));
        assertFalse(AppLock.hasAppPassword(app));

        settle();
        type(setPassword, "1234");
        assertEquals("1234", AppLock.getAppPassword(app));
    }

    @Test
    public void deleteKeyDropsTheLastDigit() {
        SetPasswordActivity setPassword = passwordScreen(SetPasswordActivity.PasswordMode.ADD);
        type(setPassword, "129x34");
        type(setPassword, "1234");
        assertEquals("1234", AppLock.getAppPassword(app));
    }

    @Test
    public void lockScreenRefusesAWrongCodeAndStaysOnBack() {
        AppLock.setAppPassword(app, "1234");
        LockActivity lock = lockScreen(null);

        type(lock, "9999");
        settle();
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        // Each digit plus one is another code, not the older form of this one
        AppLock.setAppPassword(app, "1357");
        type(lock, "2468");
        settle();
        assertFalse(lock.isFinishing());

        // The older stored form (key positions) is taken too
        AppLock.setAppPassword(app, "\u0000\u0001\u0002\u0003");
        type(lock, "1234");
        settle();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unlockOpensTheScreenTheLockCameFrom() {
        AppLock.setAppPassword(app, "1234");

        type(lockScreen(SplashActivity.class), "1234");
        settle();
        assertEquals(ZUIDaysActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        CountDown prefill = new CountDown();
        prefill.title = "Spring";
        Intent intent = new Intent(app, LockActivity.class);
        intent.putExtra("LOCK_FROM_ACTIVITY", NotificationHelper.class);
        intent.putExtra("ENTITY", prefill);
        type(Robolectric.buildActivity(LockActivity.class, intent).setup().get(), "1234");
        settle();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddEventActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Spring", ((CountDown) add.getSerializableExtra("ENTITY")).title);
    }

    @Test
    public void changeAsksForTheOldCodeFirst() {
        AppLock.setAppPassword(app, "1234");
        SetPasswordActivity change = passwordScreen(SetPasswordActivity.PasswordMode.MODIFY);
        assertEquals("请输入旧密码", tip(change));

        type(change, "1111");
        assertEquals("密码错误，请重试", tip(change));
        settle();
        type(change, "1234");
        assertEquals("请输入新密码", tip(change));
        type(change, "4321");
        type(change, "4321");
        assertEquals("4321", AppLock.getAppPassword(app));
    }

    @Test
    public void removalNeedsTheCurrentCode() {
        AppLock.setAppPassword(app, "1234");
        ActivityController<PasswordManagerActivity> manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup();
        manager.get().findViewById(R.id.switch_enable_pwd).performClick();
        Intent remove = shadowOf(manager.get()).getNextStartedActivityForResult().intent;
        manager.pause();
        SetPasswordActivity removal = Robolectric.buildActivity(SetPasswordActivity.class, remove).setup().get();

        type(removal, "9999");
        assertEquals("1234", AppLock.getAppPassword(app));
        settle();
        type(removal, "1234");
        settle();
        assertEquals("", AppLock.getAppPassword(app));
        assertTrue(removal.isFinishing());

        manager.resume();
        assertFalse(((Switch) manager.get().findViewById(R.id.switch_enable_pwd)).isChecked());
        assertEquals(View.GONE, manager.get().findViewById(R.id.box_change_pwd).getVisibility());
    }
}

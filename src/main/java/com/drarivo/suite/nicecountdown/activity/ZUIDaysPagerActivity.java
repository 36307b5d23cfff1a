/*
 * Shows every stored event as a swipeable page. initServices loads the list and the start index,
 * and initLayout builds an adapter that creates one DaysDetailFragment per index. EventBus events,
 * received between onCreate and onDestroy, switch pager swiping and replace list entries. While
 * the activity is resumed, accelerometer readings go to every current page, and the pages'
 * scrolling is switched on and off with the sensor and with touches on the controller view. The
 * edit button sends the current event and its index to AddEventActivity.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.adapter.FragmentStateAdapter;
import com.drarivo.suite.nicecountdown.bus.event.ModelEvent;
import com.drarivo.suite.nicecountdown.bus.event.RefreshEvent;
import com.drarivo.suite.nicecountdown.bus.event.ScrollEvent;
import com.drarivo.suite.nicecountdown.fragment.DaysDetailFragment;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.view.CustomDispatchViewController;
import com.drarivo.suite.nicecountdown.widget.pager.CustomViewPager;
import com.drarivo.suite.nicecountdown.widget.pager.ZoomOutPageTransformer;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Detail pager: one DaysDetailFragment per event in list order, opened at the "POSITION" extra.
 * The pictures tilt with the accelerometer, and the edit button opens the shown event for editing.
 */
public class ZUIDaysPagerActivity extends LockGuardActivity {

    private CustomDispatchViewController viewController;
    private CustomViewPager viewPager;
    private Button editButton;

    /**
     * Page i of the adapter is built from events.get(i), so indices of the pager, the edit extras
     * and ModelEvent all refer to this list.
     */
    private List<CountDown> events;
    /**
     * Start page taken from the "POSITION" extra, 0 when absent.
     */
    private int position;

    // accelerometer sensor
    private SensorManager sensorManager;
    /**
     * Prevents a second registration in onResume and an unregister in onPause when nothing is
     * registered.
     */
    private boolean sensorRegistered = false;

    private FragmentStateAdapter pagerAdapter;

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The pages reset their overlays when another page is shown.
            EventBus.getDefault().post(new RefreshEvent());
        }
    };

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The visible page's index is also its index into events, because the adapter builds
            // page i from events.get(i).
            int current = viewPager.getCurrentItem();
            Intent intent = new Intent(getActivity(), AddEventActivity.class);
            // Putting CountDown into an extra requires it to be Serializable or Parcelable.
            intent.putExtra("ENTITY", events.get(current));
            intent.putExtra("POSITION", current);
            intent.putExtra("IS_EDIT", true);
            startActivity(intent);
            // Called right after startActivity so the edit screen moves in from below.
            overridePendingTransition(R.anim.activity_up_move_in, R.anim.activity_up_move_out);
        }
    };

    /**
     * The pictures hold still while a finger is on the screen.
     */
    private CustomDispatchViewController.OnDispatchTouchListener dispatchTouchListener = new CustomDispatchViewController.OnDispatchTouchListener() {
        @Override
        public void onTouch(boolean down) {
            // Pressing down turns the pages' scrolling off, and lifting the finger turns it back
            // on.
            setScrollEnabled(!down);
        }
    };

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Other sensor types are ignored; only the accelerometer is registered.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Only the x-axis value is forwarded, to every page the pager holds.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    ((DaysDetailFragment) fragment).setTilt(event.values[0]);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void initServices() {
        // Has to run before initLayout, whose adapter reads events for getCount and
        // createFragment.
        events = EventDefaults.loadAllEvents();
        position = getIntent().getIntExtra("POSITION", 0);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_days_pager);

        viewController = (CustomDispatchViewController) findViewById(R.id.view_controller);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        editButton = (Button) findViewById(R.id.btn_edit);

        pagerAdapter = new FragmentStateAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment createFragment(int position) {
                return DaysDetailFragment.newInstance(events.get(position), position);
            }

            @Override
            public int getCount() {
                return events.size();
            }
        };
        // true reverses the drawing order so that later pages are drawn beneath earlier ones while
        // the transformer scales them.
        viewPager.setPageTransformer(true, new ZoomOutTransformer());
        viewPager.setAdapter(pagerAdapter);
        // Set after setAdapter, since the pager has no pages to select before that; an index
        // beyond the list is clamped to the last page.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void bindListeners() {
        viewPager.addOnPageChangeListener(pageChangeListener);
        editButton.setOnClickListener(editClickListener);
        viewController.setOnDispatchTouchListener(dispatchTouchListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered before super.onDestroy, so the onEvent
        // methods run only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A page posts false when its overlay moves away for the picture and true when it comes back;
     * swiping does not change pages in between.
     */
    public void onEvent(ScrollEvent event) {
        viewPager.setPagingEnabled(event.enabled);
    }

    /**
     * An edited event replaces the one this pager builds its page from.
     */
    public void onEvent(ModelEvent event) {
        // event.position must lie within events, or set throws IndexOutOfBoundsException.
        events.set(event.position, event.model);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null && !sensorRegistered) {
            // Scrolling is turned on before readings start, and onPause turns it off only after
            // unregistering, so pages scroll only while readings arrive.
            setScrollEnabled(true);
            // SENSOR_DELAY_UI delivers readings at a rate meant for UI updates, slower than the
            // game or fastest rates.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            sensorRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorRegistered) {
            sensorManager.unregisterListener(sensorListener);
            sensorRegistered = false;
            setScrollEnabled(false);
        }
    }

    private void setScrollEnabled(boolean enabled) {
        // Every fragment the manager holds is cast to DaysDetailFragment, so this activity can
        // host no other fragment type.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            ((DaysDetailFragment) fragment).setScrollingEnabled(enabled);
        }
    }

    /**
     * Lets the pager drive ZoomOutPageTransformer, whose transformPage is not public.
     */
    private static class ZoomOutTransformer extends ZoomOutPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            super.transformPage(view, position);
        }
    }
}

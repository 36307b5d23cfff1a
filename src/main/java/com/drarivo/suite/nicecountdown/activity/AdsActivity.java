/*
 * Hosts a recommendation list fragment. initServices creates the fragment, tags it with a channel
 * and the ad SDK's default ids, and seeds it with apps parsed from a bundled asset. initLayout
 * then adds it to the container, so initServices must run first. Both the back button and a left
 * swipe on the float controller call the overridden finish, so each of these exits uses the same
 * left slide animation.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvinex.common.recommendation.RecommendationListFragment;
import com.garvinex.common.recommendation.RecommendationParser;
import com.garvinex.suite.utils.common.AppUtils;
import com.ixterex.adcache.AdConfig;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.view.FloatViewController;

import np.DevToolsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsActivity extends LockGuardActivity {
    private FloatViewController floatController;
    private RecommendationListFragment recommendFragment;

    private ImageButton backButton;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recommended);

        floatController = (FloatViewController) findViewById(R.id.view_controller);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        ((TextView)findViewById(R.id.txt_title)).setText(getString(R.string.recommend_list));

        // recommendFragment must already have been created by initServices; a null fragment would
        // make this transaction fail.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, recommendFragment).commit();
    }

    @Override
    protected void initServices() {
        recommendFragment = RecommendationListFragment.newInstance();
        recommendFragment.setChannel("countdown");
        // The ad SDK's own ids start the native ads that the list mixes in
        recommendFragment.getArguments().putString("dig_good_app_id", AdConfig.defaultAppId);
        recommendFragment.getArguments().putString("dig_good_slot_id", AdConfig.defaultSlotId);

        try {
            // The asset is read as UTF-8 and is expected to look like an object whose "data"
            // member holds an "apps" array.
            String jsonString = AppUtils.readStream(getAssets().open("default_recommendation_apps.txt"), "utf-8");
            JSONObject jsonObj = new JSONObject(jsonString);
            // optJSONObject returns null when "data" is missing. The next line then throws, the
            // catch below logs it, and setCachedApps is never called.
            jsonObj = jsonObj.optJSONObject("data");

            JSONArray jsonArray = jsonObj.optJSONArray("apps");
            recommendFragment.setCachedApps(RecommendationParser.parseApps(jsonArray));
        } catch ( Exception ex) {
            // Any failure to read or parse the asset is only logged, and the fragment is left
            // without these cached apps.
            ex.printStackTrace();
        }
    }

    @Override
    protected void bindListeners() {
        floatController.setOnFloatListener(new FloatViewController.OnFloatListener() {
            @Override
            public void onSwipe(FloatViewController.SwipeDirection direction) {
                // Only a left swipe closes the screen; every other direction is ignored.
                if (direction == FloatViewController.SwipeDirection.LEFT) {
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Placed in finish itself, so every close this class triggers gets the left slide
        // animation.
        overridePendingTransition(R.anim.activity_finish_left_in, R.anim.activity_finish_left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevToolsHelper.show();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the colors from R.array.array_color in a list and returns the tapped one to the caller as
 * the "color" extra with RESULT_OK. The back button closes without setting a result. Both paths go
 * through the overridden finish, which plays the downward exit animation.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.adapter.ColorSelectorAdapter;
import com.drarivo.suite.nicecountdown.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class EventColorSelectorActivity extends LockGuardActivity {
    public static final String TAG = EventColorSelectorActivity.class.getSimpleName();

    private ListView colorListView;
    private ImageButton backButton;

    private ColorSelectorAdapter colorAdapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_color_selector);

        backButton = (ImageButton)findViewById(R.id.btn_back);
        colorListView = (ListView)findViewById(R.id.list_color);
        // The adapter gets the list in array order, so a list position equals the array index.
        List<String> data = Arrays.asList(StringUtils.getStringArray(R.array.array_color));
        colorAdapter = new ColorSelectorAdapter(getContext(), data);
        colorListView.setAdapter(colorAdapter);
    }

    @Override
    protected void initServices() {}

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item at position is the same entry of the color array, because the adapter
                // was built from that list in the same order.
                String color = (String) colorAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("color", color);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Applies the down animations on every close, whether a color was picked or the back button
     * was pressed.
     */
    @Override
    public void finish() {
        super.finish();
        getActivity().overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }
}

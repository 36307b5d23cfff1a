/*
 * A single-wheel picker over the repeat options from the array_repeat_type resource, styled with
 * the app font, white text and fixed padding. The wheel adapter and the items field are built from
 * the same array, so a wheel position is also an index into items; callers set and read the choice
 * either by that index or by its text.
 */
package com.drarivo.suite.nicecountdown.widget.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.FontUtils;
import com.drarivo.suite.nicecountdown.utils.StringUtils;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class RepeatPicker extends LinearLayout {

    private WheelView wheel;
    private String[] items;
    private Context context;
    private int textColor;
    private Typeface typeface;
    /**
     * Read once in initView, so it fixes the size of every item.
     */
    private int textSize = 18;

    public RepeatPicker(Context context) {
        super(context);
        initView(context);
    }

    public RepeatPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RepeatPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        textColor = context.getResources().getColor(R.color.white);
        typeface = FontUtils.getTypeface();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.picker_repeat, this);
        wheel = (WheelView) view.findViewById(R.id.repeat);
        items = StringUtils.getStringArray(R.array.array_repeat_type);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context, items);
        adapter.setTextSize(textSize);
        adapter.setTextColor(textColor);
        adapter.a(typeface);
        adapter.d(context.getResources().getDimensionPixelSize(R.dimen.wheel_repeat_text_padding));
        adapter.e(context.getResources().getDimensionPixelSize(R.dimen.wheel_repeat_text_padding));

        wheel.setViewAdapter(adapter);
        wheel.setWheelBackground(R.drawable.wheel_bg_holo);
        wheel.setWheelForeground(R.drawable.wheel_chinese_text_val_holo);
        wheel.setShadowColor(0, 0, 0);
        wheel.setCurrentItem(0);
    }

    public void setRepeatIndex(int index){
        wheel.setCurrentItem(index);
    }

    public int getPickRepeat() {
        return wheel.getCurrentItem();
    }

    public String getPickRepeatText() {
        int currentRepeat = wheel.getCurrentItem();
        // The position indexes items directly because the adapter was built from this same array.
        return items[currentRepeat];
    }

    /**
     * Each item is used as a regular expression that must match the whole of repeat; the last
     * matching item is selected, and with no match the selection stays as it was. repeat must not
     * be null.
     */
    public void setPickRepeat(String repeat) {
        for (int i = 0; i < items.length; i++) {
            if(repeat.matches(items[i])){
                wheel.setCurrentItem(i);
            }
        }
    }
}

/*
 * Shows a list of color strings as swatches. The shared ItemListAdapter inflates
 * adapter_color_selector for each row, and bindView paints the row's parsed color as the
 * background of img_color.
 */
package com.drarivo.suite.nicecountdown.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.drarivo.suite.nicecountdown.R;

import java.util.List;

public class ColorSelectorAdapter extends ItemListAdapter<String> {
    public ColorSelectorAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override // com.drarivo.suite.nicecountdown.adapter.ItemListAdapter
    public int getLayoutId() {
        return R.layout.adapter_color_selector;
    }

    @Override // com.drarivo.suite.nicecountdown.adapter.ItemListAdapter
    public View bindView(int position, View view, ItemListAdapter<String>.ViewHolder holder) {
        String strColor = this.items.get(position);
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so each item
        // must be a valid color string such as "#RRGGBB".
        holder.findView(R.id.img_color).setBackgroundColor(Color.parseColor(strColor));
        return view;
    }
}

// Part of the android-wheel replacement (kankan.wheel.widget): the items of a wheel as one-line
// TextViews, with a text colour, size (sp), typeface a(Typeface), horizontal padding d(int) and
// vertical padding e(int).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    private int textColor = 0xFF101010;
    private int textSize = 24;
    private Typeface typeface = Typeface.SANS_SERIF;
    private int horizontalPadding;
    private int verticalPadding;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void a(Typeface typeface) {
        this.typeface = typeface;
    }

    public void d(int padding) {
        this.horizontalPadding = padding;
    }

    public void e(int padding) {
        this.verticalPadding = padding;
    }

    /** The view of the item at index, reusing convertView when it is one of ours. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = new TextView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setTypeface(typeface);
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        view.setText(getItemText(index));
        return view;
    }
}

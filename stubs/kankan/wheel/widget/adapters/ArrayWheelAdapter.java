// Part of the android-wheel replacement (kankan.wheel.widget): wheel items from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Out-of-range index throws here; android-wheel gives null instead.
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }
}

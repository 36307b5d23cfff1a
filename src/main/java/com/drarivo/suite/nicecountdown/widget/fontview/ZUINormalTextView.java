/*
 * Puts the typeface from FontCache on a TextView in each constructor, so the font is set whether
 * the view is built in code or inflated from XML, with or without a default style.
 */
package com.drarivo.suite.nicecountdown.widget.fontview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.utils.FontCache;

/**
 * TextView in the app's font.
 */
public class ZUINormalTextView extends TextView {

    public ZUINormalTextView(Context context) {
        super(context);
        init(context);
    }

    public ZUINormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZUINormalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after the super constructor, so this typeface replaces any that XML attributes set
     * there.
     */
    private void init(Context context) {
        // FontCache returns null while the font asset is missing, which keeps the default font.
        setTypeface(FontCache.getDefaultTypeface(context));
    }
}

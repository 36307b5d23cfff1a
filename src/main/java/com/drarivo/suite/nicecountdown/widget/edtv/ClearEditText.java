/*
 * Adds a clear icon to an EditText: the icon sits at the right end and shows only while the field
 * has focus and holds text, and a release over it empties the field. The focus listener and text
 * watcher both call setClearIconVisible. Losing focus also hides the icon and the soft keyboard.
 * The icon is the right compound drawable set in XML, or delete_selector if none is set.
 */
package com.drarivo.suite.nicecountdown.widget.edtv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.utils.SoftInputUtils;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener{

    private Drawable clearDrawable;

    /**
     * Defaults only, because init replaces both with dimension resources and they then define the
     * icon's offset and touch slack.
     */
    private int padding = 10;
    private int paddingOffset = 5;

    /**
     * Mirrors the last focus callback, so text changes made while unfocused never show the icon.
     */
    private boolean hasFocus;

    private int maxCount = 50;



    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs){
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of the left, top, right, bottom array is the right drawable.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        }

        //获取padding
        padding = getContext().getResources().getDimensionPixelOffset(R.dimen.clean_edit_text_padding);
        paddingOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.clean_edit_text_padding_offset);
        // Shifts the icon right by padding pixels, and the touch test in onTouchEvent allows for
        // that shift.
        clearDrawable.setBounds(padding, 0, clearDrawable.getIntrinsicWidth() + padding, clearDrawable.getIntrinsicHeight());
        // Hidden until the field gains focus with text in it.
        setClearIconVisible(false);

        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
            SoftInputUtils.hideSoftInput(getContext());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch zone example: width 600, total right padding 80, right padding 10, padding 10,
        // offset 5 gives x between 525 and 605.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reads the drawable currently shown, so while the icon is hidden its area does not
            // clear the text.
            Drawable drawable = getCompoundDrawables()[2];
            // a release over the clear icon empties the text
            if (drawable != null && (event.getX() > (getWidth() - getTotalPaddingRight() + padding - paddingOffset) &&
                    (event.getX() < (getWidth() - getPaddingRight() + padding + paddingOffset)))) {
                setText("");
            }
        }

        // The event still reaches EditText, so focus and cursor handling go on after a clear.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable rightDrawable;
        if (visible) {
            rightDrawable = clearDrawable;
        } else {
            rightDrawable = null;
        }

        // Keeps the other three compound drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }


}

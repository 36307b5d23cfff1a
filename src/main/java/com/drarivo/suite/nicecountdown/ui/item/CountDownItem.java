package com.drarivo.suite.nicecountdown.ui.item;

import java.io.Serializable;

import com.drarivo.suite.nicecountdown.model.CountDown;

/**
 * List entry wrapping a CountDown. It is Serializable, so the wrapped CountDown must stay
 * Serializable as well.
 */
public class CountDownItem implements Serializable{

    public int viewType;
    public int flags;
    public int position;
    public int sortOrder;
    public CountDown countDown;
    public boolean selected;

    /**
     * The remaining fields keep their defaults of 0 and false.
     */
    public CountDownItem(CountDown countDown) {
        this.countDown = countDown;
    }

}

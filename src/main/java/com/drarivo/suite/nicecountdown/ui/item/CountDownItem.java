/*
 * Wraps one CountDown with per-row layout widths and an animated flag; it is Serializable, so its
 * CountDown must be too.
 */
package com.drarivo.suite.nicecountdown.ui.item;

import java.io.Serializable;

import com.drarivo.suite.nicecountdown.model.CountDown;

public class CountDownItem implements Serializable{

    public int roomInside;
    public int titleWidth;
    public int barWidth;
    public int roomOutside;
    public CountDown countDown;
    public boolean animated;

    public CountDownItem(CountDown countDown) {
        this.countDown = countDown;
    }

}

/*
 * Bus event that carries an updated CountDown and its pager position; only the DaysDetailFragment
 * with that same position replaces its model.
 */
package com.drarivo.suite.nicecountdown.bus.event;

import com.drarivo.suite.nicecountdown.model.CountDown;

public class ModelEvent {
    public CountDown model;
    public int position;

    public ModelEvent(CountDown model, int position) {
        this.model = model;
        this.position = position;
    }
}

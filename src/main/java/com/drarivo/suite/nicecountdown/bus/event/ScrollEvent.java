/*
 * Bus event carrying a single flag; DaysDetailFragment posts true as its overlay fades in and
 * false as it fades out.
 */
package com.drarivo.suite.nicecountdown.bus.event;

public class ScrollEvent {
    public boolean enabled;

    public ScrollEvent(boolean enabled) {
        this.enabled = enabled;
    }
}

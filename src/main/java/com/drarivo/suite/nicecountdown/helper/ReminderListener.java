/*
 * Callbacks for rescheduling reminders: one when the days-before setting changes and one for a
 * single event.
 */
package com.drarivo.suite.nicecountdown.helper;

import com.drarivo.suite.nicecountdown.model.CountDown;

public interface ReminderListener {
    
    void onBeforeDaysChanged(int daysBefore);

    void onEventReminder(CountDown event);

}

/*
 * Empty marker event; each DaysDetailFragment that receives one resets its overlay container.
 */
package com.drarivo.suite.nicecountdown.bus.event;

public class RefreshEvent {
}

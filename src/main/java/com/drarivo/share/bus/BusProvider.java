/*
 * Holds one Otto Bus created at class load and returns it from every getBus call, so posters and
 * subscribers share it.
 */
package com.drarivo.share.bus;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getBus() {
        return BUS;
    }
}

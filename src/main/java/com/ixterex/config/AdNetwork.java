/*
 * Names the only ad network that AdLoader passes to its controller.
 */
package com.ixterex.config;

public enum AdNetwork {
    PBNATIVE;

    AdNetwork() {
    }
}

/*
 * Empty final class with only a public no-argument constructor.
 */
package com.ixterex.config;

public final class EmptyHolder {
    public EmptyHolder() {
    }
}

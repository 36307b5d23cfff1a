/*
 * Holds the package name of one store app read from the "app_store" list.
 */
package com.garvinex.common.recommendation;

/**
 * An app store that may already hold a recommended app (then no shortcut is added for it).
 */
public class StoreApp {

    String packageName;

    public String getPackageName() {
        return packageName;
    }
}

/*
 * Serializable so the whole offer can travel as an Intent extra; type is null when the server's
 * type was not recognised.
 */
package com.garvinex.library.model;

import java.io.Serializable;

/**
 * One upgrade offer from the server; passed to UpgradeDialog as the extra "model".
 */
public class UpgradeInfo implements Serializable {

    public int version;
    // HTML text shown in the dialog
    public String desc;
    public String url;
    public UpdateType type;

    public enum UpdateType {
        FORCE, NEXT, IGNORE
    }
}

package com.dd.resources;

/**
 * Holds a generated integer resource identifier for a drawable background.
 */
public final class ResourceIds {

    public static final class DrawableIds {
        public static final int cpb_background = 2131165281;
    }
}

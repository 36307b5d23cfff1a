/*
 * Mutable pair of integer width and height, both set by the constructor.
 */
package com.drarivo.suite.nicecountdown.bus.event;

public class Size {
    public int width;
    public int height;

    public Size(int w, int h) {
        width = w;
        height = h;
    }
}

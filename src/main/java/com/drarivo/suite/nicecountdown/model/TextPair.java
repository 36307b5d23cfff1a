/*
 * Holds two public strings, first and second, set directly by callers.
 */
package com.drarivo.suite.nicecountdown.model;

public class TextPair {
    public TextPair() {
    }

    public String first;
    public String second;
}

/*
 * Two static encoders over the same list, each adding one char per cell in entry order.
 */
package com.drarivo.ui.lockpattern;

import java.util.List;

/**
 * Turns an entered pattern into the text that is stored and compared.
 */
public class LockEncoder {

    // The digits in the order they were entered, e.g. "1234"
    public static <T extends LockCell> String patternToString(List<T> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockCell cell : pattern) {
            // Appends the number in decimal; LockNumberView makes only digits 0 to 9, so each cell
            // adds one char.
            sb.append(cell.getNumber());
        }
        return sb.toString();
    }

    // The older form: the grid positions of the keys in entry order, each as one char of value
    // row * 3 + column (no digit form equals it)
    public static <T extends LockCell> String patternToStringCompat(List<T> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockCell cell : pattern) {
            // Example: the top-left key gives char value 0, and the 0 key at row 3, column 1 gives
            // 10.
            sb.append((char) (cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }
}

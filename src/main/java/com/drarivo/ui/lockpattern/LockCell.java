/*
 * Immutable value for one pressed key. LockNumberView creates it, and LockEncoder turns either its
 * digit or its grid position into stored text.
 */
package com.drarivo.ui.lockpattern;

/**
 * One key of the number pad: its row and column on the 4x3 grid and the digit it stands for.
 */
public class LockCell {

    private final int row;
    private final int column;
    private final int number;

    public LockCell(int row, int column, int number) {
        this.row = row;
        this.column = column;
        this.number = number;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getNumber() {
        return number;
    }
}

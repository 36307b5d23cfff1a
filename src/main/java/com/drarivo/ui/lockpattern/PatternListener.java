package com.drarivo.ui.lockpattern;

import java.util.List;

/**
 * What LockNumberView reports while digits are entered.
 */
public interface PatternListener {

    // The first digit of a new pattern was entered
    void onPatternStart();

    // The pattern was cleared after it was reported
    void onPatternCleared();

    // A digit was entered; pattern holds every digit so far
    <T extends LockCell> void onPatternCellAdded(List<T> pattern);

    // The pattern reached its full length
    <T extends LockCell> void onPatternDetected(List<T> pattern);
}

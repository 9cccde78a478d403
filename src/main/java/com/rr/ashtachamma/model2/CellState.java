/*
 * State of one board cell: empty or holding one of two marks.
 */
package com.rr.ashtachamma.model2;

public enum CellState {
    EMPTY,
    FILLED_WITH_TIC,
    FILLED_WITH_TAC
}

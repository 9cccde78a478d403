/*
 * Holds one square's CellState and answers whether it is empty or holds a tic or a tac, each check
 * being a plain equality test against one CellState constant.
 */
package com.rr.ashtachamma.model;

import com.rr.ashtachamma.model2.CellState;

public class BoardCell {

    private CellState state;

    public BoardCell(CellState state) {
        this.state = state;
    }

    public boolean isEmpty() {
        return state == CellState.EMPTY;
    }

    public boolean isFilledWithTic() {
        return state == CellState.FILLED_WITH_TIC;
    }

    public boolean isFilledWithTac() {
        return state == CellState.FILLED_WITH_TAC;
    }

    public void setState(CellState state) {
        this.state = state;
    }

}

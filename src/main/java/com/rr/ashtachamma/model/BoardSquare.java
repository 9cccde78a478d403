/*
 * Groups one or more Cells under a square type and flags that type by membership in the BoardPaths
 * sets: safe squares give an extra turn, start cells a win roll and finish cells a special roll.
 * Only a flagged square may hold several cells, and findEmptyCell picks the cell a piece lands in.
 */
package com.rr.ashtachamma.model;

import com.rr.ashtachamma.board.BoardPaths;

import java.util.ArrayList;
import java.util.List;

public class BoardSquare {

    final private List<Cell> cells = new ArrayList<>();
    final private int type;
    final private boolean extraTurn;
    final private boolean winRoll;
    final private boolean specialRoll;

    public BoardSquare(int type, List<Cell> cells) {
        this.type = type;
        this.extraTurn = BoardPaths.safeSquares.contains(type);
        winRoll = (BoardPaths.startCells.contains(type));
        specialRoll = BoardPaths.finishCells.contains(type);
        // For example, a type in none of the three sets with two cells throws, while the same type
        // with one cell is accepted.
        if (!specialRoll && !extraTurn && !winRoll && cells.size() > 1)
            throw new RuntimeException("Game Rules violation data came ");
        this.cells.addAll(cells);
    }

    public boolean isExtraTurn() {
        return extraTurn;
    }

    public boolean isSpecialRoll() {
        return specialRoll;
    }

    public List<Cell> getCells() {
        return cells;
    }

    /**
     * A lone cell is returned without checking whether it is empty; otherwise the first empty cell
     * in list order wins, and a full square throws.
     */
    public Cell findEmptyCell() {
        if (cells.size() == 1) {
            return cells.get(0);
        }
        for (Cell cell : cells) {
            if (cell.isEmpty()) {
                return cell;
            }
        }
        throw new RuntimeException("Game Rules violation data came ");
    }
}

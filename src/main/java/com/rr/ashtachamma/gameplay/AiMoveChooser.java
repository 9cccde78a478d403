/*
 * Picks the computer's cell on a nine-cell board, read as indices 0 to 8. chooseMove first records
 * the empty indices in the emptyCells field, which pickCorner reads, so the helpers are only
 * meaningful after that scan. It then tries, in order, a cell that completes a line of the
 * computer's Tac marks, a cell that blocks a line of two Tic marks, the centre 4, and, when
 * preferStrategy is set, the opposite-corner reply and then a free corner; failing all of these it
 * takes a random empty cell. Each helper returns a one-entry map whose key says whether it found a
 * cell and whose value is that cell.
 */
package com.rr.ashtachamma.gameplay;

import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.board.ThreeInRow;
import com.rr.ashtachamma.model.BoardCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiMoveChooser {

    private final List<BoardCell> board;
    /**
     * Gates only the opposite-corner and corner steps; the line checks and the centre run whatever
     * its value.
     */
    private final boolean preferStrategy;
    /**
     * Rebuilt on every chooseMove call, so it always reflects the board as it is at that call.
     */
    private List<Integer> emptyCells;

    public AiMoveChooser(List<BoardCell> board, boolean preferStrategy) {
        this.board = board;
        this.preferStrategy = preferStrategy;
    }

    public int chooseMove() {
        emptyCells = new ArrayList(9);
        int index = 0;
        for (BoardCell boardCell : board) {
            if (boardCell.isEmpty()) {
                emptyCells.add(index);
            }
            index++;
        }

        // Reads the map's only entry; key true means the helper found a cell and the value is its
        // board index.
        Map.Entry<Boolean, Integer> result = findCompletingMove().entrySet().iterator().next();
        if (result.getKey()) {
            return result.getValue();
        }

        result = findBlockingMove().entrySet().iterator().next();
        if (result.getKey()) {
            return result.getValue();
        }

        // The free centre is taken before preferStrategy is consulted.
        if(emptyCells.contains(4)){
            return 4;
        }

        result = pickOppositeCorner().entrySet().iterator().next();
        if (result.getKey() && preferStrategy) {
            return result.getValue();
        }

        result = pickCorner().entrySet().iterator().next();
        if (result.getKey() && preferStrategy) {
            return result.getValue();
        }

        // The roll is used as a 1-based pick, so option - 1 indexes emptyCells; with empties [1,
        // 5, 7], a roll of 2 gives cell 5.
        int option = GameUtils.rollDice(emptyCells.size());
        return emptyCells.get(option - 1);

    }

    /**
     * Scans every win line, counting empty cells and Tac cells; a line with exactly one empty cell
     * and two Tac cells is completed by that empty cell. For line [1, 2, 3] with board cells 0 and
     * 1 holding Tac and cell 2 empty, index ends as 2 and is returned. The first qualifying line
     * in getWinLines order wins.
     */
    private Map<Boolean, Integer> findCompletingMove() {
        Map<Boolean, Integer> result = new HashMap<>();
        for (List<Integer> winLine : ThreeInRow.getWinLines()) {
            Integer index = null;
            int emptyCells = 0;
            int sameElements = 0;
            for (Integer i : winLine) {
                // Win lines hold positions 1 to 9, so each is shifted to a 0-based board index.
                i -= 1;
                BoardCell boardCell = board.get(i);
                if (boardCell.isEmpty()) {
                    emptyCells++;
                    index = i;
                } else if (boardCell.isFilledWithTac()) {
                    sameElements++;
                }
            }
            if (emptyCells == 1 && sameElements == 2) {
                result.put(true, index);
                return result;
            }
        }
        result.put(false, null);
        return result;
    }


    /**
     * Same scan as findCompletingMove but counting Tic cells, so it returns the cell that stops
     * the player's two-in-a-line.
     */
    private Map<Boolean, Integer> findBlockingMove() {
        Map<Boolean, Integer> result = new HashMap<>();
        for (List<Integer> winLine : ThreeInRow.getWinLines()) {
            Integer index = null;
            int emptyCells = 0;
            int sameElements = 0;
            for (Integer i : winLine) {
                i -= 1;
                BoardCell boardCell = board.get(i);
                if (boardCell.isEmpty()) {
                    emptyCells++;
                    index = i;
                } else if (boardCell.isFilledWithTic()) {
                    sameElements++;
                }
            }
            if (emptyCells == 1 && sameElements == 2) {
                result.put(true, index);
                return result;
            }
        }
        result.put(false, null);
        return result;
    }

    /**
     * Corners are tried in the order 0, 2, 8, 6, and the first empty one is returned.
     */
    private Map<Boolean, Integer> pickCorner() {
        Map<Boolean, Integer> result = new HashMap<>();
        if (emptyCells.contains(0)) {
            result.put(true, 0);
            return result;
        }
        if (emptyCells.contains(2)) {
            result.put(true, 2);
            return result;
        }

        if (emptyCells.contains(8)) {
            result.put(true, 8);
            return result;
        }

        if (emptyCells.contains(6)) {
            result.put(true, 6);
            return result;
        }
        result.put(false, null);
        return result;
    }

    /**
     * Applies only when the computer's single mark is the centre and the player holds exactly two
     * corners; it then answers with a random edge cell.
     */
    private Map<Boolean, Integer> pickOppositeCorner() {
        Map<Boolean, Integer> result = new HashMap<>();

        List<List<Integer>> winLines = ThreeInRow.getWinLines();
        //is centre taken by the computer ?
        if (!board.get(4).isFilledWithTac()) {
            result.put(false, null);
            return result;
        }
        //only one computer move
        int count = 0;
        for (BoardCell cell : board) {
            if (cell.isFilledWithTac()) {
                count++;
            }
        }
        if (count != 1) {
            result.put(false, null);
            return result;
        }
        //any 2 corners taken by the player
        int corners[] = {1, 3, 7, 9};
        // count is reused, now for the player's corners.
        count = 0;
        for (int index : corners) {
            if (board.get(index - 1).isFilledWithTic()) {
                count++;
            }
        }
        if (count != 2) {
            result.put(false, null);
            return result;
        }

        // answer with one of the edge cells
        corners = new int[]{1, 3, 5, 7};
        // option - 1 turns the 1-based roll into an array index.
        int option = GameUtils.rollDice(corners.length);
        result.put(true, corners[option - 1]);
        return result;

    }

}

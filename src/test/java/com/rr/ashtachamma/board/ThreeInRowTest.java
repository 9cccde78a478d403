/*
 * Checks that findWinLine, given a 3x3 board built from a text pattern, reports the cells of a
 * full line of the chosen side's marks, or no line.
 */
package com.rr.ashtachamma.board;

import com.rr.ashtachamma.model.BoardCell;
import com.rr.ashtachamma.model2.CellState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThreeInRowTest {

    /** Cells row by row: X the player's mark (tic), O the computer's (tac), '.' empty. */
    public static List<BoardCell> board(String cells) {
        List<BoardCell> board = new ArrayList<>();
        for (char cell : cells.toCharArray()) {
            // Any character other than X or O, not only '.', gives an empty cell.
            board.add(new BoardCell(cell == 'X' ? CellState.FILLED_WITH_TIC : cell == 'O' ? CellState.FILLED_WITH_TAC : CellState.EMPTY));
        }
        return board;
    }

    private static String winLine(String cells, boolean asMe) {
        Map<Boolean, List<Integer>> found = ThreeInRow.findWinLine(board(cells), asMe);
        // Each case expects exactly one entry: the key true with the line's cells, or a single
        // non-true key for no line.
        assertEquals(1, found.size());
        return found.containsKey(true) ? found.get(true).toString() : "none";
    }

    @Test
    public void findWinLineReportsTheCheckedSidesFullLineByCellNumber() {
        // Cells are numbered 1 to 9 row by row: X at text indexes 2, 4 and 6 is cells 3, 5 and 7,
        // a diagonal.
        assertEquals("[3, 5, 7]", winLine("O.XOX.X..", true));
        assertEquals("none", winLine("O.XOX.X.O", false)); // the other side's three marks, no line
        // With asMe false the O marks are checked: indexes 0, 3 and 6 make the first column, cells
        // 1, 4 and 7.
        assertEquals("[1, 4, 7]", winLine("OXXOX.O..", false));
        assertEquals("[7, 8, 9]", winLine("OO.X.OXXX", true));
        assertEquals("none", winLine("XX.O.OXOX", true)); // three marks, no line
        assertEquals("none", winLine("XX.......", true)); // fewer than three
    }
}

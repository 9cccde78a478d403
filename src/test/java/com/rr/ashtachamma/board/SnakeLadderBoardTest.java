/*
 * Checks the snakes-and-ladders move rule end to end: each case builds a fresh 400x500 board view,
 * seats player 2 on a square with one die value, and compares the computed MoveResult, written as
 * one line of text, with the expected kind, squares and pixel corners.
 */
package com.rr.ashtachamma.board;

import android.view.View;

import com.rr.ashtachamma.game.SnakesAndLaddersFragment;
import com.rr.ashtachamma.model.MoveResult;
import com.rr.ashtachamma.model.Point;
import com.rr.ashtachamma.model2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SnakeLadderBoardTest {

    /** Player 2 on square (0: off the board) rolls roll, on a board laid out at its own 400x500 size. */
    private static MoveResult move(int square, int roll) {
        View board = new View(RuntimeEnvironment.getApplication());
        // Laying the view out gives it the size that toScreenCells turns into square corners;
        // every expected corner below comes from this layout.
        board.layout(0, 0, 400, 500);
        SnakesAndLaddersFragment game = new SnakesAndLaddersFragment();
        game.squareCoords = SnakeLadderBoard.toScreenCells(board);
        game.currentPlayer = Player.PLAYER_2;
        game.scores = new HashMap<>();
        game.scores.put(Player.PLAYER_2, square);
        game.lastRoll = new int[]{roll, 0};
        return SnakeLadderBoard.computeMove(game);
    }

    /** Kind, landing square, squares jumped, stone corners of the walk and of the jump's end. */
    private static String describe(MoveResult result) {
        StringBuilder text = new StringBuilder(result.getKind() + " " + result.getTargetSquare() + " " + Arrays.toString(result.getValues()));
        for (Point step : result.getPath()) {
            text.append(" ").append(step.getX()).append(",").append(step.getY());
        }
        Point target = result.getTarget();
        return target == null ? text.toString() : text.append(" -> ").append(target.getX()).append(",").append(target.getY()).toString();
    }

    @Test
    public void computeMoveEntersOnASixClimbsLaddersSlidesDownSnakesAndNeedsAnExactHundred() {
        // From off the board a roll below six gives an empty result: no target, no path, no kind.
        MoveResult none = move(0, 5);
        assertFalse(none.hasTargetSquare());
        assertEquals(0, none.getPath().size());
        assertNull(none.getKind());
        assertEquals("NORMAL_MOVE 1 null 20,434", describe(move(0, 6))); // a six enters on square 1 only
        // The walk lists each square passed but not the start, so from 2 a 5 gives squares 3 to 7,
        // 36 px apart on the bottom row.
        assertEquals("NORMAL_MOVE 7 null 92,434 128,434 164,434 200,434 236,434", describe(move(2, 5)));
        // Rows alternate direction: 14 sits on row two at x 236, counted leftward from 11 at the
        // right end, 46 px above row one.
        assertEquals("LADDER_MOVE 4 [4, 14] 92,434 128,434 -> 236,388", describe(move(2, 2)));
        assertEquals("SNAKE_MOVE 25 [25, 3] 128,342 164,342 -> 92,434", describe(move(23, 2)));
        assertEquals("WIN_MOVE 100 null 92,20 56,20 20,20", describe(move(97, 3)));
        assertFalse(move(97, 4).hasTargetSquare()); // overshoots 100
        // The snake on 99 still applies one step from the end; its tail, 80, is at the left of row
        // eight.
        assertEquals("SNAKE_MOVE 99 [99, 80] 56,20 -> 20,112", describe(move(98, 1)));
    }
}

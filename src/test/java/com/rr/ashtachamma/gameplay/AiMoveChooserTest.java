package com.rr.ashtachamma.gameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.rr.ashtachamma.board.ThreeInRowTest.board;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AiMoveChooserTest {

    /**
     * The chooser plays O against X. Cells are given in row order, and it returns the chosen index
     * 0..8.
     */
    private static int choose(String cells) {
        return new AiMoveChooser(board(cells), false).chooseMove();
    }

    @Test
    public void chooseMoveWinsBeforeBlockingBeforeTakingTheCentre() {
        assertEquals(5, choose("XX.OO.X..")); // completes 3-4-5 rather than blocking 0-1-2
        assertEquals(7, choose(".OXXO.X..")); // completes 1-4-7 rather than blocking 0-3-6
        assertEquals(2, choose("XX......O")); // blocks 0-1-2 before taking the free centre
        assertEquals(4, choose("X........")); // the centre
    }
}

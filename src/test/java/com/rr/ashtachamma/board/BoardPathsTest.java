/*
 * Checks BoardPaths.computeMoves on Ludo positions built by hand: a LudoGameFragment that is never
 * attached, tracks created from a bare View, stones for seats 1 and 3 placed directly into cells,
 * and a fixed dice roll. computeMoves returns a map keyed by stone index with the move each stone
 * can make, and a missing key means that stone cannot move. Positions count along a seat's own
 * path, and toBoardCell turns them into 1-based board cells, hence the minus one when indexing
 * tracks.
 */
package com.rr.ashtachamma.board;

import static com.rr.ashtachamma.model2.Player.PLAYER_1;
import static com.rr.ashtachamma.model2.Player.PLAYER_3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rr.ashtachamma.game.LudoGameFragment;
import com.rr.ashtachamma.model.FourPlayerMove;
import com.rr.ashtachamma.model.FourPlayerToken;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.Player;
import com.rr.ashtachamma.model2.StoneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BoardPathsTest {

    @Test
    public void computeMovesFollowsTheLudoRules() {
        // Entry only on a six, to position 2.
        LudoGameFragment game = board(3);
        FourPlayerToken home = token(game, PLAYER_1, 1, StoneState.DEAD);
        // With a roll of 3, a dead stone has no move, so the map is empty.
        assertTrue(BoardPaths.computeMoves(game, PLAYER_1).isEmpty());
        game.diceRoll[0] = 6;
        FourPlayerMove entry = BoardPaths.computeMoves(game, PLAYER_1).get(home.getIndex());
        assertEquals(MoveType.BORN_MOVE, entry.getMoveKind());
        assertTrue(game.tracks.get(BoardPaths.toBoardCell(PLAYER_1, 2) - 1).getCells().contains(entry.getPitSlot()));

        // Landing on another seat's stone on a plain cell kills it; on a safe cell it does not.
        game = board(3);
        FourPlayerToken hunter = token(game, PLAYER_1, 5, StoneState.ACTIVE);
        FourPlayerToken prey = token(game, PLAYER_3, 26, StoneState.ACTIVE);   // board cell 8
        token(game, PLAYER_3, 29, StoneState.ACTIVE);   // safe cell 11
        // A roll of 3 takes the hunter from 5 to 8, the board cell that holds the seat-3 stone at
        // its position 26.
        FourPlayerMove kill = BoardPaths.computeMoves(game, PLAYER_1).get(hunter.getIndex());
        assertEquals(MoveType.KILL_MOVE, kill.getMoveKind());
        assertSame(prey, kill.getPitSlot().getPiece());
        // A roll of 3 gives a path of three entries.
        assertEquals(3, kill.getPath().size());
        hunter.setValue(8);
        // From 8 the same roll reaches 11, a safe cell, so the seat-3 stone there survives and the
        // move takes an empty slot beside it.
        FourPlayerMove safe = BoardPaths.computeMoves(game, PLAYER_1).get(hunter.getIndex());
        assertEquals(MoveType.SAFE_MOVE, safe.getMoveKind());
        assertTrue(safe.getPitSlot().isEmpty());

        // An own stone blocks the cell.
        game = board(3);
        FourPlayerToken blocked = token(game, PLAYER_1, 5, StoneState.ACTIVE);
        FourPlayerToken blocker = token(game, PLAYER_1, 8, StoneState.ACTIVE);
        // A roll of 3 would put the stone at 5 onto its own stone at 8, so it is left out of the
        // map; the stone at 8 can still go to 11.
        Map<Integer, FourPlayerMove> moves = BoardPaths.computeMoves(game, PLAYER_1);
        assertFalse(moves.containsKey(blocked.getIndex()));
        assertTrue(moves.containsKey(blocker.getIndex()));

        // Finish on exactly 40; past 40 or already home, no move.
        game = board(3);
        FourPlayerToken runner = token(game, PLAYER_1, 37, StoneState.ACTIVE);
        FourPlayerToken done = token(game, PLAYER_1, 40, StoneState.WIN);
        // 37 plus 3 lands exactly on 40, a winning move, and the stone already in the WIN state
        // gets no entry.
        moves = BoardPaths.computeMoves(game, PLAYER_1);
        assertEquals(MoveType.WIN_MOVE, moves.get(runner.getIndex()).getMoveKind());
        assertFalse(moves.containsKey(done.getIndex()));
        game.diceRoll[0] = 4;
        // With 4 the runner would overshoot to 41, so no stone can move.
        assertTrue(BoardPaths.computeMoves(game, PLAYER_1).isEmpty());
    }

    /**
     * roll goes into the first dice slot and the second stays 0.
     */
    private static LudoGameFragment board(int roll) {
        LudoGameFragment game = new LudoGameFragment();
        View board = new View(RuntimeEnvironment.getApplication());
        game.tracks = BoardPaths.createBoardCells(board, board);
        game.player1Stones = new ArrayList<>();
        game.player3Stones = new ArrayList<>();
        game.diceRoll = new int[]{roll, 0};
        return game;
    }

    private static FourPlayerToken token(LudoGameFragment game, Player player, int position, StoneState state) {
        // Indexes start at 1 and follow placement order per seat, the same values the tests use as
        // map keys.
        FourPlayerToken token = new FourPlayerToken(game.stonesOf(player).size() + 1, null, player, position);
        token.setState(state);
        // The position is first mapped to its 1-based board cell, then an empty slot of that cell
        // is taken, and the slot and the stone are linked both ways.
        token.setPit(game.tracks.get(BoardPaths.toBoardCell(player, position) - 1).findEmptyCell());
        token.getPit().setPiece(token);
        game.stonesOf(player).add(token);
        return token;
    }
}

/*
 * Robolectric tests that play snakes and ladders through the real screen with a scripted die.
 * Before each test, AppRun's Random is swapped for one that deals faces from the shared dice
 * queue, and after the test the saved Random is put back. Each roll queues the tapping seat's face
 * and any computer replies, taps that seat's die, then runs the main looper until the queue is
 * spent and a turn arrow shows, or a dialog is up. Positions are checked against the board's
 * screen cells, and the result is checked against the ranking dialog.
 */
package com.rr.ashtachamma.game;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.rr.ashtachamma.AppRun;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.SnakeLadderBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnakesAndLaddersFragmentTest {

    /**
     * Indexed by seat minus one: column 0 is the die to tap, column 1 is the turn arrow that
     * turn() and roll() read.
     */
    private static final int[][] SEATS = {
            {R.id.id_player_1_dice, R.id.id_player_1_dice_arrow}, {R.id.id_player_2_dice, R.id.id_player_2_dice_arrow},
            {R.id.id_player_3_dice, R.id.id_player_3_dice_arrow}, {R.id.id_player_4_dice, R.id.id_player_4_dice_arrow}};
    /** Enter on a six, 7, 13, 19 on sixes, 22; then 28 climbs to 84, 90 and 96 on sixes, exact 100. */
    private static final int[][] ROUTE = {{6, 6, 6, 6, 3}, {6, 6, 6, 4}};

    /**
     * Shared by the test and the fake Random, which consumes faces in roll order.
     * ArrayDeque.remove throws on an empty queue, so an unplanned six-sided roll fails the test.
     */
    private final Deque<Integer> dice = new ArrayDeque<>();
    private Random saved;
    private GameActivity home;
    private ViewGroup map;

    /** The die shows the queued faces; no other roll helps (no forced six at the start, no delay). */
    @Before
    public void scriptedDice() {
        saved = AppRun.swapDice(new Random() {
            @Override
            public int nextInt(int bound) {
                // nextInt(6) is 0-based, so a queued 3 comes back as 2. Every other bound gets 0.
                return bound == 6 ? dice.remove() - 1 : 0;
            }
        });
    }

    @After
    public void restore() {
        // Hands back the Random that swapDice returned in scriptedDice, so the fake die stays
        // inside this test.
        AppRun.swapDice(saved);
    }

    private void open(int modeButton) {
        home = AppRun.launch().get();
        AppRun.selectGame(home, 2);
        AppRun.tap(home, modeButton);
        map = home.findViewById(R.id.id_game_map);
    }

    /** Seat taps its die showing face; the computer then rolls its replies; waits for the next turn or the end. */
    private void roll(int seat, int face, int... replies) {
        // Guards the script: if the turn order differs from the plan, the failure names the seat
        // instead of hanging on the queue.
        assertEquals("seat " + seat + " to roll", View.VISIBLE, home.findViewById(SEATS[seat - 1][1]).getVisibility());
        dice.add(face);
        for (int reply : replies) {
            dice.add(reply);
        }
        home.findViewById(SEATS[seat - 1][0]).performClick();
        // At most 200 steps of 250 ms each, which is 50 s of looper time. The loop stops early
        // once the latest dialog is showing, as at the game's end.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); i++) {
            AppRun.idle(250);
            // Returning only on an empty queue lets the computer's queued replies play out inside
            // the same call.
            if (dice.isEmpty() && turn() > 0) {
                return;
            }
        }
    }

    /**
     * Gives the first seat from 1 to 4 whose arrow is visible, or 0 when none is.
     */
    private int turn() {
        for (int seat = 1; seat <= 4; seat++) {
            if (home.findViewById(SEATS[seat - 1][1]).getVisibility() == View.VISIBLE) {
                return seat;
            }
        }
        return 0;
    }

    /** The seat's stone stands on the square's cell (the stones are the board's last four children). */
    private void assertOn(int seat, int square) {
        List<int[]> cells = SnakeLadderBoard.toScreenCells(map);
        // With four stones last, seat 1 is child count − 4 and seat 4 is the last child.
        View stone = map.getChildAt(map.getChildCount() - 5 + seat);
        // The stone sits half a cell left of the cell's x. The cell width is the x gap between
        // squares 1 and 2. For square 22, cells.get(21) is used.
        assertEquals(cells.get(square - 1)[0] - (cells.get(1)[0] - cells.get(0)[0]) / 2, (int) stone.getX());
        // The half-height comes from the y gap between the tenth and eleventh cells.
        assertEquals(cells.get(square - 1)[1] - (cells.get(9)[1] - cells.get(10)[1]) / 2, (int) stone.getY());
    }

    private String ranking() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListAdapter rows = ((ListView) dialog.findViewById(R.id.id_player_rank_list_view)).getAdapter();
        StringBuilder text = new StringBuilder();
        // Row 0 is skipped. Each row's text is trimmed, runs of spaces are collapsed, and a ';' is
        // appended, giving for example "1 P1;".
        for (int i = 1; i < rows.getCount(); i++) {
            text.append(rows.getItem(i).toString().trim().replaceAll(" +", " ")).append(';');
        }
        return text.toString();
    }

    @Test
    public void againstTheComputerALadderAndTheWinAddPoints() {
        open(R.id.id_single_player);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.id_player_2_dice).getVisibility());
        roll(1, 6);
        assertOn(1, 1);
        roll(1, 6);
        roll(1, 6);
        roll(1, 6);
        // Seat 3 is the computer's: its die shows the face-1 drawable asserted just below.
        roll(1, 3, 1); // the computer rolls by itself: a 1 does not enter
        assertOn(1, 22);
        assertEquals(R.drawable.dice_anim_1_vector_drawable,
                shadowOf(((ImageView) home.findViewById(R.id.id_player_3_dice)).getDrawable()).getCreatedFromResId());
        assertEquals(0L, (long) home.getScore());
        roll(1, 6);
        assertOn(1, 84);
        // Only the ladder from 28 to 84 adds a point, 0 → 1. The exact-100 win then brings the
        // score to 6.
        assertEquals(1L, (long) home.getScore());
        roll(1, 6);
        roll(1, 6);
        roll(1, 4);
        assertEquals("1 P1;", ranking());
        assertEquals(6L, (long) home.getScore());
        assertEquals("6", ((TextView) home.findViewById(R.id.id_gameScore)).getText().toString());
    }

    @Test
    public void threeLocalPlayersSkipAFinisherAndEndWithOneLeft() {
        open(R.id.id_local_multi_player);
        Dialog selection = ShadowDialog.getLatestDialog();
        selection.findViewById(R.id.id_3p).performClick();
        selection.findViewById(R.id.id_play_button).performClick();
        AppRun.idle(100);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.id_player_4_dice).getVisibility());
        for (int player = 1; player <= 2; player++) {
            for (int[] turn : ROUTE) {
                for (int face : turn) {
                    roll(player, face);
                }
                // The check compares array references, so the other seats roll only after
                // ROUTE[0]. For player 2 that is seat 3 alone.
                for (int other = player + 1; other <= 3 && turn == ROUTE[0]; other++) {
                    roll(other, 5); // no six: stays off the board
                }
            }
            assertOn(player, 100); // from here on seat 1 is skipped: 2, 3, 2
        }
        assertEquals("1 P1;2 P2;", ranking());
        // Local play adds no points, though two players finished.
        assertEquals(0L, (long) home.getScore());
    }
}

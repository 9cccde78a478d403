package com.rr.ashtachamma.game;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.rr.ashtachamma.AppRun;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives Tic Tac Toe through the real screens. Every roll is fixed, so the computer's moves can be
 * foreseen.
 */
@RunWith(RobolectricTestRunner.class)
public class TicTacToeGameFragmentTest {

    private Random saved;
    private GameActivity home;
    private ViewGroup map;

    /** Every roll is 1: the computer (or the top player) starts, and the computer plays no corner strategy. */
    @Before
    public void lowRolls() {
        // Every bound gives 0, the lowest value.
        saved = AppRun.swapDice(new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        });
    }

    @After
    public void restore() {
        AppRun.swapDice(saved);
    }

    /** modeButton 0: the timed game against a bot that the waiting room opens when nobody joins. */
    private void open(int modeButton) {
        home = AppRun.launch().get();
        AppRun.selectGame(home, 3);
        // Starts the bot game directly instead of through a mode button; the idle lets its screen
        // appear.
        if (modeButton == 0) {
            home.startMultiPlayer(false, null, "Bot", "DummyId", "DummyId");
            AppRun.idle(100);
        } else AppRun.tap(home, modeButton);
        map = home.findViewById(R.id.id_game_map);
    }

    /** The board row by row: X for the bottom player's mark, O for the other, '.' when empty. */
    private String board() {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // The first nine children are the cells in row order. No drawable means the cell is
            // empty.
            Drawable mark = ((ImageView) map.getChildAt(i)).getDrawable();
            marks.append(mark == null ? '.' : shadowOf(mark).getCreatedFromResId() == R.drawable.tic ? 'X' : 'O');
        }
        return marks.toString();
    }

    private void play(int... cells) {
        for (int cell : cells) {
            map.getChildAt(cell).performClick();
            // 1100 ms leaves time for the computer's 1 s answer. Local play waits the same.
            AppRun.idle(1100); // the computer answers after 1 s
        }
    }

    private Dialog result(String self) {
        // The result dialog is expected within 2.1 s of the last mark.
        AppRun.idle(2100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(self, ((TextView) dialog.findViewById(R.id.self_player_game_win_status_text_view)).getText().toString());
        return dialog;
    }

    @Test
    public void singlePlayerIgnoresTapsInComputersTurnAndAWinAddsFivePoints() {
        open(R.id.id_single_player);
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_opponent_player_progress_bar).getVisibility());
        map.getChildAt(0).performClick(); // the computer's turn: ignored
        assertEquals(".........", board());
        AppRun.idle(1100);
        assertEquals("....O....", board()); // the centre
        // After the computer's centre, the bottom player's arrow shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_bottom_dice_turn_arrow).getVisibility());
        play(0);
        assertEquals("XO..O....", board()); // no strategy: the first empty cell
        play(7); // blocks 1-4-7
        assertEquals("XOO.O..X.", board());
        play(6); // blocks 2-4-6 and threatens 0-3-6 and 6-7-8
        assertEquals("XOO.O.XXO", board()); // blocks 6-7-8 only
        // Completes 0-3-6.
        play(3);
        Dialog dialog = result("Won");
        assertEquals("Computer", ((TextView) dialog.findViewById(R.id.opponent_player_name_text_view)).getText().toString());
        // A win against the computer adds 5 points.
        assertEquals(5L, (long) home.getScore());
        assertEquals("5", ((TextView) home.findViewById(R.id.id_gameScore)).getText().toString());
        dialog.findViewById(R.id.id_home_button).performClick();
        AppRun.idle(100);
        // Going home removes every fragment.
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void localPlayersAlternateIgnoreFilledCellsTieAndRematchOnACleanBoard() {
        open(R.id.id_local_multi_player);
        // With every roll at 1 the top player starts, and the top player's marks are O.
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_top_dice_turn_arrow).getVisibility());
        play(4);
        play(4); // filled: ignored, still the bottom player's turn
        assertEquals("....O....", board());
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_bottom_dice_turn_arrow).getVisibility());
        // Fills the board with no line, which is a tie.
        play(0, 2, 6, 3, 5, 1, 7, 8);
        assertEquals("XOOOOXXXO", board());
        Dialog dialog = result("Tie");
        dialog.findViewById(R.id.id_rematch_button).performClick();
        AppRun.idle(100);
        assertEquals(".........", board());
        // The top player starts the rematch too.
        play(0, 3, 1, 4, 8, 5); // the bottom player completes 3-4-5
        assertEquals("OO.XXX..O", board());
        result("Won");
        assertEquals(0L, (long) home.getScore()); // no points in local play
    }

    @Test
    public void aWinAgainstTheBotStopsTheTurnClock() {
        // 0 opens the bot game.
        open(0);
        AppRun.idle(1100); // the bot's first mark, the centre
        play(0, 7, 6, 3); // as against the computer: 0-3-6 wins
        assertEquals("XOOXO.XXO", board());
        AppRun.idle(30000); // past the 27 s of the turn the win ended
        // The score is still the 5 from the win after the turn's time has run out.
        assertEquals(5L, (long) home.getScore());
    }
}

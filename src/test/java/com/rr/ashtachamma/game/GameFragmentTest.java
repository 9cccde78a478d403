package com.rr.ashtachamma.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rr.ashtachamma.AppRun;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.gameplay.TwoPlayerDiceRoller;
import com.rr.ashtachamma.model.BoardSquare2;
import com.rr.ashtachamma.model.Column;
import com.rr.ashtachamma.model.Move;
import com.rr.ashtachamma.model.Piece;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.StoneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ashta Chemma (J14) from the home screen; positions are each side's own (1 start, 25 home, 26 dead). */
@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {

    private GameActivity home;
    private GameFragment game;
    /**
     * Scripted dice, taken in order by the roller override; a roll beyond the queued values makes
     * remove() throw, so each tap must queue every roll it triggers.
     */
    private final Deque<Integer> rolls = new ArrayDeque<>();

    @Test
    public void againstComputerEachSidePlaysATurn() throws Exception {
        start(R.id.id_single_player);
        assertEquals("1 1 1 1 | 1 1 1 1", board());
        // The computer's 8 gives it a second roll, so both of its values are queued with ours.
        roll(R.id.id_bottom_dice, 2, 8, 4);  // self 2; then the computer 8 (extra turn) and 4
        touch(game.selfStones.get(0));
        // The computer took its safe moves: onto our start (shared with our stones), then on to its 13.
        assertEquals("3 1 1 1 | 13 1 1 1", board());
        assertTurn(R.id.id_bottom_dice_turn_arrow);
    }

    @Test
    public void localTwoPlayersTapTheirOwnDiceAndStones() throws Exception {
        start(R.id.id_local_multi_player);
        roll(R.id.id_bottom_dice, 2);
        touch(game.selfStones.get(0));
        assertEquals("3 1 1 1 | 1 1 1 1", board());  // nobody rolls for the top player
        assertTurn(R.id.id_top_dice_turn_arrow);
        roll(R.id.id_top_dice, 3);
        touch(game.opponentStones.get(1));
        assertEquals("3 1 1 1 | 1 4 1 1", board());
        assertTurn(R.id.id_bottom_dice_turn_arrow);
    }

    @Test
    public void killSendsHomeAndKillOrEightPlaysAgain() throws Exception {
        start(R.id.id_single_player);
        // The opponent's 11 is the board column of our square 3.
        put(game.opponentStones.get(0), 11);  // on our square 3
        roll(R.id.id_bottom_dice, 2);
        touch(game.selfStones.get(0));
        assertEquals("3 1 1 1 | 26 1 1 1", board());
        // A kill scores 5.
        assertEquals("5", score());
        assertTurn(R.id.id_bottom_dice_turn_arrow);
        roll(R.id.id_bottom_dice, 8);
        touch(game.selfStones.get(0));
        assertEquals("11 1 1 1 | 26 1 1 1", board());
        assertTurn(R.id.id_bottom_dice_turn_arrow);
        roll(R.id.id_bottom_dice, 1, 3, 1);  // self 1 to our 12; the computer's 3 lands there, then 1
        touch(game.selfStones.get(0));
        // Our stone reached 12 and was killed by the computer's stone, which then used its extra 1
        // to go from 4 to 5.
        assertEquals("26 1 1 1 | 26 5 1 1", board());
        // Still 5: the computer's kill adds nothing to our score.
        assertEquals("5", score());
        assertTurn(R.id.id_bottom_dice_turn_arrow);
    }

    @Test
    public void winAgainstComputerScoresAndRematchSetsTheBoardAgain() throws Exception {
        start(R.id.id_single_player);
        // Three stones home and the fourth 4 short, so a 4 gives one legal move, which needs no
        // touch.
        for (int i = 0; i < 3; i++) put(game.selfStones.get(i), 25);
        put(game.selfStones.get(3), 21);
        roll(R.id.id_bottom_dice, 4);  // the only move plays by itself
        assertEquals("25 25 25 25 | 1 1 1 1", board());
        Dialog result = result(R.string.win);
        // The win raises the score to 25.
        assertEquals("25", score());
        result.findViewById(R.id.id_rematch_button).performClick();
        // The board is reset only after the rematch delay.
        AppRun.idle(2000);
        assertFalse(result.isShowing());
        assertEquals("1 1 1 1 | 1 1 1 1", board());
        assertTurn(R.id.id_bottom_dice_turn_arrow);
    }

    @Test
    public void localWinOfTheTopPlayerScoresNothingAndHomeLeaves() throws Exception {
        start(R.id.id_local_multi_player);
        for (Piece stone : game.selfStones) put(stone, 26);
        for (int i = 0; i < 3; i++) put(game.opponentStones.get(i), 25);
        put(game.opponentStones.get(3), 24);
        // With every stone dead only an 8 helps, so a 1 just passes the turn.
        roll(R.id.id_bottom_dice, 1);  // no move: the turn passes
        // The top player's 24 plus 1 reaches 25 and wins; the bottom side sees the lose result.
        roll(R.id.id_top_dice, 1);
        result(R.string.lose).findViewById(R.id.id_home_button).performClick();
        AppRun.idle(1000);
        // In local play neither win scores for this device.
        assertEquals("0", score());
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aWinAgainstTheBotStopsTheTurnClock() throws Exception {
        start(0);
        for (int i = 0; i < 3; i++) put(game.selfStones.get(i), 25);
        put(game.selfStones.get(3), 21);
        roll(R.id.id_bottom_dice, 4);
        assertEquals("25", score());  // won; the bot leaves its result dialog at a random time
        AppRun.idle(20000);  // past the 27 s of the turn the win ended
        assertFalse(ShadowToast.showedToast(home.getString(R.string.time_out_msg)));
    }

    @Test
    public void leavingReleasesEverySound() throws Exception {
        start(R.id.id_single_player);
        // The sounds are private, so they are read by reflection.
        Field field = GameFragment.class.getDeclaredField("soundEffects");
        field.setAccessible(true);
        home.onBackPressed();
        // Leaving asks for confirmation; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        // END is the state a released MediaPlayer is in.
        for (MediaPlayer sound : (MediaPlayer[]) field.get(game)) assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    @Test
    public void findMovesRules() throws Exception {
        start(R.id.id_single_player);
        List<Piece> self = game.selfStones;
        List<Piece> opponent = game.opponentStones;
        put(self.get(0), 22);
        put(self.get(1), 23);
        put(self.get(2), 26);
        put(opponent.get(0), 12);  // on our square 4
        // "stone kind column": 22+1 is blocked by our own stone, 23+3 overshoots 25, the dead stone waits for an 8
        assertEquals("2 NORMAL_MOVE 24, 4 NORMAL_MOVE 2, ", moves(true, 1));
        assertEquals("1 WIN_MOVE 25, 4 KILL_MOVE 4, ", moves(true, 3));
        // An 8 brings the dead stone back to the start; the opponent's start is safe, so no kill there.
        assertEquals("3 BORN_MOVE 1, 4 SAFE_MOVE 9, ", moves(true, 8));
        put(self.get(3), 7);
        put(opponent.get(1), 4);  // on our square 12
        // The opponent kills on our 7 and is blocked by its own stone on our 12.
        assertEquals("1 KILL_MOVE 7, 2 NORMAL_MOVE 15, ", moves(false, 3));
    }

    /** button 0: the timed game against a bot that the waiting room opens when nobody joins. */
    private void start(int button) throws Exception {
        home = AppRun.launch().get();
        // Bot name and ids as the waiting room passes them; the trailing ids are not checked.
        if (button == 0) home.startMultiPlayer(false, null, "Bot", "DummyId", "DummyId");
        else AppRun.tap(home, button);
        AppRun.idle(1500);  // the board is set once laid out; 1 s later our turn begins
        game = (GameFragment) home.getSupportFragmentManager().getFragments().get(0);
        Field roller = GameFragment.class.getDeclaredField("diceRoller");
        roller.setAccessible(true);
        // The roller is replaced by reflection after the board is set, so every roll comes from
        // the queue.
        roller.set(game, new TwoPlayerDiceRoller(game) {
            @Override
            public int[] roll(boolean isSelf, int data) {
                int value = rolls.remove();
                return super.roll(isSelf, value == 8 ? 5 : value);  // the roller's own code for the 8 face
            }
        });
    }

    /** Queues the rolls (this tap's first, then the computer's) and taps the dice. */
    private void roll(int dice, Integer... values) {
        rolls.addAll(Arrays.asList(values));
        home.findViewById(dice).performClick();
        // Long enough for the move animation and any computer turns to finish.
        AppRun.idle(10000);
    }

    private void touch(Piece stone) {
        // A down event alone picks the stone.
        stone.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.idle(10000);
    }

    private void put(Piece stone, int position) {
        // Positions are the side's own; mapPosition gives the 1-based board column, and tracks is
        // 0-based.
        BoardSquare2 slot = game.tracks.get(GameUtils.mapPosition(position, stone.isPlayerOwned()) - 1).findEmptySlot();
        // WIN_MOVE is what gives a stone at 25 the WIN state that board() expects.
        new Move(position, stone, slot, null, position == 25 ? MoveType.WIN_MOVE : MoveType.NORMAL_MOVE).apply();
        // A dead stone's state is set by hand; the move itself is a normal one.
        if (position == 26) stone.setState(StoneState.DEAD);
        // The view is put straight on the slot's cell, where board() checks it within half a
        // pixel.
        stone.getView().setX(slot.getCell().getX());
        stone.getView().setY(slot.getCell().getY());
    }

    /** Positions of our stones | the opponent's, after checking each stone's state, square and view. */
    private String board() {
        StringBuilder b = new StringBuilder();
        for (List<Piece> side : Arrays.asList(game.selfStones, game.opponentStones)) {
            for (Piece stone : side) {
                int position = stone.getValue();
                BoardSquare2 slot = stone.getSlot();
                // Each stone's state must agree with its position: 25 win, 26 dead, else active.
                assertEquals(position == 25 ? StoneState.WIN : position == 26 ? StoneState.DEAD : StoneState.ACTIVE, stone.getState());
                assertSame(stone, slot.getToken());
                assertEquals(GameUtils.mapPosition(position, stone.isPlayerOwned()), column(slot));
                assertEquals(slot.getCell().getX(), stone.getView().getX(), 0.5f);
                assertEquals(slot.getCell().getY(), stone.getView().getY(), 0.5f);
                b.append(position).append(' ');
            }
            b.append("| ");
        }
        // Drops the " | " left after the last side.
        return b.substring(0, b.length() - 3);
    }

    private String moves(boolean self, int roll) {
        // Only the first die carries the roll.
        game.diceValues = new int[]{roll, 0};
        StringBuilder b = new StringBuilder();
        // Sorted by stone number so the expected text has a fixed order.
        for (Map.Entry<Integer, Move> e : new TreeMap<>(GameUtils.findMoves(game, self)).entrySet()) {
            b.append(e.getKey()).append(' ').append(e.getValue().getMoveKind()).append(' ').append(column(e.getValue().getSlot())).append(", ");
        }
        return b.toString();
    }

    private int column(BoardSquare2 slot) {
        // Columns count from 1; 0 means the slot is on no column.
        for (Column column : game.tracks) if (column.getSlots().contains(slot)) return game.tracks.indexOf(column) + 1;
        return 0;
    }

    private Dialog result(int status) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(status), ((TextView) dialog.findViewById(R.id.self_player_game_win_status_text_view)).getText().toString());
        return dialog;
    }

    private String score() {
        return ((TextView) home.findViewById(R.id.id_gameScore)).getText().toString();
    }

    private void assertTurn(int arrow) {
        assertEquals(View.VISIBLE, home.findViewById(arrow).getVisibility());
    }
}

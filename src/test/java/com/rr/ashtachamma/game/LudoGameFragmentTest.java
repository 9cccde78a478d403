/*
 * Drives whole Ludo games through a launched GameActivity: ludoHome picks the game, open starts
 * single-player or local play and swaps in a dice roller that returns a scripted list of values,
 * then roll clicks a seat's die and waits while turnOf checks both the current seat and its
 * visible arrow. place and oneStepFromHome put stones straight onto board cells to reach end-game
 * positions quickly. The cases cover entering on a six, picking a stone, seat order around
 * finished players, the ranking dialog, kill and win scoring, and releasing sounds on leaving.
 */
package com.rr.ashtachamma.game;

import static com.rr.ashtachamma.model2.Player.PLAYER_1;
import static com.rr.ashtachamma.model2.Player.PLAYER_2;
import static com.rr.ashtachamma.model2.Player.PLAYER_3;
import static com.rr.ashtachamma.model2.Player.PLAYER_4;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.rr.ashtachamma.AppRun;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.BoardPaths;
import com.rr.ashtachamma.gameplay.FourPlayerDiceRoller;
import com.rr.ashtachamma.model.Cell;
import com.rr.ashtachamma.model.FourPlayerToken;
import com.rr.ashtachamma.model2.Player;
import com.rr.ashtachamma.model2.StoneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LudoGameFragmentTest {

    /**
     * Dice and arrow views by seat: seat n uses index n - 1.
     */
    private static final int[] DICE = {R.id.id_player_1_dice, R.id.id_player_2_dice, R.id.id_player_3_dice, R.id.id_player_4_dice};
    private static final int[] ARROWS = {R.id.id_player_1_dice_arrow, R.id.id_player_2_dice_arrow, R.id.id_player_3_dice_arrow, R.id.id_player_4_dice_arrow};

    @Test
    public void singlePlayerAgainstComputer() throws Exception {
        GameActivity home = ludoHome();
        LudoGameFragment game = open(home, R.id.id_single_player, 0, 6, 5, 6, 4);
        assertEquals("You", text(home, R.id.id_player_1_name));
        assertEquals("Computer", text(home, R.id.id_player_3_name));
        // Single-player seats the computer at seat 3, so seat 2's die stays hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.id_player_2_dice).getVisibility());

        roll(home, PLAYER_1);   // 6: a stone enters and the six gives another turn
        FourPlayerToken stone = game.player1Stones.get(0);
        // Entering puts a stone on position 2; a stone at home holds 1.
        assertEquals(2, stone.getValue());
        assertTrue(turnOf(home, game, PLAYER_1));
        roll(home, PLAYER_1);   // 5: the computer then rolls 6 and 4 by itself
        // The extra wait lets the computer's two rolls and their moves finish.
        AppRun.idle(15000);
        assertEquals(7, stone.getValue());
        // The view has finished moving onto the stone's cell.
        assertEquals(stone.getPit().getCell().getX(), (int) stone.getView().getX());
        assertEquals(6, game.player3Stones.get(0).getValue());
        // Computer stones still at home carry the DEAD state.
        assertEquals(StoneState.DEAD, game.player3Stones.get(1).getState());
        assertTrue(turnOf(home, game, PLAYER_1));
    }

    @Test
    public void localPlayersPickTheirStone() throws Exception {
        GameActivity home = ludoHome();
        // Two local players take seats 1 and 3, so the second player's name shows at seat 3.
        LudoGameFragment game = open(home, R.id.id_local_multi_player, R.id.id_2p, 6, 1, 3, 6);
        assertEquals("P2", text(home, R.id.id_player_3_name));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.id_player_4_dice).getVisibility());

        roll(home, PLAYER_1);   // 6: enters on position 2
        roll(home, PLAYER_1);   // 1: to 3
        roll(home, PLAYER_3);   // 3 with every stone at home: no move
        roll(home, PLAYER_1);   // 6: enter another stone or move the first, the player picks
        FourPlayerToken first = game.player1Stones.get(0);
        assertEquals(3, first.getValue());
        // Touching the first stone moves it 6, from 3 to 9, instead of entering a second stone.
        first.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.idle(6000);
        assertEquals(9, first.getValue());
        assertEquals(1, game.player1Stones.get(1).getValue());
        // The six keeps the turn with seat 1.
        assertTrue(turnOf(home, game, PLAYER_1));
    }

    @Test
    public void nextSeatSkipsFinishedPlayers() throws Exception {
        GameActivity home = ludoHome();
        // A 3 with every stone at home moves nothing, so each roll only passes the turn.
        turns(home, open(home, R.id.id_local_multi_player, R.id.id_2p, 3), null, PLAYER_3, PLAYER_1, PLAYER_3);
        // Three players take seats 1 to 3 in order.
        turns(home, open(home, R.id.id_local_multi_player, R.id.id_3p, 3), null, PLAYER_2, PLAYER_3, PLAYER_1);
        // With seat 1 finished the turn runs 1, 2, 3 and then skips 1 back to 2.
        turns(home, open(home, R.id.id_local_multi_player, R.id.id_3p, 3), PLAYER_1, PLAYER_2, PLAYER_3, PLAYER_2);
        turns(home, open(home, R.id.id_local_multi_player, R.id.id_4p, 3), null, PLAYER_2, PLAYER_3, PLAYER_4, PLAYER_1);
        // Seat 4 is marked finished here and seat 2 through turns below, so only seats 1 and 3
        // remain and alternate.
        LudoGameFragment four = open(home, R.id.id_local_multi_player, R.id.id_4p, 3);
        four.finishedPlayers.put(PLAYER_4, true);
        // The third argument, PLAYER_2, is the finished seat; the rest is the expected order.
        turns(home, four, PLAYER_2, PLAYER_3, PLAYER_1, PLAYER_3);
    }

    @Test
    public void rankingShowsWhenOneSeatIsLeft() throws Exception {
        GameActivity home = ludoHome();
        // Every roll is 1, so each of seats 1 to 3 finishes on its first roll from 39.
        LudoGameFragment game = open(home, R.id.id_local_multi_player, R.id.id_4p, 1);
        for (Player player : new Player[]{PLAYER_1, PLAYER_2, PLAYER_3}) {
            oneStepFromHome(game, player);
        }
        roll(home, PLAYER_1);
        roll(home, PLAYER_2);
        // A finished seat's die is hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.id_player_1_dice).getVisibility());
        assertTrue(turnOf(home, game, PLAYER_3));
        // Seat 3 finishing leaves only seat 4, which ends the game with the ranking dialog.
        roll(home, PLAYER_3);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView ranks = dialog.findViewById(R.id.id_player_rank_list_view);
        assertEquals(4, ranks.getAdapter().getCount());
        // Rows are padded with spaces; collapsing them leaves rank and name, rank 1 at row 1.
        assertEquals("1 P1", ((String) ranks.getAdapter().getItem(1)).trim().replaceAll(" +", " "));
        assertEquals("3 P3", ((String) ranks.getAdapter().getItem(3)).trim().replaceAll(" +", " "));
        dialog.findViewById(R.id.id_home_button).performClick();
        AppRun.idle(100);
        // The home button removes the game fragment from its container.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.id_fragment_view_group_container));
    }

    @Test
    public void killAndWinAgainstComputerScore() throws Exception {
        GameActivity home = ludoHome();
        LudoGameFragment game = open(home, R.id.id_single_player, 0, 1, 4);
        oneStepFromHome(game, PLAYER_1);
        // Stone 2 is lifted from 39 to 35, leaving two stones at 40 and one that needs 1 and then
        // 4.
        place(game, game.player1Stones.get(2), 35, StoneState.ACTIVE);
        FourPlayerToken victim = game.player3Stones.get(0);
        // Seat 3's position 18 and seat 1's position 36 share board cell 36, so a 1 from 35 lands
        // on the computer's stone.
        place(game, victim, 18, StoneState.ACTIVE);   // board cell 36, P1's position 36

        roll(home, PLAYER_1);   // 1: kill, the computer's stone goes home and P1 rolls again
        assertEquals(1, victim.getValue());
        assertEquals(StoneState.DEAD, victim.getState());
        // The kill scores 5.
        assertEquals("5", text(home, R.id.id_gameScore));
        assertTrue(turnOf(home, game, PLAYER_1));
        roll(home, PLAYER_1);   // 4: the last stone reaches 40
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The win raises the score from 5 to 20.
        assertEquals("20", text(home, R.id.id_gameScore));
    }

    @Test
    public void leavingReleasesEverySound() throws Exception {
        GameActivity home = ludoHome();
        LudoGameFragment game = open(home, R.id.id_single_player, 0, 6);
        // The sound array is private, so reflection reads it.
        Field field = LudoGameFragment.class.getDeclaredField("sounds");
        field.setAccessible(true);
        // Back asks for confirmation; the positive button leaves the game.
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        // Each MediaPlayer must be in END, the state a release leaves it in.
        for (MediaPlayer sound : (MediaPlayer[]) field.get(game)) assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    private static GameActivity ludoHome() {
        GameActivity home = AppRun.launch().get();
        // Game index 1 is Ludo, as the title check confirms.
        AppRun.selectGame(home, 1);
        assertEquals("Ludo", text(home, R.id.id_game_title));
        return home;
    }

    /** Starts a game from home (choosing the player count in local play) with scripted dice. */
    private static LudoGameFragment open(GameActivity home, int mode, int count, int... rolls) throws Exception {
        AppRun.tap(home, mode);
        // A nonzero count is the id of a player-count choice in the local-play dialog;
        // single-player passes 0 and skips it.
        if (count != 0) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(count).performClick();
            dialog.findViewById(R.id.id_play_button).performClick();
            AppRun.idle(100);
        }
        LudoGameFragment game = (LudoGameFragment) home.getSupportFragmentManager().findFragmentById(R.id.id_fragment_view_group_container);
        // The roller is private, so reflection replaces it with one that returns the scripted
        // values.
        Field roller = LudoGameFragment.class.getDeclaredField("diceRoller");
        roller.setAccessible(true);
        roller.set(game, new FourPlayerDiceRoller(game) {
            private int next;

            @Override
            public int[] roll(Player player) {
                // Values repeat once used up: with 6, 5, 6, 4 the fifth roll is 6 again. The
                // second entry is a drawable resource id.
                return new int[]{rolls[next++ % rolls.length], R.drawable.dice_anim_6_vector_drawable};
            }
        });
        // Every game opened here starts on seat 1's turn.
        assertTrue(turnOf(home, game, PLAYER_1));
        return game;
    }

    private static void turns(GameActivity home, LudoGameFragment game, Player finished, Player... order) {
        if (finished != null) {
            // The finished seat is marked before any roll, so the order check already skips it.
            game.finishedPlayers.put(finished, true);
        }
        for (Player next : order) {
            // Each roll is made by whoever holds the turn, then the next expected seat is checked.
            roll(home, game.currentPlayer);
            assertTrue(next + " after " + game.finishedPlayers, turnOf(home, game, next));
        }
    }

    private static void roll(GameActivity home, Player seat) {
        home.findViewById(DICE[seat.getNumber() - 1]).performClick();
        // Six seconds let the roll and any stone move complete.
        AppRun.idle(6000);
    }

    private static boolean turnOf(GameActivity home, LudoGameFragment game, Player seat) {
        return game.currentPlayer == seat && home.findViewById(ARROWS[seat.getNumber() - 1]).getVisibility() == View.VISIBLE;
    }

    /** Two stones home at 40, the third at 39. */
    private static void oneStepFromHome(LudoGameFragment game, Player player) {
        place(game, game.stonesOf(player).get(0), 40, StoneState.WIN);
        place(game, game.stonesOf(player).get(1), 40, StoneState.WIN);
        place(game, game.stonesOf(player).get(2), 39, StoneState.ACTIVE);
    }

    private static void place(LudoGameFragment game, FourPlayerToken stone, int position, StoneState state) {
        // The stone leaves its old cell first, so that cell reads empty again.
        stone.getPit().setPiece(null);
        // toBoardCell maps the seat's own position to a 1-based board cell, and findEmptyCell
        // picks a free spot there, which lets two stones share position 40.
        Cell cell = game.tracks.get(BoardPaths.toBoardCell(stone.getColorType(), position) - 1).findEmptyCell();
        // Cell and stone point at each other; value and state are set without moving the view.
        cell.setPiece(stone);
        stone.setPit(cell);
        stone.setValue(position);
        stone.setState(state);
    }

    private static String text(GameActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}

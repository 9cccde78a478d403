/*
 * Runs online matchmaking and play for two sides in one process: home and meet launch the
 * activities and sign users in, tap and act make the acting side's user current before each action
 * and then idle, and room records are read back from the in-memory database as plain maps. seed
 * writes rooms as if left by other clients. HIGHEST_ROLLS, swapped in through AppRun.swapDice and
 * put back in a finally block, fixes the app's random choices so bot timing, names and replies can
 * be checked.
 */
package com.rr.ashtachamma.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.rr.ashtachamma.AppRun;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.model2.GameType;
import com.rr.ashtachamma.room.logic.RoomMatchmaker;
import com.rr.ashtachamma.room.model.GameRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online play (J18-J21): two signed-in users, Asha and Bala, each on a GameActivity of their own,
 * play through the one in-memory database. The database runs each callback as the user who added
 * it; what a side does itself (a tap) is done with that side's user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
    // Bala's uid sorts below every UUID the sign-in screen gives, so Asha (the greater id) moves first.
    private final FirebaseUser bala = new FirebaseUser("-bala", "Bala");
    /**
     * Set by home to the user the sign-in screen made current; that uid is UUID-based, unlike
     * Bala's.
     */
    private FirebaseUser asha;
    /**
     * Asha's and Bala's activities; b stays unset in tests that never open Bala's.
     */
    private GameActivity a, b;
    /** Dice whose every roll is its highest. */
    private static final Random HIGHEST_ROLLS = new Random() {
        @Override
        public int nextInt(int bound) {
            // Only nextInt(int) is overridden: it returns the top of the range, bound - 1.
            return bound - 1;
        }
    };

    @Test
    public void matchmakingCreatesARoomAndTheSecondPlayerJoinsIt() {
        meet(false);
        // Each waiting screen names the other side.
        assertEquals("Bala", text(a, R.id.id_opponent_player_waiting_name_text_view));
        assertEquals("Asha", text(b, R.id.id_opponent_player_waiting_name_text_view));
        Map<?, ?> room = (Map<?, ?>) ((Map<?, ?>) AppRun.read("game-rooms")).values().iterator().next();
        // The variant comes back as a Long, so -1L; an Integer -1 would not be equal.
        assertEquals(Arrays.asList("running", "Asha", "Bala", -1L),
                Arrays.asList(room.get("gameRoomStatus"), room.get("playerA"), room.get("playerB"), room.get("gameVariant")));
        // 4.1 s lets both sides leave the waiting screen for the game.
        AppRun.idle(4100);
        assertTrue(a.fragment instanceof GameFragment && b.fragment instanceof GameFragment);
        assertEquals("Bala", text(a, R.id.id_opponent_player_name));
        assertEquals("Asha", text(b, R.id.id_opponent_player_name));
        // Only Asha's turn arrow shows, since she moves first.
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_bottom_dice_turn_arrow).getVisibility());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.id_bottom_dice_turn_arrow).getVisibility());
    }

    @Test
    public void aWaitingRoomGoesToOneJoinerTheOtherOpensItsOwn() {
        home();
        // Asha's matchmaker opens a waiting room before anyone searches.
        AppRun.tap(a, R.id.id_play_online);
        // Bala's and Chitra's matchmakers search at once and both see Asha's room waiting.
        for (FirebaseUser joiner : new FirebaseUser[]{bala, new FirebaseUser("-chitra", "Chitra")}) {
            FirebaseAuth.getInstance().updateCurrentUser(joiner);
            // An empty listener is enough, since only the database outcome is checked.
            new RoomMatchmaker(new GameEventListener() {
            }, GameType.ASHTA_CHEMMA).start();
        }
        // Both searches are queued before this idle runs their callbacks.
        AppRun.idle(100);
        List<String> players = new ArrayList<>();
        for (Object room : ((Map<?, ?>) AppRun.read("game-rooms")).values())
            players.add(((Map<?, ?>) room).get("playerA") + "/" + ((Map<?, ?>) room).get("playerB") + " " + ((Map<?, ?>) room).get("gameRoomStatus"));
        // Sorting makes the comparison independent of map order.
        Collections.sort(players);
        // One joiner got Asha's room; the other found none waiting and created a new one.
        assertEquals(Arrays.asList("Asha/Bala running", "Chitra/null new"), players);
        assertEquals("Bala", text(a, R.id.id_opponent_player_waiting_name_text_view));
    }

    @Test
    public void staleRoomsAreSweptAndOnlyAnotherUsersWaitingRoomOfTheSameGameIsJoined() {
        home();
        // A waiting room 41 s old, a running room over an hour old and a disconnected room should
        // be swept; a room of variant 2 and one of Asha's own should stay but not be joined.
        seed("old", "new", -1, "-olga", 41_000);
        seed("long", "running", -1, "-lena", 3_601_000);
        seed("left", "disConnected", -1, "-lila", 0);
        seed("ttt", "new", 2, "-tina", 0);
        seed("mine", "new", -1, asha.getUid(), 0);
        AppRun.tap(a, R.id.id_play_online);
        Map<?, ?> rooms = (Map<?, ?>) AppRun.read("game-rooms");
        // Removing the two kept rooms must leave a single room, the new one Asha created.
        assertTrue(rooms.keySet().removeAll(Arrays.asList("ttt", "mine")));
        assertEquals(1, rooms.size());
        assertEquals("Asha", ((Map<?, ?>) rooms.values().iterator().next()).get("playerA"));
    }

    @Test
    public void aRoomGoneBeforeTheJoinSendsTheJoinerBackToSearch() {
        home();
        AppRun.tap(a, R.id.id_play_online);
        FirebaseAuth.getInstance().updateCurrentUser(bala);
        new RoomMatchmaker(new GameEventListener() {
        }, GameType.ASHTA_CHEMMA).start();
        // Bala's sweep runs and his search sees Asha's room, which goes before his join runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Clearing game-rooms deletes Asha's room before that join.
        FirebaseDatabase.getInstance().getReference("game-rooms").setValue(null);
        AppRun.idle(100);
        Map<?, ?> rooms = (Map<?, ?>) AppRun.read("game-rooms");
        Map<?, ?> room = (Map<?, ?>) rooms.values().iterator().next();
        // The failed join sends Bala back to search, which finds nothing and opens a room with
        // Bala as playerA.
        assertEquals(Arrays.asList(1, "Bala", "new"), Arrays.asList(rooms.size(), room.get("playerA"), room.get("gameRoomStatus")));
    }

    @Test
    public void ashtaChemmaDiceAndStoneCrossToTheOpponent() {
        meet(false);
        AppRun.idle(4100);
        int[] own = {R.id.id_self_player_stone_1, R.id.id_self_player_stone_2, R.id.id_self_player_stone_3, R.id.id_self_player_stone_4};
        int[] theirs = {R.id.id_opponent_player_stone_1, R.id.id_opponent_player_stone_2, R.id.id_opponent_player_stone_3, R.id.id_opponent_player_stone_4};
        // Positions before the move: Asha's stones on her screen, and the same stones as opponent
        // stones on Bala's.
        float[] ownBefore = places(a, own), before = places(b, theirs);
        tap(a, a.findViewById(R.id.id_bottom_dice));
        AppRun.idle(2000);
        // The roll is random, but at the start every stone may move: Asha moves her first one.
        act(a, () -> a.findViewById(own[0]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        AppRun.idle(4000);
        // Bala's top die shows the same drawable as Asha's bottom die.
        assertEquals(resId(a, R.id.id_bottom_dice), resId(b, R.id.id_top_dice));
        // 2 is the first stone's bit alone, on both screens.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(moved(ownBefore, places(a, own)), moved(before, places(b, theirs))));
    }

    @Test
    public void ticTacToeMarkCrossesToTheOpponent() {
        meet(true);
        AppRun.idle(4100);
        // Cell 4 of the nine.
        tap(a, bead(a, 4));
        // Asha's mark appears on Bala's board as tac.
        assertEquals(R.drawable.tac, shadowOf(((ImageView) bead(b, 4)).getDrawable()).getCreatedFromResId());
        // The turn passes to Bala.
        assertEquals(View.VISIBLE, b.findViewById(R.id.id_bottom_dice_turn_arrow).getVisibility());
    }

    @Test
    public void chatPickShowsAsAToastOnTheOtherSide() {
        meet(false);
        AppRun.idle(4100);
        tap(a, a.findViewById(R.id.id_message_button));
        // The pick is made as Asha, so the message goes out from her side.
        act(a, () -> shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_msgListView)).performItemClick(2));
        // Both activities share one process, so the latest toast is the receiving side's notice of
        // Asha's message.
        assertEquals("Received: " + a.getResources().getStringArray(R.array.chat_messages)[2], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rematchStartsOnlyWhenBothAskForIt() {
        meet(true);
        AppRun.idle(4100);
        // Asha lines up 0, 1, 2 while Bala takes 3 and 4.
        for (int cell : new int[]{0, 3, 1, 4, 2}) tap(cell == 3 || cell == 4 ? b : a, bead(cell == 3 || cell == 4 ? b : a, cell));
        // 2.1 s lets both result dialogs appear.
        AppRun.idle(2100);
        // Each side's dialog is found by the opponent name it shows.
        Dialog ashas = resultDialog("Bala"), balas = resultDialog("Asha");
        assertEquals("Won", ((TextView) ashas.findViewById(R.id.self_player_game_win_status_text_view)).getText().toString());
        tap(a, ashas.findViewById(R.id.id_rematch_button));
        // Bala's dialog shows that the opponent asked for a rematch, yet neither dialog closes.
        assertEquals(View.VISIBLE, balas.findViewById(R.id.opponent_player_rematch_status_text_view).getVisibility());
        assertTrue(ashas.isShowing() && balas.isShowing());
        tap(b, balas.findViewById(R.id.id_rematch_button));
        // The second request starts the rematch: both dialogs close and both boards are cleared.
        assertFalse(ashas.isShowing() || balas.isShowing());
        assertNull(((ImageView) bead(a, 0)).getDrawable());
        assertNull(((ImageView) bead(b, 0)).getDrawable());
    }

    @Test
    public void leavingShowsTheOpponentLeftDialogToTheOther() {
        meet(true);
        AppRun.idle(4100);
        // Back asks Asha to confirm leaving.
        act(a, a::onBackPressed);
        tap(a, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The newest alert is the one shown on Bala's side.
        AlertDialog left = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Opponent left", shadowOf(left).getTitle().toString());
        // Leaving deletes the room record.
        assertNull(AppRun.read("game-rooms"));
        tap(b, left.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming takes Bala's activity out of the game.
        assertNull(b.fragment);
    }

    @Test
    public void nobodyJoinsSoABotPlaysChatsAndLeavesAfterTheGame() {
        // Every roll is its highest: the bot comes at 45 s left, the last bot name, the slowest replies.
        Random kept = AppRun.swapDice(HIGHEST_ROLLS);
        try {
            home();
            AppRun.tap(a, R.id.id_play_online);
            String[] bots = a.getResources().getStringArray(R.array.bot_names);
            AppRun.idle(15000);
            // The bot name is the last of the list, as nextInt picks bound - 1.
            assertEquals(bots[bots.length - 1], text(a, R.id.id_opponent_player_waiting_name_text_view));
            // 3.1 s later the bot game starts, and no room is left in the database.
            AppRun.idle(3100);
            assertTrue(a.fragment instanceof GameFragment);
            assertEquals(bots[bots.length - 1], text(a, R.id.id_opponent_player_name));
            assertNull(AppRun.read("game-rooms"));
            AppRun.tap(a, R.id.id_message_button);
            // Asha sends the first chat message.
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_msgListView)).performItemClick(0);
            String[] messages = a.getResources().getStringArray(R.array.chat_messages);
            // With the slowest reply delay, 15.1 s is enough for the bot's answer, the last
            // message of the list.
            AppRun.idle(15100);
            assertEquals("Received: " + messages[messages.length - 1], ShadowToast.getTextOfLatestToast());
            // Asha lets her turn run out (27 s from its start); the bot does not wait for a rematch.
            AppRun.idle(14000);
            Dialog result = resultDialog(bots[bots.length - 1]);
            assertEquals("Lost", ((TextView) result.findViewById(R.id.self_player_game_win_status_text_view)).getText().toString());
            // Ten seconds after the result the bot has left the game.
            AppRun.idle(10000);
            assertEquals("Opponent left", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            AppRun.swapDice(kept);
        }
    }

    @Test
    public void aPlayerWhoJoinsAsTheBotIsNamedGetsTheRealGame() {
        // Every roll is its highest: the bot is named 15 s into Asha's search and comes 3 s later.
        Random kept = AppRun.swapDice(HIGHEST_ROLLS);
        try {
            home();
            FirebaseAuth.getInstance().updateCurrentUser(bala);
            // Bala's activity is built with Bala signed in, but Bala's search starts only with the
            // tap 15 s into Asha's.
            b = Robolectric.buildActivity(GameActivity.class).setup().get();
            tap(a, a.findViewById(R.id.id_play_online));
            AppRun.idle(15000);
            tap(b, b.findViewById(R.id.id_play_online));
            AppRun.idle(3100);
            assertEquals("Bala", text(a, R.id.id_opponent_player_name));
            // A room that is still there shows the game is against Bala, not the bot.
            assertTrue(AppRun.read("game-rooms") != null);  // kept: a bot game would have left it
        } finally {
            AppRun.swapDice(kept);
        }
    }

    @Test
    public void ashtaChemmaRematchAskedBeforeThisSideShowsItsResultStarts() {
        rematchAskedBeforeBalaShowsHerResult(false);
    }

    @Test
    public void ticTacToeRematchAskedBeforeThisSideShowsItsResultStarts() {
        rematchAskedBeforeBalaShowsHerResult(true);
    }

    /**
     * Asha and Bala Play Online with Tic Tac Toe (ttt) or Ashta Chemma: Asha's matchmaker creates the
     * room, Bala's joins it. Bala's app opens on the game Asha selected (one process, one preferences).
     */
    private void meet(boolean ttt) {
        home();
        if (ttt) {
            // Game index 3 opens Tic Tac Toe; Bala's activity is built after this and so opens on
            // the same game.
            AppRun.selectGame(a, 3);
        }
        FirebaseAuth.getInstance().updateCurrentUser(bala);
        // Bala is made current before the activity is built, so it starts as Bala's.
        b = Robolectric.buildActivity(GameActivity.class).setup().get();
        AppRun.idle(100);
        // Asha taps first, so her matchmaker creates the room that Bala's joins.
        tap(a, a.findViewById(R.id.id_play_online));
        tap(b, b.findViewById(R.id.id_play_online));
    }

    private void home() {
        a = AppRun.launch().get();
        AppRun.signIn(a, "Asha");
        // Keeps the signed-in user so act can switch back to her.
        asha = FirebaseAuth.getInstance().getCurrentUser();
    }

    /** A tap by the user of that side: the one signed in on that device. */
    private void tap(GameActivity side, View view) {
        act(side, view::performClick);
    }

    private void act(GameActivity side, Runnable action) {
        // FirebaseAuth is one instance for both activities, so the acting side's user is made
        // current first.
        FirebaseAuth.getInstance().updateCurrentUser(side == a ? asha : bala);
        action.run();
        // 100 ms lets the database callbacks and UI posts caused by the action run.
        AppRun.idle(100);
    }

    private static String text(GameActivity side, int id) {
        return ((TextView) side.findViewById(id)).getText().toString();
    }

    private static View bead(GameActivity side, int cell) {
        ViewGroup map = side.findViewById(R.id.id_game_map);
        // The nine cells are the map's last nine children; cell indexes 0 to 8 count from the
        // first of them.
        return map.getChildAt(map.getChildCount() - 9 + cell);
    }

    private static int resId(GameActivity side, int id) {
        // The resource id the drawable was created from tells which image is shown.
        return shadowOf(((ImageView) side.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static float[] places(GameActivity side, int[] stones) {
        // x of stone i goes at index 2i, y at 2i + 1.
        float[] xy = new float[8];
        for (int i = 0; i < 4; i++) {
            xy[2 * i] = side.findViewById(stones[i]).getX();
            xy[2 * i + 1] = side.findViewById(stones[i]).getY();
        }
        return xy;
    }

    /** The stones that moved, as bits 1 to 4. */
    private static int moved(float[] before, float[] after) {
        int bits = 0;
        // Stone i sets bit 2 << i, so stones 1 to 4 give 2, 4, 8 and 16; a move on either axis
        // counts.
        for (int i = 0; i < 4; i++) if (before[2 * i] != after[2 * i] || before[2 * i + 1] != after[2 * i + 1]) bits |= 2 << i;
        return bits;
    }

    private static Dialog resultDialog(String opponent) {
        // Both sides' dialogs live in one process, so the showing one that names the given
        // opponent is picked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView name = d.findViewById(R.id.opponent_player_name_text_view);
            if (d.isShowing() && name != null && opponent.equals(name.getText().toString())) return d;
        }
        throw new AssertionError("no result dialog against " + opponent);
    }

    /** A room that another client left in the database, age ms ago. */
    private static void seed(String id, String status, int game, String uid, long age) {
        GameRoom room = new GameRoom();
        room.setRoomId(id);
        room.setGameRoomStatus(status);
        room.setGameVariant(game);
        room.setPlayerAuid(uid);
        // The timestamp lies age ms in the past; a waiting room 41 s old is swept while one just
        // written is not.
        room.setTimestamp(System.currentTimeMillis() - age);
        // Writes the room under game-rooms with its id as the key.
        FirebaseDatabase.getInstance().getReference("game-rooms").child(id).setValue(room);
    }

    /** Asha lets her first turn run out: her clock (27 s) ends before Bala's clock of that turn (32 s). */
    private void rematchAskedBeforeBalaShowsHerResult(boolean ttt) {
        meet(ttt);
        // 4.1 s to reach the game plus Asha's 27 s turn: her clock ends and her result dialog
        // shows.
        AppRun.idle(4100 + 27000);
        Dialog ashas = resultDialog("Bala");
        tap(a, ashas.findViewById(R.id.id_rematch_button));
        // Five seconds later Bala's 32 s clock has run out too, and Bala's dialog shows.
        AppRun.idle(5000);
        Dialog balas = resultDialog("Asha");
        tap(b, balas.findViewById(R.id.id_rematch_button));
        // Asha's request, made before Bala's dialog existed, still counts: Bala's tap starts the
        // rematch.
        assertFalse(ashas.isShowing() || balas.isShowing());
    }
}

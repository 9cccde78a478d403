/*
 * Runs a race board game in an Android fragment, with up to four seats of three stones each. It
 * starts once the layout is first measured. startGame builds the board squares and tokens, then
 * fixes the seat count: single player has seat 3 played by the move selector, otherwise a dialog
 * picks the count. Turns pass through messageHandler: a dice tap starts the dice animation and
 * posts message 1. processRoll then computes the legal moves and either moves at once, asks the
 * move selector, or highlights stones for a touch. moveStone and animateStone walk the chosen path
 * one point per animation, then apply the move, send captured stones home, record rankings and
 * pass the turn, sharing currentPlayer, diceRoll, movesByStone, pendingMove, finishedPlayers and
 * rankings.
 */
package com.rr.ashtachamma.game;

import static com.rr.ashtachamma.model2.Player.PLAYER_1;
import static com.rr.ashtachamma.model2.Player.PLAYER_2;
import static com.rr.ashtachamma.model2.Player.PLAYER_3;
import static com.rr.ashtachamma.model2.Player.PLAYER_4;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.model.BoardSquare;
import com.rr.ashtachamma.model.Cell;
import com.rr.ashtachamma.model.FourPlayerMove;
import com.rr.ashtachamma.model.FourPlayerToken;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.model.Point;
import com.rr.ashtachamma.board.BoardPaths;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.board.SnakeLadderBoard;
import com.rr.ashtachamma.model2.GameMode;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.Player;
import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.callbacks.ResultCallback;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.gameplay.FourPlayerDiceRoller;
import com.rr.ashtachamma.gameplay.FourPlayerMoveSelector;
import com.rr.ashtachamma.gameplay.FourPlayerResultDialog;
import com.rr.ashtachamma.gameplay.PlayerSelectionDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LudoGameFragment extends Fragment implements GameEventListener {

    private GameActivity gameActivity;
    /**
     * Filled by diceRoller.roll: element 0 is the rolled value, shown in the toast and compared
     * with 6 for a repeat turn. Element 1 is the drawable resource set on the dice view, which
     * must be an AnimatedVectorDrawable because onRollClicked casts it.
     */
    public int[] diceRoll = null;
    /**
     * Each entry is {rank, name}, with the rank taken as the list size plus one when added;
     * showAllStones and setupStones reset it for every game.
     */
    public List<String[]> rankings;
    /**
     * Set to 1 in single player and to the dialog choice otherwise; it decides which seats are
     * hidden, the turn order in nextActivePlayer and when isGameFinished ends the game.
     */
    private int playerCount = 2;
    private View rootView = null;
    /**
     * Indexed by the raw resources loaded in initViews: 0 dice throw, 1 movement, 2 kill, 3 win, 4
     * lose, 5 safe move, 6 win move.
     */
    private MediaPlayer[] sounds = new MediaPlayer[7];
    private RelativeLayout gameMap = null;
    /**
     * One array per seat at index seat number minus one, holding {dice, dice arrow, name label,
     * stone icon}; code relies on slot 0 being the clickable dice and slot 2 a TextView.
     */
    private List<View[]> playerViews = new ArrayList<>(4);

    public List<FourPlayerToken> player1Stones;
    public List<FourPlayerToken> player2Stones;
    public List<FourPlayerToken> player3Stones;
    public List<FourPlayerToken> player4Stones;
    /**
     * Three views per seat; the view at position i belongs to the token with index i + 1 built in
     * setupStones.
     */
    private List<ImageView> player1StoneViews = new ArrayList<>(3);
    private List<ImageView> player2StoneViews = new ArrayList<>(3);
    private List<ImageView> player3StoneViews = new ArrayList<>(3);
    private List<ImageView> player4StoneViews = new ArrayList<>(3);

    /**
     * The square for 1-based board cell n sits at index n - 1, as every lookup through
     * BoardPaths.toBoardCell subtracts one.
     */
    public List<BoardSquare> tracks;

    private FourPlayerMoveSelector computerPlayer;
    private FourPlayerDiceRoller diceRoller;
    public Player currentPlayer;

    /**
     * A seat turns true only when all three of its stones reach value 40; finished seats are
     * skipped by nextActivePlayer and counted by isGameFinished.
     */
    public Map<Player, Boolean> finishedPlayers;

    /**
     * Keyed by token index 1 to 3 for the latest roll; rebuilt in each processRoll.
     */
    private Map<Integer, FourPlayerMove> movesByStone;
    /**
     * The move being animated; its path is consumed one point per animation step and it is applied
     * when the path is empty.
     */
    private FourPlayerMove pendingMove;
    private FourPlayerResultDialog rankingDialog;
    /**
     * Pulse animations on the selectable stones, cancelled in finishSelection once a stone is
     * touched.
     */
    private List<AnimatorSet> highlightAnimations;
    private GameMode gameMode;

    private void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    private AdView adView;

    /**
     * Only gameMode is copied onto the new fragment; the turn logic reads it throughout to tell
     * single player from local multiplayer.
     */
    public static LudoGameFragment newInstance(GameMode gameMode, Drawable lowerPlayerAvatar, Drawable upperPlayerAvatar, String localPlayerName) {

        LudoGameFragment fragment = new LudoGameFragment();

        fragment.gameMode = gameMode;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // gameActivity is set in onAttach, which runs before onCreateView, so the ad and initViews
        // can use it here.
        rootView = inflater.inflate(R.layout.ludo_game_fragment_layout, container, false);
        initViews();
        adView = new AdView(gameActivity, gameActivity.getString(R.string.ludo_game_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout layout = rootView.findViewById(R.id.id_ludo_banner_container);
        layout.addView(adView);
        adView.loadAd();
        return rootView;
    }

    private void initViews() {

        gameMap = rootView.findViewById(R.id.id_game_map);
        View[] player1Views = {
                rootView.findViewById(R.id.id_player_1_dice),
                rootView.findViewById(R.id.id_player_1_dice_arrow),
                rootView.findViewById(R.id.id_player_1_name),
                rootView.findViewById(R.id.id_player_1_game_stone)};
        View[] player2Views = {
                rootView.findViewById(R.id.id_player_2_dice),
                rootView.findViewById(R.id.id_player_2_dice_arrow),
                rootView.findViewById(R.id.id_player_2_name),
                rootView.findViewById(R.id.id_player_2_game_stone)};
        View[] player3Views = {
                rootView.findViewById(R.id.id_player_3_dice),
                rootView.findViewById(R.id.id_player_3_dice_arrow),
                rootView.findViewById(R.id.id_player_3_name),
                rootView.findViewById(R.id.id_player_3_game_stone)};
        View[] player4Views = {
                rootView.findViewById(R.id.id_player_4_dice),
                rootView.findViewById(R.id.id_player_4_dice_arrow),
                rootView.findViewById(R.id.id_player_4_name),
                rootView.findViewById(R.id.id_player_4_game_stone)};
        playerViews.add(player1Views);
        playerViews.add(player2Views);
        playerViews.add(player3Views);
        playerViews.add(player4Views);

        int[] colors = {
                R.color.ludo_green_player,
                R.color.ludo_yellow_player,
                R.color.ludo_blue_player,
                R.color.ludo_red_player};
        // Seats are counted from 1 so colors[index - 1] picks the arrow tint; arrows of seats 1
        // and 2 get an offset of 20 and those of seats 3 and 4 get -20 in the 200 duration
        // translation.
        int index = 1;
        for (View[] playerView : playerViews) {
            SnakeLadderBoard.tintIcon(((ImageView) playerView[1]), colors[index - 1]);
            GameUtils.animateTranslation(playerView[1], 200, index <= 2 ? 20 : -20, 0);
            index++;
        }

        // The stone size resource is read in dp and converted to pixels, for example a value of 20
        // on a density 3 screen gives 60 pixels.
        int stoneSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                gameActivity.getResources().getInteger(R.integer.ludo_game_stone_size),
                getResources().getDisplayMetrics());

        // Three stones per seat, each added to gameMap as a stoneSize square; setupStones later
        // places them on their start cells.
        for (int i = 1; i <= 3; i++) {
            ImageView game_stone_1 = new ImageView(gameActivity);
            game_stone_1.setBackground(gameActivity.getDrawable(R.drawable.ludo_player_1_game_stone));
            ImageView game_stone_2 = new ImageView(gameActivity);
            game_stone_2.setBackground(gameActivity.getDrawable(R.drawable.ludo_player_2_game_stone));
            ImageView game_stone_3 = new ImageView(gameActivity);
            game_stone_3.setBackground(gameActivity.getDrawable(R.drawable.ludo_player_3_game_stone));
            ImageView game_stone_4 = new ImageView(gameActivity);
            game_stone_4.setBackground(gameActivity.getDrawable(R.drawable.ludo_player_4_game_stone));

            player1StoneViews.add(game_stone_1);
            player2StoneViews.add(game_stone_2);
            player3StoneViews.add(game_stone_3);
            player4StoneViews.add(game_stone_4);

            gameMap.addView(game_stone_1, stoneSize, stoneSize);
            gameMap.addView(game_stone_2, stoneSize, stoneSize);
            gameMap.addView(game_stone_3, stoneSize, stoneSize);
            gameMap.addView(game_stone_4, stoneSize, stoneSize);
        }

        // startGame waits for the first global layout so that the map and stone views are measured
        // when board cells are built. The listener removes itself first so later layout passes do
        // not restart the game.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startGame();
            }
        });

        sounds[0] = MediaPlayer.create(gameActivity, R.raw.dice_throw_sound);
        sounds[1] = MediaPlayer.create(gameActivity, R.raw.movement_sound);
        sounds[2] = MediaPlayer.create(gameActivity, R.raw.kill_sound);
        sounds[3] = MediaPlayer.create(gameActivity, R.raw.win_sound);
        sounds[4] = MediaPlayer.create(gameActivity, R.raw.lose_sound);
        sounds[5] = MediaPlayer.create(gameActivity, R.raw.safe_move_sound);
        sounds[6] = MediaPlayer.create(gameActivity, R.raw.win_move_sound);

        // Only the dice and movement sounds are lowered; the other five play at full volume.
        sounds[0].setVolume(0.25f, 0.25f);
        sounds[1].setVolume(0.20f, 0.20f);
    }

    /**
     * Undoes any hiding from an earlier game, since a rematch reuses the same views through
     * startGame.
     */
    private void showAllStones() {
        for (ImageView imageView : player1StoneViews) {
            imageView.setVisibility(View.VISIBLE);
        }
        for (ImageView imageView : player2StoneViews) {
            imageView.setVisibility(View.VISIBLE);
        }
        for (ImageView imageView : player3StoneViews) {
            imageView.setVisibility(View.VISIBLE);
        }
        for (ImageView imageView : player4StoneViews) {
            imageView.setVisibility(View.VISIBLE);
        }
        for (View[] playerView : playerViews) {
            for (View view : playerView) {
                view.setVisibility(View.VISIBLE);
            }
        }
        rankings = new ArrayList<>();
    }

    /**
     * A two-seat or single player game uses seats 1 and 3, so seats 2 and 4 are hidden. Seat 3 is
     * labelled as player 2 with two seats, and with the computer string in single player, where
     * playerCount is 1.
     */
    private void hideUnusedPlayers() {

        for (ImageView imageView : player2StoneViews) {
            imageView.setVisibility(View.INVISIBLE);
        }
        for (ImageView imageView : player4StoneViews) {
            imageView.setVisibility(View.INVISIBLE);
        }
        View[] player2Views = playerViews.get(1);
        for (View view : player2Views) {
            view.setVisibility(View.INVISIBLE);
        }
        View[] player4Views = playerViews.get(3);
        for (View view : player4Views) {
            view.setVisibility(View.INVISIBLE);
        }
        ((TextView) playerViews.get(0)[2]).setText(R.string.you);
        ((TextView) playerViews.get(2)[2]).setText(playerCount == 2 ? Player.PLAYER_2.getLabel() : gameActivity.getString(R.string.com));
    }

    /**
     * Called after the first layout and again on rematch; each run rebuilds tokens and board state
     * from scratch before the first turn is scheduled.
     */
    private void startGame() {

        showAllStones();
        setupStones();

        // Posts message 2, whose handling starts seat 1's turn.
        Runnable turnScheduler = () -> scheduleTurn();

        if (gameMode == GameMode.SINGLE_PLAYER) {

            // playerCount is set to 1 before hideUnusedPlayers so that seat 3's label gets the
            // computer string rather than the player 2 label.
            playerCount = 1;
            hideUnusedPlayers();
            turnScheduler.run();

        } else {

            // The count callback receives the chosen seat count; the start callback sends the user
            // back to the home screen.
            new PlayerSelectionDialogBuilder(gameActivity).
                    setPlayerCountCallback(playerCount -> onPlayerCountChosen(turnScheduler, playerCount)).
                    setStartCallback(gameActivity::resetToHome).buildDialog();
        }
    }

    /**
     * Posting with zero delay defers beginTurn(PLAYER_1) to a later handler pass instead of
     * running it inside the current call.
     */
    private void scheduleTurn() {

        Message message = new Message();
        message.what = 2;
        messageHandler.sendMessageDelayed(message, 0);
    }

    /**
     * The turn scheduler only posts a message, so the first turn starts after the seat hiding
     * below has been done.
     */
    private void onPlayerCountChosen(Runnable turnScheduler, Integer playerCount) {

        setPlayerCount(playerCount);
        turnScheduler.run();

        if (playerCount == 2) {
            hideUnusedPlayers();

        } else {

            List<List<ImageView>> allGameStones = new ArrayList<>(4);
            allGameStones.add(player1StoneViews);
            allGameStones.add(player2StoneViews);
            allGameStones.add(player3StoneViews);
            allGameStones.add(player4StoneViews);
            // Hides every seat above the chosen count, for example a count of 3 hides seat 4 only
            // and a count of 4 hides none.
            int seat = playerCount;
            while (++seat <= 4) {

                View[] playerView = playerViews.get(seat - 1);
                for (View view : playerView) {
                    view.setVisibility(View.INVISIBLE);
                }
                List<ImageView> gameStones = allGameStones.get(seat - 1);
                for (ImageView gameStone : gameStones) {
                    gameStone.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Seat 3's name label is turned upside down in every multi-seat game; single player never
        // comes here, so its label stays upright.
        playerViews.get(2)[2].setRotation(180.0f);
    }

    /**
     * Builds the dice roller, the move selector and the board squares, then places the three
     * stones of each seat in the cells of that seat's step 1 square. Token and cell are linked
     * both ways.
     */
    private void setupStones() {

        diceRoller = new FourPlayerDiceRoller(this);
        computerPlayer = new FourPlayerMoveSelector(this);

        // The first stone view is passed along with the map when the board squares are created.
        tracks = BoardPaths.createBoardCells(gameMap, player1StoneViews.get(0));
        player1Stones = new ArrayList<>(3);
        player2Stones = new ArrayList<>(3);
        player3Stones = new ArrayList<>(3);
        player4Stones = new ArrayList<>(3);

        // toBoardCell gives the 1-based board cell of a seat's step 1, which is where its stones
        // wait before entering play.
        int cellIndex1 = BoardPaths.toBoardCell(PLAYER_1, 1);
        int cellIndex2 = BoardPaths.toBoardCell(PLAYER_2, 1);
        int cellIndex3 = BoardPaths.toBoardCell(PLAYER_3, 1);
        int cellIndex4 = BoardPaths.toBoardCell(PLAYER_4, 1);

        List<Cell> homeCells1 = tracks.get(cellIndex1 - 1).getCells();
        List<Cell> homeCells2 = tracks.get(cellIndex2 - 1).getCells();
        List<Cell> homeCells3 = tracks.get(cellIndex3 - 1).getCells();
        List<Cell> homeCells4 = tracks.get(cellIndex4 - 1).getCells();

        int index = 0;
        while (index < 3) {

            ImageView player1StoneView = player1StoneViews.get(index);
            player1StoneView.setX(homeCells1.get(index).getCell().getX());
            player1StoneView.setY(homeCells1.get(index).getCell().getY());
            // Token indexes start at 1, so movesByStone keys are 1 to 3, and each token starts at
            // value 1.
            player1Stones.add(new FourPlayerToken(index + 1, player1StoneView, PLAYER_1, 1));
            homeCells1.get(index).setPiece(player1Stones.get(index));
            player1Stones.get(index).setPit(homeCells1.get(index));

            ImageView player2StoneView = player2StoneViews.get(index);
            player2StoneView.setX(homeCells2.get(index).getCell().getX());
            player2StoneView.setY(homeCells2.get(index).getCell().getY());
            player2Stones.add(new FourPlayerToken(index + 1, player2StoneView, PLAYER_2, 1));
            homeCells2.get(index).setPiece(player2Stones.get(index));
            player2Stones.get(index).setPit(homeCells2.get(index));

            ImageView player3StoneView = player3StoneViews.get(index);
            player3StoneView.setX(homeCells3.get(index).getCell().getX());
            player3StoneView.setY(homeCells3.get(index).getCell().getY());
            player3Stones.add(new FourPlayerToken(index + 1, player3StoneView, PLAYER_3, 1));
            homeCells3.get(index).setPiece(player3Stones.get(index));
            player3Stones.get(index).setPit(homeCells3.get(index));

            ImageView player4StoneView = player4StoneViews.get(index);
            player4StoneView.setX(homeCells4.get(index).getCell().getX());
            player4StoneView.setY(homeCells4.get(index).getCell().getY());
            player4Stones.add(new FourPlayerToken(index + 1, player4StoneView, PLAYER_4, 1));
            homeCells4.get(index).setPiece(player4Stones.get(index));
            player4Stones.get(index).setPit(homeCells4.get(index));
            index++;
        }

        // Every seat starts unfinished; the map must hold all four seats because nextActivePlayer
        // and the finish check unbox its values.
        finishedPlayers = new HashMap<>();
        finishedPlayers.put(PLAYER_1, false);
        finishedPlayers.put(PLAYER_2, false);
        finishedPlayers.put(PLAYER_3, false);
        finishedPlayers.put(PLAYER_4, false);
        rankings = new ArrayList<>(4);
    }

    /**
     * Clears every dice click listener and hides every arrow, so only the seat enabled by
     * beginTurn can roll, and a second tap cannot roll again.
     */
    private void disableTurnButtons() {

        for (View[] playerView : playerViews) {
            playerView[0].setOnClickListener(null);
            playerView[1].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In single player, seat 3 rolls by itself after a delay; any other seat gets its dice
     * listener and arrow back.
     */
    private void beginTurn(Player currentPlayer) {

        this.currentPlayer = currentPlayer;
        disableTurnButtons();

        if ((gameMode == GameMode.SINGLE_PLAYER) && (this.currentPlayer == PLAYER_3)) {
            scheduleAutoTurn();

        } else {

            View[] views = playerViews.get(this.currentPlayer.getNumber() - 1);
            views[0].setOnClickListener(view -> onRollClicked(view));
            views[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Buttons are disabled before rolling so that taps during the dice animation are ignored.
     */
    private void onRollClicked(View dice) {

        disableTurnButtons();
        if (gameActivity.isVolumeOn()) sounds[0].start(); //throw dice
        diceRoll = diceRoller.roll(currentPlayer);
        ((ImageView) dice).setImageDrawable(
                getActivity().getDrawable(diceRoll[1]));
        ((AnimatedVectorDrawable) ((ImageView) dice).getDrawable()).start();

        // Message 1 after 2000 ms lets the dice animation play before the value is shown and moves
        // are computed.
        Message message = new Message();
        message.what = 1;
        messageHandler.sendMessageDelayed(message, 2000);
    }

    /**
     * The fragment may have been detached during the 2000 ms delay, so nothing runs without an
     * activity.
     */
    private void processRoll() {

        if (!isAttached()) {
            return;
        }

        Toast toast = Toast.makeText(gameActivity, String.valueOf(diceRoll[0]), Toast.LENGTH_SHORT);
        // The toast is centred, then shifted by the dice view's offset so the rolled value appears
        // near the seat that rolled.
        Point point = GameUtils.getViewOffset(playerViews.get(currentPlayer.getNumber() - 1)[0]);
        toast.setGravity(Gravity.CENTER, point.getX(), point.getY());
        TextView textView = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
        textView.setTextSize(20);

        // The computer seat in single player shows its value upright, while seats 2 and 3
        // otherwise see it turned 180 degrees.
        if ((gameMode == GameMode.SINGLE_PLAYER) && (currentPlayer == PLAYER_3)) {
            textView.setRotation(0.0f);

        } else if ((currentPlayer == PLAYER_3) || (currentPlayer == PLAYER_2)) {
            textView.setRotation(180.0f);
        }

        toast.show();
        movesByStone = BoardPaths.computeMoves(this, currentPlayer);

        // With no legal move the turn passes on, even when the roll was a 6.
        if (movesByStone.isEmpty()) {
            beginTurn(nextActivePlayer(currentPlayer));

        } else if (movesByStone.size() == 1) {
            // A single legal move is made without asking the player.
            moveStone((Integer) (movesByStone.keySet().toArray()[0]));

        } else if (movesByStone.size() > 1) {

            // when every movable stone stands on the same cell, any choice is equivalent
            int cell = -1;
            // Counts the movable stones on the same cell as the first one; for example three
            // stones all on cell 5 give a count of 3, equal to the map size, while stones on cells
            // 5, 5 and 7 give 2.
            int count = 0;
            for (Map.Entry<Integer, FourPlayerMove> moveByStone : movesByStone.entrySet()) {

                Integer stoneCell = moveByStone.getValue().getPiece().getBoardCell();
                cell = cell == -1 ? stoneCell : cell;
                count = cell == stoneCell ? count + 1 : count;
            }

            if (count == movesByStone.size()) {
                moveStone((Integer) movesByStone.keySet().toArray()[0]);
                return;
            }

            // The computer seat lets the move selector choose among the legal stones.
            if ((gameMode == GameMode.SINGLE_PLAYER) && (currentPlayer == PLAYER_3)) {
                moveStone(computerPlayer.pickMove(movesByStone));

            } else {

                // A new list for each selection; the callback below closes over this exact list so
                // finishSelection cancels these pulses.
                highlightAnimations = new ArrayList<>();

                ResultCallback<Integer> callback =
                        (Integer index) -> finishSelection(highlightAnimations, index);

                for (FourPlayerToken stone : stonesOf(currentPlayer)) {
                    if (movesByStone.containsKey(stone.getIndex())) {
                        stone.getView().setOnTouchListener((view, event) -> {
                            return onStoneTouched(callback, stone, view, event);
                        });
                        // Only stones with a legal move pulse and react to touch.
                        highlightAnimations.add(GameUtils.animateScaleLoop(stone.getView(), 400, 1.6f, 1.2f));
                    }
                }
            }

        } else {
            throw new IllegalArgumentException("Game Rules violation data came ");
        }
    }

    /**
     * Cancels the pulses, removes touch listeners and resets the scale on all of the current
     * seat's stones, not only the highlighted ones, then moves the chosen stone.
     */
    private void finishSelection(List<AnimatorSet> highlightAnimations, Integer stoneIdNo) {

        for (AnimatorSet highlightAnim : highlightAnimations) {
            highlightAnim.cancel();
        }

        for (FourPlayerToken stone : stonesOf(currentPlayer)) {
            stone.getView().setOnTouchListener(null);
            GameUtils.animateScaleOnce(stone.getView(), 1, 1.0f, 1.0f);
        }

        moveStone(stoneIdNo);
    }

    /**
     * Fires on the first motion event of any kind and consumes it; finishSelection removes the
     * listeners, so later events of the same gesture do nothing.
     */
    private static boolean onStoneTouched(ResultCallback<Integer> callback, FourPlayerToken stone, View view, MotionEvent event) {
        callback.run(stone.getIndex());
        return true;
    }

    /**
     * Returns the live token list of a seat, so changes made through it affect the game state.
     */
    public List<FourPlayerToken> stonesOf(Player currentPlayer) {

        switch (currentPlayer) {
            case PLAYER_1:
                return player1Stones;

            case PLAYER_2:
                return player2Stones;

            case PLAYER_3:
                return player3Stones;

            case PLAYER_4:
                return player4Stones;

            default:
                throw new IllegalArgumentException("Game Rules violation data came ");
        }
    }

    /**
     * Each stone index must be a key of the current moves; only the first path point is animated
     * here, and the others are chained in animateStone's end callback.
     */
    private void moveStone(Integer selectedStoneId) {

        if (!movesByStone.containsKey(selectedStoneId)) {
            throw new IllegalArgumentException("Game Rules violation data came ");
        }

        pendingMove = movesByStone.get(selectedStoneId);
        Point point = pendingMove.getPath().get(0);
        animateStone(pendingMove.getPiece().getView(), point.getX(), point.getY(), 300, false);
    }

    /**
     * Moves the view to (x, y) by animating X and Y together over duration ms. killMove marks the
     * animation that sends a captured stone home, which has its own sound, scoring and turn rule.
     */
    private void animateStone(ImageView stoneImageView, float x, float y, int duration, boolean killMove) {

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(stoneImageView, ImageView.X, x);
        objectAnimatorX.setDuration(duration);
        objectAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(stoneImageView, ImageView.Y, y);
        objectAnimatorY.setDuration(duration);
        objectAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

                // Callbacks may come after the fragment is detached, so they stop when no activity
                // is present.
                if (!isAttached()) {
                    return;
                }

                if (killMove && gameActivity.isVolumeOn()) sounds[2].start(); //kill stone

                // In single player, seat 1 capturing a stone earns 5 points; currentPlayer is
                // still the capturing seat at this point.
                if (killMove && (gameMode == GameMode.SINGLE_PLAYER) && (currentPlayer == PLAYER_1)) {
                    gameActivity.addScore(5); //user killed computer stone
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (!isAttached()) {
                    return;
                }

                // Played at the end of every step, including the captured stone's trip home.
                if (gameActivity.isVolumeOn()) sounds[1].start(); //stone moved

                // When a captured stone reaches home, the capturing seat gets another turn
                // whatever it rolled.
                if (killMove) {
                    beginTurn(currentPlayer);

                } else {

                    // One path point is consumed per step; the move is applied only after the last
                    // point is reached.
                    pendingMove.getPath().remove(0);
                    if (pendingMove.getPath().isEmpty()) {

                        if (pendingMove.getMoveKind() == MoveType.KILL_MOVE) {

                            // The captured token is taken from the target cell before
                            // pendingMove.apply() runs.
                            FourPlayerToken deadStone = pendingMove.getPitSlot().getPiece();
                            pendingMove.apply();
                            // The captured stone goes to an empty cell of its own seat's step 1
                            // square, is reset to value 1 and marked DEAD, and then slides there
                            // over 1500 ms.
                            Cell deadStoneHomeCell = tracks.get(BoardPaths.toBoardCell(deadStone.getColorType(), 1) - 1).findEmptyCell();
                            deadStoneHomeCell.setPiece(deadStone);
                            deadStone.setValue(1);
                            deadStone.setPit(deadStoneHomeCell);
                            deadStone.setState(StoneState.DEAD);
                            Point homeCellXY = deadStoneHomeCell.getCell();

                            animateStone(deadStone.getView(), homeCellXY.getX(), homeCellXY.getY(), 1500, true);

                        } else {

                            pendingMove.apply();

                            if ((pendingMove.getMoveKind() == MoveType.SAFE_MOVE) && gameActivity.isVolumeOn()) {
                                sounds[5].start(); //SAFE_MOVE
                            } else if ((pendingMove.getMoveKind() == MoveType.WIN_MOVE) && gameActivity.isVolumeOn()) {
                                sounds[6].start(); //WIN_MOVE
                            }

                            // A seat finishes when this win move leaves all three of its stones at
                            // value 40; its dice and arrow are hidden so it cannot be picked
                            // again.
                            if ((pendingMove.getMoveKind() == MoveType.WIN_MOVE) && allStonesFinished(currentPlayer)) {

                                finishedPlayers.put(currentPlayer, true);
                                View[] views = playerViews.get(currentPlayer.getNumber() - 1);
                                views[0].setVisibility(View.INVISIBLE);
                                views[1].setVisibility(View.INVISIBLE);
                                String name = currentPlayer.getLabel();
                                // Seat 3 is shown as COM in single player and as player 2 in a
                                // two-seat local game.
                                if ((gameMode == GameMode.SINGLE_PLAYER) && (currentPlayer == PLAYER_3)) {
                                    name = "COM";

                                } else if ((gameMode == GameMode.LOCAL_MULTI_PLAYER) && (playerCount == 2) && (currentPlayer == PLAYER_3)) {
                                    name = Player.PLAYER_2.getLabel();
                                }
                                // The rank is the list size plus one, for example the second seat
                                // to finish is stored as "2".
                                rankings.add(new String[]{rankings.size() + 1 + "", name + ""});
                            }

                            // A 6 gives the same seat another turn, unless that seat has just
                            // finished.
                            if (isGameFinished()) {
                                showRanking();

                            } else {
                                Player nextTurnPlayer = (diceRoll[0] == 6) &&
                                        !finishedPlayers.get(currentPlayer) ? currentPlayer : nextActivePlayer(currentPlayer);
                                beginTurn(nextTurnPlayer);
                            }
                        }

                    } else {
                        // More path points remain, so the next step is animated with the same 300
                        // ms duration.
                        Point point = pendingMove.getPath().get(0);
                        animateStone(stoneImageView, point.getX(), point.getY(), 300, false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * The game ends when all but one seat has finished; in single player one finished seat is
     * enough. For example, three seats need 2 finished and four seats need 3.
     */
    private boolean isGameFinished() {

        int count = 0;
        for (Map.Entry<Player, Boolean> entry : finishedPlayers.entrySet()) {
            if (entry.getValue()) {
                count++;
            }
        }
        if (count == 1 && playerCount == 1) {
            return true;

        } else if (count == 1 && playerCount == 2) {
            return true;

        } else if (count == 2 && playerCount == 3) {
            return true;

        } else if (count == 3 && playerCount == 4) {
            return true;
        }
        return false;
    }

    /**
     * currentPlayer is the seat whose move ended the game: in single player, seat 1 earns 15
     * points with the win sound, while the computer finishing plays the lose sound.
     */
    private void showRanking() {

        if (!isAttached()) {
            return;
        }

        if ((gameMode == GameMode.SINGLE_PLAYER) && (currentPlayer == PLAYER_1)) {
            if (gameActivity.isVolumeOn()) sounds[3].start(); //user wins
            gameActivity.addScore(15); //user won computer

        } else if ((gameMode == GameMode.SINGLE_PLAYER) && gameActivity.isVolumeOn()) {
            sounds[4].start(); //user loses
        }

        if (gameMode != GameMode.SINGLE_PLAYER) {
            if (gameActivity.isVolumeOn()) sounds[3].start(); //win sound
        }

        // One header line plus one padded line per ranking; the last seat never finishes, so four
        // seats give three ranked lines.
        String[] result = new String[rankings.size() + 1];
        result[0] = " Rank               Player Name";
        int index = 1;
        for (String[] ranking : rankings) {
            result[index] = "     " + ranking[0] + "                           " + ranking[1];
            index++;
        }


        // Rematch calls startGame again, which resets views, tokens and rankings; in multiplayer
        // it shows the seat dialog again.
        rankingDialog = new FourPlayerResultDialog(gameActivity).
                setRankings(result).setMode(gameMode).
                setOnHomeClick(() -> exitMatch()).
                setOnRematchClick(() -> startGame());
        rankingDialog.show();
    }

    private void exitMatch() {
        gameActivity.resetToHome();
        gameActivity.showInterstitialAd();
    }

    /**
     * A stone counts as finished only at value 40.
     */
    private boolean allStonesFinished(Player currentPlayer) {
        for (FourPlayerToken stone : stonesOf(currentPlayer)) {
            if (stone.getValue() != 40) return false;
        }
        return true;
    }

    /**
     * Seats normally go 1, 2, 3, 4, with finished seats skipped by recursion. For example, with
     * four seats and seat 2 finished, seat 1 leads to nextActivePlayer(PLAYER_2) and then to seat
     * 3.
     */
    private Player nextActivePlayer(Player currentPlayer) {

        if (PLAYER_1 == currentPlayer) {

            // Single player and two-seat games use only seats 1 and 3, which simply alternate.
            if ((gameMode == GameMode.SINGLE_PLAYER) || (playerCount == 2)) {
                return PLAYER_3;
            }
            return finishedPlayers.get(PLAYER_2) ? nextActivePlayer(PLAYER_2) : PLAYER_2;

        } else if (PLAYER_2 == currentPlayer) {

            return finishedPlayers.get(PLAYER_3) ? nextActivePlayer(PLAYER_3) : PLAYER_3;

        } else if (PLAYER_3 == currentPlayer) {

            if ((gameMode == GameMode.SINGLE_PLAYER) || (playerCount == 2)) {
                return PLAYER_1;

            } else if (playerCount == 3) {
                return finishedPlayers.get(PLAYER_1) ? nextActivePlayer(PLAYER_1) : PLAYER_1;
            }
            return finishedPlayers.get(PLAYER_4) ? nextActivePlayer(PLAYER_4) : PLAYER_4;

        } else if (PLAYER_4 == currentPlayer) {

            return finishedPlayers.get(PLAYER_1) ? nextActivePlayer(PLAYER_1) : PLAYER_1;
        }
        throw new IllegalArgumentException("Game Rules violation data came ");
    }

    /**
     * The computer's roll is delayed by an amount from GameUtils.rollDice(4000), then handled like
     * a tap on seat 3's dice.
     */
    private void scheduleAutoTurn() {

        Message message = new Message();
        message.what = 3;
        messageHandler.sendMessageDelayed(message, GameUtils.rollDice(4000));
    }

    // 1: show the rolled value, 2: start the first turn, 3: computer rolls the dice
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        // Every branch checks isAttached because messages can arrive after the fragment is
        // detached.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1 && isAttached()) {
                processRoll();

            } else if (msg.what == 2 && isAttached()) {
                beginTurn(PLAYER_1);

            } else if (msg.what == 3 && isAttached()) {
                // Seat 3's dice view is passed so the computer's dice animation plays on that
                // view.
                onRollClicked(playerViews.get(2)[0]);
            }
        }
    };

    /**
     * The host must be a GameActivity, since the cast here and every later gameActivity call
     * depend on it.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        gameActivity = ((GameActivity) getActivity());
        gameActivity.pauseBgMusic();
        gameActivity.preloadInterstitial();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Removing message codes 1 to 10 covers the three codes in use, so no queued roll or turn
        // runs after destruction.
        for (int index = 1; index <= 10; index++) {
            messageHandler.removeMessages(index);
        }
        if (adView != null) {
            adView.destroy();
        }
        gameActivity.resumeBgMusic();
    }

    @Override
    public void onMessageReceived(GameMessage gameMessage) {

    }

    @Override
    public void onGameUpdated() {

    }

    /**
     * Always consumes the back press and asks for confirmation before leaving.
     */
    @Override
    public boolean onBackPressed() {

        GameUtils.showYesNoDialog(
                gameActivity,
                gameActivity.getString(R.string.leave_game),
                gameActivity.getString(R.string.leave_game_msg),
                () -> onLeaveConfirmed(),
                () -> doNothing());

        return true;
    }

    /**
     * The action for the dialog's negative answer, so declining leaves the game untouched.
     */
    private static void doNothing() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sounds are made with the view in initViews, so they go with it.
        GameUtils.releaseAll(sounds);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background music is paused again on this lifecycle call, as in onAttach.
        gameActivity.pauseBgMusic();
    }

    /**
     * Same steps as exitMatch: return home, then show the interstitial ad.
     */
    private void onLeaveConfirmed() {
        gameActivity.resetToHome();
        gameActivity.showInterstitialAd();
    }

    /**
     * getActivity returns null once the fragment is detached, which the handler, dice and
     * animation callbacks check before touching the activity.
     */
    private boolean isAttached() {
        return getActivity() != null;
    }
}

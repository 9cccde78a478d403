/*
 * Runs one Ashta Chamma match screen for two sides: self at the bottom and an opponent at the top.
 * The opponent is played by touch in LOCAL_MULTI_PLAYER, by the move selector in SINGLE_PLAYER and
 * DUMMY_MULTI_PLAYER, and by received GameMessages in REAL_MULTI_PLAYER. A turn runs in this
 * order: beginTurn opens it, a dice roll comes from a tap, a delayed handler message or an online
 * message, and showDiceRoll runs after a delay to find moves and pick or wait for a stone.
 * animateStone then walks the stone along its path point by point, applies the move, and starts
 * the next turn or shows the result. Timed steps go through messageHandler on the main thread, and
 * each delayed entry point checks isAttached first; the turn flags, dice values, movable stones
 * and selected move are shared state these steps hand on to each other.
 */
package com.rr.ashtachamma.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.model2.GameMode;
import com.rr.ashtachamma.model2.GameType;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.gameplay.ChatDialogBuilder;
import com.rr.ashtachamma.gameplay.TwoPlayerDiceRoller;
import com.rr.ashtachamma.gameplay.TwoPlayerMoveSelector;
import com.rr.ashtachamma.gameplay.WinDialogBuilder;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.model.BoardSquare2;
import com.rr.ashtachamma.model.Column;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.model.Move;
import com.rr.ashtachamma.model.Piece;
import com.rr.ashtachamma.model.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameFragment extends Fragment implements GameEventListener {

    private WinDialogBuilder winDialog;
    private TwoPlayerMoveSelector aiMoveSelector;
    private TwoPlayerDiceRoller diceRoller;
    private CountDownTimer turnTimer;
    private TextView opponentCountDown;
    private TextView selfCountDown;
    private ProgressBar opponentProgressBar;
    private ProgressBar selfProgressBar;
    /**
     * Indexed by sound: 0 dice throw, 1 step, 2 kill, 3 win, 4 lose, 5 timer tick, 6 safe move, 7
     * winning move; filled in bindViews and released in onDestroyView.
     */
    private final MediaPlayer[] soundEffects = new MediaPlayer[8];
    private View rootView = null;
    private GameActivity activity;
    /**
     * Piece models for stone numbers 1 to 4 at indexes 0 to 3; rebuilt by every setupBoard, so
     * they stay null until the first layout pass has run.
     */
    public List<Piece> selfStones = null;
    public List<Piece> opponentStones = null;
    /**
     * Tracks from GameUtils.buildColumns, read with the 1-based track number from
     * GameUtils.mapPosition minus one.
     */
    public List<Column> tracks = null;
    private final List<ImageView> selfStoneViews = new ArrayList<>(4);
    private final List<ImageView> opponentStoneViews = new ArrayList<>(4);
    private View gameMap = null;
    /**
     * Cleared as soon as that side rolls, so a second dice tap in the same turn is ignored.
     */
    private boolean selfTurn = false;
    private boolean opponentTurn = false;
    /**
     * True while that side has rolled and still has to pick a stone; the stone click handlers do
     * nothing otherwise.
     */
    private boolean selfMoving = false;
    private boolean opponentMoving = false;
    /**
     * Unlike selfTurn, these keep their value for the whole turn, through the roll and the
     * animation, so the timer and the capture handling can still tell whose turn it is.
     */
    private boolean isSelfTurn = false;
    private boolean isOpponentTurn = false;
    private View bottomDice;
    private View topDice;
    private View bottomTurnArrow = null;
    private View topTurnArrow = null;
    /**
     * Set from the dice roller: index 0 is the rolled value shown to the player and index 1 is the
     * drawable resource id used for the dice animation.
     */
    public int[] diceValues = null;
    /**
     * Moves from GameUtils.findMoves keyed by stone number 1 to 4, so key k maps to stone view k -
     * 1.
     */
    private Map<Integer, Move> movableStones = null;
    /**
     * Its path is consumed point by point while the stone animates, so it holds only the points
     * still to go.
     */
    private Move selectedMove = null;
    private GameMode gameMode;
    /**
     * True only during the opponent's turn in REAL_MULTI_PLAYER; it shortens the result delay and
     * the step durations.
     */
    private boolean quickTurn;
    private Drawable opponentAvatar;
    private Drawable selfAvatar;
    private String opponentName;
    private String[] chatMessages;
    private Dialog chatDialog;
    /**
     * Rematch flags under the keys self and opponent; only the size is read, and a size of 2 means
     * both sides asked for a rematch.
     */
    private Map<String, Integer> readyPlayers;
    /**
     * Stone number from the last received online roll, used when the remote side has more than one
     * movable stone; the sender uses -1 when no stone could move.
     */
    private Integer remoteStoneNumber;
    private AdView bannerAd;

    /**
     * Stores the mode, images and name directly in fields of the new instance; onCreateView and
     * bindViews read them later.
     */
    public static GameFragment newInstance(GameMode gameMode, Drawable opponentImage,
                                           Drawable selfImage, String opponentName) {
        GameFragment fragment = new GameFragment();
        fragment.gameMode = gameMode;
        fragment.opponentAvatar = opponentImage;
        fragment.selfAvatar = selfImage;
        fragment.opponentName = opponentName;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.asta_chamma_fragment, container, false);
        // bindViews needs rootView and the activity cached in onAttach, so it runs right after
        // inflating and before the banner view is added.
        bindViews();
        bannerAd = new AdView(activity, activity.getString(R.string.ashta_chemma_game_banner_ad_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = rootView.findViewById(R.id.id_asta_chamma_banner_container);
        bannerContainer.addView(bannerAd);
        bannerAd.loadAd();
        return rootView;
    }

    // what: 1 = show the rolled dice value, 2 = decide the first turn, 3 = opponent rolls the dice
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler =
            new Handler() {
                @Override
                public void handleMessage(final Message message) {
                    // For message 1, obj is the Boolean that tells which side rolled.
                    if (message.what == 1 && isAttached()) {
                        showDiceRoll((Boolean) message.obj);
                    } else if (message.what == 2 && isAttached()) {
                        // Outside online play the self side always starts.
                        if (gameMode != GameMode.REAL_MULTI_PLAYER) {
                            beginTurn(true);
                        } else {
                            String selfId = activity.selfUid;
                            String opponentId = activity.opponentUid;
                            // Both devices compare the same two ids from opposite sides, so they
                            // reach opposite results: with ids b and a, the b device starts and
                            // the a device waits.
                            if (activity.selfUid.compareTo(activity.opponentUid) > 0) {
                                beginTurn(true);
                            } else if (activity.selfUid.compareTo(activity.opponentUid) < 0) {
                                beginTurn(false);
                            } else if (selfId.compareTo(opponentId) == 0) {
                                if (selfId.charAt(selfId.length() - 1) > opponentId.charAt(opponentId.length() - 1))
                                    beginTurn(true);
                                else
                                    beginTurn(false);
                            }
                        }
                    } else if (message.what == 3 && isAttached()) {
                        // A computer roll passes -1 as the forced value, while an online roll
                        // hands the received dice result to the roller.
                        if (gameMode != GameMode.REAL_MULTI_PLAYER)
                            showRemoteDice(diceRoller.roll(false, -1));
                        else {
                            GameMessage data = (GameMessage) (message.obj);
                            // Stored before showRemoteDice so that showDiceRoll can use it when
                            // several stones are movable.
                            remoteStoneNumber = data.getGameStoneNumber();
                            showRemoteDice(diceRoller.roll(false, data.getDiceResult()));
                        }
                    }
                }
            };

    /**
     * Runs after the dice animation delay. Shows the rolled value as a toast over the dice that
     * was rolled, computes that side's moves, and then passes the turn, plays the only move, or
     * lets the side choose.
     */
    private void showDiceRoll(boolean isSelf) {
        if (!isAttached()) {
            return;
        }
        Toast toast = Toast.makeText(activity, String.valueOf(diceValues[0]), Toast.LENGTH_SHORT);
        View dice = isSelf ? bottomDice : topDice;
        Point center = GameUtils.getViewOffset(dice);
        toast.setGravity(Gravity.CENTER, center.getX(), center.getY());
        ViewGroup toastLayout = (ViewGroup) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(20);
        // In local two-player mode the opponent's toast is turned upside down like the rest of the
        // top side.
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER && !isSelf)
            toastTV.setRotation(180);
        toast.show();
        movableStones = GameUtils.findMoves(this, isSelf);
        // With no legal move the turn passes to the other side without any animation.
        if (movableStones.isEmpty()) {
            // The online peer still needs the roll, so stone -1 is sent to say no stone moved. A
            // rolled 8 is sent as 5, so a local 8 reaches the peer's diceRoller.roll as 5.
            if (gameMode == GameMode.REAL_MULTI_PLAYER && isSelf) {
                GameMessage data = new GameMessage();
                data.setDataCode(1);
                data.setDiceResult(diceValues[0] == 8 ? 5 : diceValues[0]);
                data.setGameStoneNumber(-1);
                activity.sendMoveOnline(data);
            }
            beginTurn(!isSelf);
        } else {
            // These flags open the stone click handlers for exactly one side.
            selfMoving = isSelf;
            opponentMoving = !selfMoving;
            // A single choice is taken at once by calling the click handler with that stone's
            // view.
            if (movableStones.size() == 1) {
                Integer stone = (Integer) movableStones.keySet().toArray()[0];
                if (isSelf)
                    onSelfStoneClicked(selfStoneViews.get(stone - 1));
                else
                    onOpponentStoneClicked(opponentStoneViews.get(stone - 1));
            } else {
                // Both local players pick by touch, so the movable stones of the side to play are
                // enlarged and their drawables started as a hint.
                if (gameMode == GameMode.LOCAL_MULTI_PLAYER) {
                    for (Object i : movableStones.keySet().toArray()) {
                        View stone = isSelf ? selfStoneViews.get((Integer) i - 1) : opponentStoneViews.get((Integer) i - 1);
                        GameUtils.animateScaleOnce(stone, 100, 1.8f, 1.8f);
                        ((AnimatedVectorDrawable) (((ImageView) stone).getDrawable())).start();
                    }
                } else if (isSelf) {
                    for (Object i : movableStones.keySet().toArray()) {
                        View stone = selfStoneViews.get((Integer) i - 1);
                        GameUtils.animateScaleOnce(stone, 100, 1.8f, 1.8f);
                        ((AnimatedVectorDrawable) (((ImageView) stone).getDrawable())).start();
                    }
                } else {
                    // A computer opponent picks through aiMoveSelector, and an online opponent
                    // replays the stone number that came with its roll.
                    Integer stoneNumber = null;
                    if (gameMode == GameMode.SINGLE_PLAYER || gameMode == GameMode.DUMMY_MULTI_PLAYER)
                        stoneNumber = aiMoveSelector.pickMove(movableStones);
                    else if (gameMode == GameMode.REAL_MULTI_PLAYER) {
                        // Reaching this point online without a received stone number stops play
                        // with an exception, as does any unhandled mode below.
                        if (remoteStoneNumber == null)
                            throw new RuntimeException("Game Rules violation data came ");
                        stoneNumber = remoteStoneNumber;
                    } else
                        throw new RuntimeException("Game Rules violation data came ");
                    onOpponentStoneClicked(opponentStoneViews.get(stoneNumber - 1));
                }
            }
        }
    }

    /**
     * Handles taps on either dice. A tap counts only when it is that side's turn and it lands on
     * that side's dice, and the top dice has a click listener only in local two-player mode.
     */
    private void onDiceClicked(View view) {
        if (selfTurn && view.getId() == R.id.id_bottom_dice) {
            if (activity.isVolumeOn())
                soundEffects[0].start();
            selfTurn = false;
            bottomTurnArrow.setVisibility(View.INVISIBLE);
            diceValues = diceRoller.roll(true, -1);
            ImageView dice = (ImageView) view;
            dice.setImageDrawable(getActivity().getDrawable(diceValues[1]));
            ((AnimatedVectorDrawable) (dice.getDrawable())).start();
            Message messageObject = new Message();
            messageObject.what = 1;
            messageObject.obj = true;
            // The value appears only after 2 seconds so the dice animation can play first; message
            // 1 with obj true routes to showDiceRoll for self.
            messageHandler.sendMessageDelayed(messageObject, 2000);
        } else if (opponentTurn && view.getId() == R.id.id_top_dice) {
            if (activity.isVolumeOn())
                soundEffects[0].start();
            opponentTurn = false;
            topTurnArrow.setVisibility(View.INVISIBLE);
            diceValues = diceRoller.roll(false, -1);
            ImageView dice = (ImageView) view;
            dice.setImageDrawable(getActivity().getDrawable(diceValues[1]));
            ((AnimatedVectorDrawable) (dice.getDrawable())).start();
            Message messageObject = new Message();
            messageObject.what = 1;
            messageObject.obj = false;
            messageHandler.sendMessageDelayed(messageObject, 2000);
        }
    }

    /**
     * Plays an opponent roll made by the computer or received online, and is ignored unless the
     * opponent's turn is still open. Online, quickTurn is true here, so the result shows after 1.5
     * seconds instead of 2.
     */
    private void showRemoteDice(int[] value) {
        if (opponentTurn) {
            if (activity.isVolumeOn())
                soundEffects[0].start();
            opponentTurn = false;
            diceValues = value;
            ImageView dice = (ImageView) topDice;
            dice.setImageDrawable(getActivity().getDrawable(diceValues[1]));
            ((AnimatedVectorDrawable) (dice.getDrawable())).start();
            Message messageObject = new Message();
            messageObject.what = 1;
            messageObject.obj = false;
            messageHandler.sendMessageDelayed(messageObject, quickTurn ? 1500 : 2000);
        }
    }

    /**
     * Accepts a tap on a self stone only while selfMoving is set and only if that stone has a
     * move. It then closes the choice, stops the highlight animations and starts the walk to the
     * first path point, which animateStone continues.
     */
    private void onSelfStoneClicked(View view) {
        int stoneNumber = 0;
        if (!selfMoving)
            return;
        if (view.getId() == R.id.id_self_player_stone_1 && movableStones.containsKey(1)) {
            selectedMove = movableStones.get(1);
            stoneNumber = 1;
        } else if (view.getId() == R.id.id_self_player_stone_2 && movableStones.containsKey(2)) {
            selectedMove = movableStones.get(2);
            stoneNumber = 2;
        } else if (view.getId() == R.id.id_self_player_stone_3 && movableStones.containsKey(3)) {
            selectedMove = movableStones.get(3);
            stoneNumber = 3;
        } else if (view.getId() == R.id.id_self_player_stone_4 && movableStones.containsKey(4)) {
            selectedMove = movableStones.get(4);
            stoneNumber = 4;
        } else {
            // A tap on a stone without a move is ignored while other moves exist; with no moves at
            // all it throws.
            if (movableStones.isEmpty())
                throw new RuntimeException("Game Rules violation data came ");
            else
                return;
        }
        // Cleared before animating so later touch events, which arrive for every part of a
        // gesture, cannot start the same move again.
        selfMoving = false;
        GameUtils.stopStoneAnimations(this, true);
        Point animationTarget = selectedMove.getPath().get(0);
        animateStone((ImageView) view, animationTarget.getX(), animationTarget.getY(), 300, false);
        // Online, the chosen stone is sent together with the roll (8 sent as 5, as in
        // showDiceRoll) so the peer can replay the same move.
        if (gameMode == GameMode.REAL_MULTI_PLAYER) {
            GameMessage data = new GameMessage();
            data.setDataCode(1);
            data.setDiceResult(diceValues[0] == 8 ? 5 : diceValues[0]);
            data.setGameStoneNumber(stoneNumber);
            activity.sendMoveOnline(data);
        }
    }

    /**
     * Same checks as onSelfStoneClicked, for the top stones, reached by local touch, the computer
     * choice or a received online move. Nothing is sent online here, and during a quick turn the
     * first step takes 100 ms.
     */
    private void onOpponentStoneClicked(View view) {
        if (!opponentMoving)
            return;
        if (view.getId() == R.id.id_opponent_player_stone_1 && movableStones.containsKey(1)) {
            selectedMove = movableStones.get(1);
        } else if (view.getId() == R.id.id_opponent_player_stone_2 && movableStones.containsKey(2)) {
            selectedMove = movableStones.get(2);
        } else if (view.getId() == R.id.id_opponent_player_stone_3 && movableStones.containsKey(3)) {
            selectedMove = movableStones.get(3);
        } else if (view.getId() == R.id.id_opponent_player_stone_4 && movableStones.containsKey(4)) {
            selectedMove = movableStones.get(4);
        } else {
            if (movableStones.isEmpty())
                throw new RuntimeException("Game Rules violation data came ");
            else
                return;
        }
        opponentMoving = false;
        GameUtils.stopStoneAnimations(this, false);
        Point animationTarget = selectedMove.getPath().get(0);
        animateStone((ImageView) view, animationTarget.getX(), animationTarget.getY(),
                quickTurn ? 100 : 300, false);
    }

    private void showChatDialog() {
        // Kept in chatDialog so showResult can dismiss it when the match ends.
        chatDialog = new ChatDialogBuilder(activity)
                .setMessages(chatMessages)
                .setActivity(activity)
                .setGameType(GameType.ASHTA_CHEMMA)
                .setOpponentType(gameMode)
                .buildDialog();
    }

    private void onLayoutReady() {
        setupBoard();
    }

    /**
     * Looks up every view and wires the listeners the game mode allows. It loads the sounds and
     * chat texts, and defers board setup until the first layout pass has given the views their
     * positions.
     */
    private void bindViews() {
        //Bind Self Player Pieces
        selfStoneViews.add(rootView.findViewById(R.id.id_self_player_stone_1));
        selfStoneViews.add(rootView.findViewById(R.id.id_self_player_stone_2));
        selfStoneViews.add(rootView.findViewById(R.id.id_self_player_stone_3));
        selfStoneViews.add(rootView.findViewById(R.id.id_self_player_stone_4));
        for (ImageView view : selfStoneViews) {
            view.setOnTouchListener(this::onSelfStoneTouch);
        }
        //Bind Opponent Player Pieces
        opponentStoneViews.add(rootView.findViewById(R.id.id_opponent_player_stone_1));
        opponentStoneViews.add(rootView.findViewById(R.id.id_opponent_player_stone_2));
        opponentStoneViews.add(rootView.findViewById(R.id.id_opponent_player_stone_3));
        opponentStoneViews.add(rootView.findViewById(R.id.id_opponent_player_stone_4));
        for (ImageView view : opponentStoneViews) {
            // Top stones react to touch only when a second local player plays them; in the other
            // modes code chooses them.
            if (gameMode == GameMode.LOCAL_MULTI_PLAYER) {
                view.setOnTouchListener(this::onOpponentStoneTouch);
            }
        }
        //Bind Map and Dice
        gameMap = rootView.findViewById(R.id.id_game_map);
        bottomDice = rootView.findViewById(R.id.id_bottom_dice);
        bottomDice.setOnClickListener(this::onDiceClicked);
        topDice = rootView.findViewById(R.id.id_top_dice);
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER)
            topDice.setOnClickListener(this::onDiceClicked);
        View messageButton = rootView.findViewById(R.id.id_message_button);
        // Chat exists only in DUMMY_MULTI_PLAYER and REAL_MULTI_PLAYER; elsewhere the button stays
        // in the layout but is hidden.
        if (gameMode == GameMode.DUMMY_MULTI_PLAYER || gameMode == GameMode.REAL_MULTI_PLAYER)
            messageButton.setOnClickListener(this::onMessageClicked);
        else
            messageButton.setVisibility(View.INVISIBLE);
        //Bind Timers
        opponentCountDown = rootView.findViewById(R.id.id_opponent_player_count_down);
        selfCountDown = rootView.findViewById(R.id.id_self_player_count_down);
        // No turn timer runs in these modes, matching the early return in startTurnTimer.
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER || gameMode == GameMode.SINGLE_PLAYER) {
            opponentCountDown.setVisibility(View.INVISIBLE);
            selfCountDown.setVisibility(View.INVISIBLE);
        }
        //Bind Turn Arrows
        bottomTurnArrow = rootView.findViewById(R.id.id_bottom_dice_turn_arrow);
        bottomTurnArrow.setVisibility(View.INVISIBLE);
        topTurnArrow = rootView.findViewById(R.id.id_top_dice_turn_arrow);
        topTurnArrow.setVisibility(View.INVISIBLE);
        //Bind Player Status
        ImageView selfImage = rootView.findViewById(R.id.id_self_player_circular_image_view);
        // Falls back to the default user icon when the activity has no profile drawable.
        selfImage.setImageDrawable(activity.profileDrawable == null ? activity.getDrawable(R.drawable.ic_user) : activity.profileDrawable);
        ImageView opponentImage = rootView.findViewById(R.id.id_opponent_player_circular_image_view);
        opponentImage.setImageDrawable(opponentAvatar);
        TextView opponentName = rootView.findViewById(R.id.id_opponent_player_name);
        opponentName.setText(this.opponentName);
        // In local two-player mode the opponent's picture and name are turned 180 degrees, like
        // the top side's dice toast.
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER) {
            opponentImage.setRotation(180);
            opponentName.setRotation(180);
        }
        //Bind Progress Bars
        selfProgressBar = rootView.findViewById(R.id.id_self_player_progress_bar);
        opponentProgressBar = rootView.findViewById(R.id.id_opponent_player_progress_bar);
        GameUtils.animateTranslation(bottomTurnArrow, 200, 20, 0);
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER)
            GameUtils.animateTranslation(topTurnArrow, 200, -20, 0);
        //Place the stones once the layout has been measured
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the board is set up once per view, not again on
                // every later layout pass.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
        //Load the resources
        soundEffects[0] = MediaPlayer.create(activity, R.raw.dice_throw_sound);
        soundEffects[1] = MediaPlayer.create(activity, R.raw.movement_sound);
        soundEffects[2] = MediaPlayer.create(activity, R.raw.kill_sound);
        soundEffects[3] = MediaPlayer.create(activity, R.raw.win_sound);
        soundEffects[4] = MediaPlayer.create(activity, R.raw.lose_sound);
        soundEffects[5] = MediaPlayer.create(activity, R.raw.tick_sound);
        soundEffects[6] = MediaPlayer.create(activity, R.raw.safe_move_sound);
        soundEffects[7] = MediaPlayer.create(activity, R.raw.win_move_sound);
        // The dice, step and tick sounds play quieter; the others keep the default volume.
        soundEffects[0].setVolume(0.25f, 0.25f);
        soundEffects[1].setVolume(0.2f, 0.2f);
        soundEffects[5].setVolume(0.25f, 0.25f);
        chatMessages = activity.getResources().getStringArray(R.array.chat_messages);
    }

    /**
     * Every touch event of a gesture calls the click handler, and the moving flag lets only the
     * first accepted one act; returning true keeps the rest of the gesture on this view.
     */
    private boolean onSelfStoneTouch(View view, MotionEvent event) {
        onSelfStoneClicked(view);
        return true;
    }

    private boolean onOpponentStoneTouch(View view, MotionEvent event) {
        onOpponentStoneClicked(view);
        return true;
    }

    private void onMessageClicked(View view) {
        showChatDialog();
    }

    /**
     * Starts a round with a new dice roller, a new move selector and tracks measured from the
     * laid-out map. Four stones per side go on the first four slots of that side's starting track
     * with value 1, each view and Piece linked to its slot. Message 2 then picks the first player
     * after one second, and the rematch path also runs through here.
     */
    private void setupBoard() {
        // Reset as a new round starts so old ready flags are not counted; an opponent's ready that
        // arrives before this side shows its result is kept.
        readyPlayers = new HashMap<>();
        diceRoller = new TwoPlayerDiceRoller(this);
        aiMoveSelector = new TwoPlayerMoveSelector(this);
        selfStones = new ArrayList<>(4);
        opponentStones = new ArrayList<>(4);
        tracks = GameUtils.buildColumns(gameMap, selfStoneViews.get(1));
        // mapPosition returns a 1-based track number, hence the - 1 when indexing tracks.
        int selfTrackNumber = GameUtils.mapPosition(1, true);
        int opponentTrackNumber = GameUtils.mapPosition(1, false);
        List<BoardSquare2> selfBoardTrack = tracks.get(selfTrackNumber - 1).getSlots();
        List<BoardSquare2> opponentBoardTrack = tracks.get(opponentTrackNumber - 1).getSlots();

        for (int i = 0; i < 4; i++) {
            selfStoneViews.get(i).setX(selfBoardTrack.get(i).getCell().getX());
            selfStoneViews.get(i).setY(selfBoardTrack.get(i).getCell().getY());
            selfStones.add(new Piece(i + 1, selfStoneViews.get(i), 1, true));
            selfBoardTrack.get(i).setToken(selfStones.get(i));
            selfStones.get(i).setSlot(selfBoardTrack.get(i));
            opponentStoneViews.get(i).setX(opponentBoardTrack.get(i).getCell().getX());
            opponentStoneViews.get(i).setY(opponentBoardTrack.get(i).getCell().getY());
            opponentStones.add(new Piece(i + 1, opponentStoneViews.get(i), 1, false));
            opponentBoardTrack.get(i).setToken(opponentStones.get(i));
            opponentStones.get(i).setSlot(opponentBoardTrack.get(i));
        }
        Message messageObject = new Message();
        messageObject.what = 2;
        messageHandler.sendMessageDelayed(messageObject, 1000);
    }

    /**
     * Opens a turn for one side. It sets both pairs of turn flags, shows the arrow and progress
     * bar of the side to play, schedules a computer roll when needed, and restarts the timer.
     */
    private void beginTurn(boolean isSelfTurn) {
        if (!isAttached()) {
            return;
        }
        this.isSelfTurn = isSelfTurn;
        this.isOpponentTurn = !this.isSelfTurn;
        selfTurn = this.isSelfTurn;
        opponentTurn = this.isOpponentTurn;
        // Only an online opponent's turn is quick: REAL_MULTI_PLAYER with isSelfTurn false gives
        // true, and every other mode gives false.
        quickTurn = gameMode == GameMode.REAL_MULTI_PLAYER ? isOpponentTurn : false;
        bottomTurnArrow.setVisibility(selfTurn ? View.VISIBLE : View.INVISIBLE);
        selfProgressBar.setVisibility(selfTurn ? View.VISIBLE : View.INVISIBLE);
        opponentProgressBar.setVisibility(selfTurn ? View.INVISIBLE : View.VISIBLE);
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER)
            topTurnArrow.setVisibility(opponentTurn ? View.VISIBLE : View.INVISIBLE);
        else {
            topTurnArrow.setVisibility(View.INVISIBLE);
            // Computer-driven opponents roll through message 3, after 1 second in single player or
            // after a delay from GameUtils.rollDice(10000) otherwise. Online opponents wait for
            // onMessageReceived instead.
            if (opponentTurn && (gameMode == GameMode.SINGLE_PLAYER ||
                    gameMode == GameMode.DUMMY_MULTI_PLAYER)) {
                Message messageObject = new Message();
                messageObject.what = 3;
                messageHandler.sendMessageDelayed(messageObject,
                        gameMode == GameMode.SINGLE_PLAYER ? 1000 :
                                GameUtils.rollDice(10000));
            }
        }
        startTurnTimer();
    }

    /**
     * Runs only in DUMMY_MULTI_PLAYER and REAL_MULTI_PLAYER. It replaces any running timer with
     * one for the side to play, 27 seconds for self and 32 for the opponent, and counts down whole
     * seconds in that side's text view.
     */
    private void startTurnTimer() {
        if (!isAttached()) {
            return;
        }
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER || gameMode == GameMode.SINGLE_PLAYER)
            return;
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        int millis = isSelfTurn ? 27000 : 32000;
        turnTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                if (isSelfTurn)
                    selfCountDown.setText(Long.valueOf(millisUntilFinished / 1000).toString());
                else
                    opponentCountDown.setText(Long.valueOf(millisUntilFinished / 1000).toString());
                // On self's turn the tick sound plays on each tick from 10 seconds left down.
                if (isSelfTurn && millisUntilFinished / 1000 <= 10)
                    if (activity.isVolumeOn())
                        soundEffects[5].start();
            }

            // Running out of time loses the match for the side whose turn it was: with isSelfTurn
            // true it calls showResult(false).
            public void onFinish() {
                cancel();
                Toast.makeText(activity, R.string.time_out_msg, Toast.LENGTH_LONG).show();
                showResult(!isSelfTurn);
            }
        }.start();
        selfCountDown.setVisibility(isSelfTurn ? View.VISIBLE : View.INVISIBLE);
        opponentCountDown.setVisibility(isSelfTurn ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Moves a stone view to one point over speed milliseconds. On end it either finishes a capture
     * or takes the next point of selectedMove's path by calling itself again, so a move becomes a
     * chain of short steps ending in one apply. playKillSound marks the step that sends a captured
     * stone home.
     */
    private void animateStone(final ImageView view, float toX, float toY, int speed, final boolean playKillSound) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, ImageView.X, toX);
        animatorX.setDuration(speed);
        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, ImageView.Y, toY);
        animatorY.setDuration(speed);
        animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                if (!isAttached()) {
                    return;
                }
                if (playKillSound && activity.isVolumeOn())
                    soundEffects[2].start();
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                if (!isAttached()) {
                    return;
                }
                if (activity.isVolumeOn())
                    soundEffects[1].start();
                // A captured stone arriving home ends the capture: self earns 5 points outside
                // local play, and the same side gets another turn.
                if (playKillSound) {
                    if (isSelfTurn && gameMode != GameMode.LOCAL_MULTI_PLAYER) {
                        activity.addScore(5);
                    }
                    beginTurn(isSelfTurn);
                } else {
                    // The point just reached is dropped, so the head of the path is always the
                    // next target.
                    selectedMove.getPath().remove(0);
                    if (selectedMove.getPath().isEmpty()) {
                        if (selectedMove.getMoveKind() == MoveType.KILL_MOVE) {
                            // The captured Piece is read from the target slot before apply, since
                            // apply places the moving stone there.
                            Piece killedStone = selectedMove.getSlot().getToken();
                            selectedMove.apply();
                            // The captured stone takes an empty slot on its owner's track for
                            // position 26, and is set to value 26 and marked DEAD before its
                            // animation back starts.
                            int killedStoneTrackNumber = GameUtils.mapPosition(26, killedStone.isPlayerOwned());
                            BoardSquare2 homeSquare = tracks.get(killedStoneTrackNumber - 1).findEmptySlot();
                            homeSquare.setToken(killedStone);
                            killedStone.setValue(26);
                            killedStone.setSlot(homeSquare);
                            killedStone.setState(StoneState.DEAD);
                            Point homeTarget = homeSquare.getCell();
                            animateStone(killedStone.getView(), homeTarget.getX(), homeTarget.getY(),
                                    quickTurn ? 1000 : 1500, true);
                        } else {
                            selectedMove.apply();
                            if (selectedMove.getMoveKind() == MoveType.SAFE_MOVE && activity.isVolumeOn())
                                soundEffects[6].start();
                            else if (selectedMove.getMoveKind() == MoveType.WIN_MOVE && activity.isVolumeOn())
                                soundEffects[7].start();
                            // The owner of the moved stone, not the turn flags, decides the win
                            // check and who plays next.
                            boolean selfMoved = selectedMove.getToken().isPlayerOwned();
                            if (GameUtils.allStonesFinished(GameFragment.this, selfMoved))
                                showResult(selfMoved);
                            else {
                                // A roll of 8 gives the same side another turn; any other roll
                                // passes the turn.
                                if (diceValues[0] == 8)
                                    beginTurn(selfMoved);
                                else
                                    beginTurn(!selfMoved);
                            }
                        }
                    } else {
                        // More points remain, so the next step starts from this callback.
                        Point animationTarget = selectedMove.getPath().get(0);
                        animateStone(view, animationTarget.getX(), animationTarget.getY(),
                                quickTurn ? 100 : 300, false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Ends the match: stops the timer, awards 25 points for a self win outside local play, closes
     * chat, plays the win or lose sound and shows the result dialog. Rematch restarts at once
     * through setupBoard, or online sends a data code 2 message through sendGameData and waits for
     * the peer.
     */
    private void showResult(boolean selfWin) {
        if (!isAttached()) {
            return;
        }
        // The match is over, so the running turn's time limit no longer applies.
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        if (selfWin && gameMode != GameMode.LOCAL_MULTI_PLAYER)
            activity.addScore(25);
        if (chatDialog != null)
            chatDialog.dismiss();
        if (activity.isVolumeOn())
            soundEffects[selfWin ? 3 : 4].start();
        GameMessage data = new GameMessage();
        data.setDataCode(2);
        data.setMessageCode(1);
        Runnable showRematchRunnable = gameMode == GameMode.REAL_MULTI_PLAYER ? () -> sendGameData(data) : () -> setupBoard();
        // The dialog's timeout runs onGameUpdated, the same path as an opponent disconnect.
        winDialog = new WinDialogBuilder(activity)
                .setMode(gameMode)
                .setSelfImage(selfAvatar)
                .setOpponentImage(opponentAvatar)
                .setOpponentName(opponentName)
                .setWon(selfWin)
                .setOnHomeClick(() -> exitMatch())
                .setOnRematchClick(showRematchRunnable)
                .setOnTimeout(this::onGameUpdated);
        winDialog.show();
    }

    /**
     * Sends the rematch request and marks self ready. If the opponent's request came first, the
     * map now holds two keys and the new round starts at once; repeated presses only overwrite the
     * self key.
     */
    private void sendGameData(GameMessage data) {
        activity.sendMoveOnline(data);
        readyPlayers.put("self", 0);
        if (winDialog != null)
            winDialog.showSelfRematch();
        if (readyPlayers.size() == 2) {
            setupBoard();
            if (winDialog != null)
                winDialog.dismiss();
        }
    }

    private void exitMatch() {
        activity.resetToHome();
        activity.showInterstitialAd();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The activity is cached here for every later call; background music pauses for the match
        // and the interstitial starts loading for when the match is left.
        activity = (GameActivity) getActivity();
        activity.pauseBgMusic();
        activity.preloadInterstitial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Clears pending handler messages for codes 1 to 10, which covers codes 1 to 3, so no
        // delayed roll or turn start runs after the fragment is gone.
        for (int i = 1; i <= 10; i++) {
            messageHandler.removeMessages(i);
        }
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        // Background music paused in onAttach and onPause comes back when the match screen is
        // destroyed.
        this.activity.resumeBgMusic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sounds are made with the view in bindViews, so they go with it.
        GameUtils.releaseAll(soundEffects);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.pauseBgMusic();
    }

    /**
     * Handles peer data by code. Code 1 is a roll with its stone choice, accepted only during the
     * opponent's turn; code 2 is a rematch request; code 3 is a chat message index.
     */
    @Override
    public void onMessageReceived(GameMessage data) {
        if (!isAttached()) {
            return;
        }
        if (data.getDataCode() == 1 && opponentTurn) {
            Message messageObject = new Message();
            messageObject.what = 3;
            messageObject.obj = data;
            // Even with zero delay it goes through the handler, so the roll runs on the main
            // looper like the other timed steps.
            messageHandler.sendMessageDelayed(messageObject, 0);
        } else if (data.getDataCode() == 2) {
            // A rematch request can arrive before setupBoard has created the map.
            if (readyPlayers == null) {
                readyPlayers = new HashMap<>();
            }
            readyPlayers.put("opponent", 1);
            if (winDialog != null)
                winDialog.showOpponentRematch();
            if (readyPlayers.size() == 2) {
                setupBoard();
                if (winDialog != null)
                    winDialog.dismiss();
            }
        } else if (data.getDataCode() == 3) {
            int messageCode = data.getMessageCode();
            // Indexes outside the local message array are ignored.
            if (messageCode >= 0 && messageCode < chatMessages.length)
                Toast.makeText(activity, getString(R.string.message_received) + chatMessages[messageCode], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGameUpdated() {
        if (!isAttached()) {
            return;
        }
        GameUtils.showMessageDialog(activity, getString(R.string.opponent_disconnected),
                getString(R.string.opponent_disconnected_msg),
                () -> exitOnDisconnect());
    }

    private void exitOnDisconnect() {
        activity.resetToHome();
        if (winDialog != null)
            winDialog.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press: the yes button leaves through confirmLeave, and no keeps
        // the game going.
        GameUtils.showYesNoDialog(activity, activity.getString(R.string.leave_game), activity.getString(R.string.leave_game_msg),
                () -> confirmLeave(),
                () -> noop());
        return true;
    }

    private void confirmLeave() {
        activity.resetToHome();
        activity.showInterstitialAd();
    }


    /**
     * Checked by each delayed callback, since handler messages, timers and animations can finish
     * after the fragment has left its activity.
     */
    private boolean isAttached(){
        return getActivity() != null;//fragment is attached to an activity
    }

    private static void noop() {
    }
}

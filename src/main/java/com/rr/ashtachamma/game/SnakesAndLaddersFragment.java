/*
 * Runs a snakes and ladders match for one to four seats on a 100-square board built in code.
 * buildBoard creates the squares, labels, stones and per-seat views, then waits for the first
 * layout to call startGame, which either sets up a match against the computer in seat 3 or asks
 * for a player count. Each turn flows from beginTurn to startRoll, then through a delayed handler
 * message to showRollResult. showRollResult asks SnakeLadderBoard.computeMove for a MoveResult and
 * animates the stone one step at a time through animateStone, whose end callback chains the next
 * step, a snake or ladder jump, a win, or the hand-off. The fields currentPlayer, lastRoll,
 * scores, turnState, pendingSteps and pendingSquare carry one turn's state between these
 * callbacks.
 */
package com.rr.ashtachamma.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.board.SnakeLadderBoard;
import com.rr.ashtachamma.model2.CellMoveType;
import com.rr.ashtachamma.model2.GameMode;
import com.rr.ashtachamma.model2.Player;
import com.rr.ashtachamma.gameplay.FourPlayerResultDialog;
import com.rr.ashtachamma.gameplay.PlayerSelectionDialogBuilder;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.model.MoveResult;
import com.rr.ashtachamma.model.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnakesAndLaddersFragment extends Fragment implements GameEventListener {
    /**
     * Number of seats in play. nextPlayer and isGameOver read it, and startGame sets it to 1 for a
     * single-player match.
     */
    private int playerCount = 2;
    private GameMode gameMode;
    private View rootView = null;
    private GameActivity activity;
    /**
     * Pixel centre of each square within boardLayout; index i-1 holds square i. It is public along
     * with rankings, scores, currentPlayer and lastRoll, and SnakeLadderBoard.computeMove receives
     * this fragment.
     */
    public List<int[]> squareCoords; // [x,y]
    private FrameLayout boardLayout = null;
    /**
     * Number label per square, indexed by square number minus one. They are placed over the board
     * image in layoutBoard.
     */
    private List<TextView> squareLabels = new ArrayList<>(100);
    /**
     * One stone per seat, indexed by player number minus one.
     */
    private List<ImageView> pieceViews = new ArrayList<>(4);
    /**
     * Path points the current stone has still to visit. The head is removed each time a 300 ms
     * step finishes.
     */
    private List<Point> pendingSteps;
    /**
     * Indexed by player number minus one, like pieceViews.
     */
    private List<View[]> playerViews = new ArrayList<>(4); // [dice, arrow, name, stone]
    public List<String[]> rankings;
    /**
     * Square each player stands on: 0 before the first move, 100 once finished. All four players
     * are present even when fewer seats play.
     */
    public Map<Player, Integer> scores;
    public Player currentPlayer;
    /**
     * Pair from rollDice holding the face value and the dice animation drawable id.
     */
    public int[] lastRoll = null;
    private AdView adView;
    /**
     * Target square of the current move. It is written to scores when the path ends without a
     * snake or ladder.
     */
    private int pendingSquare = -1;
    /**
     * MoveResult of the current roll, read later by the animation callbacks to choose sounds,
     * jumps and win handling.
     */
    private MoveResult turnState;
    /**
     * Sound slots: 0 dice throw, 1 step, 2 snake, 3 ladder, 4 win, 5 lose, 6 tick, 7 winning move.
     */
    private final MediaPlayer[] sounds = new MediaPlayer[8];
    private List<View> squareViews = new ArrayList<>(100);
    private FourPlayerResultDialog rankingDialog;

    private void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    /**
     * Turn messages: 1 shows the roll result, 2 starts the match with player 1, 3 rolls seat 3's
     * dice for the computer. Each one checks isAttached, so a delayed message that arrives after
     * the fragment leaves its activity does nothing.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1 && isAttached()) {
                showRollResult();
            } else if (message.what == 2 && isAttached()) {
                beginTurn(Player.PLAYER_1);
            } else if (message.what == 3 && isAttached()) {
                startRoll(playerViews.get(2)[0]);
            }
        }
    };

    /**
     * Only gameMode is stored on the new fragment.
     */
    public static SnakesAndLaddersFragment newInstance(final GameMode gameMode, final Drawable player1Drawable, final Drawable player2Drawable, final String player1NameValue) {
        SnakesAndLaddersFragment fragment = new SnakesAndLaddersFragment();
        fragment.gameMode = gameMode;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is set in onAttach, which runs before this, and buildBoard needs rootView to be
        // inflated first.
        rootView = inflater.inflate(R.layout.snakes_and_ladders_game_fragment_layout, container, false);
        buildBoard();
        adView = new AdView(activity, activity.getString(R.string.snakes_and_ladders_game_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = rootView.findViewById(R.id.id_snakes_and_ladders_banner_container);
        bannerContainer.addView(adView);
        adView.loadAd();
        return rootView;
    }

    /**
     * Shows the face value as a toast offset toward the current player's dice, then computes the
     * move.
     */
    private void showRollResult() {
        if (!isAttached()) return;
        Toast toast = Toast.makeText(activity, String.valueOf(lastRoll[0]), Toast.LENGTH_SHORT);
        Point point = GameUtils.getViewOffset(playerViews.get(currentPlayer.getNumber() - 1)[0]);
        toast.setGravity(Gravity.CENTER, point.getX(), point.getY());
        ViewGroup toastLayout = (ViewGroup) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(20);
        toast.show();
        turnState = SnakeLadderBoard.computeMove(this);
        // With no target square the stone stays put and the turn passes at once, even after a six.
        // Otherwise the target and path are saved and the first step is animated with move false.
        if (!turnState.hasTargetSquare()) {
            beginTurn(nextPlayer(currentPlayer));
        } else {
            pendingSquare = turnState.getTargetSquare();
            pendingSteps = turnState.getPath();
            Point firstStep = pendingSteps.get(0);
            animateStone(pieceViews.get(currentPlayer.getNumber() - 1), firstStep.getX(), firstStep.getY(), 300, false);
        }
    }

    /**
     * A player still on square 0 gets a forced six whenever a second call of GameUtils.rollDice(2)
     * returns 2. This raises their chance of entering the board. The switch maps only faces 1 to 6
     * to a drawable; any other value throws.
     */
    public int[] rollDice() {
        int value = GameUtils.rollDice(6);
        if (scores.get(currentPlayer) == 0 && GameUtils.rollDice(2) == 2) {
            value = 6;
        }
        int resId = 0;
        switch (value) {
            case 1:
                resId = R.drawable.dice_anim_1_vector_drawable;
                break;
            case 2:
                resId = R.drawable.dice_anim_2_vector_drawable;
                break;
            case 3:
                resId = R.drawable.dice_anim_3_vector_drawable;
                break;
            case 4:
                resId = R.drawable.dice_anim_4_vector_drawable;
                break;
            case 5:
                resId = R.drawable.dice_anim_5_vector_drawable;
                break;
            case 6:
                resId = R.drawable.dice_anim_6_vector_drawable;
                break;
            default:
                throw new RuntimeException("Game Rules violation data came ");

        }
        return new int[]{value, resId};
    }

    /**
     * All dice are disarmed first, so a second tap cannot start another roll while this one
     * animates.
     */
    private void startRoll(View diceButton) {
        clearRollListeners();
        if (activity.isVolumeOn()) {
            sounds[0].start();
        }
        lastRoll = rollDice();
        ImageView animationImage = (ImageView) diceButton;
        animationImage.setImageDrawable(getActivity().getDrawable(lastRoll[1]));
        ((AnimatedVectorDrawable) animationImage.getDrawable()).start();
        // The result is handled 2000 ms later, giving the dice animation time to play.
        Message message = new Message();
        message.what = 1;
        handler.sendMessageDelayed(message, 2000);
    }

    /**
     * The computer's roll is delayed by GameUtils.rollDice(4000) milliseconds, so its pause varies
     * from turn to turn.
     */
    private void scheduleComputerRoll() {
        Message message = new Message();
        message.what = 3;
        handler.sendMessageDelayed(message, GameUtils.rollDice(4000));
    }

    /**
     * Makes every stone and seat view visible again, so a rematch starts from a full board before
     * startGame hides the unused seats.
     */
    private void resetPieces() {
        for (ImageView view : pieceViews) {
            view.setVisibility(View.VISIBLE);
        }
        for (View views[] : playerViews) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }
        rankings = new ArrayList<>();
    }

    /**
     * Runs on first layout and again for each rematch. layoutBoard resets positions and scores
     * before the first turn is queued.
     */
    private void startGame() {
        resetPieces();
        layoutBoard();
        Runnable gameStartRunnable = () -> queueFirstTurn();
        // Single player keeps seat 1 for the user and seat 3 for the computer and hides seats 2
        // and 4. nextPlayer then alternates 1 and 3, and with playerCount 1 isGameOver ends the
        // match at the first finisher.
        if (gameMode == GameMode.SINGLE_PLAYER) {
            playerCount = 1;
            pieceViews.get(1).setVisibility(View.INVISIBLE);
            pieceViews.get(3).setVisibility(View.INVISIBLE);
            for (View playerView : playerViews.get(1)) {
                playerView.setVisibility(View.INVISIBLE);
            }
            for (View playerView : playerViews.get(3)) {
                playerView.setVisibility(View.INVISIBLE);
            }
            ((TextView) playerViews.get(0)[2]).setText(R.string.you);
            ((TextView) playerViews.get(2)[2]).setText(R.string.com);
            gameStartRunnable.run();
        } else {
            // The count callback sets up the seats and starts the match. The start callback
            // returns the activity to its home screen.
            new PlayerSelectionDialogBuilder(activity)
                    .setPlayerCountCallback(playerCount -> onPlayerCountChosen(gameStartRunnable, playerCount))
                    .setStartCallback(activity::resetToHome).buildDialog();
        }
    }

    /**
     * The first turn is posted rather than called, so it runs after the current layout work and
     * passes the isAttached check in the handler.
     */
    private void queueFirstTurn() {
        Message message = new Message();
        message.what = 2;
        handler.sendMessageDelayed(message, 0);
    }

    /**
     * Hides every seat above the chosen count; for example, a count of 3 hides seat 4 only. The
     * start runnable only posts a message, so this hiding finishes before player 1's turn begins.
     */
    private void onPlayerCountChosen(Runnable gameStartRunnable, Integer playerCount) {
        setPlayerCount(playerCount);
        gameStartRunnable.run();
        for (int i = playerCount + 1; i <= 4; i++) {
            for (View view : playerViews.get(i - 1)) {
                view.setVisibility(View.INVISIBLE);
            }
            pieceViews.get(i - 1).setVisibility(View.INVISIBLE);
        }
        playerViews.get(2)[2].setRotation(180); // To rotate the text
    }

    /**
     * Child order in boardLayout is: squares 0 to 99, the board image at 100, labels 101 to 200,
     * then the four stones. So the image draws over the coloured squares, the labels over the
     * image, and the stones on top. Square colours alternate by odd and even square number.
     */
    private void buildBoard() {
        boardLayout = rootView.findViewById(R.id.id_game_map);
        View boardImage = boardLayout.getChildAt(0);
        boardLayout.removeViewAt(0);
        for (int i = 1; i <= 100; i++) {
            View squareView = new View(activity);
            squareView.setBackgroundColor(getResources().getColor(i % 2 == 0 ?
                    R.color.snake_game_map_color_1 : R.color.snake_game_map_color_2));
            squareViews.add(squareView);
            boardLayout.addView(squareView, i - 1, new FrameLayout.LayoutParams(0, 0));
        }
        boardLayout.addView(boardImage, 100);
        Map<Integer, Integer> cellGravities = SnakeLadderBoard.getCellGravities();
        for (int i = 1; i <= 100; i++) {
            TextView textView = new TextView(activity);
            textView.setText(String.valueOf(i));
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            // Some squares take a label gravity from SnakeLadderBoard; the rest are centred.
            if (cellGravities.containsKey(i)) {
                textView.setGravity(cellGravities.get(i));
            } else {
                textView.setGravity(Gravity.CENTER);
            }
            textView.setTextSize(16);
            boardLayout.addView(textView, 101 + i - 1, new FrameLayout.LayoutParams(0, 0));
            squareLabels.add(textView);
        }
        int[] stoneDrawables = new int[]{R.drawable.ic_player_1, R.drawable.ic_player_2,
                R.drawable.ic_player_3, R.drawable.ic_player_4};
        for (int i = 1; i <= 4; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(stoneDrawables[i - 1]);
            boardLayout.addView(imageView, new FrameLayout.LayoutParams(0, 0));
            pieceViews.add(imageView);
        }
        View[] playerOneViews = new View[]{
                rootView.findViewById(R.id.id_player_1_dice),
                rootView.findViewById(R.id.id_player_1_dice_arrow),
                rootView.findViewById(R.id.id_player_1_name),
                rootView.findViewById(R.id.id_player_1_game_stone)
        };
        View[] playerTwoViews = new View[]{
                rootView.findViewById(R.id.id_player_2_dice),
                rootView.findViewById(R.id.id_player_2_dice_arrow),
                rootView.findViewById(R.id.id_player_2_name),
                rootView.findViewById(R.id.id_player_2_game_stone)
        };
        View[] playerThreeViews = new View[]{
                rootView.findViewById(R.id.id_player_3_dice),
                rootView.findViewById(R.id.id_player_3_dice_arrow),
                rootView.findViewById(R.id.id_player_3_name),
                rootView.findViewById(R.id.id_player_3_game_stone)
        };

        View[] playerFourViews = new View[]{
                rootView.findViewById(R.id.id_player_4_dice),
                rootView.findViewById(R.id.id_player_4_dice_arrow),
                rootView.findViewById(R.id.id_player_4_name),
                rootView.findViewById(R.id.id_player_4_game_stone)
        };
        playerViews.add(playerOneViews);
        playerViews.add(playerTwoViews);
        playerViews.add(playerThreeViews);
        playerViews.add(playerFourViews);
        // Each turn arrow gets its seat colour. Arrows for seats 1 and 2 move by +20 and seats 3
        // and 4 by -20, matching their side of the screen.
        int[] allArrowColor = new int[]{R.color.player_1_turn_arrow, R.color.player_2_turn_arrow,
                R.color.player_3_turn_arrow, R.color.player_4_turn_arrow};
        int index = 1;
        for (View[] views : playerViews) {
            SnakeLadderBoard.tintIcon((ImageView) views[1], allArrowColor[index - 1]);
            GameUtils.animateTranslation(views[1], 200, index <= 2 ? 20 : -20, 0f);
            index++;
        }
        // Square positions depend on the measured board. The listener removes itself on first
        // call, so startGame runs once per created view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                         ViewTreeObserver.OnGlobalLayoutListener() {
                                                                             @Override
                                                                             public void onGlobalLayout() {
                                                                                 rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                 startGame();
                                                                             }
                                                                         });
        // Sounds are created with the view and released in onDestroyView.
        sounds[0] = MediaPlayer.create(activity, R.raw.dice_throw_sound);
        sounds[1] = MediaPlayer.create(activity, R.raw.movement_sound);
        sounds[2] = MediaPlayer.create(activity, R.raw.snake_sound);
        sounds[3] = MediaPlayer.create(activity, R.raw.ladder_sound);
        sounds[4] = MediaPlayer.create(activity, R.raw.win_sound);
        sounds[5] = MediaPlayer.create(activity, R.raw.lose_sound);
        sounds[6] = MediaPlayer.create(activity, R.raw.tick_sound);
        sounds[7] = MediaPlayer.create(activity, R.raw.win_move_sound);
        sounds[0].setVolume(0.25f, 0.25f);
        sounds[1].setVolume(0.2f, 0.2f);
        sounds[6].setVolume(0.25f, 0.25f);
    }

    /**
     * Sizes every square from the gap between neighbouring centres. For example, if square 1 has x
     * 50 and square 2 has x 150, widthStep is 100. heightStep is square 10's y minus square 11's
     * y, since square 11 sits in the row above.
     */
    private void layoutBoard() {
        squareCoords = SnakeLadderBoard.toScreenCells(boardLayout);
        int widthStep = squareCoords.get(1)[0] - squareCoords.get(0)[0];
        int heightStep = squareCoords.get(9)[1] - squareCoords.get(10)[1];
        for (int i = 1; i <= 100; i++) {
            TextView textView = squareLabels.get(i - 1);
            View squareView = squareViews.get(i - 1);
            // A centre is turned into a top-left corner by subtracting half a step; with a centre
            // x of 150 and widthStep 100 the square starts at 100.
            float x = (float) squareCoords.get(i - 1)[0] - (widthStep / 2);
            float y = (float) squareCoords.get(i - 1)[1] - (heightStep / 2);
            textView.setX(x);
            textView.setY(y);
            textView.setLayoutParams(new FrameLayout.LayoutParams(widthStep, heightStep));
            squareView.setX(x);
            squareView.setY(y);
            squareView.setLayoutParams(new FrameLayout.LayoutParams(widthStep, heightStep));
        }
        // Stones start beside squares 1, 20, 21 and 40. Each is moved left by the width minus 30
        // percent, so with widthStep 100 a centre x of 50 gives 0 - 70 = -20. Each is also moved
        // down by 35 percent of the height times the seat number, so seat 2 with heightStep 100
        // drops 70. Stones are 90 percent of a square.
        int[] startSquareIndexes = new int[]{0, 19, 20, 39};
        int index = 1;
        for (ImageView imageView : pieceViews) {
            int[] targetCoords = squareCoords.get(startSquareIndexes[index - 1]);
            float x = (float) targetCoords[0] - (widthStep / 2);
            x = x - (widthStep - (int) (widthStep * 0.3f));
            float y = (float) targetCoords[1] - (heightStep / 2);
            y = y + (int) (heightStep * 0.35f * index);
            imageView.setX(x);
            imageView.setY(y);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(widthStep - (int) (widthStep * 0.1f), heightStep - (int) (heightStep * 0.1f)));
            index++;
        }
        // Every player starts on square 0 and rankings start empty, for the first match and for
        // each rematch.
        scores = new HashMap<>();
        scores.put(Player.PLAYER_1, 0);
        scores.put(Player.PLAYER_2, 0);
        scores.put(Player.PLAYER_3, 0);
        scores.put(Player.PLAYER_4, 0);
        rankings = new ArrayList<>(4);
    }

    /**
     * Order is 1, 2, 3, 4 and back to 1. Any player already on 100 is skipped by recursing from
     * that player. For example, with four players and player 2 finished, nextPlayer(1) gives
     * nextPlayer(2), which gives 3. Two players wrap 2 to 1 and three players wrap 3 to 1; single
     * player goes straight between 1 and 3.
     */
    private Player nextPlayer(Player player) {
        if (Player.PLAYER_1 == player) {
            return gameMode == GameMode.SINGLE_PLAYER ? Player.PLAYER_3 :
                    scores.get(Player.PLAYER_2) == 100 ? nextPlayer(Player.PLAYER_2) : Player.PLAYER_2;
        } else if (Player.PLAYER_2 == player) {
            return playerCount == 2 ? (scores.get(Player.PLAYER_1) == 100 ? nextPlayer(Player.PLAYER_1) : Player.PLAYER_1) :
                    (scores.get(Player.PLAYER_3) == 100 ? nextPlayer(Player.PLAYER_3) : Player.PLAYER_3);
        } else if (Player.PLAYER_3 == player) {
            return gameMode == GameMode.SINGLE_PLAYER ? Player.PLAYER_1 :
                    playerCount == 3 ? (scores.get(Player.PLAYER_1) == 100 ? nextPlayer(Player.PLAYER_1) : Player.PLAYER_1) :
                            (scores.get(Player.PLAYER_4) == 100 ? nextPlayer(Player.PLAYER_4) : Player.PLAYER_4);
        } else if (Player.PLAYER_4 == player) {
            return scores.get(Player.PLAYER_1) == 100 ? nextPlayer(Player.PLAYER_1) : Player.PLAYER_1;
        }
        throw new IllegalArgumentException("Game Rules violation data came ");
    }

    /**
     * Removes dice taps and hides turn arrows for all four seats, including seats not in play.
     */
    private void clearRollListeners() {
        for (View[] views : playerViews) {
            views[0].setOnClickListener(null);
            views[1].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In single player, seat 3's turn is rolled by the handler. Otherwise only the current seat's
     * dice accept a tap and only its arrow shows.
     */
    private void beginTurn(Player player) {
        this.currentPlayer = player;
        clearRollListeners();
        if (gameMode == GameMode.SINGLE_PLAYER && this.currentPlayer == Player.PLAYER_3) {
            scheduleComputerRoll();
        } else {
            View[] intendedPlayerViews = playerViews.get(this.currentPlayer.getNumber() - 1);
            intendedPlayerViews[0].setOnClickListener(view -> startRoll(view));
            intendedPlayerViews[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves a stone with x and y animated together over the same duration. With move false it is
     * one path step, and its end either starts the next step or settles the move once the path is
     * empty. With move true it is a snake or ladder jump, and its end only passes the turn.
     */
    private void animateStone(final ImageView view, float x, float y, int duration, final boolean move) {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, View.X, x);
        xAnimator.setDuration(duration);
        xAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, View.Y, y);
        yAnimator.setDuration(duration);
        yAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isAttached()) return;
                if (move) {
                    if (activity.isVolumeOn()) {
                        // A jump plays the snake sound for a snake move and the ladder sound
                        // otherwise.
                        sounds[turnState.getKind() == CellMoveType.SNAKE_MOVE ? 2 : 3].start();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAttached()) return;
                if (activity.isVolumeOn()) {
                    sounds[1].start();
                }
                if (move) {
                    // A six gives the same player another turn
                    if (lastRoll[0] == 6) {
                        beginTurn(currentPlayer);
                    } else {
                        beginTurn(nextPlayer(currentPlayer)); // Make player the next player
                    }
                } else {
                    pendingSteps.remove(0);//Remove the finished point
                    if (pendingSteps.isEmpty()) {
                        // A snake or ladder sets the score to the destination in getValues()[1]
                        // and jumps there: 1000 ms down a snake, 3000 ms up a ladder. The jump's
                        // own end callback then decides the next turn. A ladder taken by the user
                        // in single player adds one point to the activity score.
                        if (turnState.getKind() == CellMoveType.SNAKE_MOVE ||
                                turnState.getKind() == CellMoveType.LADDER_MOVE) {
                            Point secondStep = turnState.getTarget();
                            scores.put(currentPlayer, turnState.getValues()[1]);
                            animateStone(view, secondStep.getX(), secondStep.getY(),
                                    turnState.getKind() == CellMoveType.SNAKE_MOVE ? 1000 : 3000, true);
                            if (gameMode == GameMode.SINGLE_PLAYER && currentPlayer == Player.PLAYER_1 &&
                                    turnState.getKind() == CellMoveType.LADDER_MOVE) {
                                activity.addScore(1);
                            }
                        } else {
                            scores.put(currentPlayer, pendingSquare); // update the score to pending square
                            // A finisher's dice and arrow are hidden, and their rank is the next
                            // position, so the first finisher gets "1". When the match is over the
                            // ranking shows and no further turn begins.
                            if (turnState.getKind() == CellMoveType.WIN_MOVE) {
                                if (activity.isVolumeOn()) {
                                    sounds[7].start();
                                }
                                View[] seatViews = playerViews.get(currentPlayer.getNumber() - 1);
                                seatViews[0].setVisibility(View.INVISIBLE);
                                seatViews[1].setVisibility(View.INVISIBLE);
                                rankings.add(new String[]{"" + (rankings.size() + 1), currentPlayer.getLabel() + ""});
                                if (isGameOver()) {
                                    showRanking();
                                    return;
                                }
                            }
                            // A six grants another roll unless it just brought the player to 100,
                            // so a finished player is never given a turn.
                            if (lastRoll[0] == 6 && scores.get(currentPlayer) != 100) {
                                beginTurn(currentPlayer);
                            } else {
                                beginTurn(nextPlayer(currentPlayer)); // Pass the turn to the next player
                            }
                        }
                    } else {
                        Point nextStep = pendingSteps.get(0);
                        animateStone(view, nextStep.getX(), nextStep.getY(), 300, false);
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
     * Counts players on 100 and ends the match when one seat is left unfinished. Four players end
     * at the third finisher and three players at the second. One or two seats end at the first
     * finisher. Unused seats stay at 0 and are never counted.
     */
    private boolean isGameOver() {
        int count = 0;
        for (Map.Entry<Player, Integer> entry : scores.entrySet()) {
            if (entry.getValue() == 100) {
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
     * In single player the user finishing first plays the win sound and adds five points;
     * otherwise the lose sound plays. Multiplayer matches always play the win sound.
     */
    private void showRanking() {
        if (!isAttached()) return;
        if (gameMode == GameMode.SINGLE_PLAYER && currentPlayer == Player.PLAYER_1) {
            if (activity.isVolumeOn()) {
                sounds[4].start();
            }
            activity.addScore(5);
        } else if (gameMode == GameMode.SINGLE_PLAYER && activity.isVolumeOn()) {
            sounds[5].start();
        }
        if (gameMode != GameMode.SINGLE_PLAYER && activity.isVolumeOn()) {
            sounds[4].start();
        }
        // Row 0 is the header and each later row is rank then player label, padded with spaces to
        // line up under it.
        String[] rankingData = new String[rankings.size() + 1];
        rankingData[0] = " Rank               Player Name";
        int index = 1;
        for (String ranking[] : rankings) {
            rankingData[index] = "     " + ranking[0] + "                           " + ranking[1];
            index++;
        }

        // Rematch calls startGame, which resets stones, seats, scores and rankings on the same
        // view; home leaves the match.
        rankingDialog = new FourPlayerResultDialog(activity).setRankings(rankingData).setMode(gameMode).setOnHomeClick(
                () -> exitMatch()
        ).setOnRematchClick(() -> startGame());
        rankingDialog.show();
    }

    /**
     * Returns to the home screen and then shows the interstitial ad.
     */
    private void exitMatch() {
        activity.resetToHome();
        activity.showInterstitialAd(); // Goto Menu page
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (GameActivity) getActivity();
        activity.pauseBgMusic();
        activity.preloadInterstitial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages with codes 1 to 10, which covers all three codes the handler acts
        // on, so no turn starts after destruction.
        for(int i=1;i<=10;i++) {
            handler.removeMessages(i);
        }
        if (adView != null) {
            adView.destroy();
        }
        // Background music paused in onAttach and onPause resumes here.
        activity.resumeBgMusic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sounds are made with the view in buildBoard, so they go with it.
        GameUtils.releaseAll(sounds);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.pauseBgMusic();
    }

    @Override
    public boolean onBackPressed() {
        GameUtils.showYesNoDialog(activity, activity.getString(R.string.leave_game), activity.getString(R.string.leave_game_msg),
                () -> exitToMenu(), () -> doNothing());
        return true;
    }

    private void exitToMenu() {
        activity.resetToHome();
        activity.showInterstitialAd();
    }

    /**
     * Delayed messages and animation callbacks call this before touching the activity, since
     * getActivity returns null once the fragment is detached.
     */
    private boolean isAttached(){
        return getActivity() != null;
    }

    private static void doNothing() {

    }
    @Override
    public void onGameUpdated() {

    }

    @Override
    public void onMessageReceived(GameMessage message) {

    }
}

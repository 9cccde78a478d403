/*
 * Runs a three-by-three tic-tac-toe round against a second local player, the computer, a simulated
 * opponent or an online opponent, as chosen by the GameMode given to newInstance. onCreateView
 * builds nine bead views and waits for the first layout pass, which places them through
 * resetBoard. resetBoard then posts message 2 to the handler, which picks who moves first and
 * calls setTurn. Every move, whether from a tap, a message-3 computer move or an online message,
 * goes through placeMark, which marks the cell, checks for a line or a full board, and then either
 * flips the turn or posts message 1 to show the result. The myTurn and opponentTurn flags,
 * cellStates and readyPlayers are shared by all these paths, and while both flags are false no tap
 * is accepted.
 */
package com.rr.ashtachamma.game;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.board.ThreeInRow;
import com.rr.ashtachamma.gameplay.AiMoveChooser;
import com.rr.ashtachamma.gameplay.ChatDialogBuilder;
import com.rr.ashtachamma.gameplay.WinDialogBuilder;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.model.BoardCell;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.model2.CellState;
import com.rr.ashtachamma.model2.GameMode;
import com.rr.ashtachamma.model2.GameType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicTacToeGameFragment extends Fragment implements GameEventListener {
    private GameActivity activity;
    private View rootView;
    /**
     * Pulse animations started for a winning line or a tie; resetBoard cancels any still running
     * before the next round.
     */
    private List<AnimatorSet> animators = new ArrayList<>();

    private final MediaPlayer[] sounds = new MediaPlayer[5]; // 0 for tic, 1 for tac, 2 for win, 3 for lose, 4 for countdown

    private Drawable selfImage;
    private Drawable opponentImage;
    private String opponentName;
    private TextView selfCountDown;
    private TextView opponentCountDown;
    private ProgressBar selfProgressBar;
    private ProgressBar opponentProgressBar;
    private GameMode gameMode;
    private AdView adView;
    /**
     * Countdown for the current turn in online and simulated-opponent modes; null when none runs,
     * and cancelled before a new one starts so only one ticks at a time.
     */
    private CountDownTimer turnTimer;
    private WinDialogBuilder winDialog;
    private String[] chatMessages;
    private Dialog chatDialog;
    /**
     * Rebuilt by resetBoard over the new cellStates list, so it reads the same cells that
     * placeMark writes.
     */
    private AiMoveChooser computerPlayer;
    private RelativeLayout gameMap = null;
    /**
     * Nine views whose index 0 to 8 matches cellStates; added in order by initViews and positioned
     * by resetBoard.
     */
    private List<ImageView> beadViews = new ArrayList<>(9);
    private List<BoardCell> cellStates; // a 3*3 array
    /**
     * While a round is in play exactly one of these two flags is true; placeMark clears both when
     * the round ends, and they stay cleared until setTurn runs again.
     */
    private boolean myTurn = false;
    private boolean opponentTurn = false;
    private View selfTurnArrow = null;
    private View opponentTurnArrow = null;
    /**
     * Rematch bookkeeping with the keys "self" and "opponent"; only the number of keys is checked,
     * not the stored values.
     */
    private Map<String, Integer> readyPlayers;

    /**
     * The values are set straight on the instance fields and not placed in the fragment's argument
     * bundle.
     */
    public static TicTacToeGameFragment newInstance(GameMode gameMode, Drawable opponentImageDrawable, Drawable selfImageDrawable, String opponentDisplayName) {
        TicTacToeGameFragment ticTacToeGameFragment = new TicTacToeGameFragment();
        ticTacToeGameFragment.gameMode = gameMode;
        ticTacToeGameFragment.opponentImage = opponentImageDrawable;
        ticTacToeGameFragment.selfImage = selfImageDrawable;
        ticTacToeGameFragment.opponentName = opponentDisplayName;
        return ticTacToeGameFragment;
    }

    private boolean isActivityAttached() {
        return getActivity() != null;
    }

    /**
     * Applies a move from the computer, the simulated opponent or the online peer; it throws if it
     * is not the opponent's turn, and ignores a position outside the list or a filled cell, e.g.
     * 9, or a repeat of cell 4, changes nothing.
     */
    private void receiveOpponentMove(int beadPosition) {
        if (!opponentTurn) {
            throw new RuntimeException("Game Rules violation data came ");
        }
        if (beadPosition < 0 || beadPosition >= cellStates.size() || !cellStates.get(beadPosition).isEmpty()) {
            return;
        }
        placeMark(beadPosition);
    }

    /**
     * Kept in chatDialog so that showRoundResult can dismiss it when the round ends.
     */
    private void showChatDialog() {
        chatDialog = new ChatDialogBuilder(activity).setMessages(chatMessages).setActivity(activity).setGameType(GameType.TIC_TAC_TOE).setOpponentType(gameMode).buildDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tic_tac_toe_game_fragment_layout, container, false);
        // initViews uses activity, which onAttach has already set because attach comes before view
        // creation.
        initViews();
        // The banner is added to its container and starts loading here; onDestroy destroys it.
        adView = new AdView(activity, activity.getString(R.string.tic_tac_toe_game_screen_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = rootView.findViewById(R.id.id_tic_tac_toe_game_banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to GameActivity; music, ads, score and online moves all go through this
        // field.
        activity = (GameActivity) getActivity();
        activity.pauseBgMusic();
        activity.preloadInterstitial();
    }

    /**
     * Runs once, after the first layout pass, when gameMap and the beads have sizes for
     * getScreenGridPoints to compute positions from.
     */
    private void onLayoutReady() {
        resetBoard();
    }

    /**
     * Starts a round. It runs after the first layout, from the dialog's rematch button in offline
     * modes, and online once both rematch keys are present.
     */
    private void resetBoard() {
        List<int[]> beadPoints = ThreeInRow.getScreenGridPoints(gameMap, beadViews.get(0));
        cellStates = new ArrayList<>(9); // 1 2 3 4 5 6 7 8 9
        // A fresh map per round, made as the round starts so an opponent's request that comes
        // before this side's result is kept; the board resets only once both the "self" and
        // "opponent" keys are present, and a repeated request just overwrites its key.
        readyPlayers = new HashMap<>();
        // The second argument is true only when rollDice(2) returns 2, so it can differ from round
        // to round.
        computerPlayer = new AiMoveChooser(cellStates, GameUtils.rollDice(2) == 2);

        int beadPointIndex = 0;

        // resetting back
        for (ImageView beadView : beadViews) {
            beadView.setImageDrawable(null);
            beadView.setX(beadPoints.get(beadPointIndex)[0]);
            beadView.setY(beadPoints.get(beadPointIndex)[1]);
            // One EMPTY cell per bead, added in the same order, so index i in both lists names the
            // same square.
            cellStates.add(new BoardCell(CellState.EMPTY));
            beadPointIndex++;
        }

        for (AnimatorSet animatorSet : animators) {
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
                // Once cancelled, the set is moved to its end values rather than left mid-pulse;
                // the pass below then animates every bead again.
                animatorSet.setupEndValues();
            }
        }

        for (ImageView beadImageView : beadViews) {
            GameUtils.animateScaleOnce(beadImageView, 1, 1f, 1f);
        }

        Message turnDecidingMsg = new Message();
        turnDecidingMsg.what = 2;
        // The turn is picked through the handler rather than directly, so it runs as a later
        // message after this reset returns.
        handler.sendMessageDelayed(turnDecidingMsg, 1L);
    }

    /**
     * Taps are ignored when neither side may move, e.g. while a result is pending. Outside local
     * two-player mode, taps during the opponent's turn are ignored; in local mode a tap places the
     * mark of whichever side is to move.
     */
    private void onCellClicked(int cellPosition) {
        if (!opponentTurn && !myTurn) {
            return;
        }

        if (gameMode != GameMode.LOCAL_MULTI_PLAYER && opponentTurn) {
            return;
        }

        if (!cellStates.get(cellPosition).isEmpty()) {
            return;
        }

        placeMark(cellPosition);
    }

    private void placeMark(int cellPosition) {
        // Online, only this side's own moves are sent, with data code 1 and the position; received
        // moves arrive while myTurn is false and so are not echoed back.
        if (gameMode == GameMode.REAL_MULTI_PLAYER && myTurn) {
            GameMessage gameMessage = new GameMessage();
            gameMessage.setDataCode(1);
            gameMessage.setTargetBeadPosition(cellPosition);
            activity.sendMoveOnline(gameMessage);
        }

        if (myTurn) {
            beadViews.get(cellPosition).setImageResource(R.drawable.tic);
            cellStates.get(cellPosition).setState(CellState.FILLED_WITH_TIC);
            if (activity.isVolumeOn()) {
                sounds[0].start(); // VOL Tick
            }
        } else {
            beadViews.get(cellPosition).setImageResource(R.drawable.tac);
            cellStates.get(cellPosition).setState(CellState.FILLED_WITH_TAC);
            if (activity.isVolumeOn()) {
                sounds[1].start(); // VOL Tac
            }
        }

        // The move ends this turn's countdown; setTurn starts the next one unless the round is over.
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }

        // The mover's side is passed in; a true key means a line was found, and its positions
        // count from 1, hence the minus one below.
        Map<Boolean, List<Integer>> mapping = ThreeInRow.findWinLine(cellStates, myTurn);

        if (mapping.containsKey(true)) { // Something won
            List<Integer> toClickIndexes = mapping.get(true);
            animators = new ArrayList<>(3);
            // animate the cells of the winning line
            for (int i = 0; i < toClickIndexes.size(); i++) {
                Integer targetIndex = toClickIndexes.get(i);
                AnimatorSet animatorSet = GameUtils.animateScaleLoop(beadViews.get(targetIndex - 1), 400, .75f, .75f);
                animators.add(animatorSet);
            }

            Message winMsg = new Message();
            winMsg.what = 1;
            // arg1 records whether the mover was this side, so an opponent's line is shown as a
            // loss; obj false marks it as not a tie.
            winMsg.arg1 = myTurn ? 1 : 0;
            winMsg.obj = Boolean.FALSE;
            // The two-second delay lets the pulse play before the dialog; both flags are cleared
            // now so that no tap lands meanwhile.
            handler.sendMessageDelayed(winMsg, 2000L);
            // wins
            opponentTurn = false;
            myTurn = false;
            return;
        }
        // Reached only when there is no winning line; in this branch the round is a draw and every
        // bead pulses.
        if (ThreeInRow.noneActive(cellStates)) {
            animators = new ArrayList<>(9);
            for (ImageView beadImageView : beadViews) {
                AnimatorSet animatorSet = GameUtils.animateScaleLoop(beadImageView, 400, .75f, .75f);
                animators.add(animatorSet);
            }

            opponentTurn = false;
            myTurn = false;
            Message tieMessage = new Message();
            tieMessage.what = 1;
            tieMessage.arg1 = myTurn ? 1 : 0;
            // obj true tells showRoundResult the round is a tie, which plays the win sound and
            // adds no score.
            tieMessage.obj = Boolean.TRUE;
            handler.sendMessageDelayed(tieMessage, 2000L);
            // draw
            opponentTurn = false;
            myTurn = false;
            return;
        }

        // toggle turn
        setTurn(!myTurn);
    }

    public void initViews() {
        // The listener removes itself before calling onLayoutReady, so resetBoard runs once from
        // layout and not on every later relayout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
        gameMap = rootView.findViewById(R.id.id_game_map);

        // Bead edge in pixels from a dp integer resource; for example 80 dp on a display with
        // density 2 gives 160 px.
        int size = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.tic_tac_bead_size), getResources().getDisplayMetrics()));
        for (int i = 1; i <= 9; i++) {
            ImageView beadView = new ImageView(activity);
            // The loop counts from 1, so bead i gets index i - 1; for example the ninth bead is
            // cell 8.
            final int position = i - 1;
            beadView.setOnClickListener(v -> onCellTapped(position, v));
            beadViews.add(beadView);

            gameMap.addView(beadView, size, size);
        }

        // The chat button is live only for online and simulated opponents.
        if (gameMode == GameMode.DUMMY_MULTI_PLAYER || gameMode == GameMode.REAL_MULTI_PLAYER) {
            rootView.findViewById(R.id.id_message_button).setOnClickListener(this::onChatButtonClicked);
        } else {
            rootView.findViewById(R.id.id_message_button).setVisibility(View.INVISIBLE);
        }

        opponentCountDown = rootView.findViewById(R.id.id_opponent_player_count_down);
        selfCountDown = rootView.findViewById(R.id.id_self_player_count_down);

        // These modes never start a countdown in startTurnTimer, so the labels stay hidden.
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER || gameMode == GameMode.SINGLE_PLAYER) {
            opponentCountDown.setVisibility(View.INVISIBLE);
            selfCountDown.setVisibility(View.INVISIBLE);
        }

        selfTurnArrow = rootView.findViewById(R.id.id_bottom_dice_turn_arrow);
        selfTurnArrow.setVisibility(View.INVISIBLE);
        opponentTurnArrow = rootView.findViewById(R.id.id_top_dice_turn_arrow);
        opponentTurnArrow.setVisibility(View.INVISIBLE);

        ImageView myImageView = rootView.findViewById(R.id.id_self_player_circular_image_view);
        myImageView.setImageDrawable(activity.profileDrawable == null ? activity.getDrawable(R.drawable.ic_user) : activity.profileDrawable);
        ImageView opponentImageView = rootView.findViewById(R.id.id_opponent_player_circular_image_view);
        opponentImageView.setImageDrawable(opponentImage);
        TextView opponentNameView = rootView.findViewById(R.id.id_opponent_player_name);
        opponentNameView.setText(opponentName);

        // In local mode the opponent's picture and name are turned upside down so they face the
        // far side of the device.
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER) {
            opponentImageView.setRotation(180);
            opponentNameView.setRotation(180);
        }
        selfProgressBar = rootView.findViewById(R.id.id_self_player_progress_bar);
        opponentProgressBar = rootView.findViewById(R.id.id_opponent_player_progress_bar);

        GameUtils.animateTranslation(selfTurnArrow, 200, 0, 20f);
        // Only local mode shows the opponent's arrow in setTurn, so only there does it get its
        // bounce.
        if (gameMode == GameMode.LOCAL_MULTI_PLAYER) {
            GameUtils.animateTranslation(opponentTurnArrow, 200, 0, -20f);
        }
        // 0 for tic, 1 for tac, 2 for win, 3 for lose, 4 for countdown
        sounds[0] = MediaPlayer.create(activity, R.raw.movement_sound);
        sounds[1] = MediaPlayer.create(activity, R.raw.movement_sound);
        sounds[2] = MediaPlayer.create(activity, R.raw.win_sound);
        sounds[3] = MediaPlayer.create(activity, R.raw.lose_sound);
        sounds[4] = MediaPlayer.create(activity, R.raw.tick_sound);
        // The countdown tick plays at a quarter of full volume.
        sounds[4].setVolume(0.25f, .25f);
        chatMessages = activity.getResources().getStringArray(R.array.chat_messages);
    }

    private void onCellTapped(int position, View view) {
        onCellClicked(position);
    }

    private void onChatButtonClicked(View view) {
        showChatDialog();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && isActivityAttached()) {
            final boolean won = msg.arg1 == 1;
            final boolean tie = (Boolean) msg.obj;
            showRoundResult(won, tie);
        } else if (msg.what == 2 && isActivityAttached()) {
            // setting turn
            if (TicTacToeGameFragment.this.gameMode != GameMode.REAL_MULTI_PLAYER) {
                // Offline and simulated rounds pick the first mover at random.
                setTurn(GameUtils.rollDice(2) == 2);
            } else {
                // decide the first turn by comparing the player ids
                String selfUid = activity.selfUid;
                String opponentUid = activity.opponentUid;
                // Both devices run this comparison with the ids swapped, so they reach opposite
                // results; e.g. with "b" against "a", the "b" side starts and the "a" side waits.
                if (selfUid.compareTo(opponentUid) > 0) {
                    setTurn(true);
                } else if (selfUid.compareTo(opponentUid) < 0) {
                    setTurn(false);
                } else if (selfUid.compareTo(opponentUid) == 0) {
                    if (selfUid.charAt(selfUid.length() - 1) > opponentUid.charAt(opponentUid.length() - 1)) {
                        setTurn(true);
                    } else {
                        setTurn(false);
                    }
                }
            }
        } else if (msg.what == 3 && isActivityAttached()) {
            if (TicTacToeGameFragment.this.gameMode == GameMode.REAL_MULTI_PLAYER) {
                // Online, the received GameMessage travels in obj; otherwise the computer player
                // picks a cell from the shared cellStates.
                GameMessage gameMessage = (GameMessage) msg.obj;
                receiveOpponentMove(gameMessage.getTargetBeadPosition());
            } else {
                // dummy turn
                int targetCellIndex = computerPlayer.chooseMove();
                receiveOpponentMove(targetCellIndex);
            }
        }
    }
};

    /**
     * Sets both flags, the arrows and the progress bars. For single-player and simulated opponents
     * it schedules message 3: after one second in single-player, or after rollDice(10_000)
     * milliseconds for the simulated opponent.
     */
    private void setTurn(boolean myTurn) {
        if (!isActivityAttached()) {
            return;
        }

        TicTacToeGameFragment.this.myTurn = myTurn;
        opponentTurn = !TicTacToeGameFragment.this.myTurn;
        selfTurnArrow.setVisibility(TicTacToeGameFragment.this.myTurn ? View.VISIBLE : View.INVISIBLE);
        selfProgressBar.setVisibility(TicTacToeGameFragment.this.myTurn ? View.VISIBLE : View.INVISIBLE);
        opponentProgressBar.setVisibility(!TicTacToeGameFragment.this.myTurn ? View.VISIBLE : View.INVISIBLE);

        if (gameMode == GameMode.LOCAL_MULTI_PLAYER) {
            opponentTurnArrow.setVisibility(opponentTurn ? View.VISIBLE : View.INVISIBLE);
        } else {
            opponentTurnArrow.setVisibility(View.INVISIBLE);

            if (opponentTurn && (gameMode == GameMode.SINGLE_PLAYER || gameMode == GameMode.DUMMY_MULTI_PLAYER)) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessageDelayed(message, gameMode == GameMode.SINGLE_PLAYER ? 1_000L : GameUtils.rollDice(10_000));
            }
        }

        // The call returns at once in local and single-player modes, so there only the flags and
        // arrows change.
        startTurnTimer();
    }

    /**
     * Online and simulated modes get a one-second countdown for whoever is to move; any countdown
     * still running is cancelled first.
     */
    private void startTurnTimer() {
        if (!isActivityAttached()) {
            return;
        }
        int duration; // in MILLIseconds
        if (gameMode != GameMode.LOCAL_MULTI_PLAYER && gameMode != GameMode.SINGLE_PLAYER) {
        } else {
            return;
        }

        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }

        // This side gets 27000 ms and the opponent 32000 ms, so this side's first tick shows about
        // 27 and each of the last ten seconds plays the tick sound.
        duration = myTurn ? 27000 : 32000;

        turnTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (myTurn) {
                    // The label shows whole seconds left; for example 9400 ms is shown as 9.
                    selfCountDown.setText(Long.valueOf(millisUntilFinished / 1000).toString());
                } else {
                    opponentCountDown.setText(Long.valueOf(millisUntilFinished / 1000).toString());
                }
                if (myTurn && millisUntilFinished / 1000 <= 10 && activity.isVolumeOn()) {
                    sounds[4].start(); // VOL countdown
                }
            }

            @Override
            public void onFinish() {
                this.cancel();
                Toast.makeText(activity, R.string.time_out_msg, Toast.LENGTH_LONG).show();
                // A timeout loses for whoever was to move: if myTurn is true, won is false, and if
                // the opponent ran out, this side wins. The result shows at once, without a
                // message 1.
                boolean won = !myTurn;
                showRoundResult(won, false);
            }
        }.start();
        selfCountDown.setVisibility(myTurn ? View.VISIBLE : View.INVISIBLE);
        opponentCountDown.setVisibility(!myTurn ? View.VISIBLE : View.INVISIBLE);
    }

    private void showRoundResult(boolean won, boolean tie) {
        if (!isActivityAttached()) {
            return;
        }
        // Five points for a win that is not a tie, except in local mode where neither player is
        // this device's user alone.
        if (won && gameMode != GameMode.LOCAL_MULTI_PLAYER && !tie) {
            activity.addScore(5);
        }

        if (chatDialog != null) {
            chatDialog.dismiss();
        }
        if (activity.isVolumeOn()) {
            // Win or tie plays the win sound, and a loss plays the lose sound.
            if (won || tie) {
                sounds[2].start(); // VOL winner
            } else {
                sounds[3].start(); // VOL losing
            }
        }

        GameMessage gameMessage = new GameMessage();
        // Data code 2 is the value onMessageReceived on the peer treats as a rematch request.
        gameMessage.setDataCode(2);
        gameMessage.setMessageCode(1);
        Runnable runnable;
        if (gameMode == GameMode.REAL_MULTI_PLAYER) {
            runnable = (() -> requestRematch(gameMessage));
        } else {
            runnable = (this::resetBoard);
        }

        // Rematch restarts at once offline or goes through requestRematch online; the dialog's
        // timeout hook leads to onGameUpdated.
        winDialog = new WinDialogBuilder(activity).setMode(gameMode).setSelfImage(selfImage).setOpponentImage(opponentImage).setOpponentName(opponentName).setWon(won).setTie(tie).setOnHomeClick(this::goHome).setOnRematchClick(runnable).setOnTimeout(this::onGameUpdated);
        winDialog.show();
    }

    /**
     * Sends this side's request and records its key. The round restarts on whichever device sees
     * the second key, e.g. if the opponent's request is already stored, this tap brings the count
     * to 2 and resets at once.
     */
    private void requestRematch(GameMessage gameMessage) {
        activity.sendMoveOnline(gameMessage);
        readyPlayers.put("self", 0);
        if (winDialog != null) {
            winDialog.showSelfRematch();
        }
        if (readyPlayers.size() == 2) {
            resetBoard();
            if (winDialog != null) {
                winDialog.dismiss();
            }
        }
    }

    private void goHome() {
        activity.resetToHome();
        activity.showInterstitialAd();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Codes 1 to 10 cover the 1, 2 and 3 used here, so no queued result, turn choice or
        // opponent move runs after destruction.
        for (int i = 1; i <= 10; i++) {
            handler.removeMessages(i);
        }
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        // Music paused in onAttach and onPause is resumed when the fragment goes away.
        activity.resumeBgMusic();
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
        activity.pauseBgMusic();
    }

    @Override
    public void onMessageReceived(GameMessage gameMessage) {
        if (!isActivityAttached()) {
            return;
        }
        GameUtils.doNothing("onMessageReceived  came " + gameMessage);
        if (gameMessage.getDataCode() == 1 && opponentTurn) {
            Message message = new Message();
            message.what = 3;
            message.obj = gameMessage;
            handler.sendMessageDelayed(message, 0L);
        } else if (gameMessage.getDataCode() == 2) {
            // this is rematch request
            readyPlayers.put("opponent", 1);
            if (winDialog != null) {
                winDialog.showOpponentRematch();
            }
            if (readyPlayers.size() == 2) {
                resetBoard();
                if (winDialog != null) {
                    winDialog.dismiss();
                }
            }
        } else if (gameMessage.getDataCode() == 3) {
            int messageCode = gameMessage.getMessageCode();
            if (chatMessages != null && messageCode >= 0 && messageCode < chatMessages.length) {
                Toast.makeText(activity, getString(R.string.message_received) + chatMessages[messageCode], Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGameUpdated() {
        if (!isActivityAttached()) {
            return;
        }

        GameUtils.showMessageDialog(activity, getString(R.string.opponent_disconnected), getString(R.string.opponent_disconnected_msg), this::onOpponentQuit);
    }

    private void onOpponentQuit() {
        activity.resetToHome();
        if (winDialog != null) {
            winDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        GameUtils.showYesNoDialog(activity, activity.getString(R.string.leave_game), activity.getString(R.string.leave_game_msg), this::leaveGame, TicTacToeGameFragment::doNothing);
        return true;
    }

    private void leaveGame() {
        activity.resetToHome();
        activity.showInterstitialAd();
    }

    private static void doNothing() {

    }
}

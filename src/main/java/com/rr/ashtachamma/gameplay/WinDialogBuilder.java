/*
 * Builds and shows the end-of-game dialog for a two-player match: an outcome text for each side,
 * both avatars, the opponent's name, and Home and Rematch buttons. Chained setters store the
 * settings that show reads. In DUMMY_MULTI_PLAYER mode, show also starts a timer of random length
 * whose end calls onTimeout, and a dismiss listener cancels that timer. The two rematch status
 * views are looked up in show; showSelfRematch and showOpponentRematch can reveal them later while
 * the dialog stays open.
 */
package com.rr.ashtachamma.gameplay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.model2.GameMode;

public class WinDialogBuilder {

    private final Context context;
    private boolean won;
    private Drawable selfImage;
    private Drawable opponentImage;
    private String opponentName;
    private Runnable onHomeClick;
    private Runnable onRematchClick;
    private GameMode mode;
    /**
     * Called when the random timer ends. The timer runs only in DUMMY_MULTI_PLAYER mode, where
     * this must be set.
     */
    private Runnable onTimeout;
    /**
     * When true, both sides show the tie text and won is ignored.
     */
    private boolean tie=false;
    private Dialog dialog;

    public WinDialogBuilder(Context context) {
        this.context=context;
    }

    public WinDialogBuilder setTie(boolean tie) {
        this.tie = tie;
        return this;
    }

    public WinDialogBuilder setWon(boolean won) {
        this.won = won;
        return this;
    }

    public WinDialogBuilder setOnTimeout(Runnable onTimeout) {
        this.onTimeout = onTimeout;
        return this;
    }

    public WinDialogBuilder setSelfImage(Drawable selfImage) {
        this.selfImage = selfImage;
        return this;
    }

    public WinDialogBuilder setOpponentImage(Drawable opponentImage) {
        this.opponentImage = opponentImage;
        return this;
    }

    public WinDialogBuilder setOpponentName(String opponentName) {
        this.opponentName = opponentName;
        return this;
    }

    public WinDialogBuilder setOnHomeClick(Runnable onHomeClick) {
        this.onHomeClick = onHomeClick;
        return this;
    }

    public WinDialogBuilder setOnRematchClick(Runnable onRematchClick) {
        this.onRematchClick = onRematchClick;
        return this;
    }

    public WinDialogBuilder setMode(GameMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Null until show runs, which is why the show...Rematch methods check for null.
     */
    private View selfRematchStatus;
    private View opponentRematchStatus;

    public void show() {
        dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_won_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
        final int dialogWidth=(displayMetrics.widthPixels*9)/10;
        final int dialogHeight=(displayMetrics.heightPixels*3)/5;
        dialog.getWindow().setLayout(dialogWidth,dialogHeight);
        // The outcome texts mirror each other: won true gives win here and lose for the opponent.
        if(tie)((TextView)dialog.findViewById(R.id.self_player_game_win_status_text_view)).setText(R.string.tie);
        else ((TextView)dialog.findViewById(R.id.self_player_game_win_status_text_view)).setText(won?R.string.win:R.string.lose);
        ((ImageView)dialog.findViewById(R.id.id_self_player_circular_image_view)).setImageDrawable(selfImage);
        selfRematchStatus=dialog.findViewById(R.id.self_player_rematch_status_text_view);
        dialog.findViewById(R.id.id_home_button).setOnClickListener(this::onHomeClicked);
        if(tie)((TextView)dialog.findViewById(R.id.opponent_player_game_win_status_text_view)).setText(R.string.tie);
        else ((TextView)dialog.findViewById(R.id.opponent_player_game_win_status_text_view)).setText(won?R.string.lose:R.string.win);
        ((ImageView)dialog.findViewById(R.id.id_opponent_player_circular_image_view)).setImageDrawable(opponentImage);
        ((TextView)dialog.findViewById(R.id.opponent_player_name_text_view)).setText(opponentName);
        opponentRematchStatus=dialog.findViewById(R.id.opponent_player_rematch_status_text_view);
        // In DUMMY_MULTI_PLAYER mode the opponent's rematch mark shows at once; in other modes it
        // waits for showOpponentRematch.
        opponentRematchStatus.setVisibility(mode==GameMode.DUMMY_MULTI_PLAYER?View.VISIBLE:View.INVISIBLE);
        dialog.findViewById(R.id.id_rematch_button).setOnClickListener(this::onRematchClicked);
        dialog.show();
        CountDownTimer timer=null;
        if(mode==GameMode.DUMMY_MULTI_PLAYER) {
            // Runs for rollDice(10000) milliseconds; the ticks do nothing.
            timer=new CountDownTimer(GameUtils.rollDice(10000), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    onTimeout.run();
                }
            }.start();
        }
        final CountDownTimer finalTimer = timer;
        // Whatever closes the dialog, the timer is cancelled, so onTimeout cannot fire afterwards.
        // The copy into finalTimer gives the lambda an effectively final variable.
        dialog.setOnDismissListener(di-> cancelTimerOnDismiss(finalTimer,di));
    }

    private void onHomeClicked(View view) {
        onHomeClick.run();
        dialog.dismiss();
    }

    private void onRematchClicked(View view) {
        onRematchClick.run();
        // In REAL_MULTI_PLAYER mode the dialog stays open after the rematch callback, so the
        // status views can still be updated; other modes close it.
        if(mode!=GameMode.REAL_MULTI_PLAYER)dialog.dismiss();
    }

    private static void cancelTimerOnDismiss(CountDownTimer timer, DialogInterface di) {
        if(timer!=null)timer.cancel();
    }

    public void dismiss() {
        // Does nothing if show has not run yet.
        if(dialog!=null)dialog.dismiss();
    }

    public void showSelfRematch() {
        if(selfRematchStatus!=null)selfRematchStatus.setVisibility(View.VISIBLE);
    }

    public void showOpponentRematch() {
        if(opponentRematchStatus!=null)opponentRematchStatus.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows a modal dialog for choosing two, three or four players and reports the choice through
 * callbacks. The count buttons only update selectedPlayers; nothing is reported until Play passes
 * the current count to the player-count callback or Home runs the start callback, and either one
 * then closes the dialog. Both callbacks must be set before the user taps those buttons.
 */
package com.rr.ashtachamma.gameplay;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.callbacks.ResultCallback;

public class PlayerSelectionDialogBuilder {

    private final Context context;

    private Dialog dialog;
    /**
     * Used as-is if Play is tapped before any count button.
     */
    private int selectedPlayers = 2;
    private ResultCallback<Integer> playerCountCallback;
    private Runnable startCallback;

    public PlayerSelectionDialogBuilder(Context context) {
        this.context = context;
    }

    public PlayerSelectionDialogBuilder setStartCallback(Runnable callback) {
        this.startCallback = callback;
        return this;
    }

    public PlayerSelectionDialogBuilder setPlayerCountCallback(ResultCallback<Integer> callback) {
        this.playerCountCallback = callback;
        return this;
    }

    public Dialog buildDialog() {

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.players_selection_dialog_layout);
        // Neither back nor an outside touch closes it, so Home and Play are the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Window window = dialog.getWindow();
        window.setLayout(6 * width / 7, 3 * height / 5);
        dialog.findViewById(R.id.id_2p).setOnClickListener(this::onTwoPlayersClicked);
        dialog.findViewById(R.id.id_3p).setOnClickListener(this::onThreePlayersClicked);
        dialog.findViewById(R.id.id_4p).setOnClickListener(this::onFourPlayersClicked);
        dialog.findViewById(R.id.id_home_button).setOnClickListener(this::onHomeClicked);
        dialog.findViewById(R.id.id_play_button).setOnClickListener(this::onPlayClicked);
        dialog.show();
        return dialog;
    }

    private void onTwoPlayersClicked(View view) {
        setSelectedPlayers(2);
    }

    private void onThreePlayersClicked(View view) {
        setSelectedPlayers(3);
    }

    private void onFourPlayersClicked(View view) {
        setSelectedPlayers(4);
    }

    private void onHomeClicked(View view) {
        // The callback runs before the dialog is dismissed.
        startCallback.run();
        dialog.dismiss();
    }

    private void onPlayClicked(View view) {
        // Passes the count last chosen, 2, 3 or 4, then closes the dialog.
        playerCountCallback.run(selectedPlayers);
        dialog.dismiss();
    }

    private void setSelectedPlayers(int selectedPlayers) {
        this.selectedPlayers = selectedPlayers;
    }

}

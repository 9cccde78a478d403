/*
 * Builds and shows a fixed-size dialog that cannot be cancelled, listing the final rankings of a
 * four-player game with Home and Rematch buttons. Setters return the builder so calls can be
 * chained. show reads what the setters stored, so they must run first.
 */
package com.rr.ashtachamma.gameplay;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.model2.GameMode;

public class FourPlayerResultDialog {

    private final Context context;
    /**
     * Run when the matching button is tapped. Both handlers call these without a null check, so
     * set both before show.
     */
    private Runnable onHomeClick;
    private Runnable onRematchClick;
    private GameMode mode;
    private Dialog dialog;
    private String[] rankings;

    public FourPlayerResultDialog(Context context) {
        this.context=context;
    }

    public FourPlayerResultDialog setOnHomeClick(Runnable onHomeClick) {
        this.onHomeClick = onHomeClick;
        return this;
    }

    /**
     * The strings fill the list in array order, one row each.
     */
    public FourPlayerResultDialog setRankings(String[] rankings) {
        this.rankings = rankings;
        return this;
    }

    public FourPlayerResultDialog setOnRematchClick(Runnable onRematchClick) {
        this.onRematchClick = onRematchClick;
        return this;
    }

    public FourPlayerResultDialog setMode(GameMode mode) {
        this.mode = mode;
        return this;
    }

    public void show() {
        dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.game_won_dialog_layout_for_4_players);
        // Touching outside and the back key both leave the dialog open; only the two buttons close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
        // Example: a 1080 by 1920 screen gives a 972 by 1152 dialog, 90 percent of the width and
        // 60 percent of the height.
        final int dialogWidth=(displayMetrics.widthPixels*9)/10;
        final int dialogHeight=(displayMetrics.heightPixels*3)/5;
        dialog.getWindow().setLayout(dialogWidth,dialogHeight);

        ListView listView=dialog.findViewById(R.id.id_player_rank_list_view);
        ArrayAdapter<String> rankingAdapter=new ArrayAdapter<>(context,android.R.layout.simple_list_item_1,android.R.id.text1,rankings);
        listView.setAdapter(rankingAdapter);

        dialog.findViewById(R.id.id_home_button).setOnClickListener(this::onHomeClicked);
        dialog.findViewById(R.id.id_rematch_button).setOnClickListener(this::onRematchClicked);
        dialog.show();
    }

    private void onHomeClicked(View view) {
        // The callback runs before the dialog is dismissed.
        onHomeClick.run();
        dialog.dismiss();
    }

    private void onRematchClicked(View view) {
        onRematchClick.run();
        dialog.dismiss();
    }
}

/*
 * Help screen for Tic Tac Toe that only sets the layout named leaderboard_list_view_layout and
 * does nothing else.
 */
package com.rr.ashtachamma.activities;

import android.app.Activity;
import android.os.Bundle;

import com.rr.ashtachamma.R;

public class TicTacToeGameHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_list_view_layout);
    }
}

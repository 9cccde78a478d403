/*
 * Bundles per-game settings for each model2.GameType kind: a score key string, title and icon
 * resource ids, the help screen class, and a factory for the game's Fragment. The constructor is
 * private, so forKind is the only way to get one, and it builds a new instance on every call, so
 * two results for the same kind match only by getKind, not by reference.
 */
package com.rr.ashtachamma.model;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.HelpActivity;
import com.rr.ashtachamma.activities.TicTacToeGameHelpActivity;
import com.rr.ashtachamma.game.GameFragment;
import com.rr.ashtachamma.game.LudoGameFragment;
import com.rr.ashtachamma.game.SnakesAndLaddersFragment;
import com.rr.ashtachamma.game.TicTacToeGameFragment;
import com.rr.ashtachamma.model2.GameMode;

public class GameType {

    private final String scoreKey;
    private final int titleRes;
    private final int iconRes;
    private final Class helpActivity;
    private final com.rr.ashtachamma.model2.GameType kind;

    private GameType(String scoreKey, int titleRes, int iconRes, Class helpActivity, com.rr.ashtachamma.model2.GameType kind) {
        this.scoreKey = scoreKey;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.helpActivity = helpActivity;
        this.kind = kind;
    }

    /**
     * Dispatches on kind and hands the same mode, images and opponent name to the matching
     * fragment's newInstance; a kind outside the four handled throws IllegalArgumentException.
     */
    public Fragment createFragment(GameMode mode, Drawable opponentImage, Drawable selfImage, String opponentName) {
        switch (kind) {
            case ASHTA_CHEMMA:
                return GameFragment.newInstance(mode, opponentImage, selfImage, opponentName);
            case TIC_TAC_TOE:
                return TicTacToeGameFragment.newInstance(mode,opponentImage,selfImage,opponentName);
            case SNAKES_AND_LADDERS:
                return SnakesAndLaddersFragment.newInstance(mode,opponentImage,selfImage,opponentName);
            case LUDO:
                return LudoGameFragment.newInstance(mode,opponentImage,selfImage,opponentName);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Switching on a null kind throws NullPointerException, and an unhandled kind throws
     * IllegalStateException, so callers get a result only for the four listed kinds.
     */
    public static GameType forKind(com.rr.ashtachamma.model2.GameType kind) {
        switch (kind) {
            case ASHTA_CHEMMA:
                return new GameType("GAME_SCORE", R.string.app_name_ashta_chemma_raw, R.drawable.game_map_ashta_chemma, HelpActivity.class, com.rr.ashtachamma.model2.GameType.ASHTA_CHEMMA);
            case TIC_TAC_TOE:
                return new GameType("TIC_TAC_TOE_GAME_SCORE_KEY", R.string.app_name_tic_tac_toe, R.drawable.game_map_tic_tac_toe, TicTacToeGameHelpActivity.class, com.rr.ashtachamma.model2.GameType.TIC_TAC_TOE);
            case SNAKES_AND_LADDERS:
                return new GameType("SNAKES_AND_LADDERS_GAME_SCORE_KEY", R.string.app_name_snakes_and_ladders, R.drawable.ic_snakes_and_ladders_icon, TicTacToeGameHelpActivity.class, com.rr.ashtachamma.model2.GameType.SNAKES_AND_LADDERS);
            case LUDO:
                return new GameType("LUDO_GAME_SCORE_KEY", R.string.app_name_ludo, R.drawable.game_map_ludo, TicTacToeGameHelpActivity.class, com.rr.ashtachamma.model2.GameType.LUDO);
            default:
                throw new IllegalStateException();
        }
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class getHelpActivity() {
        return helpActivity;
    }

    public com.rr.ashtachamma.model2.GameType getKind() {
        return kind;
    }

    /**
     * The key is a fixed string chosen per kind, for example GAME_SCORE for ASHTA_CHEMMA.
     */
    public String getScoreKey() {
        return scoreKey;
    }
}

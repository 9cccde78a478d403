/*
 * Enumerates the supported games, each with a numeric code and a string resource id for its
 * display name, and maps codes back to types.
 */
package com.rr.ashtachamma.model2;

import com.rr.ashtachamma.R;

public enum GameType {
    /**
     * Codes do not start at zero: Ashta Chemma uses -1 and the rest run 1 to 4.
     */
    ASHTA_CHEMMA(-1, R.string.app_name_ashta_chemma_single_line_format),
    THREE_BEAD(1, R.string.app_name_three_bead),
    TIC_TAC_TOE(2, R.string.app_name_tic_tac_toe),
    SNAKES_AND_LADDERS(3, R.string.app_name_snakes_and_ladders),
    LUDO(4, R.string.app_name_ludo);

    private int code;
    private int nameResId;

    GameType(int code, int nameResId) {
        this.code = code;
        this.nameResId = nameResId;
    }

    public int getCode() {
        return code;
    }

    /**
     * Linear search over all values; an unmatched code such as 0 throws IllegalArgumentException,
     * while 3 returns SNAKES_AND_LADDERS.
     */
    public static GameType fromCode(int code) {
        for (GameType type : GameType.values()) {
            if (type.getCode() == code) return type;
        }
        throw new IllegalArgumentException();
    }
}

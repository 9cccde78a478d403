package com.rr.ashtachamma.model;

/**
 * An immutable row, column and player. The player is typed as the model2.GameType enum.
 */
public class Placement {
    private final int row;
    private final int column;
    private final com.rr.ashtachamma.model2.GameType player;

    public Placement(int row, int column, com.rr.ashtachamma.model2.GameType player) {
        this.row = row;
        this.column = column;
        this.player = player;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public com.rr.ashtachamma.model2.GameType getPlayer() {
        return player;
    }
}

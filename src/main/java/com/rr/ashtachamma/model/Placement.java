package com.rr.ashtachamma.model;

/**
 * An immutable map image, title and game type of one game on the selection screen.
 */
public class Placement {
    private final int imageRes;
    private final int titleRes;
    private final com.rr.ashtachamma.model2.GameType gameType;

    public Placement(int imageRes, int titleRes, com.rr.ashtachamma.model2.GameType gameType) {
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.gameType = gameType;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public com.rr.ashtachamma.model2.GameType getGameType() {
        return gameType;
    }
}

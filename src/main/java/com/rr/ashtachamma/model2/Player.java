/*
 * Identifies up to four players, each with a number from 1 to 4 and a short label such as P1.
 */
package com.rr.ashtachamma.model2;

public enum Player {
    PLAYER_1(1, "P1"),
    PLAYER_2(2, "P2"),
    PLAYER_3(3, "P3"),
    PLAYER_4(4, "P4");

    private int number;
    private String label;

    Player(int number, String label) {
        this.number = number;
        this.label = label;
    }

    public int getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }
}

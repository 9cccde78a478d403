/*
 * Pairs a board index and screen Point with the Piece standing there, null when empty; the
 * constructor sets the piece's back-reference to this square, but setToken does not, so callers
 * such as Move.apply must update both sides.
 */
package com.rr.ashtachamma.model;

public class BoardSquare2 {

    final private int index;
    final private Point cell;
    private Piece token;

    public BoardSquare2(int index, Point cell, Piece token) {
        this.index = index;
        this.cell = cell;
        this.token = token;
        if (this.token != null) {
            this.token.setSlot(this);
        }
    }

    public int getIndex() {
        return index;
    }

    public Point getCell() {
        return cell;
    }

    public Piece getToken() {
        return token;
    }

    public boolean isEmpty() {
        return token == null;
    }

    public void setToken(Piece token) {
        this.token = token;
    }

}

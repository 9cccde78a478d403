/*
 * Pairs a board index and screen Point with the FourPlayerToken in it, null when empty; the
 * constructor points the token back at this cell, but setPiece leaves the token's pit untouched,
 * so FourPlayerMove.apply updates both.
 */
package com.rr.ashtachamma.model;

public class Cell {

    final private int index;
    final private Point cell;
    private FourPlayerToken piece;

    public Cell(int index, Point cell, FourPlayerToken piece) {
        this.index = index;
        this.cell = cell;
        this.piece = piece;
        if (this.piece != null) {
            this.piece.setPit(this);
        }
    }

    public int getIndex() {
        return index;
    }

    public Point getCell() {
        return cell;
    }

    public FourPlayerToken getPiece() {
        return piece;
    }

    public boolean isEmpty() {
        return piece == null;
    }

    public void setPiece(FourPlayerToken piece) {
        this.piece = piece;
    }

}

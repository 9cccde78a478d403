/*
 * Tracks one Piece: its fixed index, view and owner flag, a mutable step value, the board position
 * GameUtils.mapPosition derives from value and ownership, its BoardSquare2 and its StoneState.
 */
package com.rr.ashtachamma.model;

import android.widget.ImageView;

import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.board.GameUtils;

public class Piece {

    final private int index;
    final private ImageView view;
    private int value;
    private int boardPosition;
    private BoardSquare2 slot;
    final private boolean playerOwned;
    private StoneState state;

    public Piece(int index, ImageView view, int value, boolean playerOwned) {
        this.index = index;
        this.view = view;
        this.value = value;
        // boardPosition is always derived from value and ownership, so any change to value must go
        // through setValue to keep the two in step.
        boardPosition = GameUtils.mapPosition(value, playerOwned);
        this.playerOwned = playerOwned;
        // Pieces start ACTIVE with no slot; the slot is set later by the BoardSquare2 constructor
        // or setSlot.
        this.state = StoneState.ACTIVE;
    }

    public ImageView getView() {
        return view;
    }

    public int getBoardPosition() {
        return boardPosition;
    }

    public int getIndex() {
        return index;
    }

    public boolean isPlayerOwned() {
        return playerOwned;
    }

    public int getValue() {
        return value;
    }

    /**
     * Recomputes the position with the fixed ownership flag, so the same value always maps the
     * same way for this piece.
     */
    public void setValue(int value) {
        this.value = value;
        boardPosition = GameUtils.mapPosition(value, playerOwned);
    }

    public StoneState getState() {
        return state;
    }

    public void setState(StoneState state) {
        this.state = state;
    }

    public BoardSquare2 getSlot() {
        return slot;
    }

    /**
     * Only moves this piece's reference; the square's token field is left as it is, so Move.apply
     * sets both.
     */
    public void setSlot(BoardSquare2 slot) {
        this.slot = slot;
    }
}

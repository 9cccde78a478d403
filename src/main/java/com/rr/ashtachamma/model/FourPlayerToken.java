/*
 * Tracks one player's token: its fixed index, view and Player colour, a mutable path value, the
 * board cell that BoardPaths.toBoardCell derives from colour and value, the Cell it occupies and
 * its StoneState.
 */
package com.rr.ashtachamma.model;

import android.widget.ImageView;

import com.rr.ashtachamma.model2.Player;
import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.board.BoardPaths;

public class FourPlayerToken {
    final private int index;
    final private ImageView view;
    final private Player colorType;
    private int value;
    private int boardCell;
    private Cell pit;
    private StoneState state;

    public FourPlayerToken(int index, ImageView view, Player colorType, int value) {
        this.index = index;
        this.view = view;
        this.colorType = colorType;
        this.value = value;
        boardCell = BoardPaths.toBoardCell(colorType,value);
        // Tokens start DEAD with no pit; the pit is set later by the Cell constructor or setPit.
        this.state = StoneState.DEAD;
    }

    public ImageView getView() {
        return view;
    }

    public int getBoardCell() {
        return boardCell;
    }

    public int getIndex() {
        return index;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every value change must come through here so boardCell, which depends on both colour and
     * value, never lags behind.
     */
    public void setValue(int value) {
        this.value = value;
        this.boardCell = BoardPaths.toBoardCell(colorType,value);
    }

    public StoneState getState() {
        return state;
    }

    public void setState(StoneState state) {
        this.state = state;
    }

    public Cell getPit() {
        return pit;
    }

    /**
     * Only moves this token's reference; the cell's piece field is left as it is, so the caller
     * updates the cell too.
     */
    public void setPit(Cell slot) {
        this.pit = slot;
    }

    public Player getColorType() {
        return colorType;
    }
}

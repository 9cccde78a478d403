/*
 * Describes a planned move of one FourPlayerToken to a target Cell with its step index, the screen
 * path to animate and its MoveType; apply commits it to the shared cell and token model.
 */
package com.rr.ashtachamma.model;

import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.StoneState;

import java.util.List;

public class FourPlayerMove {

    final private int index;
    final private FourPlayerToken piece;
    final private Cell pitSlot;
    final private List<Point> path;
    final private MoveType moveKind;

    public FourPlayerMove(int index, FourPlayerToken piece, Cell pitSlot, List<Point> path, MoveType moveKind) {
        this.index = index;
        this.piece = piece;
        this.pitSlot = pitSlot;
        this.path = path;
        this.moveKind = moveKind;
    }

    public FourPlayerToken getPiece() {
        return piece;
    }

    public Cell getPitSlot() {
        return pitSlot;
    }

    public List<Point> getPath() {
        return path;
    }

    public MoveType getMoveKind() {
        return moveKind;
    }

    /**
     * Setting the value first also recomputes the token's board cell; normal, born, kill and safe
     * moves make the token ACTIVE, a win move makes it WIN, and any other kind throws.
     */
    public void apply() {
        piece.setValue(index);
        if (moveKind == MoveType.NORMAL_MOVE||moveKind==MoveType.BORN_MOVE||moveKind==MoveType.KILL_MOVE||moveKind==MoveType.SAFE_MOVE) {
            piece.setState(StoneState.ACTIVE);
        } else if (moveKind == MoveType.WIN_MOVE) {
            piece.setState(StoneState.WIN);
        } else {
            throw new RuntimeException("Game Rules violation data came ");
        }
        // The current pit must be non-null; it is cleared before the target is filled so a move
        // back into the same cell keeps the token there, and a piece already in the target is
        // replaced without its own pit reference changing.
        piece.getPit().setPiece(null);
        pitSlot.setPiece(piece);
        piece.setPit(pitSlot);
    }
}

/*
 * Describes a planned move of a Piece to a BoardSquare2 with its step index, animation path and
 * MoveType, and apply commits it to the shared slot and piece model.
 */
package com.rr.ashtachamma.model;

import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.StoneState;

import java.util.List;

public class Move {

    final private int index;
    final private Piece token;
    final private BoardSquare2 slot;
    final private List<Point> path;
    final private MoveType moveKind;

    public Move(int index, Piece token, BoardSquare2 slot, List<Point> path, MoveType moveKind) {
        this.index = index;
        this.token = token;
        this.slot = slot;
        this.path = path;
        this.moveKind = moveKind;
    }

    public Piece getToken() {
        return token;
    }

    public BoardSquare2 getSlot() {
        return slot;
    }

    public List<Point> getPath() {
        return path;
    }

    public MoveType getMoveKind() {
        return moveKind;
    }

    /**
     * Setting the value first also recomputes the board position through GameUtils.mapPosition;
     * normal, born, kill and safe moves make the piece ACTIVE, a win move makes it WIN, and
     * anything else throws.
     */
    public void apply() {
        token.setValue(index);
        if (moveKind == MoveType.NORMAL_MOVE||moveKind==MoveType.BORN_MOVE||moveKind==MoveType.KILL_MOVE||moveKind==MoveType.SAFE_MOVE) {
            token.setState(StoneState.ACTIVE);
        } else if (moveKind == MoveType.WIN_MOVE) {
            token.setState(StoneState.WIN);
        } else {
            throw new RuntimeException("Game Rules violation data came ");
        }
        // The piece must already have a slot; the old slot is cleared before the new one is
        // filled, since the reverse order would empty the target when both are the same square.
        token.getSlot().setToken(null);
        slot.setToken(token);
        token.setSlot(slot);
    }
}

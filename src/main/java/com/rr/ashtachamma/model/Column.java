/*
 * Groups BoardSquare2 slots under a column type whose number alone decides its flags: types 1, 5,
 * 9 and 13 give an extra turn, 26 and 27 a special roll and 25 a win roll.
 */
package com.rr.ashtachamma.model;

import java.util.ArrayList;
import java.util.List;

public class Column {

    final private List<BoardSquare2> slots = new ArrayList<>();
    final private int type;
    final private boolean extraTurn;
    final private boolean specialRoll;
    final private boolean winRoll;

    public Column(int type, List<BoardSquare2> slots) {
        this.type = type;
        this.extraTurn = type == 1 || type == 5 || type == 9 || type == 13;
        specialRoll = type == 26 || type == 27;
        winRoll = (type == 25);
        // Any other type, say 3, may hold only one slot; passing two throws.
        if (!specialRoll && !extraTurn && !winRoll && slots.size() > 1)
            throw new RuntimeException("Game Rules violation data came ");
        this.slots.addAll(slots);
    }

    public boolean isExtraTurn() {
        return extraTurn;
    }

    public boolean isWinRoll() {
        return winRoll;
    }


    public List<BoardSquare2> getSlots() {
        return slots;
    }

    /**
     * A single slot is returned even if occupied; otherwise the first empty slot in order, and a
     * column with every slot taken throws.
     */
    public BoardSquare2 findEmptySlot() {
        if (slots.size() == 1) {
            return slots.get(0);
        }
        for (BoardSquare2 slot : slots) {
            if (slot.isEmpty()) {
                return slot;
            }
        }
        throw new RuntimeException("Game Rules violation data came ");
    }
}

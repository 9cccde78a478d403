package com.rr.ashtachamma.model;

import com.rr.ashtachamma.model2.CellMoveType;

import java.util.List;

/**
 * Outcome of one move. path and values are stored as given without copying, so later changes by
 * the caller show through.
 */
public class MoveResult {
    final private Integer diceResult;
    final private List<Point> path;
    final private CellMoveType kind;
    final private int[] values;
    final private Point target;

    public MoveResult(Integer diceResult, List<Point> path, CellMoveType kind, int[] values, Point target) {
        this.diceResult = diceResult;
        this.path = path;
        this.kind = kind;
        this.values = values;
        this.target = target;
    }

    /**
     * diceResult may be null. Check this before unboxing getDiceResult().
     */
    public boolean hasDiceResult() {
        return diceResult != null;
    }

    public Integer getDiceResult() {
        return diceResult;
    }

    public List<Point> getPath() {
        return path;
    }

    public CellMoveType getKind() {
        return kind;
    }

    public int[] getValues() {
        return values;
    }

    public Point getTarget() {
        return target;
    }
}

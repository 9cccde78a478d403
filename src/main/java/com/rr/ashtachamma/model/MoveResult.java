/*
 * Holds the outcome of a move calculation: an optional target square number, the point path, the
 * CellMoveType, an int array of values and the target Point. The list and array are kept and
 * returned exactly as passed in, with no copy, so a change made by any holder shows through every
 * getter.
 */
package com.rr.ashtachamma.model;

import com.rr.ashtachamma.model2.CellMoveType;

import java.util.List;

public class MoveResult {
    final private Integer targetSquare;
    final private List<Point> path;
    final private CellMoveType kind;
    final private int[] values;
    final private Point target;

    public MoveResult(Integer targetSquare, List<Point> path, CellMoveType kind, int[] values, Point target) {
        this.targetSquare = targetSquare;
        this.path = path;
        this.kind = kind;
        this.values = values;
        this.target = target;
    }

    /**
     * targetSquare may be null. Check this before unboxing getTargetSquare().
     */
    public boolean hasTargetSquare() {
        return targetSquare != null;
    }

    public Integer getTargetSquare() {
        return targetSquare;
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

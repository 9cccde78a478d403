/*
 * Classifies a board move as normal, ladder, snake or winning.
 */
package com.rr.ashtachamma.model2;

public enum  CellMoveType {
    NORMAL_MOVE,
    LADDER_MOVE,
    SNAKE_MOVE,
    WIN_MOVE
}

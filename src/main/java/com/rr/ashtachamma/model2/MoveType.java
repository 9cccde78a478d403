/*
 * Kinds of move a piece can make: normal, kill, win, born or safe.
 */
package com.rr.ashtachamma.model2;

public enum MoveType {
    NORMAL_MOVE,
    KILL_MOVE,
    WIN_MOVE,
    BORN_MOVE,
    SAFE_MOVE,
}

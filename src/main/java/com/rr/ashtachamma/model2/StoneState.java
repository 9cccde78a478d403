/*
 * State of one stone: dead, active on the board, or having won.
 */
package com.rr.ashtachamma.model2;

public enum StoneState {
    DEAD,
    ACTIVE,
    WIN
}

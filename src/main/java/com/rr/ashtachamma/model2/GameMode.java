/*
 * Lists how a game is played: single player or three multiplayer modes.
 */
package com.rr.ashtachamma.model2;

public enum GameMode {
    SINGLE_PLAYER,
    LOCAL_MULTI_PLAYER,
    DUMMY_MULTI_PLAYER,
    REAL_MULTI_PLAYER
}

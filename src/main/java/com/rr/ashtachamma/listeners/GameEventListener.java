package com.rr.ashtachamma.listeners;

import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.room.model.GameRoom;

/**
 * Every callback has an empty default, so a listener overrides only the events it needs. A back
 * press reports false unless overridden.
 */
public interface GameEventListener {

    default void onGameUpdated(){}

    default void onRoomCreated(GameRoom roomInfo){}

    default void onMessageReceived(GameMessage message){}

    default boolean onBackPressed(){return false;}

    default void  onRoomConnected(GameRoom roomInfo){}
}

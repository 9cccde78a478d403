/*
 * Plain data object that Firebase Realtime Database maps to and from each child of "game-rooms",
 * field by field, through its public no-argument constructor and getter/setter pairs.
 * RoomMatchmaker also reads and writes several properties by raw key ("gameRoomStatus", "playerB",
 * "playerBuid", "playerBPhotoUrl", "turnData", "msgData"), so renaming a property changes its
 * database key and breaks those paths.
 */
package com.rr.ashtachamma.room.model;

import com.rr.ashtachamma.model.GameMessage;

public class GameRoom {
    private String roomId;
    /**
     * Creation time in milliseconds since the epoch, used for expiry; it is boxed, so a room
     * stored without it reads back as null.
     */
    private Long timestamp;
    /**
     * Compared with GameType.getCode during matching; only rooms with equal codes pair.
     */
    private int gameVariant;
    private boolean isOpenMatch;
    /**
     * Lifecycle as RoomMatchmaker uses it: "new" while waiting, "running" once player B joins, and
     * "disConnected" when a player leaves.
     */
    private String gameRoomStatus;

    /**
     * Player A is the creator. The B fields stay null until a join transaction fills them, and a
     * non-null playerB is what the creator waits for.
     */
    private String playerA;
    private String playerB;
    private String playerAuid;
    private String playerBuid;
    private String playerAPhotoUrl;
    private String playerBPhotoUrl;
    /**
     * Latest message for each channel; each send overwrites it, so only the newest message is
     * stored.
     */
    private GameMessage turnData;
    private GameMessage msgData;

    // Empty constructor for Firebase
    public GameRoom() {
    }

    // Getters and Setters

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getGameVariant() {
        return gameVariant;
    }

    public void setGameVariant(int gameVariant) {
        this.gameVariant = gameVariant;
    }

    /**
     * This getter and setOpenMatch pair up as the bean property openMatch.
     */
    public boolean isOpenMatch() {
        return isOpenMatch;
    }

    public void setOpenMatch(boolean openMatch) {
        isOpenMatch = openMatch;
    }

    public String getGameRoomStatus() {
        return gameRoomStatus;
    }

    public void setGameRoomStatus(String gameRoomStatus) {
        this.gameRoomStatus = gameRoomStatus;
    }

    public String getPlayerA() {
        return playerA;
    }

    public void setPlayerA(String playerA) {
        this.playerA = playerA;
    }

    public String getPlayerB() {
        return playerB;
    }

    public void setPlayerB(String playerB) {
        this.playerB = playerB;
    }

    public String getPlayerAuid() {
        return playerAuid;
    }

    public void setPlayerAuid(String playerAuid) {
        this.playerAuid = playerAuid;
    }

    public String getPlayerBuid() {
        return playerBuid;
    }

    public void setPlayerBuid(String playerBuid) {
        this.playerBuid = playerBuid;
    }

    public String getPlayerAPhotoUrl() {
        return playerAPhotoUrl;
    }

    public void setPlayerAPhotoUrl(String playerAPhotoUrl) {
        this.playerAPhotoUrl = playerAPhotoUrl;
    }

    public String getPlayerBPhotoUrl() {
        return playerBPhotoUrl;
    }

    public void setPlayerBPhotoUrl(String playerBPhotoUrl) {
        this.playerBPhotoUrl = playerBPhotoUrl;
    }

    public GameMessage getTurnData() {
        return turnData;
    }

    public void setTurnData(GameMessage turnData) {
        this.turnData = turnData;
    }

    public GameMessage getMsgData() {
        return msgData;
    }

    public void setMsgData(GameMessage msgData) {
        this.msgData = msgData;
    }

    @Override
    public String toString() {
        return "GameRoom{" +
                "roomId='" + roomId + '\'' +
                ", timestamp=" + timestamp +
                ", gameVariant=" + gameVariant +
                ", isOpenMatch=" + isOpenMatch +
                ", gameRoomStatus='" + gameRoomStatus + '\'' +
                ", playerA='" + playerA + '\'' +
                ", playerB='" + playerB + '\'' +
                ", playerAuid='" + playerAuid + '\'' +
                ", playerBuid='" + playerBuid + '\'' +
                ", playerAPhotoUrl='" + playerAPhotoUrl + '\'' +
                ", playerBPhotoUrl='" + playerBPhotoUrl + '\'' +
                ", turnData=" + turnData +
                ", msgData=" + msgData +

                '}';
    }
}

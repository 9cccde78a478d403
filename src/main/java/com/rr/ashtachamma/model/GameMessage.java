/*
 * Carries one turn's data as a mutable bean: sender uid, a timestamp string, and boxed codes for
 * data, message, dice result, stone number and target bead position. Every field starts null and
 * has a getter and setter pair, so readers must check for null before unboxing any Integer.
 */
package com.rr.ashtachamma.model;

public class GameMessage {

    private String timeStamp;
    /**
     * Boxed, so an unset value reads as null rather than zero.
     */
    private Integer dataCode;
    private Integer diceResult;
    private Integer gameStoneNumber;
    private Integer messageCode;
    private Integer targetBeadPosition;
    private String fromUid;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Integer getDataCode() {
        return dataCode;
    }

    public void setDataCode(Integer dataCode) {
        this.dataCode = dataCode;
    }

    public Integer getDiceResult() {
        return diceResult;
    }

    public void setDiceResult(Integer diceResult) {
        this.diceResult = diceResult;
    }

    public Integer getGameStoneNumber() {
        return gameStoneNumber;
    }

    public void setGameStoneNumber(Integer gameStoneNumber) {
        this.gameStoneNumber = gameStoneNumber;
    }

    public Integer getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(Integer messageCode) {
        this.messageCode = messageCode;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public Integer getTargetBeadPosition() {
        return targetBeadPosition;
    }

    public void setTargetBeadPosition(Integer targetBeadPosition) {
        this.targetBeadPosition = targetBeadPosition;
    }

    /**
     * Prints under the label TurnData with every field, showing unset ones as the text null.
     */
    @Override
    public String toString() {
        return "TurnData{" +
                "timeStamp='" + timeStamp + '\'' +
                ", dataCode=" + dataCode +
                ", diceResult=" + diceResult +
                ", gameStoneNumber=" + gameStoneNumber +
                ", messageCode=" + messageCode +
                ", targetBeadPosition=" + targetBeadPosition +
                ", fromUid='" + fromUid + '\'' +
                '}';
    }
}

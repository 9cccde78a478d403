/*
 * Chooses the computer's move in the two-player game from a map of move keys to Move. It returns
 * the first KILL_MOVE, BORN_MOVE, WIN_MOVE or SAFE_MOVE in the map's iteration order, in that
 * priority. Failing those, it drops moves that end on extra-turn columns holding tokens of both
 * sides, unless every move would go, and picks one of the rest at random.
 */
package com.rr.ashtachamma.gameplay;

import com.rr.ashtachamma.model.Column;
import com.rr.ashtachamma.model.BoardSquare2;
import com.rr.ashtachamma.model.Move;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.game.GameFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoPlayerMoveSelector {

    private final GameFragment game;

    public TwoPlayerMoveSelector(GameFragment game) {
        this.game=game;
    }

    public Integer pickMove(Map<Integer,Move> allUnBlockedMoves) {
        //1. KILL_MOVE First priority
        for(Map.Entry<Integer,Move> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()==MoveType.KILL_MOVE)return entry.getKey();
        //2. BORN_MOVE Second priority
        for(Map.Entry<Integer,Move> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()==MoveType.BORN_MOVE)return entry.getKey();
        //3. WIN_MOVE Third priority
        for(Map.Entry<Integer,Move> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()==MoveType.WIN_MOVE)return entry.getKey();
        //4. SAFE_MOVE Fourth priority
        for(Map.Entry<Integer,Move> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()==MoveType.SAFE_MOVE)return entry.getKey();
        //5. Otherwise a random move
        List<Integer> unBlockedBlocks=new ArrayList<>();
        for(Map.Entry<Integer,Move> entry:allUnBlockedMoves.entrySet()){
            // Slot indexes are 1-based against game.tracks.
            int blockIndex=entry.getValue().getSlot().getIndex();
            Column track=game.tracks.get(blockIndex-1);
            if(track.isExtraTurn()){
                Map<Object,Integer> players=new HashMap<>();
                for(BoardSquare2 cell:track.getSlots()) {
                    // Keyed by isPlayerOwned, so the map reaches size 2 only when both sides have
                    // a token in the column.
                    if(!cell.isEmpty())players.put(cell.getToken().isPlayerOwned(),1);
                }
                if(players.size()>1&&allUnBlockedMoves.size()>1)unBlockedBlocks.add(entry.getKey());
            }
        }
        // Removal edits the caller's map. If every move was marked, none is removed, so at least
        // one is left to pick.
        if(unBlockedBlocks.size()!=allUnBlockedMoves.size())for(Integer other:unBlockedBlocks)allUnBlockedMoves.remove(other);
        Integer[] movesUnBlocked=new Integer[allUnBlockedMoves.size()];
        movesUnBlocked=allUnBlockedMoves.keySet().toArray(movesUnBlocked);
        // Indexes with rollDice's result minus one, so an empty map leaves nothing to return.
        int randomIndex=GameUtils.rollDice(movesUnBlocked.length)-1;
        return movesUnBlocked[randomIndex];
    }
}

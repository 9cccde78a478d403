/*
 * Chooses which move a computer player makes from a map of move keys to FourPlayerMove. Priority
 * passes return the first KILL_MOVE, BORN_MOVE, WIN_MOVE or SAFE_MOVE found, in the map's
 * iteration order. Otherwise it picks at random, after dropping moves that end on extra-turn
 * squares holding pieces of more than one colour, unless that would drop all of them.
 */
package com.rr.ashtachamma.gameplay;

import com.rr.ashtachamma.model.BoardSquare;
import com.rr.ashtachamma.model.Cell;
import com.rr.ashtachamma.model.FourPlayerMove;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.game.LudoGameFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FourPlayerMoveSelector {

    private final LudoGameFragment game;

    public FourPlayerMoveSelector(LudoGameFragment game) {
        this.game=game;
    }

    public Integer pickMove(Map<Integer,FourPlayerMove> allUnBlockedMoves) {
        //1. KILL_MOVE First priority
        for(Map.Entry<Integer,FourPlayerMove> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()== MoveType.KILL_MOVE)return entry.getKey();
        //2. BORN_MOVE Second priority
        for(Map.Entry<Integer,FourPlayerMove> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()==MoveType.BORN_MOVE)return entry.getKey();
        //3. WIN_MOVE Third priority
        for(Map.Entry<Integer,FourPlayerMove> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()==MoveType.WIN_MOVE)return entry.getKey();
        //4. SAFE_MOVE Fourth priority
        for(Map.Entry<Integer,FourPlayerMove> entry:allUnBlockedMoves.entrySet()) if (entry.getValue().getMoveKind()==MoveType.SAFE_MOVE)return entry.getKey();
        //5. Otherwise a random move
        List<Integer> unBlockedBlocks=new ArrayList<>();
        // Each move's target slot index is 1-based, hence the minus one when indexing game.tracks.
        for(Map.Entry<Integer,FourPlayerMove> entry:allUnBlockedMoves.entrySet()){
            int blockIndex=entry.getValue().getPitSlot().getIndex();
            BoardSquare square=game.tracks.get(blockIndex-1);
            if(square.isExtraTurn()){
                Map<Object,Integer> players=new HashMap<>();
                for(Cell cell:square.getCells()) {
                    // Keys are colour types, so the map size counts the distinct colours already
                    // on the square.
                    if(!cell.isEmpty())players.put(cell.getPiece().getColorType(),1);
                }
                // A move is marked only when there is at least one other move to fall back on.
                if(players.size()>1&&allUnBlockedMoves.size()>1)unBlockedBlocks.add(entry.getKey());
            }
        }
        // Example: with three moves where one ends on a shared extra-turn square, two remain to
        // choose from. If every move was marked, none is removed. Removal edits the caller's map.
        if(unBlockedBlocks.size()!=allUnBlockedMoves.size())for(Integer other:unBlockedBlocks)allUnBlockedMoves.remove(other);
        Integer[] movesUnBlocked=new Integer[allUnBlockedMoves.size()];
        movesUnBlocked=allUnBlockedMoves.keySet().toArray(movesUnBlocked);
        // rollDice's result minus one is used as an index, so the map must hold at least one move.
        int randomIndex=GameUtils.rollDice(movesUnBlocked.length)-1;
        return movesUnBlocked[randomIndex];
    }
}

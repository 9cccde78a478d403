/*
 * Produces dice values for the two sides of a GameFragment game and pairs each with a dice
 * drawable. A value can be passed in or drawn here. Faces run 1 to 5, and face 5 is reported as an
 * 8 with its own image.
 */
package com.rr.ashtachamma.gameplay;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.model.Piece;
import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.game.GameFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TwoPlayerDiceRoller {

    private final GameFragment game;
    /**
     * Keyed by isSelf. Holds the face index 1 to 5 of each side's last roll, never the reported 8.
     */
    private Map<Boolean,Integer> lastRolls;
    // One generator for both draws: two seeded with the same millisecond would repeat each other.
    private final Random random=new Random(System.currentTimeMillis());

    public TwoPlayerDiceRoller(GameFragment game) {
        this.game=game;
        lastRolls=new HashMap<>();
        lastRolls.put(Boolean.FALSE,1);
        lastRolls.put(Boolean.TRUE,1);
    }

    public int[] roll(boolean isSelf, int data) {
        int value;
        // -1 asks for a local draw. Any other data is used as a face index and must be 1 to 5, so
        // a passed 8 would reach the default and throw.
        if(data!=-1)value=data;
        else value=chooseValue(isSelf);
        // Stored before the switch, so face 5 is remembered as 5 even though 8 is returned.
        lastRolls.put(isSelf,value);
        int resourceId=0;
        switch(value) {
            case 1:
                resourceId=R.drawable.dice_anim_1_vector_drawable;
                break;
            case 2:
                resourceId=R.drawable.dice_anim_2_vector_drawable;
                break;
            case 3:
                resourceId=R.drawable.dice_anim_3_vector_drawable;
                break;
            case 4:
                resourceId=R.drawable.dice_anim_4_vector_drawable;
                break;
            case 5:
                resourceId=R.drawable.dice_anim_8_vector_drawable;
                value=8;
                break;
            default:throw new RuntimeException("Game Rules violation data came ");
        }
        return new int[]{value,resourceId};
    }

    private int chooseValue(boolean isSelf) {
        int max;
        List<Piece> allSelfStones=isSelf?game.selfStones:game.opponentStones;
        boolean allOut=true;
        for(Piece stone:allSelfStones)if(stone.getState()==StoneState.ACTIVE) {
            allOut=false;
            break;
        }
        // True for 2 or 3 out of 1 to 3: when no stone is ACTIVE, face 5 (the 8) comes two times
        // in three.
        boolean forceTopRoll=random.nextInt(3)+1>1;
        if(allOut&&forceTopRoll)return 5;

        // After face 5 the random draw is 1 to 3, so this path cannot give a 4 or another 8 next;
        // otherwise it gives any face from 1 to 5.
        max=lastRolls.get(isSelf)!=5?5:3;
        return random.nextInt(max)+1;
    }
}

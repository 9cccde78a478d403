/*
 * Picks dice values for each of four players and pairs each value with its dice animation
 * drawable. It reads the player's stones from LudoGameFragment and remembers each player's last
 * roll, which caps the next draw. roll is the entry point; chooseValue holds the odds.
 */
package com.rr.ashtachamma.gameplay;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.model.FourPlayerToken;
import com.rr.ashtachamma.model2.Player;
import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.game.LudoGameFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FourPlayerDiceRoller {

    private final LudoGameFragment game;
    private Map<Player,Integer> rollsByPlayer;
    // One generator for both draws: two seeded with the same millisecond would repeat each other.
    private final Random random=new Random(System.currentTimeMillis());

    public FourPlayerDiceRoller(LudoGameFragment game) {
        this.game=game;
        // Every player starts with a remembered roll of 1, so the first random draw covers all six
        // faces. Only these four players have entries, and chooseValue reads the entry as an int.
        rollsByPlayer=new HashMap<>();
        rollsByPlayer.put(Player.PLAYER_1,1);
        rollsByPlayer.put(Player.PLAYER_2,1);
        rollsByPlayer.put(Player.PLAYER_3,1);
        rollsByPlayer.put(Player.PLAYER_4,1);
    }

    public int[] roll(Player player) {
        int value=chooseValue(player);
        // Stored before the switch, so the next call sees this value.
        rollsByPlayer.put(player,value);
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
                resourceId=R.drawable.dice_anim_5_vector_drawable;
                break;
            case 6:
                resourceId=R.drawable.dice_anim_6_vector_drawable;
                break;
            // chooseValue returns only 1 to 6, so this branch is reached only for other values.
            default:throw new RuntimeException("Game Rules violation data came ");
        }
        return new int[]{value,resourceId};
    }

    private int chooseValue(Player player) {
        int max;
        List<FourPlayerToken> allSelfStones=game.stonesOf(player);
        boolean allOut=true;
        // allOut stays true when no stone is ACTIVE, including when the stone list is empty.
        for(FourPlayerToken stone:allSelfStones)if(stone.getState()==StoneState.ACTIVE) {
            allOut=false;
            break;
        }
        // nextInt(3)+1 gives 1, 2 or 3, so this is true two times in three.
        boolean forceTopRoll=random.nextInt(3)+1>1;
        if(allOut&&forceTopRoll)return 6;
        // After a 6 the draw is 1 to 5, so the random path never gives two sixes in a row; the
        // forced six above can still follow a six.
        max=rollsByPlayer.get(player)!=6?6:5;
        return random.nextInt(max)+1;
    }
}

/*
 * Holds one leaderboard row: a player's name, score and rank, where rank stays null until setRank
 * assigns it. Its natural ordering puts higher scores first, through compareByScore.
 */
package com.rr.ashtachamma.leaderboard;

public class PlayerScoreInfo implements Comparable{
    private String name;
    private Long score;
    private Long rank;

    @Override
    public int compareTo(Object o) {
        return compareByScore((PlayerScoreInfo)o);
    }

    public PlayerScoreInfo(String name, Long score, Long rank){
        this.name = name;
        this.score = score;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public Long getScore() {
        return score;
    }

    public Long getRank(){
        return rank;
    }

    public void setRank(Long rank){
        this.rank = rank;
    }

    @Override
    public String toString() {
        return "PlayerScoreInfo{" +
                "name='" + name + '\'' +
                ", score=" + score +
                ", rank=" + rank +
                '}';
    }

    /**
     * Negating the comparison puts higher scores first: comparing 500 with 300 gives 1 * -1 = -1,
     * so 500 sorts ahead.
     */
    public int compareByScore(PlayerScoreInfo another){
        return this.score.compareTo(another.getScore())*-1;
    }


}

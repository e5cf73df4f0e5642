/*
 * Immutable leaderboard row: the constructor sets name, avatar, score and rank number once, and
 * the getters only read them. RankActivity builds one per top10 entry.
 */
package net.daltevel.questionbank;

/**
 * One leaderboard row. rankNum is the 1-based position the caller assigns.
 */
public class RankUserItem {

    private String avatar;
    private String name;
    private double score;
    private int rankNum;

    /**
     * Takes name before avatar, unlike the field order.
     */
    public RankUserItem(String name, String avatar,double score, int rankNum) {
        this.avatar = avatar;
        this.name = name;
        this.score = score;
        this.rankNum = rankNum;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public double getScore() {
        return score;
    }

    public int getRankNum() {
        return rankNum;
    }
}

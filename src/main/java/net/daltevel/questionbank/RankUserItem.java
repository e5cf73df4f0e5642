package net.daltevel.questionbank;

/**
 * One leaderboard row. RankNum is the 1-based position the caller assigns.
 */
public class RankUserItem {

    private String avatar;
    private String name;
    private double score;
    private int RankNum;

    public RankUserItem(String name, String avatar,double score, int RankNum) {
        this.avatar = avatar;
        this.name = name;
        this.score = score;
        this.RankNum = RankNum;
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
        return RankNum;
    }
}

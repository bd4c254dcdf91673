// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games.leaderboard;

public final class ScoreSubmissionData {
    private final String leaderboardId;
    private final long score;
    private final long best;

    ScoreSubmissionData(String leaderboardId, long score, long best) {
        this.leaderboardId = leaderboardId;
        this.score = score;
        this.best = best;
    }

    @Override
    public String toString() {
        return "leaderboardId=" + leaderboardId + ", score=" + score + ", best=" + best;
    }
}

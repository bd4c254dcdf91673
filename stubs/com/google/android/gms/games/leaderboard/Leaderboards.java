// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/** Keeps the best (highest) score per leaderboard for the run. */
public final class Leaderboards {
    private final Map<String, Long> best = new HashMap<>();

    /** The Play Games leaderboards screen: action "com.google.android.gms.games.SHOW_LEADERBOARDS". */
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Log.d("Games", "getAllLeaderboardsIntent");
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").setPackage("com.google.android.gms");
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        Status status = Games.check(client, "submitScore " + leaderboardId + " " + score);
        if (status.getStatusCode() != GamesStatusCodes.STATUS_OK) {
            return new PendingResult<>(new SubmitScoreResult(status, null));
        }
        // A higher score always counts as better here and only one all-time best is kept; a Play
        // Games leaderboard can be set so lower scores win, and it also tracks daily and weekly
        // bests.
        long top = best.merge(leaderboardId, score, Math::max);
        return new PendingResult<>(new SubmitScoreResult(status, new ScoreSubmissionData(leaderboardId, score, top)));
    }

    public static final class SubmitScoreResult {
        private final Status status;
        private final ScoreSubmissionData scoreData;

        SubmitScoreResult(Status status, ScoreSubmissionData scoreData) {
            this.status = status;
            this.scoreData = scoreData;
        }

        public Status getStatus() {
            return status;
        }

        public ScoreSubmissionData getScoreData() {
            return scoreData;
        }

        @Override
        public String toString() {
            return "SubmitScoreResult{" + status + ", " + scoreData + "}";
        }
    }
}

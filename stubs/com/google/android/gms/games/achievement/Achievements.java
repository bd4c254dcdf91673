// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Keeps each achievement touched in this run. Without a console definition, an achievement is
 * incremental once steps are given to it and is unlocked only by unlockImmediate.
 */
public final class Achievements {
    private final Map<String, Achievement> achievements = new LinkedHashMap<>();

    /** The Play Games achievements screen: action "com.google.android.gms.games.SHOW_ACHIEVEMENTS". */
    public Intent getAchievementsIntent(GoogleApiClient client) {
        Log.d("Games", "getAchievementsIntent");
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").setPackage("com.google.android.gms");
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return update(client, "unlock " + id, id, a -> new Achievement(id,
                a == null ? Achievement.TYPE_STANDARD : a.getType(), Achievement.STATE_UNLOCKED, steps(a)));
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        // A standard achievement is silently made incremental here, and no step total exists, so
        // reaching one unlocks nothing; Play Games refuses increments to a standard achievement
        // and unlocks an incremental one at its total.
        return update(client, "increment " + id + " by " + numSteps, id,
                a -> new Achievement(id, Achievement.TYPE_INCREMENTAL, state(a), steps(a) + numSteps));
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, "setSteps " + id + " to " + numSteps, id,
                a -> new Achievement(id, Achievement.TYPE_INCREMENTAL, state(a), Math.max(steps(a), numSteps)));
    }

    /**
     * forceReload is ignored, where Play Games uses it to choose between its cache and the server,
     * and only achievements touched in this run come back, not every one defined for the game.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Status status = Games.check(client, "load " + achievements.size() + " achievements");
        return new PendingResult<>(new LoadAchievementsResult(status, new AchievementBuffer(
                status.getStatusCode() == GamesStatusCodes.STATUS_OK ? achievements.values() : List.of())));
    }

    private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String what, String id,
            UnaryOperator<Achievement> change) {
        Status status = Games.check(client, what);
        if (status.getStatusCode() == GamesStatusCodes.STATUS_OK) {
            // An id never seen before is created here and reported as success; Play Games instead
            // answers an id not defined for the game with an error status.
            achievements.put(id, change.apply(achievements.get(id)));
        }
        return new PendingResult<>(new UpdateAchievementResult(status, id));
    }

    private static int state(Achievement a) {
        return a == null ? Achievement.STATE_REVEALED : a.getState();
    }

    private static int steps(Achievement a) {
        return a == null ? 0 : a.getCurrentSteps();
    }

    public static final class UpdateAchievementResult {
        private final Status status;
        private final String achievementId;

        UpdateAchievementResult(Status status, String achievementId) {
            this.status = status;
            this.achievementId = achievementId;
        }

        public Status getStatus() {
            return status;
        }

        public String getAchievementId() {
            return achievementId;
        }
    }

    public static final class LoadAchievementsResult {
        private final Status status;
        private final AchievementBuffer achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        public Status getStatus() {
            return status;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }
}

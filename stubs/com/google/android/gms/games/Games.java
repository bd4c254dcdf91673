// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/** Entry point; achievements and scores are kept in memory for the run. Calls log with tag "Games". */
public final class Games {
    /** Takes no options. */
    public static final Api<Void> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    /**
     * Only logs; unlike Play Games, nothing is signed out and the client stays connected.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(check(client, "signOut"));
    }

    /** Logs the call; STATUS_OK when the client has this API connected, else STATUS_CLIENT_RECONNECT_REQUIRED. */
    public static Status check(GoogleApiClient client, String what) {
        if (client.hasConnectedApi(API)) {
            Log.d("Games", what);
            return new Status(GamesStatusCodes.STATUS_OK, null);
        }
        Log.d("Games", what + ": Games API not connected");
        return new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, "Games API not connected");
    }
}

// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games.achievement;

/** One achievement as this run has left it. */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    static final int STATE_REVEALED = 1;
    static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final int type;
    private final int state;
    private final int steps;

    Achievement(String id, int type, int state, int steps) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.steps = steps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return steps;
    }
}

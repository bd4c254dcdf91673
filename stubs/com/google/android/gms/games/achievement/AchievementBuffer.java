// Stand-in for Play Games v1 (not served; needs the Play services app), for running the app here.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AchievementBuffer {
    private final List<Achievement> items;

    AchievementBuffer(Collection<Achievement> items) { this.items = new ArrayList<>(items); }
    public int getCount() {
        return items.size();
    }

    public Achievement get(int position) {
        return items.get(position);
    }

    public void release() {
        items.clear();
    }
}

// Stand-in for Play Core review (served only as an Android AAR; needs the Play Store app), for running the app here.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/** The review flow needs the Play Store, com.android.vending; calls log with tag "PlayCore". */
public final class ReviewManager {
    /** The error code when the Play Store is not installed. */
    private static final int PLAY_STORE_NOT_FOUND = -1;

    private final Context context;

    ReviewManager(Context context) { this.context = context; }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.d("PlayCore", "requestReviewFlow " + context.getPackageName());
        Task<ReviewInfo> task = new Task<>();
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            task.setResult(new ReviewInfo(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            task.setException(new ReviewException(PLAY_STORE_NOT_FOUND));
        }
        return task;
    }

    /**
     * No review card is shown here; the task just succeeds.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("PlayCore", "launchReviewFlow " + reviewInfo.packageName + " from " + activity.getLocalClassName());
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}

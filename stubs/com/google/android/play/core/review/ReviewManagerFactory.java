// Stand-in for Play Core review (served only as an Android AAR; needs the Play Store app), for running the app here.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context);
    }
}

// Stand-in for Play Core review (served only as an Android AAR; needs the Play Store app), for running the app here.
package com.google.android.play.core.review;

/** A granted review request for one app package. */
public final class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) { this.packageName = packageName; }
}

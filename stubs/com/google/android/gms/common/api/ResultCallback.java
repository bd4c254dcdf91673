// Stand-in for Google Play services (served only as an Android AAR; needs the Play services app), for running the app here.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

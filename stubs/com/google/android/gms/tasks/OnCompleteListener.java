// Stand-in for Google Play services Tasks (served only as an Android AAR), for running the app here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

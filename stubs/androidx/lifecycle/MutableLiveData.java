// Stand-in for androidx.lifecycle (served only as an Android AAR), for running the app here.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class MutableLiveData<T> {
    private volatile T mValue;

    /** The value is set on the main thread. */
    public void postValue(T value) {
        // No observers are notified here, unlike androidx.
        new Handler(Looper.getMainLooper()).post(() -> mValue = value);
    }

    public T getValue() {
        return mValue;
    }
}

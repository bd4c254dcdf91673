// Stand-in for androidx.appcompat (served only as an Android AAR), for running the app here.
package androidx.appcompat.app;

import android.content.Context;

/** A framework AlertDialog. */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Gives a blank dialog here, while the androidx builder applies its settings.
         */
        public AlertDialog create() {
            return new AlertDialog(mContext);
        }
    }
}

// Stand-in for Firebase Cloud Messaging (served only as an Android AAR; fronts a service), for running the app here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /** The push token of this install, made once per process. */
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase keeps the token across launches; this one changes with each process.
     */
    public Task<String> getToken() {
        Task<String> task = new Task<>();
        task.setResult(TOKEN);
        return task;
    }
}

package com.pridetra.game.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runs a task that needs runtime permissions: at once when they are granted, else after the
 * request for them is granted. It is the receiver of the activity's permission results.
 */
public class PermissionsCheck implements EasyPermissions.PermissionCallbacks {
    private Activity mActivity;
    private HashMap<Integer, Runnable> mTasks = new HashMap<>();

    public PermissionsCheck(Activity instance) {
        mActivity = instance;
    }

    /**
     * Only one task is kept per request code: a second call with the same code before the result
     * arrives replaces the first, which then never runs.
     */
    public void doTask(int requestCode, Runnable task, String rationale, String[] perms) {
        if (EasyPermissions.hasPermissions(mActivity, perms)) {
            task.run();
        } else {
            mTasks.put(requestCode, task);
            EasyPermissions.requestPermissions(mActivity, rationale, requestCode, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Removing before running means a repeated grant for the same code runs the task once, and
        // an unknown code runs nothing.
        Runnable task = mTasks.remove(requestCode);
        if (task != null) {
            task.run();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toolkits.log("permissions denied: " + perms);
        // A denied task is dropped; the caller must call doTask again.
        mTasks.remove(requestCode);
    }
}

/*
 * Gets the two permissions SplashActivity needs, and tells that activity the outcome through its
 * callbacks. Both the direct request and the rationale path use request code 0. The result handler
 * then chooses between going on, exiting the app and showing the denied message.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashPermissions
{

    private final static String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Either all are already granted, or a rationale is due with a callback that can still ask, or
     * the system dialog opens at once.
     */
    static void requestPermissions(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.initAfterPermissions();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)){
            target.showPermissionRationale(new PermissionCallback(target));
        }else {
            ActivityCompat.requestPermissions(target, PERMISSIONS,0);
        }

    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        // Only code 0 is handled; results for any other request code are ignored.
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initAfterPermissions();
                }else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)){
                    target.exitApp();
                }
                else
                {
                    target.showPermissionDenied();
                }

                break;
        }
    }


    /**
     * Holds the activity weakly, so a pending rationale does not keep a finished activity alive;
     * each action does nothing once it is gone.
     */
    private static final class PermissionCallback implements PermissionRequest {
        private final WeakReference<SplashActivity> activityRef;

        private PermissionCallback(SplashActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            SplashActivity activity = activityRef.get();
            if (activity == null) return;

            ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            SplashActivity activity = activityRef.get();
            if (activity == null) return;

            activity.showPermissionDenied();
        }
    }
}

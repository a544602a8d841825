/*
 * Runs the start screen's runtime-permission check for phone state, storage and both location
 * permissions. requestPermissions goes straight to the activity's location check when all four are
 * held, asks the activity to show a rationale when Android says one is due, or else asks the
 * system directly. The system's answer must be forwarded by the activity to
 * onRequestPermissionsResult, which routes it to the proceed, retry or denied callback. Every
 * request here uses request code 0, the only code the result handler acts on.
 */
package com.calbenex.diapersapp.activity.start;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StartPermissions {

    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};

    static void requestPermissions(TransitionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.checkLocationThenProceed();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showPermissionRationale(new RationaleRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, 0);
        }
    }

    static void onRequestPermissionsResult(TransitionActivity target,
                                           int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Apps targeting below API 23 also check the permissions directly
                if (target.getApplicationInfo().targetSdkVersion < 23
                        && !PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
                    target.onPermissionsDenied();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkLocationThenProceed();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
                    target.onPermissionDeniedRetry();
                } else {
                    target.onPermissionsDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to the activity's rationale UI: proceed re-issues the request with code 0 and cancel
     * reports denial. The activity is held weakly so a pending rationale does not keep a destroyed
     * activity alive, and both calls do nothing once it has been collected.
     */
    private static final class RationaleRequest implements PermissionRequest {
        private final WeakReference<TransitionActivity> activityRef;

        private RationaleRequest(TransitionActivity activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            TransitionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            TransitionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onPermissionsDenied();
        }
    }
}

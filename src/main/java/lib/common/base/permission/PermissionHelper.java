/*
 * Keeps PermissionCallbacks and answers each one once. request answers those whose permission is
 * already granted and asks the system for the rest in one batch, and onRequestPermissionsResult
 * answers the others from the host's result. The fragment or activity given to the constructor
 * decides which context is checked and who shows the system dialog; release drops that host and
 * any callbacks still waiting.
 */
package lib.common.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for a fragment or an activity. Register callbacks, call
 * request(...), and forward the host's onRequestPermissionsResult here. Permissions already
 * granted are answered at once.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 0x5e1;

    private Fragment fragment;
    private Activity activity;
    private final List<PermissionCallback> callbacks = new ArrayList<>();

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionHelper setCallback(PermissionCallback callback) {
        callbacks.add(callback);
        return this;
    }

    public void request(Context context) {
        Context host = context;
        // The fragment's context is used only while the fragment is attached; otherwise the
        // activity, then the argument, supplies the context for the check.
        if (fragment != null && fragment.getContext() != null) {
            host = fragment.getContext();
        } else if (activity != null) {
            host = activity;
        }
        List<String> missing = new ArrayList<>();
        // Iterates over a copy because answered callbacks are removed during the loop; several
        // callbacks on one permission add it to the request only once.
        for (PermissionCallback callback : new ArrayList<>(callbacks)) {
            String permission = callback.getPermission();
            if (hasPermission(host, permission)) {
                callbacks.remove(callback);
                callback.onResult(true);
            } else if (!missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        String[] permissions = missing.toArray(new String[0]);
        // With neither host nor an Activity argument, nothing is asked and the pending callbacks
        // stay until release.
        if (fragment != null) {
            fragment.requestPermissions(permissions, REQUEST_CODE);
        } else if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permissions == null || grantResults == null) {
            return;
        }
        // Both arrays are walked only up to the shorter length, and every pending callback on a
        // permission gets the same answer, e.g. two callbacks on CAMERA both receive that one
        // granted value.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            for (PermissionCallback callback : new ArrayList<>(callbacks)) {
                if (permissions[i].equals(callback.getPermission())) {
                    callbacks.remove(callback);
                    callback.onResult(granted);
                }
            }
        }
    }

    public void release() {
        callbacks.clear();
        fragment = null;
        activity = null;
    }
}

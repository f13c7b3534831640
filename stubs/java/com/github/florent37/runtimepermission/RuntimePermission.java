/*
 * Stand-in for the RuntimePermission library (not served here): asks the system for the
 * permissions not granted yet, through a fragment that receives the answer, and reports
 * whether all were accepted.
 */
package com.github.florent37.runtimepermission;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.github.florent37.runtimepermission.callbacks.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permissions already held lead straight to onAccepted with every requested name; otherwise a
 * fragment is committed at once so it exists to receive the answer, and it removes itself and
 * sorts each refusal into denied (a rationale should be shown) or blocked.
 */
public class RuntimePermission {
    private final FragmentActivity activity;
    private final String[] permissions;

    private RuntimePermission(FragmentActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public static RuntimePermission askPermission(FragmentActivity activity, String... permissions) {
        return new RuntimePermission(activity, permissions);
    }

    public void ask(PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) {
            listener.onAccepted(this, Arrays.asList(permissions));
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.request = this;
        fragment.listener = listener;
        fragment.missing = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "runtime-permission").commitNowAllowingStateLoss();
        fragment.requestPermissions(fragment.missing, 1);
    }

    public static class PermissionFragment extends Fragment {
        RuntimePermission request;
        PermissionListener listener;
        String[] missing;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            List<String> denied = new ArrayList<>();
            List<String> blocked = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) continue;
                if (ActivityCompat.shouldShowRequestPermissionRationale(request.activity, names[i])) denied.add(names[i]);
                else blocked.add(names[i]);
            }
            if (denied.isEmpty() && blocked.isEmpty() && names.length > 0) listener.onAccepted(request, Arrays.asList(request.permissions));
            else listener.onDenied(request, denied, blocked);
        }
    }
}

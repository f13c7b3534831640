/* Stand-in for the RuntimePermission library's listener (not served here). */
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.RuntimePermission;

import java.util.List;

public interface PermissionListener {
    void onAccepted(RuntimePermission permission, List<String> accepted);

    void onDenied(RuntimePermission permission, List<String> denied, List<String> blocked);
}

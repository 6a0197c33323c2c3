/*
 * Each setter returns the same request, so the calls chain up to start().
 */
package com.yanzhenjie.permission.runtime;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;

import java.util.List;

/** Stand-in for AndPermission 2.0.x's PermissionRequest (see AndPermission). */
public interface PermissionRequest {
    PermissionRequest rationale(Rationale<List<String>> rationale);

    PermissionRequest onGranted(Action<List<String>> granted);

    PermissionRequest onDenied(Action<List<String>> denied);

    void start();
}

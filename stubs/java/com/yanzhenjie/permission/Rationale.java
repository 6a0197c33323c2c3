package com.yanzhenjie.permission;

import android.content.Context;

/** Stand-in for AndPermission 2.0.x's Rationale (see AndPermission). */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}

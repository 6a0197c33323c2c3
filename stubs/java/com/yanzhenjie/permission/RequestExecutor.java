package com.yanzhenjie.permission;

/** Stand-in for AndPermission 2.0.x's RequestExecutor (see AndPermission). */
public interface RequestExecutor {
    void execute();

    void cancel();
}

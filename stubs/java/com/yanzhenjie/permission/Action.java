package com.yanzhenjie.permission;

/** Stand-in for AndPermission 2.0.x's Action (see AndPermission). */
public interface Action<T> {
    void onAction(T data);
}

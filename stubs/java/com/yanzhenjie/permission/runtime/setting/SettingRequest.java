package com.yanzhenjie.permission.runtime.setting;

/**
 * Stand-in for AndPermission's SettingRequest (see AndPermission). The app was built against a
 * version whose start() takes no request code; 2.0.2 has start(int).
 */
public interface SettingRequest {
    void start();
}

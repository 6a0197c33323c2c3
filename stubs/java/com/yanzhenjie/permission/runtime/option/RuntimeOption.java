package com.yanzhenjie.permission.runtime.option;

import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.yanzhenjie.permission.runtime.setting.SettingRequest;

/** Stand-in for AndPermission 2.0.x's RuntimeOption (see AndPermission). */
public interface RuntimeOption {
    PermissionRequest permission(String... permissions);

    SettingRequest setting();
}

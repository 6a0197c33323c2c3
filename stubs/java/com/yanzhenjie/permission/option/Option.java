package com.yanzhenjie.permission.option;

import com.yanzhenjie.permission.runtime.option.RuntimeOption;

/** Stand-in for AndPermission 2.0.x's Option (see AndPermission). */
public interface Option {
    RuntimeOption runtime();
}

/*
 * Callback contract that receives one value, which may be null.
 */
package com.allaren.callback;

import android.support.annotation.Nullable;

public interface DataConsumer<DATA> {

    void accept(@Nullable DATA data);
}

/*
 * Callback contract that produces one value on demand, possibly null.
 */
package com.allaren.callback;

import android.support.annotation.Nullable;

public interface DataSupplier<DATA> {

    @Nullable
    DATA get();
}

/*
 * Callback that receives the new index whenever a tracked index changes.
 */
package com.alvevo.international.base;

/**
 * 下标变化回调
 */
public interface IndexListener {
    void onIndexChanged(int index);
}

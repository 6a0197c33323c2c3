package com.alvevo.international.service.listener;

/**
 * Told when the recorded voice was changed (uploaded or deleted).
 */
public interface RecordChangeListener {
    void onRecordChanged();
}

package com.alvevo.international.service.listener;

/**
 * Told when a dialog was cancelled.
 */
public interface CancelListener {
    void onCancelled();
}

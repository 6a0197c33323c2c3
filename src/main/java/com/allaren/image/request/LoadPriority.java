package com.allaren.image.request;

/**
 * Order in which queued loads run: IMMEDIATE first, LOW last.
 */
public enum LoadPriority {
    LOW, NORMAL, HIGH, IMMEDIATE
}

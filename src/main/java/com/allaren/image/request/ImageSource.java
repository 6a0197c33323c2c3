package com.allaren.image.request;

/**
 * Where a result came from.
 */
public enum ImageSource {
    MEMORY_CACHE, DISK_CACHE, NETWORK, LOCAL
}

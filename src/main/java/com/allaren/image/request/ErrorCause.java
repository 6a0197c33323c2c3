package com.allaren.image.request;

/**
 * Why a request failed.
 */
public enum ErrorCause {
    DOWNLOAD_FAIL, SOURCE_NOT_FOUND, DECODE_FAIL
}

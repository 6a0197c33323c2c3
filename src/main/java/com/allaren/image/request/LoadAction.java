package com.allaren.image.request;

/**
 * Why a request was cancelled: replaced by a newer request on the same view, or stopped.
 */
public enum LoadAction {
    BE_REPLACED, PAUSE_DOWNLOAD
}

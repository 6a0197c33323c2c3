package com.allaren.image.download;

import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Decides whether a failed download is tried again.
 */
public class RetryDecider {

    public boolean a(Throwable e) {
        return e instanceof SocketTimeoutException || e instanceof SocketException;
    }
}

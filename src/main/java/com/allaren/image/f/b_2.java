package com.allaren.image.f;

import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Decides whether a failed download is tried again.
 */
public class b_2 {

    public boolean a(Throwable e) {
        return e instanceof SocketTimeoutException || e instanceof SocketException;
    }
}

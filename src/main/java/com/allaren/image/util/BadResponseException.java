package com.allaren.image.util;

import java.io.IOException;

/**
 * The server answered a download with an error status or no body.
 */
public class BadResponseException extends IOException {
    public BadResponseException(String message) {
        super(message);
    }
}

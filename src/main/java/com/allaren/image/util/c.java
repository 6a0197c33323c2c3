package com.allaren.image.util;

import java.io.IOException;

/**
 * The server answered a download with an error status or no body.
 */
public class c extends IOException {
    public c(String message) {
        super(message);
    }
}

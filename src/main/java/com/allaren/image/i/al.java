package com.allaren.image.i;

import com.allaren.image.request.DisplayOptions;

/**
 * What a processor may read about the request: its options.
 */
public class al {
    private final DisplayOptions options;

    public al(DisplayOptions options) {
        this.options = options;
    }

    public DisplayOptions getOptions() {
        return options;
    }
}

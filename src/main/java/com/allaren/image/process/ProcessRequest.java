package com.allaren.image.process;

import com.allaren.image.request.DisplayOptions;

/**
 * What a processor may read about the request: its options.
 */
public class ProcessRequest {
    private final DisplayOptions options;

    public ProcessRequest(DisplayOptions options) {
        this.options = options;
    }

    public DisplayOptions getOptions() {
        return options;
    }
}

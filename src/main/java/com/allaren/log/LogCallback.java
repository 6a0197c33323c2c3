/*
 * Sink contract for reporting either a throwable or a message string.
 */
package com.allaren.log;

public interface LogCallback {

    void report(Throwable e);

    void report(String msg);
}

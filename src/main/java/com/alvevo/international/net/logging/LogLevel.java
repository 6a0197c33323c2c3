package com.alvevo.international.net.logging;

/**
 * How much of a request the http log shows.
 */
public enum LogLevel {
    BODY
}

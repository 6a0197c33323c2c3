package com.alvevo.international.net.logging;

/**
 * How much of an HTTP exchange is logged.
 */
public enum LogLevel {
    NONE,
    BASIC,
    HEADERS,
    BODY
}

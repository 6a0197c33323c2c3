/*
 * Static checks that throw AssertionError when their condition fails, with the values involved in
 * the message. Because they throw directly, they run whether or not JVM assertions are enabled.
 */
package com.duanqu.qupai.utils;

/**
 * Internal consistency checks: a failed check throws an AssertionError.
 */
public final class Asserts {

    private Asserts() {
    }

    public static void assertNull(Object value) {
        if (value != null) {
            throw new AssertionError("expected null: " + value);
        }
    }

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new AssertionError("expected a value");
        }
    }

    public static void assertEquals(Object expected, Object actual) {
        // Null-aware: two nulls pass, and equals is called only on a non-null expected value.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new AssertionError("expected " + expected + " but was " + actual);
        }
    }

    public static void assertSame(Object expected, Object actual) {
        // Compares identity rather than equals, so two equal strings held in different objects
        // fail.
        if (expected != actual) {
            throw new AssertionError("expected the same object: " + expected + " but was " + actual);
        }
    }

    /**
     * Declared to return boolean, but every call throws, so it never returns.
     */
    public static boolean fail() {
        throw new AssertionError("unreachable");
    }
}

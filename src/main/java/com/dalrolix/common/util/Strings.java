/*
 * Tests whether a string is null, empty or only whitespace.
 */
package com.dalrolix.common.util;

public final class Strings {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}

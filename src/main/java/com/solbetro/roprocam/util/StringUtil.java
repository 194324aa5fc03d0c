/*
 * True for any non-null string with at least one character, whitespace included.
 */
package com.solbetro.roprocam.util;

public class StringUtil {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}

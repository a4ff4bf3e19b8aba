/*
 * Emptiness checks on strings that accept null; a string made only of spaces counts as not empty.
 */
package com.syledex.core.android.lang;

public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
	return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
	return !isEmpty(value);
    }
}

/*
 * Stand-in for the vendor's common utils (not served): the one member the UI calls.
 */
package com.baijiahulian.common.utils;

public class StringUtils {

    public static String toString(int value) {
        return String.valueOf(value);
    }
}

package com.quicksdk.utils;

/**
 * Stand-in: this class does not decode. decodeToString gives its argument back unchanged, since
 * the project keeps no working decoder for the code's hidden strings.
 */
public class Base64Utils {

    /**
     * Returns text as it came, not decoded.
     */
    public static String decodeToString(String text) {
        return text;
    }
}

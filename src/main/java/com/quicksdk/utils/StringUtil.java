package com.quicksdk.utils;

public class StringUtil {

    /**
     * The email pattern of the SDK screens: word runs joined by '-' or '.', '@', then a domain
     * with at least one dot.
     */
    private static final String EMAIL_PATTERN = "^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return !isEmpty(str) && str.matches(EMAIL_PATTERN);
    }
}

package com.quicksdk.constants;

public class QuickConstant {

    /**
     * Legacy preferences key of the Facebook login type, kept only so that old data can be removed.
     */
    public static final String pfLoginTypefb = "LoginTypefb";
}

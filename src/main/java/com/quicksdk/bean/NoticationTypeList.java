/*
 * Getter-only answer; getList returns the array itself, null when unset, and errorMessage has no
 * getter.
 */
package com.quicksdk.bean;

/**
 * Answer of /user/localnotificationbytype.
 */
public class NoticationTypeList {

    private int errorCode;

    private String errorMessage;

    private NoticationType[] list;

    public int getErrorCode() {
        return errorCode;
    }

    public NoticationType[] getList() {
        return list;
    }
}

/*
 * Getter-only answer; errorMessage has no getter, and data is null when unset.
 */
package com.quicksdk.bean;

/**
 * Answer of /user/localnotificationbyid.
 */
public class Notication {

    private int errorCode;

    private String errorMessage;

    private NoticationParams data;

    public int getErrorCode() {
        return errorCode;
    }

    public NoticationParams getData() {
        return data;
    }
}

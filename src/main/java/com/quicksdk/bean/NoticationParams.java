/*
 * Title and content of one notification, with getters only; both are null when unset.
 */
package com.quicksdk.bean;

public class NoticationParams {

    private String title;

    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

package com.quicksdk.bean;

/**
 * A daily notification: condition is the hour of day (0-23) it is posted at.
 */
public class NoticationType {

    private int condition;

    private String title;

    private String content;

    public int getCondition() {
        return condition;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

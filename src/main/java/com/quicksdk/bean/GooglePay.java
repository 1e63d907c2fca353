/*
 * Getter-only order answer: with no setters or constructor here, unset fields keep Java defaults,
 * which are 0 for errorCode and price and null for the strings.
 */
package com.quicksdk.bean;

/**
 * Answer of /order/regorder and /order/confirmorder. payChannel is a channel number as in
 * QuickEnum.platformChannel.
 */
public class GooglePay {

    private int errorCode;

    private String errorMessage;

    private String orderId;

    private float price;

    private String unit;

    /**
     * Kept as a String, so it compares directly with the String values of
     * QuickEnum.platformChannel rather than with an int.
     */
    private String payChannel;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getPayChannel() {
        return payChannel;
    }
}

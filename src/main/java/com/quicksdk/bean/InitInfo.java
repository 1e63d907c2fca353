/*
 * Getter-only init answer: with no setters or constructor here, unset ints read 0 and unset
 * strings and arrays read null, so a caller looping over third or fuQianList gets null, not an
 * empty array.
 */
package com.quicksdk.bean;

/**
 * Answer of /user/init. fuQianList holds the pay channel numbers (see QuickEnum.platformChannel).
 */
public class InitInfo {

    private int errorCode;

    private String errorMessage;

    private String facebookAppId;

    private ThirdAccount[] third;

    private int assativeOpen;

    /**
     * Held as ints, while QuickEnum.platformChannel holds the same numbers as Strings, so matching
     * the two needs a conversion.
     */
    private int[] fuQianList;

    private int tpOpen;

    private String supportMail;

    private String website;

    private int storeStatus;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public ThirdAccount[] getThird() {
        return third;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public int[] getFuQianList() {
        return fuQianList;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public String getWebsite() {
        return website;
    }

    public int getStoreStatus() {
        return storeStatus;
    }
}

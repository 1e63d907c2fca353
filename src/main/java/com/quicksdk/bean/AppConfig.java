package com.quicksdk.bean;

/**
 * The SDK's fixed settings: the SDK server's base URL, the CDN base of the pay channel images
 * (ending in "/") and the company name put into the terms.
 */
public class AppConfig {

    private static final String SDK_URL = "https://sdk.example";

    private static final String CDN_URL = "https://cdn.example/";

    private static final String COMPANY_NAME = "Peltenor";

    public String getSdkURL() {
        return SDK_URL;
    }

    public String getCdnURL() {
        return CDN_URL;
    }

    public String getCompanyName() {
        return COMPANY_NAME;
    }
}

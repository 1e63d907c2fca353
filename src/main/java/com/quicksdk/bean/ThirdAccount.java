package com.quicksdk.bean;

/**
 * A third-party account linked to a user, or a third-party login channel in the init params.
 * channel is e.g. "fb" (see QuickEnum.getChannelEnum).
 */
public class ThirdAccount {

    private String uid;

    private String channel;

    private String thirdparty_uid;

    private String thirdparty_token;

    private String thirdparty_name;

    private String thirdparty_email;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setThirdparty_uid(String thirdparty_uid) {
        this.thirdparty_uid = thirdparty_uid;
    }

    public void setThirdparty_token(String thirdparty_token) {
        this.thirdparty_token = thirdparty_token;
    }

    public void setThirdparty_name(String thirdparty_name) {
        this.thirdparty_name = thirdparty_name;
    }

    public void setThirdparty_email(String thirdparty_email) {
        this.thirdparty_email = thirdparty_email;
    }
}

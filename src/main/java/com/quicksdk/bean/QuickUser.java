/*
 * Carries an account and the request's outcome together: errorCode and errorMessage sit beside the
 * user fields, so one object both reports success or failure and holds the account. formalBind,
 * status and third have only setters; tokenExpire, tpOpen, bindStatus, showName, resetPwdToken and
 * errorMessage have only getters. Unset ints read 0, which reads as success for errorCode and as
 * an unbound guest for bindStatus.
 */
package com.quicksdk.bean;

/**
 * An SDK account, as the account answers carry it and as UserDataHelp stores it. errorCode 0 means
 * the request succeeded. bindStatus 0 is an unbound guest, 2 an account bound to an email.
 */
public class QuickUser {

    private String userId;

    private String loginName;

    private String token;

    /**
     * A String like token; nothing in this class parses or checks the expiry.
     */
    private String tokenExpire;

    private String email;

    private int formalBind;

    private int status;

    private ThirdAccount[] third;

    private int tpOpen;

    private int bindStatus;

    private String showName;

    private String resetPwdToken;

    private int errorCode;

    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThird(ThirdAccount[] third) {
        this.third = third;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public String getShowName() {
        return showName;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Lets code build a QuickUser by hand; if it is never called, errorCode stays 0, which marks
     * the object as a success.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

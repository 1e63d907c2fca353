/*
 * Keeps the saved SDK accounts and the current account's id in memory and mirrors both to
 * SharedPreferences, with the list stored as Gson JSON. initData must run first: it stores the
 * context that saveData writes through and loads the list and the current id. When no current id
 * is saved, it rebuilds one account from older per-field keys, makes it current and deletes those
 * keys. Every addition or replacement goes through addUser, which saves the whole list after each
 * change, and accounts are matched by user id.
 */
package com.quicksdk.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quicksdk.QuickSdk;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.bean.ThirdAccount;
import com.quicksdk.constants.QuickConstant;
import com.quicksdk.utils.SharePpreferencesUtil;

import java.util.ArrayList;

public class UserDataHelp {
    private static volatile UserDataHelp instance = null;
    private String curUid;
    private ArrayList<QuickUser> userList;
    private Context context;

    private UserDataHelp() {
    }

    public static UserDataHelp getInstance() {
        if (null == instance) {
            synchronized (UserDataHelp.class) {
                if (null == instance) {
                    UserDataHelp helper = new UserDataHelp();
                    // Both fields start non-null, so saveData and the lookups can call isEmpty and
                    // size before initData has loaded anything. They are set before the instance
                    // is published to other threads.
                    helper.curUid = "";
                    helper.userList = Lists.newArrayList();
                    instance = helper;
                }
            }
        }
        return instance;
    }

    /**
     * Null when curUid is empty or no account in the list has that id.
     */
    public QuickUser getCurUser() {
        return getUserByUid(curUid);
    }

    /**
     * The current id is set first. An account already in the list is replaced at its position; a
     * new one is appended. Either way the list is saved.
     */
    public void setCurUser(QuickUser curUser) {
        setCurUid(curUser.getUserId());
        if(getUserByUid(curUser.getUserId())!=null){
            updateUser(curUser);
        }else{
            addUser(curUser,0);
        }
    }

    /**
     * -1 when the current id is not in the list.
     */
    public int getCurUserIndex(){
        for(int i = 0 ; i < userList.size() ; i++){
            if(userList.get(i).getUserId().equals(curUid)){
                return i;
            }
        }
        return -1;
    }

    public QuickUser getUserByIndex(int index){
        if(index >= 0 && index < userList.size()){
            return userList.get(index);
        }
        return null;
    }

    /**
     * Linear scan; an empty list or an empty uid gives null.
     */
    public QuickUser getUserByUid(String uid){
        if(userList.size() > 0 && !TextUtils.isEmpty(uid)){
            for(QuickUser user : userList){
                if(uid.equals(user.getUserId())){
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when no account has that id; otherwise it puts the new object at the old
     * position.
     */
    public void updateUser(QuickUser user){
        int index = -1;
        for(int i = 0 ; i < userList.size() ; i++){
            if(userList.get(i).getUserId().equals(user.getUserId())){
                index = i ;
                break;
            }
        }
        if(index != -1){
            addUser(user , index);
        }
    }

    private void removeUser(QuickUser user){
        for(int i = 0 ; i < userList.size() ; i++){
            if(userList.get(i).getUserId().equals(user.getUserId())){
                userList.remove(i);
                break;
            }
        }
    }

    /**
     * The index is applied only to replacements, after the old entry is removed; new accounts
     * always go to the end. Example: with [A,B,C], addUser(B',0) removes B to give [A,C], then
     * inserts at 0 to give [B',A,C].
     */
    public void addUser(QuickUser user,int index){
        QuickUser findUser = getUserByUid(user.getUserId());
        if(findUser!=null){
            removeUser(findUser);
            userList.add(index , user);
        }else{
            userList.add(user);
        }
        saveData();
    }

    public ArrayList<QuickUser> getUserList() {
        return userList;
    }

    public String getCurUid() {
        return curUid;
    }

    public void setCurUid(String curUid) {
        this.curUid = curUid;
    }

    private String formatUserListToString(){
        Gson gson = new Gson();
        return gson.toJson(getUserList());
    }

    private void initUserListFromString(String userStr){
        Gson gson = new Gson();
        userList = gson.fromJson(userStr, new TypeToken<ArrayList<QuickUser>>() {
        }.getType());
    }


    /**
     * An empty id or an empty list leaves the stored value as it was instead of clearing it. The
     * version is written every time, and commit writes synchronously.
     */
    public void saveData(){
        SharedPreferences.Editor edit = SharePpreferencesUtil.getRCPreferenceEdit(context);
        if(!curUid.isEmpty()){
            edit.putString("sdkCurUser", curUid);
        }
        if(userList.size() > 0){
            edit.putString("sdkUserList" , formatUserListToString());
        }
        edit.putString("sdkVersion" , QuickSdk.BUILD);
        edit.commit();
    }

    public void initData(Context context){
        this.context = context;
        String userStr = SharePpreferencesUtil.getString(context,"sdkUserList","");
        if(!userStr.isEmpty()){
            // Replaces the in-memory list with the parsed list.
            initUserListFromString(userStr);
        }
        String curUser = SharePpreferencesUtil.getString(context,"sdkCurUser","");
        if(!curUser.isEmpty()){
            setCurUid(curUser);
        }else{
            // Runs only when no current id is saved, so the older per-field keys are read at most
            // once.
            String oldLastUID = SharePpreferencesUtil.getString(context, "LastUid",
                    "");
            if (!oldLastUID.isEmpty()) {
                QuickUser oldUser = new QuickUser();
                oldUser.setUserId(oldLastUID);
                oldUser.setEmail(SharePpreferencesUtil.getString(context , "email" , ""));
                oldUser.setToken(SharePpreferencesUtil.getString(context, "Token", ""));
                oldUser.setLoginName(SharePpreferencesUtil.getString(context, "LastLoginName", ""));
                oldUser.setFormalBind(SharePpreferencesUtil.getInt(context , "FormalBind" , 0));
                oldUser.setStatus(SharePpreferencesUtil.getInt(context , "status" , 0));
                int thirdNum = SharePpreferencesUtil.getInt(context , "thirdNum" , 0);
                if(thirdNum > 0){
                    ThirdAccount[] thirdAccounts = new ThirdAccount[thirdNum];
                    for(int i = 0 ; i < thirdNum; i++){
                        String thirdAccountStr = SharePpreferencesUtil.getString(context , "third_" + i , "");
                        if(!thirdAccountStr.isEmpty()){
                            // Each entry holds comma-separated fields, with the fifth one Base64
                            // encoded. The -1 limit keeps trailing empty fields, and an empty
                            // entry leaves a null slot in the array.
                            String[] third = thirdAccountStr.split("," , -1);
                            thirdAccounts[i] = new ThirdAccount();
                            thirdAccounts[i].setUid(third[0]);
                            thirdAccounts[i].setChannel(third[1]);
                            thirdAccounts[i].setThirdparty_uid(third[2]);
                            thirdAccounts[i].setThirdparty_token(third[3]);
                            String thirdName = third[4];
                            if(!thirdName.isEmpty()){
                                thirdName = new String(Base64.decode(thirdName.getBytes(), Base64.NO_WRAP));
                            }
                            thirdAccounts[i].setThirdparty_name(thirdName);
                            thirdAccounts[i].setThirdparty_email(third[5]);
                        }
                    }
                    oldUser.setThird(thirdAccounts);
                }
                // setCurUser adds and saves the rebuilt account, and cleanOldData then removes the
                // older keys, so this path does not run again.
                setCurUser(oldUser);
                cleanOldData();
            }
        }
    }

    private void cleanOldData() {
        SharedPreferences.Editor edit = SharePpreferencesUtil.getRCPreferenceEdit(context);
        edit.remove("LastLoginName");
        edit.remove("LastUid");
        edit.remove("Token");
        edit.remove(QuickConstant.pfLoginTypefb);
        edit.remove("thirdNum");
        edit.remove("third_0");
        edit.remove("FormalBind");
        edit.remove("email");
        edit.remove("status");
        edit.commit();
    }
}

/*
 * Keeps one cached UserInfo, built from the preferences on first use. Getters and setters work on
 * that object, and only commit() writes it back. clearUserInfo drops the cache, so values set but
 * not committed are lost and the next getUserInfo reads the file again. getAge derives the age
 * from birthday and today's date.
 */
package com.eldevik.library.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.sync.MyApp;

import java.util.Calendar;

/**
 * The signed-in user's profile, kept in the UserinfoPref preferences; commit() stores it.
 * gender: 0 female, 1 male. birthday: yyyy-MM-dd. bindMac: "" when no band is bound.
 * isupload: 0 while the server lacks the latest values, 1 once uploaded.
 */
public class UserInfo {

    /**
     * The shared instance: null until the first getUserInfo, and again after clearUserInfo.
     */
    private static UserInfo userInfo;

    private String account;
    private String nickname;
    private int gender;
    private int height;
    private int weight;
    private String birthday;
    private String bindMac;
    private int isupload;

    /**
     * Synchronized so two threads can't each build a new instance. Missing keys fall back to
     * defaults: male, 170 height, 60 weight, the default birthday, no bound band, and isupload 1,
     * which counts as already uploaded.
     */
    public static synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
            SharedPreferences pref = preferences();
            userInfo.account = pref.getString("account", "");
            userInfo.nickname = pref.getString("nickname", "");
            userInfo.gender = pref.getInt("gender", 1);
            userInfo.height = pref.getInt("height", 170);
            userInfo.weight = pref.getInt("weight", 60);
            userInfo.birthday = pref.getString("birthday", "1990-01-01");
            userInfo.bindMac = pref.getString("bindMac", "");
            userInfo.isupload = pref.getInt("isupload", 1);
        }
        return userInfo;
    }

    /**
     * Returns the same cached instance as getUserInfo.
     */
    public static UserInfo getUserinfo() {
        return getUserInfo();
    }

    /**
     * Forgets the cached values; the next getUserInfo() reads the preferences again.
     */
    public static synchronized void clearUserInfo() {
        userInfo = null;
    }

    /**
     * Reached through MyApp.get(), so any caller gets the same preferences file without a Context
     * of its own.
     */
    private static SharedPreferences preferences() {
        return MyApp.get().getSharedPreferences(PrefNames.USERINFO_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Writes all eight fields in one edit; commit() writes to storage before returning, on the
     * calling thread.
     */
    public void commit() {
        preferences().edit()
                .putString("account", account)
                .putString("nickname", nickname)
                .putInt("gender", gender)
                .putInt("height", height)
                .putInt("weight", weight)
                .putString("birthday", birthday)
                .putString("bindMac", bindMac)
                .putInt("isupload", isupload)
                .commit();
    }

    public int getAge() {
        Calendar now = Calendar.getInstance();
        // The fixed positions need zero-padded yyyy-MM-dd: a shorter string throws from substring,
        // and non-digits throw from parseInt.
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(5, 7));
        int day = Integer.parseInt(birthday.substring(8, 10));
        int age = now.get(Calendar.YEAR) - year;
        // Calendar.MONTH counts from 0, hence the +1. For a birthday on the 15th of month 06
        // checked on the 14th of June, the year difference drops by one because the birthday has
        // not come yet.
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (thisMonth < month || (thisMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBindMac() {
        return bindMac;
    }

    public void setBindMac(String bindMac) {
        this.bindMac = bindMac;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }
}

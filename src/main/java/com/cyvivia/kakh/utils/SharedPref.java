/*
 * Persists user profile fields, a login token and a few app flags in a private preferences file
 * named "setting". Each value has a setter that writes one key and a same-named getter that reads
 * it back, with a fixed default when the key is absent. Every setter goes through one editor
 * created in the constructor and calls apply, which updates the in-memory values at once and
 * writes to disk in the background.
 */
package com.cyvivia.kakh.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // One editor serves the object's whole life, and every put is followed by apply, so no
        // change waits on a later commit.
        editor = sharedPreferences.edit();
    }

    public void clear() {
        // Removes every key in the "setting" file, not only the ones this class writes, so
        // afterwards each getter returns its default.
        editor.clear();
        editor.apply();
    }


    public void setToken(String token) {
        editor.putString("user_token", token);
        editor.apply();
    }

    public String getToken() {
        // Returns an empty string when no token was stored or after clear.
        return sharedPreferences.getString("user_token", "");
    }

    public void firstRun(boolean run) {
        editor.putBoolean("first", run);
        editor.apply();
    }

    public boolean firstRun() {
        // Returns false when unset, so a fresh install reads as not first-run until firstRun(true)
        // is written.
        return sharedPreferences.getBoolean("first", false);
    }

    public void personType(String personType) {
        editor.putString("personType", personType);
        editor.apply();
    }


    public void userName(String userName) {
        editor.putString("userName", userName);
        editor.apply();
    }

    public String userName() {
        // The default is a fixed placeholder name, returned when no user name is stored.
        return sharedPreferences.getString("userName", "دانش آموز");
    }

    public void userMobile(String userMobile) {
        editor.putString("userMobile", userMobile);
        editor.apply();
    }

    public String userMobile() {
        // The default is a masked placeholder number rather than an empty string.
        return sharedPreferences.getString("userMobile", "0911*******");
    }

    public void userLink(String link) {
        editor.putString("userLink", link);
        editor.apply();
    }

    public String userLink() {
        // This also defaults to a masked placeholder rather than an empty string.
        return sharedPreferences.getString("userLink", "*******");
    }

    public void inviteText(String inviteText) {
        editor.putString("inviteText", inviteText);
        editor.apply();
    }

    public String inviteText() {
        return sharedPreferences.getString("inviteText", "");
    }

    public void userBalance(int userBalance) {
        editor.putInt("userBalance", userBalance);
        editor.apply();
    }

    public int userBalance() {
        // Like the other int getters here, this returns 0 when unset, so a stored 0 and a missing
        // value look the same.
        return sharedPreferences.getInt("userBalance", 0);
    }

    public void userBranchId(int userBranchId) {
        editor.putInt("userBranchId", userBranchId);
        editor.apply();
    }

    public int userBranchId() {
        return sharedPreferences.getInt("userBranchId", 0);
    }

    public void userBranchName(String userBranchName) {
        editor.putString("userBranchName", userBranchName);
        editor.apply();
    }

    public String userBranchName() {
        return sharedPreferences.getString("userBranchName", "");
    }

    public void userMajorId(int userMajorId) {
        editor.putInt("userMajorId", userMajorId);
        editor.apply();
    }

    public int userMajorId() {
        return sharedPreferences.getInt("userMajorId", 0);
    }


    public void userMajorName(String userMajorName) {
        editor.putString("userMajorName", userMajorName);
        editor.apply();
    }

    public String userMajorName() {
        return sharedPreferences.getString("userMajorName", "");
    }

    public void userGrade(int userGrade) {
        editor.putInt("userGrade", userGrade);
        editor.apply();
    }

    public int userGrade() {
        return sharedPreferences.getInt("userGrade", 0);
    }

    public void userGender(String userGender) {
        // The value is stored under the key "gender", not "userGender", so code reading the file
        // directly must use that key.
        editor.putString("gender", userGender);
        editor.apply();
    }

    public String userGender() {
        return sharedPreferences.getString("gender", "");
    }

    public void userCity(int userCity) {
        editor.putInt("userCity", userCity);
        editor.apply();
    }

    public int userCity() {
        return sharedPreferences.getInt("userCity", 0);
    }

    public void userProvince(int userProvince) {
        editor.putInt("userProvince", userProvince);
        editor.apply();
    }

    public int userProvince() {
        return sharedPreferences.getInt("userProvince", 0);
    }

    public void userOfficeAddress(String userOfficeAddress) {
        editor.putString("userOfficeAddress", userOfficeAddress);
        editor.apply();
    }

    public String userOfficeAddress() {
        return sharedPreferences.getString("userOfficeAddress", "");
    }

    public void userOfficeTel(String userOfficeTel) {
        editor.putString("userOfficeTel", userOfficeTel);
        editor.apply();
    }

    public String userOfficeTel() {
        return sharedPreferences.getString("userOfficeTel", "");
    }

    public void notification(int notification) {
        editor.putInt("notification", notification);
        editor.apply();
    }

    public int notification() {
        return sharedPreferences.getInt("notification", 0);
    }

    public void isChatRun(int isChatRun) {
        // The flag is kept as an int rather than a boolean, so callers can store any value, not
        // only 0 and 1.
        editor.putInt("isChatRun", isChatRun);
        editor.apply();
    }

    public int isChatRun() {
        return sharedPreferences.getInt("isChatRun", 0);
    }

    public void isRequestRun(boolean isRequestRun) {
        editor.putBoolean("isRequestRun", isRequestRun);
        editor.apply();
    }

    public boolean isRequestRun() {
        return sharedPreferences.getBoolean("isRequestRun", false);
    }
}

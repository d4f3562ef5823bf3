/*
 * Persists the login account, password and user (as Gson JSON) plus app status and rating time in
 * a private "user_info" preferences file.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennovel.app.entitys.UserInfo;
import com.google.gson.Gson;

public class SharedPre {
    public static SharedPre mSharedPre;
    private final SharedPreferences mPreferences;

    private SharedPre(Context context) {
        mPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static SharedPre getInstance(Context context) {
        // Each call builds a new wrapper and replaces mSharedPre; every wrapper reads the same
        // named preferences file.
        mSharedPre = new SharedPre(context);
        return mSharedPre;
    }

    public void saveUser(String account, String password, UserInfo user) {
        // One edit writes all three keys together.
        mPreferences.edit().putString("account", account).putString("password", password).putString("user", new Gson().toJson(user)).apply();
    }

    public String getAccount() {
        return mPreferences.getString("account", null);
    }

    public String getUserPswd() {
        return mPreferences.getString("password", null);
    }

    public UserInfo getUserInfo() {
        // With no user saved, the default "{}" parses to a UserInfo whose fields are null, so
        // getUserID returns null.
        return new Gson().fromJson(mPreferences.getString("user", "{}"), UserInfo.class);
    }

    public String getUserID() {
        return getUserInfo().id;
    }

    public int getMapoption() {
        return mPreferences.getInt("map_option", 0);
    }

    public void saveAppstatus(boolean alive) {
        mPreferences.edit().putBoolean("app_status", alive).apply();
    }

    public long getAppRateTime() {
        // 0 until saveAppRateTime runs, which RatePopWindow does whenever its window closes.
        return mPreferences.getLong("app_rate_time", 0);
    }

    public void saveAppRateTime(long time) {
        mPreferences.edit().putLong("app_rate_time", time).apply();
    }
}

/*
 * Typed getters and setters over one private SharedPreferences file named ishugui_sp, with fixed
 * keys for app state such as build info, user data and pay way. getInstance builds a new wrapper
 * on every call, always over the application context, so no state is held outside the preferences
 * file. Every write uses apply, which returns before the value reaches disk; later reads through
 * the same preferences still see the new value.
 */
package com.tormedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SharedPreferences 工具
 */
public class SpUtils {
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        // The application context is used so a wrapper never holds on to an Activity.
        sp = context.getApplicationContext().getSharedPreferences("ishugui_sp", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public String getBuildInfo() {
        // Defaults to "0" when unset; AppInitHelper treats "0" as a special case, so this default
        // has to stay in step with it.
        return sp.getString("sp.build.info", "0");
    }

    public void setBuildInfo(String buildInfo) {
        putString("sp.build.info", buildInfo);
    }

    public String getUserId() {
        return getString("sp.user.id");
    }

    public void setUserId(String userId) {
        putString("sp.user.id", userId);
    }

    public boolean isAppSwitchOpen() {
        return getBoolean("sp.app.switch.open");
    }

    public void setFirstOpen(boolean firstOpen) {
        putBoolean("sp.first.open", firstOpen);
    }

    public void setAppStarted(boolean started) {
        putBoolean("sp.app.started", started);
    }

    public void resetFlag(String key) {
        // Removes the key, so the next read returns that getter's default.
        sp.edit().remove(key).apply();
    }

    public void setPayWay(int payWay) {
        putInt("sp.pay.way", payWay);
    }

    public int getDefaultPayWay() {
        // Defaults to 1 when no pay way has been saved.
        return sp.getInt("sp.pay.way", 1);
    }

    public void setLevelNo(String levelNo) {
        putString("sp.user.level.no", levelNo);
    }

    public void setLevelName(String levelName) {
        putString("sp.user.level.name", levelName);
    }

    public void setUserAvatar(String avatar) {
        putString("sp.user.avatar", avatar);
    }

    public String getActivityLastModify() {
        return getString("sp.activity.last.modify");
    }

    public void setActivityLastModify(String time) {
        putString("sp.activity.last.modify", time);
    }

    public void setOpenSign(String openSign) {
        putString("sp.open.sign", openSign);
    }

    public void markToday(String key) {
        // Stores today's date as yyyy-MM-dd in the device time zone; Locale.US keeps the format
        // independent of the device language.
        putString(key, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }

    public boolean isLogin() {
        return getBoolean("sp.user.login");
    }

    public void setChannelFee(String channelFee) {
        putString("sp.channel.fee", channelFee);
    }

    public void setRemainSum(String sum, String unit) {
        // The sum and the unit are stored under two separate keys.
        putString("sp.remain.sum", sum);
        putString("sp.price.unit", unit);
    }

    public long getReadDuration() {
        return getLong("sp.read.duration", 0);
    }

    public void setReadDuration(long duration) {
        putLong("sp.read.duration", duration);
    }

    public boolean isReadProgressSyncEnabled() {
        // Defaults to true, so sync is on until the key is written.
        return sp.getBoolean("sp.read.progress.sync", true);
    }
}

/*
 * Flat holder for the launch picture task and many app settings that arrive in one object of the
 * startup reply. parse copies each key into a public field and returns null for a null object.
 * Most values stay strings, even yes-or-no style ones, so callers compare text; only appPayWay and
 * isVip are read as ints.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 启动图任务与各类配置
 */
public class LogoPictureBean {
    public String loginWayListStr;
    public String severIp;
    public int appPayWay;
    public String rechargetip;
    public String levelNo;
    public String levelName;
    public String user_avater;
    public String activityLastModify;
    public String awardStatus;
    public String beginTime;
    public String endTime;
    public String url;
    public String action;
    public String isOpenSign;
    public String isSignTody;
    public String classifyUrl;
    public String featuredUrl;
    public String urls;
    public String infoFlowUrl;
    public String freeUrl;
    public String secretUrl;
    public String agreementUrl;
    public String isRechargeSucLogin;
    public String isInitTinker;
    public String comment_login;
    public int isVip;
    public String commentSum;
    public String myVipUrl;
    public String vipExpiredTime;
    public String readNum;

    public static LogoPictureBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LogoPictureBean b = new LogoPictureBean();
        // The loginWayList value is stored unparsed in loginWayListStr; if the server sends an
        // array, its JSON text is what gets kept.
        b.loginWayListStr = json.optString("loginWayList");
        // severIp alone stays null when its key is absent, so a missing address differs from an
        // empty one; every other string field becomes "" instead.
        b.severIp = json.has("severIp") ? json.optString("severIp") : null;
        // appPayWay and isVip default to 0 when missing or not numeric.
        b.appPayWay = json.optInt("appPayWay");
        b.rechargetip = json.optString("rechargetip");
        b.levelNo = json.optString("levelNo");
        b.levelName = json.optString("levelName");
        b.user_avater = json.optString("user_avater");
        b.activityLastModify = json.optString("activityLastModify");
        b.awardStatus = json.optString("awardStatus");
        b.beginTime = json.optString("beginTime");
        b.endTime = json.optString("endTime");
        b.url = json.optString("url");
        b.action = json.optString("action");
        b.isOpenSign = json.optString("isOpenSign");
        b.isSignTody = json.optString("isSignTody");
        b.classifyUrl = json.optString("classifyUrl");
        b.featuredUrl = json.optString("featuredUrl");
        b.urls = json.optString("urls");
        b.infoFlowUrl = json.optString("infoFlowUrl");
        b.freeUrl = json.optString("freeUrl");
        b.secretUrl = json.optString("secretUrl");
        b.agreementUrl = json.optString("agreementUrl");
        b.isRechargeSucLogin = json.optString("isRechargeSucLogin");
        b.isInitTinker = json.optString("isInitTinker");
        b.comment_login = json.optString("comment_login");
        b.isVip = json.optInt("isVip");
        b.commentSum = json.optString("commentSum");
        b.myVipUrl = json.optString("myVipUrl");
        b.vipExpiredTime = json.optString("vipExpiredTime");
        b.readNum = json.optString("readNum");
        return b;
    }
}

/*
 * Registration section of the startup reply, copied field by field into public strings.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 注册信息
 */
public class RegisterBean {
    public String basicUrl;
    public String userId;
    public String user_avater;
    public String channelFee;
    public String remainSum;
    public String pirceUnit;
    public String phoneNum;

    /**
     * Returns null for a null object; each missing key becomes an empty string, so callers test
     * individual fields for emptiness rather than null.
     */
    public static RegisterBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        RegisterBean bean = new RegisterBean();
        bean.basicUrl = json.optString("basicUrl");
        bean.userId = json.optString("userId");
        bean.user_avater = json.optString("user_avater");
        bean.channelFee = json.optString("channelFee");
        bean.remainSum = json.optString("remainSum");
        bean.pirceUnit = json.optString("pirceUnit");
        bean.phoneNum = json.optString("phoneNum");
        return bean;
    }
}

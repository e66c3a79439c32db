/*
 * Reads the award account section of a server reply into public fields; parse returns null for a
 * null object, so callers must check for null.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 奖励账户信息
 */
public class AwardAcountBeanInfo {
    /**
     * Amounts are kept as strings, and optString yields an empty string when a key is missing.
     */
    public String appraisalAmount;
    public String dzTicketAmount;
    public String ownAmount;
    public String doTaskAmount;
    public int loginWxAward;
    public int loginQQAward;
    public int loginSinaAward;
    public int loginPhoneAward;
    public int loginCmccAward;

    public static AwardAcountBeanInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AwardAcountBeanInfo b = new AwardAcountBeanInfo();
        b.appraisalAmount = json.optString("appraisalAmount");
        b.dzTicketAmount = json.optString("dzTicketAmount");
        b.ownAmount = json.optString("ownAmount");
        b.doTaskAmount = json.optString("doTaskAmount");
        // Each login award falls back to -1 when its key is absent or cannot be read as an int,
        // which tells a missing value apart from a real 0.
        b.loginWxAward = json.optInt("loginWxAward", -1);
        b.loginQQAward = json.optInt("loginQQAward", -1);
        b.loginSinaAward = json.optInt("loginSinaAward", -1);
        b.loginPhoneAward = json.optInt("loginPhoneAward", -1);
        b.loginCmccAward = json.optInt("loginCmccAward", -1);
        return b;
    }
}

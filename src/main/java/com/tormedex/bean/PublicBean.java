/*
 * Common pub block of every reply, reduced to its status string; parse returns null for null input
 * and "" for a missing status.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 接口公共返回: 状态
 */
public class PublicBean {
    private String status;

    public static PublicBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PublicBean bean = new PublicBean();
        bean.status = json.optString("status");
        return bean;
    }

    public String getStatus() {
        return status;
    }
}

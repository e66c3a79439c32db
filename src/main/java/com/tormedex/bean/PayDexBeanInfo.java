/*
 * Wraps the payment config object without copying it; toJSONString serializes it at call time, so
 * later edits to that object show up.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 支付配置
 */
public class PayDexBeanInfo {
    private JSONObject json;

    public static PayDexBeanInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PayDexBeanInfo b = new PayDexBeanInfo();
        b.json = json;
        return b;
    }

    public String toJSONString() {
        return json.toString();
    }
}

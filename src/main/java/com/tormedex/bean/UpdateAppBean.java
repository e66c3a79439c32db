/*
 * Keeps the update section only as its serialized JSON text, so the Serializable bean carries a
 * single plain string.
 */
package com.tormedex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 应用更新信息
 */
public class UpdateAppBean implements Serializable {
    public String json;

    public static UpdateAppBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        UpdateAppBean b = new UpdateAppBean();
        b.json = json.toString();
        return b;
    }
}

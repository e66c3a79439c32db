/*
 * Reply to the push clientId upload, of which only the pub status is kept; parseJSON needs a
 * non-null object.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 推送 clientId 上报的返回
 */
public class GeXinResBeanInfo {
    private PublicBean publicBean;

    public GeXinResBeanInfo parseJSON(JSONObject json) {
        publicBean = PublicBean.parse(json.optJSONObject("pub"));
        return this;
    }

    public PublicBean getPublicBean() {
        return publicBean;
    }
}

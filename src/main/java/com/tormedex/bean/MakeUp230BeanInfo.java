/*
 * Splits the startup call 230 reply into one bean per section; parseJSON fills this instance and
 * returns it. A section missing from the reply leaves its field null, so each field needs a null
 * check before use, and json itself must not be null.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 启动接口 230 的返回
 */
public class MakeUp230BeanInfo {
    public PublicBean publicBean;
    public RegisterBean registerBean;
    public BuildInfoBeanInfo buildInfoBeanInfo;
    public UpdateAppBean updateAppBean;
    public LogoPictureBean logoPictureBean;
    public AwardAcountBeanInfo awardAcountBeanInfo;
    public PayDexBeanInfo payDexBeanInfo;
    public MainTabBeanInfo mainTabBeanInfo;
    public ReadLabeBeanInfo readLabeBeanInfo;

    /**
     * BuildInfoBeanInfo, MainTabBeanInfo and ReadLabeBeanInfo are created only when their section
     * is a JSON object, and each keeps a single string read from it.
     */
    public static class BuildInfoBeanInfo {
        public int status;
        public String buildJson;
    }

    public static class MainTabBeanInfo {
        public String tabJson;
    }

    public static class ReadLabeBeanInfo {
        public String readLabeJson;
    }

    public MakeUp230BeanInfo parseJSON(JSONObject json) {
        publicBean = PublicBean.parse(json.optJSONObject("pub"));
        registerBean = RegisterBean.parse(json.optJSONObject("register"));
        JSONObject build = json.optJSONObject("build");
        if (build != null) {
            buildInfoBeanInfo = new BuildInfoBeanInfo();
            // status defaults to -1 when the build object has no usable status, so a 0 here always
            // came from the server.
            buildInfoBeanInfo.status = build.optInt("status", -1);
            buildInfoBeanInfo.buildJson = build.optString("buildJson");
        }
        // The has check skips parsing when the key is missing; a present value that is not an
        // object still ends as null through optJSONObject.
        if (json.has("update")) {
            updateAppBean = UpdateAppBean.parse(json.optJSONObject("update"));
        }
        logoPictureBean = LogoPictureBean.parse(json.optJSONObject("logo"));
        awardAcountBeanInfo = AwardAcountBeanInfo.parse(json.optJSONObject("award"));
        payDexBeanInfo = PayDexBeanInfo.parse(json.optJSONObject("payDex"));
        JSONObject tab = json.optJSONObject("mainTab");
        if (tab != null) {
            mainTabBeanInfo = new MainTabBeanInfo();
            mainTabBeanInfo.tabJson = tab.optString("tabJson");
        }
        JSONObject labe = json.optJSONObject("readLabe");
        if (labe != null) {
            readLabeBeanInfo = new ReadLabeBeanInfo();
            readLabeBeanInfo.readLabeJson = labe.optString("readLabeJson");
        }
        return this;
    }
}

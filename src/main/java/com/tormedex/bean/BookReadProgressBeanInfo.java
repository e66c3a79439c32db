/*
 * Holds a cloud reading position reply; parseJSON fills this instance in place and returns it so
 * it can be chained after construction.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端阅读进度
 */
public class BookReadProgressBeanInfo {
    public PublicBean publicBean;
    public String bookId;
    public String chapterId;
    public List<String> listTips;

    /**
     * json must not be null; a missing pub leaves publicBean null, and a missing tips array leaves
     * listTips empty rather than null.
     */
    public BookReadProgressBeanInfo parseJSON(JSONObject json) {
        publicBean = PublicBean.parse(json.optJSONObject("pub"));
        bookId = json.optString("bookId");
        chapterId = json.optString("chapterId");
        listTips = new ArrayList<>();
        JSONArray tips = json.optJSONArray("tips");
        for (int i = 0; tips != null && i < tips.length(); i++) {
            listTips.add(tips.optString(i));
        }
        return this;
    }
}

/*
 * Maps a page name to a URL kept in preferences: the recommend and free pages each read their own
 * key, and any other name, null included, yields an empty string.
 */
package app.logo;

import android.app.Activity;

import com.tormedex.pay.mapping.UtilDzpay;

import contract.PageStatProvider;

/**
 * 各页面的 url,来自 230 接口保存的设置
 */
public class UrlProvider {
    private final Activity activity;

    public UrlProvider(Activity activity) {
        this.activity = activity;
    }

    public UrlProvider(Activity activity, PageStatProvider provider) {
        this(activity);
    }

    public String getUrl(String pageName) {
        if ("MainRecommendFragment".equals(pageName)) {
            return UtilDzpay.getDefault().getPrefString(activity, "url_featuredurl");
        } else if ("MainFreeFragment".equals(pageName)) {
            return UtilDzpay.getDefault().getPrefString(activity, "url_free_url");
        }
        return "";
    }
}

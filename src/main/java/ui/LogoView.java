/*
 * The interface through which splash screen logic drives its view: logo source, ad info, click
 * action, countdown text with skip state, tips, and leaving for the main screen.
 */
package ui;

import android.content.Context;

import org.json.JSONObject;

/**
 * 启动页界面
 */
public interface LogoView {
    void setLogoFromUrl(String uri);

    void setLogoFromLocal();

    void setAdInfo();

    void setLogoOnClickListener(String actionString, JSONObject jsonObject, String actionType);

    void setCountTime(String text, boolean skipEnabled);

    void gxbShowTips();

    Context getContext();

    void toMain();
}

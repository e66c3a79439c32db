/*
 * Presenter operations the launch screen calls, covering intent parsing, app initialisation and
 * the destination handed to the main screen.
 */
package app.logo;

import android.content.Intent;

import org.json.JSONObject;

/**
 * 启动页 presenter
 */
public interface LogoContract {
    void start();

    void onLogoAction(String actionString, JSONObject jsonObject, String actionType);

    void initApp();

    boolean isValidSchemeIntent(Intent intent);

    void parseIntent(Intent intent);

    void finishWithResult();

    void loadOpenType();

    String getBookId();

    String getChapterId();

    long getPosition();

    int getGoWhere();

    String getCustomUri();

    boolean isFromLibraryStore();

    /**
     * LogoActivity treats 2 as a link or file open that skips the splash.
     */
    int getOpenType();

    void skipToMain();
}

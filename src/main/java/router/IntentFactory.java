/*
 * A singleton that turns an action JSON string into a VIEW Intent for the URL it carries, with the
 * title, source and open type attached as extras.
 */
package router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由动作 JSON 生成跳转的 Intent
 */
public class IntentFactory {
    private static final IntentFactory INSTANCE = new IntentFactory();

    public static IntentFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return 打开动作 url 的 VIEW Intent,动作没有 url 时为 null
     */
    public Intent createIntent(Activity activity, int openType, String actionString, String title, String from) {
        String url;
        try {
            // optString returns an empty string for a missing key, so the empty check below
            // catches a missing url; malformed JSON returns null here.
            url = new JSONObject(actionString).optString("url");
        } catch (JSONException e) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // No component is set, so the system resolves the handler from the URL itself.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("openType", openType);
        return intent;
    }
}

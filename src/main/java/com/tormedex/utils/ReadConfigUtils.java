/*
 * Reads two fixed configuration values from app resources through one shared instance that holds
 * no state.
 */
package com.tormedex.utils;

import android.content.Context;

import com.ishugui.R;

/**
 * 应用配置,来自资源
 */
public class ReadConfigUtils {
    private static final ReadConfigUtils INSTANCE = new ReadConfigUtils();

    public static ReadConfigUtils getInstance() {
        return INSTANCE;
    }

    public boolean isSkipJump(Context context) {
        // Read from resources on each call; nothing is cached.
        return context.getResources().getBoolean(R.bool.config_skip_jump);
    }

    public int getOpenType(Context context) {
        return context.getResources().getInteger(R.integer.config_open_type);
    }
}

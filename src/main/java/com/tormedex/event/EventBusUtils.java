/*
 * Thin wrapper over the default EventBus for registering subscribers and posting EventMessage
 * objects.
 */
package com.tormedex.event;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * EventBus 注册与发送
 */
public class EventBusUtils {
    public static void init(Object subscriber) {
        // The isRegistered check makes repeated init calls harmless instead of registering the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void cancelRegistered(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendMessage(int requestCode, String type, Bundle bundle) {
        EventBus.getDefault().post(new EventMessage(requestCode, type, bundle));
    }
}

package com.solnotor.gezi.background.services.pushservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The push SDK's receiver (declared in the manifest); it hands every callback on to the listener
 * that the push task registers.
 */
public class MessageReceiver extends PushMessageReceiver {

    public interface Listener {
        void onReceivePassThroughMessage(Context context, MiPushMessage message);

        void onNotificationMessageClicked(Context context, MiPushMessage message);

        void onNotificationMessageArrived(Context context, MiPushMessage message);

        void onCommandResult(Context context, MiPushCommandMessage message);

        void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
    }

    private static Listener listener;

    public static void setListener(Listener listener) {
        MessageReceiver.listener = listener;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (listener != null) {
            listener.onReceivePassThroughMessage(context, message);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (listener != null) {
            listener.onNotificationMessageClicked(context, message);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (listener != null) {
            listener.onNotificationMessageArrived(context, message);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        if (listener != null) {
            listener.onCommandResult(context, message);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (listener != null) {
            listener.onReceiveRegisterResult(context, message);
        }
    }
}

// Stand-in for the Xiaomi push SDK's PushMessageReceiver (no registry serves the SDK). The push
// service hands the app each message as a broadcast to the app's receiver (a subclass of this one,
// declared in the manifest for these actions); onReceive decodes it and calls the callback:
//   action com.xiaomi.mipush.RECEIVE_MESSAGE, extra "content" (String, the message content)
//       -> onReceivePassThroughMessage; with extra "notified" = true (the message was shown as a
//       notification and the user tapped it) -> onNotificationMessageClicked
//   action com.xiaomi.mipush.MESSAGE_ARRIVED, extra "content" -> onNotificationMessageArrived
//   action com.xiaomi.mipush.RECEIVE_MESSAGE, extra "command" (String, the command's name)
//       -> onReceiveRegisterResult when it is "register", else onCommandResult
// e.g. adb shell am broadcast -a com.xiaomi.mipush.RECEIVE_MESSAGE -n <receiver> --es content '{...}'
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_NOTIFIED = "notified";
    public static final String EXTRA_COMMAND = "command";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("received " + action);
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            String command = intent.getStringExtra(EXTRA_COMMAND);
            if ("register".equals(command)) {
                // The SDK hands over the command, its result code and its arguments. The message
                // built here is empty, so a subclass cannot tell whether registration succeeded.
                onReceiveRegisterResult(context, new MiPushCommandMessage());
            } else if (command != null) {
                onCommandResult(context, new MiPushCommandMessage());
            } else if (intent.getBooleanExtra(EXTRA_NOTIFIED, false)) {
                onNotificationMessageClicked(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
            } else {
                onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}

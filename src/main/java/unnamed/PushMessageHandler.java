/*
 * Service wrapper whose task registers with the MiPush SDK and turns pass-through push payloads
 * into commands run by CommandRunner. On start, MiPushReceiver registers itself as the
 * MessageReceiver listener and picks debug or release credentials from Keystore. It then routes
 * SDK logs to GSLog when the app is debuggable, or turns off the SDK's file log otherwise.
 * Received payloads become PushMessage objects. A combine message with a JSON body is unpacked
 * into its "messages" array, and any other message is passed to dispatchMessage. Messages with
 * what 0 reaching the service run the same command path.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import com.fenmero.lib_core.GSLog;
import com.solnotor.gezi.GeziApplicationLike;
import com.solnotor.gezi.background.services.pushservice.MessageReceiver;
import com.solnotor.gezi.background.services.pushservice.PushMessage;
import com.solnotor.gezi.tools.Keystore;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler extends BaseService {
    @Override
    public Class<?> getServiceClass() {
        return MiPushReceiver.class;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                if (msg.obj instanceof PushMessage) {
                    PushMessage message = (PushMessage) msg.obj;
                    // The command enum's name() is the command string, and the message body is its
                    // argument.
                    CommandRunner.getDefaultInstance().runWithArgument(message.getCommand().name(), message.getBody());
                }
            }
            break;
        }
    }

    public static class MiPushReceiver extends ServiceTask implements MessageReceiver.Listener {
        @Override
        public void onStart() {
            MessageReceiver.setListener(this);
            // A package name containing "debug" anywhere selects the debug app id and key pair.
            final boolean isDebug = AppConfig.PACKAGE_NAME.contains("debug");
            String appIdKey = isDebug ? "mipush_debug_app_id" : "mipush_app_id";
            String appKeyKey = isDebug ? "mipush_debug_app_key" : "mipush_app_key";
            MiPushClient.registerPush(GeziApplicationLike.getAppContext(), Keystore.obtainStoredContent(appIdKey), Keystore.obtainStoredContent(appKeyKey));
            // The custom logger is installed only for debuggable builds. Other builds only disable
            // the SDK's file logging.
            if (WindowStyler.isDebuggable(GeziApplicationLike.getAppContext())) {
                LoggerInterface logger = new LoggerInterface() {
                    private String tag = null;

                    @Override
                    public void log(String content) {
                        if (tag != null) {
                            GSLog.debug(tag, content);
                        } else {
                            GSLog.debug("mipush", content);
                        }
                    }

                    @Override
                    public void log(String content, Throwable t) {
                        if (tag != null) {
                            GSLog.debug(tag, content);
                        } else {
                            // With no tag set, the throwable's message is appended. For example,
                            // "fail" with "timeout" logs "fail:timeout", and a null throwable logs
                            // "fail:".
                            GSLog.debug("mipush", content + ":" + (t == null ? "" : t.getMessage()));
                        }
                    }
                };
                Logger.setLogger(GeziApplicationLike.getAppContext(), logger);
            } else {
                Logger.disablePushFileLog(GeziApplicationLike.getAppContext());
            }
        }

        private boolean isLocallyHandled(String command) {
            // Returns false for every command, so dispatchMessage always runs the command directly
            // through CommandRunner.
            return false;
        }

        private void dispatchMessage(PushMessage<?> message) {
            if (isLocallyHandled(message.getCommand().name())) {
                // Builds a Message with what 0 and the push message as obj, which matches case 0
                // in onMessage.
                dispatchToService(Message.obtain(null, 0, message));
            } else {
                CommandRunner.getDefaultInstance().runWithArgument(message.getCommand().name(), message.getBody());
            }
        }

        @Override
        public void onTaskMessage(Message msg) {

        }

        @Override
        public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
            if (miPushMessage == null) {
                return;
            }
            //解析参数
            PushMessage message = PushMessage.fromMiPushMessage(miPushMessage);
            if (message != null && message.getCommand() != null) {
                // A combine message is unpacked only when its body is a JSONObject. A combine
                // message with any other body falls through to dispatchMessage unchanged.
                if (message.getCommand() == PushMessage.Command.combine && message.getBody() instanceof JSONObject) {
                    JSONObject obj = (JSONObject) message.getBody();
                    // A combine body without "messages" dispatches nothing.
                    if (obj != null && obj.has("messages")) {
                        JSONArray array = null;
                        try {
                            array = obj.getJSONArray("messages");
                            int count = array.length();
                            for (int i = 0; i < count; i++) {
                                // Each element is read as a string and parsed on its own. A
                                // JSONException on one element leaves the loop and drops all later
                                // elements.
                                PushMessage msg = PushMessage.parse(array.getString(i));
                                // Skipping nested combine messages limits unpacking to one level.
                                if (msg != null && msg.getCommand() != null && msg.getCommand() != PushMessage.Command.combine) {
                                    dispatchMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    //处理
                    dispatchMessage(message);
                }
            }
        }

        @Override
        public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {

        }

        @Override
        public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

        }

        @Override
        public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        }

        @Override
        public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        }
    }
}

// Stand-in for the Xiaomi push SDK's MiPushCommandMessage (no registry serves the SDK): the result
// of a command such as registration. The app's callbacks only receive it, so it carries nothing.
package com.xiaomi.mipush.sdk;

/**
 * Unlike the SDK's class, this one has no getCommand, getResultCode or getCommandArguments.
 */
public class MiPushCommandMessage {
}

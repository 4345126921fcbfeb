// Stand-in for the Xiaomi push SDK's LoggerInterface (no registry serves the SDK), written from its
// one caller, PushMessageHandler: the SDK hands its log lines to the app's logger.
package com.xiaomi.channel.commonutils.logger;

/**
 * The SDK's LoggerInterface also declares setTag(String), which this one lacks.
 */
public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}

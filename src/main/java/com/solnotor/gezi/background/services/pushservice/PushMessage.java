/*
 * Models a push payload whose JSON has a msg_type command and a msg_body of unknown shape.
 * fromMiPushMessage passes the Xiaomi push content to parse. parse tries the body as a String,
 * then as a JsonUtil.StringMap, then as a JSONObject, so callers must check the body's runtime
 * type.
 */
package com.solnotor.gezi.background.services.pushservice;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

import com.google.gson.annotations.Expose;
import unnamed.JsonUtil;
import com.google.gson.annotations.SerializedName;
import unnamed.TypeToken;

public class PushMessage<T> {
    @Expose
    @SerializedName("msg_type")
    private Command command;

    @Expose
    @SerializedName("msg_body")
    private T body;

    public PushMessage() {}

    public Command getCommand() {
        return command;
    }

    public T getBody() {
        return this.body;
    }

    public static PushMessage<?> fromMiPushMessage(MiPushMessage miMsg) {
        return miMsg != null && miMsg.getContent() != null ? parse(miMsg.getContent()) : null;
    }

    /**
     * A null json returns null at once. A body of {"a":"b"} fails as a String and parses as a
     * StringMap. If the last attempt, as a JSONObject, also throws, that exception reaches the
     * caller.
     */
    public static PushMessage<?> parse(String json) {
        PushMessage parsed;
        try {
            parsed = json != null ?
                    JsonUtil.getGson().fromJson(json, new TypeToken<PushMessage<String>>(){}.getType()) :
                    null;
        } catch (Exception e) {
            try {
                parsed = JsonUtil.getGson().fromJson(json, new TypeToken<PushMessage<JsonUtil.StringMap>>(){}.getType());
            } catch (Exception e1) {
                parsed = JsonUtil.getGson().fromJson(json, new TypeToken<PushMessage<JSONObject>>(){}.getType());
            }
        }
        return parsed;
    }

    public enum  Command {
        text, link, banner, combine, message, favorite, profile, patch;

        Command() {}
    }
}

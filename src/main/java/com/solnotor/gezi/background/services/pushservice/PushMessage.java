package com.solnotor.gezi.background.services.pushservice;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

import unnamed.Expose;
import unnamed.JsonUtil;
import unnamed.SerializedName;
import unnamed.TypeToken;

public class PushMessage<T> {
    @Expose
    @SerializedName(a = "msg_type")
    private Command command;

    @Expose
    @SerializedName(a = "msg_body")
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

    public static PushMessage<?> parse(String json) {
        PushMessage parsed;
        try {
            parsed = json != null ?
                    (PushMessage<String>)JsonUtil.getGson().a(json, new TypeToken<PushMessage<String>>(){}.b()) :
                    null;
        } catch (Exception e) {
            try {
                parsed = (PushMessage<JsonUtil.StringMap>)JsonUtil.getGson().a(json, new TypeToken<PushMessage<JsonUtil.StringMap>>(){}.b());
            } catch (Exception e1) {
                parsed = (PushMessage<JSONObject>)JsonUtil.getGson().a(json, new TypeToken<PushMessage<JSONObject>>(){}.b());
            }
        }
        return parsed;
    }

    public enum  Command {
        text, link, banner, combine, message, favorite, profile, patch;

        Command() {}
    }
}

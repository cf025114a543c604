// Stand-in for WeCom's com.tencent.wework.api.IWWAPI: sends messages to the WeCom app.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {

    /** Registers the app's WeCom schema (the callback scheme); false when it is empty. */
    boolean registerApp(String schema);

    /** Starts WeCom with the message; false when WeCom is missing, no schema is registered or the message is incomplete. */
    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}

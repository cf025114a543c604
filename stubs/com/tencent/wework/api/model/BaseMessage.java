// Stand-in for WeCom's com.tencent.wework.api.model.BaseMessage: a message to or from WeCom,
// naming the sending app and its corp (appId) and agent.
package com.tencent.wework.api.model;

import android.content.Intent;

public abstract class BaseMessage {

    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;

    /** Whether the message holds what WeCom needs. */
    public boolean checkArgs() {
        return appId != null && agentId != null;
    }

    /** Puts the content into the intent that starts WeCom. */
    public void toIntent(Intent intent) {
    }
}

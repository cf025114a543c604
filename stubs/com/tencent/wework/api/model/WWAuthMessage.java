// Stand-in for WeCom's com.tencent.wework.api.model.WWAuthMessage: only its response type is named here.
package com.tencent.wework.api.model;

public class WWAuthMessage extends BaseMessage {

    public static class Resp extends BaseMessage {
    }
}

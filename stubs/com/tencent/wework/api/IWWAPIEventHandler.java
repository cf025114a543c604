// Stand-in for WeCom's com.tencent.wework.api.IWWAPIEventHandler: receives WeCom's responses.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {

    void handleResp(BaseMessage resp);
}

/*
 * Contract through which page-script requests reach native code; WebViewHolder implements it,
 * turning each call into an RN event, an activity action or a reply to the page.
 */
package com.rallevel.yzy.react.module.web;

import com.rallevel.yzy.base.BaseView;

public interface WebViewView extends BaseView {

    void getUserInfo(String fName);

    void reLogin(String fnName);

    void openNewWebView(String data);

    void closeWebview();

    void openLoader();

    void closeLoader();

    void clipboard(String data, String fnName);

    void openWXMiniProgram(WXMiniProgramBean wxMiniProgramBean);

    void openRN(String fnName, String data);
}

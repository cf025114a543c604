/*
 * Declares twelve methods for an implementer to carry out page requests, most taking an fnName
 * naming the JavaScript callback to answer. gotoQRCode is overloaded, with or without a type
 * string.
 */
package com.rallevel.yzy.web.bridge;

import com.rallevel.yzy.web.bean.CropImageBean;
import com.rallevel.yzy.web.bean.DbVedioListBean;

public interface WebViewListenner {
    void cropImageView(CropImageBean imgBean, String fnName);

    void setFinish(String s);

    void setTitle(String title);

    void setDefBack(String defBack);

    void setLandscape(String data);

    void setStartActivity(String s, String fnName);

    void gotoQRCode(String fnName, String type);

    void gotoQRCode(String fnName);

    void openPlayerView(DbVedioListBean vedioListBean, String fnName);

    void saveWebImageData(String s, String fnName);

    void uploadAudio(String s, String fnName);

    void sharedailog(String fnName);
}

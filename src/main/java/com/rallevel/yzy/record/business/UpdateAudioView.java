/*
 * Receives an audio upload's outcome: the response text, or an error code and message.
 */
package com.rallevel.yzy.record.business;

import com.rallevel.yzy.base.BaseView;

public interface UpdateAudioView extends BaseView {

    void updateAudiosSuccess(String response);

    void updateAudioFaild(String code, String errorMsg);

}

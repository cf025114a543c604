/*
 * Lets a host receive loader visibility changes and the finished crop result.
 */
package com.rallevel.yzy.react.module.imagecroppicker.ucrop;

public interface UCropFragmentCallback {

    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);

}

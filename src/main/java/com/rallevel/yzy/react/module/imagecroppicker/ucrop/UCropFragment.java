package com.rallevel.yzy.react.module.imagecroppicker.ucrop;

/**
 * Crop fragment type named by UCropFragmentCallback; only the type is used here.
 */
public class UCropFragment {

    public static class UCropResult {
    }
}

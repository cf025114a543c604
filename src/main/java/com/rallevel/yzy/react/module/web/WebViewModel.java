/*
 * Model with no behaviour of its own beyond passing the context to BaseModel.
 */
package com.rallevel.yzy.react.module.web;

import android.content.Context;

import com.rallevel.yzy.base.BaseModel;

public class WebViewModel extends BaseModel {


    public WebViewModel(Context context) {
        super(context);
    }
}

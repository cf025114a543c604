/*
 * Fetches a JWT token from the server. The public getJwtToken builds the request itself and hands
 * the resulting Flowable, together with the caller's callback, to the base model's subscribe.
 */
package com.rallevel.yzy.react.module.weshop;

import android.content.Context;

import com.rallevel.yzy.base.BaseModel;
import com.rallevel.yzy.net.mutual.Callback;
import com.rallevel.yzy.net.mutual.DataBean;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Describe：微商和Jwt绑定Token ------ Model
 */
public class WeShopJwtTokenModel extends BaseModel {

    public WeShopJwtTokenModel(Context context) {
        super(context);
    }

    public void getJwtToken(Callback<DataBean<JwtTokenBean>> callback) {
        subscribe(getJwtToken(), callback);
    }

    private Flowable<DataBean<JwtTokenBean>> getJwtToken() {
        // No fields are sent: the request body is built from this empty map.
        Map<String, Object> params = new HashMap<>();
        RequestBody body = createRequestBody(params);
        return createApi().getJwtToken(body);
    }

}

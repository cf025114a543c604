/*
 * Base for data-access classes. It lazily creates a Retrofit API interface, builds JSON request
 * bodies with Gson, and subscribe runs a Flowable on the IO scheduler, delivering results on the
 * Android main thread. A bean whose code is "0001" goes to onResponse; the five other listed codes
 * go to onErrorResponse with the server's message; any other code triggers no callback. Each
 * subscription is collected in a CompositeDisposable, which detach clears, and
 * BasePresenter.detachView calls detach.
 */
package com.rallevel.yzy.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rallevel.yzy.common.Constant;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.net.NetworkHelper;
import com.rallevel.yzy.net.RetrofitUtils;
import com.rallevel.yzy.net.mutual.ApiProvide;
import com.rallevel.yzy.net.mutual.Callback;
import com.rallevel.yzy.net.mutual.DataBean;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * description：Model基类
 */
public abstract class BaseModel {

    /**
     * Codes are strings compared with bean.code; a null code matches none of them.
     */
    private final String CODE_SUCCESS = "0001";
    private final String CODE_ERRER_ERP = "0";
    private final String CODE_WARN = "0002";
    private final String CODE_ERRER = "0003";
    private final String CODE_LOSS_SESSION = "0004";
    private final String CODE_SIGN_FAILURE = "0005";

    //解除订阅
    private CompositeDisposable mCompositeDisposable;
    //请求接口
    private ApiProvide mApi;
    protected Context context;

    /**
     * The application context is kept so the model holds no screen; setContext replaces it with
     * whatever is passed.
     */
    public BaseModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public BaseModel setContext(Context context) {
        this.context = context;
        // Returns this for chaining. createApi caches its interface, so a context set after the
        // first createApi does not reach the API.
        return this;
    }
    /**
     * 解除订阅
     */
    protected CompositeDisposable getCompositeDisposable() {
        // Created on demand; detach sets it back to null, so a subscribe after detach gets a fresh
        // container.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        return mCompositeDisposable;
    }


    /**
     * 拦截返回值
     *
     * @param flowable Observable
     * @param callback 观察者
     * @param <V>      解析Bean
     */
    public <V extends DataBean> void subscribe(Flowable<V> flowable,
                                               final Callback<V> callback) {
        if (flowable == null || callback == null) {
            // Null arguments return silently, so the caller gets no callback at all.
            return;
        }
        if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
            // Without a network the error is reported synchronously on the caller's thread and
            // nothing is subscribed.
            callback.onErrorResponse(new RuntimeException("网络异常，请稍后重试"), "网络异常，请稍后重试");
            return;
        }
        Disposable disposable = flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    if (bean == null) {
                        // An empty bean reports an error with an empty message string.
                        callback.onErrorResponse(new RuntimeException("response data is empty"), "");
                    } else {
                        Logger.i(bean.toString());
                        if (TextUtils.equals(bean.code, CODE_SUCCESS)) {
                            callback.onResponse(bean);
                        } else if (CODE_WARN.equals(bean.code)) {
                            callback.onErrorResponse(new RuntimeException(bean.message), bean.message);
                            sendBusinessError(bean.toString());
                        } else if (CODE_ERRER.equals(bean.code)) {
                            callback.onErrorResponse(new RuntimeException(bean.message), bean.message);
                            sendBusinessError(bean.toString());
                        } else if (CODE_LOSS_SESSION.equals(bean.code)) {
                            callback.onErrorResponse(new RuntimeException(bean.message), bean.message);
                            sendBusinessError(bean.toString());
                        } else if (CODE_SIGN_FAILURE.equals(bean.code)) {
                            callback.onErrorResponse(new RuntimeException(bean.message), bean.message);
                            sendBusinessError(bean.toString());
                        } else if (CODE_ERRER_ERP.equals(bean.code)) {
                            callback.onErrorResponse(new RuntimeException(bean.message), bean.message);
                            // A code outside the six listed reaches neither onResponse nor
                            // onErrorResponse.
                            sendBusinessError(bean.toString());
                        }
                    }

                }, (Throwable e) -> {
                    // Stream errors such as network or parse failures pass their own message,
                    // which may be null.
                    callback.onErrorResponse(e, e.getMessage());
                    Logger.i(e.toString());
                });
        getCompositeDisposable().add(
                disposable);
    }

    private void sendBusinessError(String error){
    }
    /**
     * 释放资源
     */
    public void detach() {
        if (mCompositeDisposable != null) {
            // Clearing disposes every subscription, so no callback fires after detach.
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    /**
     * 获取请求接口
     */
    public ApiProvide createApi() {
        if (mApi == null) {
            // Built once per model from the context held at that moment.
            mApi = RetrofitUtils.getInstance(context).createInterface(ApiProvide.class);
        }
        return mApi;
    }

    /**
     * build requestBody
     */
    public RequestBody createRequestBody(HashMap<String, Object> params) {
        // Both overloads serialize params to JSON with a new Gson and send it with the media type
        // from Constant.HTTP_POST_TYPE; a HashMap argument picks this overload.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        Logger.i(jsonStr);
        return RequestBody.create(MediaType.parse(Constant.HTTP_POST_TYPE), jsonStr);
    }

    /**
     * build requestBody
     */
    public RequestBody createRequestBody(Object params) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        Logger.i(jsonStr);
        return RequestBody.create(MediaType.parse(Constant.HTTP_POST_TYPE), jsonStr);
    }
}

/*
 * Lazily builds one Retrofit instance whose base URL is fixed at construction. Interfaces created
 * from it keep that URL until setRetrofitUtils replaces the instance. The token, by contrast, is
 * read by an interceptor on every request, so a changed login takes effect without a rebuild.
 * Responses are parsed with Gson and calls can return RxJava 2 types.
 */
package com.rallevel.yzy.net;

import android.content.Context;
import android.text.TextUtils;

import com.rallevel.yzy.preference.PreferencesHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 管理：base URL 取本地保存的商户地址（空时用默认地址），登录用户的 token 放在请求头 "token"
 */
public class RetrofitUtils {
    private static final String DEFAULT_BASE_URL = "https://backend.service.example/";
    private static final String HEADER_TOKEN = "token";
    private static volatile RetrofitUtils instance;
    private final Retrofit retrofit;

    private RetrofitUtils() {
        String baseUrl = PreferencesHelper.getInstance().getMerchantBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = DEFAULT_BASE_URL;
        }
        // Retrofit rejects a base URL whose path does not end in "/", so one is appended. For
        // example, ".../shop" becomes ".../shop/".
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // getUserBean returns an empty bean rather than null when nobody is logged in,
                    // so no null check is needed here.
                    String token = PreferencesHelper.getInstance().getUserBean().getToken();
                    Request request = chain.request();
                    // An empty or null token sends the request without the header.
                    if (!TextUtils.isEmpty(token)) {
                        // header replaces any "token" header the call already carried.
                        request = request.newBuilder().header(HEADER_TOKEN, token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RetrofitUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitUtils.class) {
                // The second check inside the lock stops two racing threads from building two
                // instances; the volatile field makes the finished object visible to other
                // threads.
                if (instance == null) {
                    instance = new RetrofitUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 商户地址或登录用户变更后重建
     */
    public static void setRetrofitUtils() {
        synchronized (RetrofitUtils.class) {
            instance = new RetrofitUtils();
        }
    }

    public <T> T createInterface(Class<T> clazz) {
        return retrofit.create(clazz);
    }
}

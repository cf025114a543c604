package com.rallevel.yzy.net.mutual;

import com.rallevel.yzy.react.module.weshop.JwtTokenBean;

import io.reactivex.Flowable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 后台接口（相对 RetrofitUtils 的 base URL，请求头 "token" 带登录用户的 token）：
 * POST api/jwt/token        JSON 请求体 -> {code, message, data: {jwtToken}}
 * POST api/file/uploadAudio multipart 文件部分 "file" -> {code, message, data: 文件 URL}
 */
public interface ApiProvide {

    @POST("api/jwt/token")
    Flowable<DataBean<JwtTokenBean>> getJwtToken(@Body RequestBody body);

    @Multipart
    @POST("api/file/uploadAudio")
    Flowable<DataBean<Object>> uploadAudio(@Part MultipartBody.Part file);
}

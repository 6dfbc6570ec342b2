package com.android.openstar.service;

import android.text.TextUtils;

import com.android.openstar.config.Constants;
import com.android.openstar.config.ServiceApi;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求客户端
 */
public class ServiceClient {

    private static OkHttpClient mOkHttpClient;
    private static ServiceApi mServiceApi;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(toServer(chain.request())))
                    .build();
        }
        return mOkHttpClient;
    }

    public static synchronized ServiceApi getService() {
        if (mServiceApi == null) {
            mServiceApi = new Retrofit.Builder()
                    .baseUrl(ServiceApi.BASE_HOST)
                    .client(getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ServiceApi.class);
        }
        return mServiceApi;
    }

    /**
     * 设置了服务器地址时，请求发往该服务器（路径不变）
     */
    private static Request toServer(Request request) {
        String server = System.getProperty(Constants.KEY_SERVER);
        if (TextUtils.isEmpty(server)) {
            return request;
        }
        HttpUrl target = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}

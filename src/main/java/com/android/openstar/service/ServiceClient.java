/*
 * Builds one shared OkHttp client and one Retrofit ServiceApi, each created lazily under the class
 * lock. Every request passes through an interceptor that checks for a server address set as a
 * system property. When one is set, it swaps the scheme, host and port but keeps the path and
 * query. The String form of toServer applies the same swap to page addresses opened in a WebView.
 */
package com.android.openstar.service;

import android.text.TextUtils;

import com.android.openstar.config.Constants;
import com.android.openstar.config.ServiceApi;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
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
            // The interceptor rewrites each outgoing URL through toServer as the request proceeds,
            // so a server set or cleared later applies to the next request without rebuilding the
            // client.
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(
                            chain.request().newBuilder().url(toServer(chain.request().url())).build()))
                    .build();
        }
        return mOkHttpClient;
    }

    public static synchronized ServiceApi getService() {
        if (mServiceApi == null) {
            // The base URL stays BASE_HOST; any redirection happens only in the interceptor of the
            // client passed below.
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
    private static HttpUrl toServer(HttpUrl url) {
        String server = System.getProperty(Constants.KEY_SERVER);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException for a malformed server value, so a bad
        // property fails every request made through the client.
        HttpUrl target = HttpUrl.get(server);
        // Example: an https request on port 443, with a server set to plain http on port 8080,
        // keeps its path and query but goes over http to that host on port 8080.
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }

    /**
     * 网页地址换成设置的服务器上的同一地址（没有设置时不变），供 WebView 加载
     */
    public static String toServer(String url) {
        // HttpUrl.get throws for a null or malformed url rather than returning null, so callers
        // must pass a full absolute address.
        return toServer(HttpUrl.get(url)).toString();
    }
}

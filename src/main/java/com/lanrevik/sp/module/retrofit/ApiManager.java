/*
 * Holds one process-wide OkHttp client and hands out Retrofit proxies of ApiInterface bound to two
 * base URLs. getInstance creates the object on its first call, and the private constructor builds
 * the client. That client's network interceptor stamps each outgoing request with the current
 * token header and logs the outcome. getMainApiInterface and getTulingApiInterface each build a
 * Retrofit over that same client on first use, decoding bodies through DecodeConverterFactory, and
 * cache the proxy for later calls. Base URLs are read from system properties, with built-in
 * defaults, once when the class loads.
 */
package com.lanrevik.sp.module.retrofit;

import com.lanrevik.sp.App;
import com.lanrevik.sp.module.retrofit.customGson.DecodeConverterFactory;
import com.lanrevik.sp.module.retrofit.interfaces.ApiInterface;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.logg.Logg;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

/**
 * Describe 全局单例网络请求类
 */
public class ApiManager {
    public static final String WEB_URL = System.getProperty("sp.web.host", "http://server.host.example/wifipen/");//官网地址

    /**
     * Retrofit rejects a base URL that does not end in '/', so an override through sp.api.host
     * must keep the trailing slash for relative paths such as tokens/loginapp to resolve.
     */
    private final static String HOST = System.getProperty("sp.api.host", "http://server.host.example/wifipenapi/");//接口地址
    private final static String TULING_HOST = System.getProperty("sp.tuling.host", "http://iot-ai.tuling123.com/");

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private volatile static ApiManager instance = null;
    private ApiInterface mainApiInterface;
    private ApiInterface tulingApiInterface;

    /**
     * 600000 ms is a 10 minute read timeout, while connecting gives up after 6000 ms, i.e. 6
     * seconds.
     */
    private final long READ_TIME_OUT = 600000;
    private final long CONNECT_TIME_OUT = 6000;

    public static ApiManager getInstance() {
        // 只需在第一次创建实例时才同步锁定
        if (instance == null) {
            synchronized (ApiManager.class) {
                // Checked again under the lock so that two threads that both passed the outer
                // check do not each build a client.
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    private OkHttpClient client;


    private ApiManager() {
        //okHttp3 拦截器
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is read from App.getToken() on every request, so a new token takes
                // effect without rebuilding the client; OkHttp's addHeader rejects a null value,
                // so the token must be non-null here.
                Request request = chain.request().newBuilder()
                        .addHeader("authoration", App.getToken())
                        .build();
                // The request is sent first so the log below can report the real status code and
                // success flag.
                Response response = chain.proceed(request);

                String fullUrl = request.url().toString();


                String url = fullUrl;
                String params = "";

                // Splits at the first '?': for pen/effortList?pageIndex=1&pageSize=20 the address
                // is logged as pen/effortList and the parameters as pageIndex=1&pageSize=20; with
                // no '?' indexOf gives -1 and the whole URL is logged with empty parameters.
                int i = fullUrl.indexOf("?");
                if (i > 0) {
                    url = fullUrl.substring(0, i);
                    params = fullUrl.substring(i + 1, fullUrl.length());
                }
                Logg.e("===============网络===============" + "\n" +
                        "是否成功：" + response.isSuccessful() + "\n" +
                        "状态：" + response.code() + "\n" +
                        "地址：" + url + "\n" +
                        "参数：" + params);
                return response;
            }
        };


        // With retries on connection failure disabled, a dropped connection reaches
        // Callback.onFailure at once instead of being retried.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)//失败后不进行重连
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(headerInterceptor)
                .build();
    }


    public ApiInterface getMainApiInterface() {
        // Built lazily and cached in the field, so every later call returns the same proxy.
        if (mainApiInterface == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(HOST)
                    .addConverterFactory(DecodeConverterFactory.create())
                    .build();
            mainApiInterface = retrofit.create(ApiInterface.class);
        }
        return mainApiInterface;
    }

    /**
     * Same client and converter as the main proxy; only the base URL differs, so the relative
     * paths of ApiInterface resolve against TULING_HOST.
     */
    public ApiInterface getTulingApiInterface() {
        if (tulingApiInterface == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(TULING_HOST)
                    .addConverterFactory(DecodeConverterFactory.create())
                    .build();
            tulingApiInterface = retrofit.create(ApiInterface.class);
        }
        return tulingApiInterface;
    }
}

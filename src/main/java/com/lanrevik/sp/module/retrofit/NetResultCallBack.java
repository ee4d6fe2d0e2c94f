/*
 * Adapts Retrofit callbacks for NetResult-wrapped responses into onSuccess, which gets the
 * unwrapped data, or onFiled, which gets a code and message. onResponse routes by HTTP status. A
 * 401 sends a re-login broadcast unless the request was the logout call. A 2xx status is split
 * further by the body's own success flag, and any other status is a failure. Transport failures
 * arrive through onFailure with ERROR_NET's code and text. onFiled shows a warning toast and then
 * calls the overridable onRequestFiled hook.
 */
package com.lanrevik.sp.module.retrofit;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrevik.sp.App;
import com.lanrevik.sp.module.retrofit.entity.NetResult;

import es.dmoral.toasty.Toasty;

import java.net.HttpURLConnection;

import me.logg.Logg;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe 网络请求回调抽象类
 */
public abstract class NetResultCallBack<T> implements Callback<NetResult<T>> {

    @Override
    public void onResponse(Call<NetResult<T>> call, Response<NetResult<T>> response) {

        // Wrapped in try because body() is null for non-2xx responses; the catch keeps the routing
        // below running.
        try {
            Logg.e("网络返回：" + response.body().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        int code = response.code();
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {//过期了

            String url = call.request().url().toString();
            // A 401 on the logout path is reported as success with null data, and no re-login
            // broadcast is sent.
            if (url.endsWith("tokens/logout")) {
                onSuccess(null);
            } else {
                //发动登录广播
                App.context.sendBroadcast(new Intent("com.ReLogin"));
                onFiled(call, code, null);
            }
        } else if (code >= 200 && code < 300) {
            if (!response.body().isSuccess()) {
                // A 2xx reply whose body flags failure is reported as code 500 with the server's
                // message.
                onFiled(call, 500, response.body().getMsg());
            } else {
                onSuccess(response.body().getData());
            }
        } else {
            onFiled(call, response.code(), null);
        }

    }

    @Override
    public void onFailure(Call<NetResult<T>> call, Throwable t) {
        Logg.e("网络异常：" + call.request().url().url() + "  " + t);

        onFiled(call, NetError.ERROR_NET.getCode(), NetError.ERROR_NET.getDesc());
    }

    public abstract void onSuccess(T t);


    protected void onFiled(Call<NetResult<T>> call, int errorCode, String info) {

        Logg.e("errorURL->" + call.request().url().toString());

        if (!TextUtils.isEmpty(info)) {
            // Only the text after the first 详情: marker is shown; the +3 skips its three
            // characters, so "X 详情:Y" shows "Y".
            info = info.contains("详情:") ? info.substring(info.indexOf("详情:") + 3) : info;
            Toasty.warning(App.context, info, Toast.LENGTH_LONG, true).show();
        } else {
            Toasty.warning(App.context, "操作失败：" + errorCode, Toast.LENGTH_LONG, true).show();
        }
        onRequestFiled();
    }


    /**
     * 请求失败
     */
    public void onRequestFiled() {

    }
}

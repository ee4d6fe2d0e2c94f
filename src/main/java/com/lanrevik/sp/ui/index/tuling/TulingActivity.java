/*
 * Shows whether the current pen is bound to the Tuling robot and switches that binding with one
 * button. onCreate exits early when App.nowPen is null; otherwise it fills the views and calls
 * loadStatus. loadStatus sets isBind and the labels. onClick sends unbind or bind according to
 * isBind, then calls loadStatus again. Every call goes through TulingCallBack, which unwraps the
 * code/data/desc reply before reaching onOk.
 */
package com.lanrevik.sp.ui.index.tuling;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.ui.BaseActivity;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 功能：当前点读笔与图灵机器人的绑定、解绑
 */
public class TulingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the first argument of every Tuling request made here.
     */
    private static final String API_KEY = "YOUR_TULING_API_KEY";
    private TextView textStatus, textBtn;
    /**
     * Written only by loadStatus. It picks the request in onClick and the text of the success
     * toast.
     */
    private boolean isBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuling);
        initBackUp("图灵机器人");
        // Without a current pen, the screen closes before reading App.nowPen. The return stops the
        // rest of onCreate, which would otherwise throw on nowPen.
        if (App.nowPen == null) {
            Toasty.info(this, "暂未绑定笔").show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tuling_pen)).setText(App.nowPen.getNickName());
        textStatus = findViewById(R.id.tuling_status);
        textBtn = findViewById(R.id.tuling_btn);
        textBtn.setOnClickListener(this);
        loadStatus();
    }

    private void loadStatus() {
        ApiManager.getInstance().getTulingApiInterface().getBindStatus(API_KEY, App.user.getId(), App.nowPen.getId()).enqueue(new TulingCallBack() {
            @Override
            void onOk(JSONObject data) {
                // A missing data object or a missing "bind" key counts as unbound, because
                // fastjson's getBooleanValue yields false for an absent key.
                isBind = data != null && data.getBooleanValue("bind");
                textStatus.setText(isBind ? "已绑定" : "未绑定");
                textBtn.setText(isBind ? "解除绑定" : "绑定");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Call<JSONObject> call = isBind
                ? ApiManager.getInstance().getTulingApiInterface().unbind(API_KEY, App.user.getId(), App.nowPen.getId())
                : ApiManager.getInstance().getTulingApiInterface().bindTL(API_KEY, App.user.getId(), App.nowPen.getId(), App.nowPen.getNickName(), App.nowPen.getBbHeadimage());
        call.enqueue(new TulingCallBack() {
            @Override
            void onOk(JSONObject data) {
                // isBind still holds the state from before the click, so true shows the unbind
                // message. loadStatus then fetches the new state.
                Toasty.info(TulingActivity.this, isBind ? "解绑成功" : "绑定成功").show();
                loadStatus();
            }
        });
    }

    /**
     * 图灵接口无 NetResult 包装，code 为 0 表示成功
     */
    private abstract class TulingCallBack implements Callback<JSONObject> {
        /**
         * Called only when the reply body exists and its code is 0. data may be null if the reply
         * has no "data" object.
         */
        abstract void onOk(JSONObject data);

        @Override
        public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            JSONObject body = response.body();
            // Retrofit gives a null body for non-2xx responses or an empty body. In that case the
            // HTTP status is shown, because there is no desc to display.
            if (body != null && body.getIntValue("code") == 0) {
                onOk(body.getJSONObject("data"));
            } else {
                Toasty.warning(TulingActivity.this, body == null ? "操作失败：" + response.code() : body.getString("desc")).show();
            }
        }

        @Override
        public void onFailure(Call<JSONObject> call, Throwable t) {
            Toasty.warning(TulingActivity.this, "网络错误").show();
        }
    }
}

/*
 * Handles the WeChat SDK callback: onCreate hands the launching intent to the shared App.api,
 * which reports back through onReq or onResp on this activity, and then the activity closes.
 * Successful login responses are logged and posted on the default EventBus for the waiting page,
 * and failed logins show a toast.
 */
package com.lanrevik.sp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanrevik.sp.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import es.dmoral.toasty.Toasty;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信API入口，这个页面做为中转，获取授权结果之后发消息给外面的页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            App.api.handleIntent(getIntent(), this);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Successful responses that are not logins are logged but not posted.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            Logg.e(baseResp);
            if (baseResp instanceof SendAuth.Resp) {
                EventBus.getDefault().post(baseResp);
            }
        } else if (baseResp instanceof SendAuth.Resp) {
            // Any nonzero error code of a login shows this same message.
            Toasty.info(this, "微信登录失败").show();
        }
    }
}

package com.lanrevik.sp.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.index.entity.UserMsg;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.ObjectStreamUtils;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述:获取用户信息服务
 */
public class UserMsgService extends Service {
    public UserMsgService(){
    }

    /**
     * Starting an already running service only calls onStartCommand again, so each call sends one
     * profile request. The service stops itself once the reply has come.
     */
    public static void startRefreshUserMsg(Context context){
        context.startService(new Intent(context,UserMsgService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refReshUserMsg();
        // The default return is START_STICKY. If the process is killed before the reply, the
        // service may be restarted with a null intent, which refReshUserMsg never reads.
        return super.onStartCommand(intent, flags, startId);
    }

    private void refReshUserMsg() {
        ApiManager.getInstance().getMainApiInterface().getUserData().enqueue(
                new NetResultCallBack<UserMsg>() {
                    @Override
                    public void onSuccess(UserMsg userMsg) {
                        Logg.e("用户信息："+userMsg);
                        // Merges the server profile into the stored User and posts it.
                        // MainActivity.getUserData then starts the MQTT service.
                        User user=ObjectStreamUtils.readObject(User.class);
                        CommUtils.changeUser(user,userMsg);
                        EventBus.getDefault().post(user);
                        stopSelf();
                    }

                    @Override
                    public void onRequestFiled() {
                        stopSelf();
                    }
                }
        );
    }
}

/*
 * Splash screen that waits one second, asks for permissions and then chooses between the login
 * screen and an automatic login. Automatic login needs a saved user with token, phone and
 * password, plus at least one managed or bound pen. It logs in again with the saved phone and
 * password, saves the new token, then fetches the profile and hands off to CommUtils.routePage.
 * Every failure along the way opens LoginActivity and closes this screen.
 */
package com.lanrevik.sp;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;
import com.lanrevik.sp.ui.index.entity.UserMsg;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.ui.login.entity.Login;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.List;

import me.logg.Logg;

/**
 * 引导页
 */
public class WelcomeActivity extends PermissionActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // A Handler built with no looper uses the calling thread's looper, here the main thread;
        // the check runs 1000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                checkPermissions();
            }
        }, 1000);

    }

    public void checkPermissions() {
        // Requests the eight permissions listed at the end of the call; all of the routing sits in
        // superPermission.
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                // Any one of the four missing sends the user to login; for example, a saved token
                // with an empty password still opens LoginActivity.
                if (App.user == null || TextUtils.isEmpty(App.user.getToken()) || TextUtils.isEmpty(App.user.getTel()) || TextUtils.isEmpty(App.user.getPwd())) {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                } else { //自动登录
                    // The merged list is only checked for emptiness; for example, zero managed
                    // pens and one bound pen is enough to attempt login.
                    List<PenInfoBindedBean> datas = new ArrayList<>();
                    List<PenInfoBindedBean> penInfoManage = App.user.getPenInfoManage();
                    if (penInfoManage != null) {
                        datas.addAll(penInfoManage);
                    }
                    List<PenInfoBindedBean> penInfoBinded = App.user.getPenInfoBinded();
                    if (penInfoBinded != null) {
                        datas.addAll(penInfoBinded);
                    }
                    if (datas.isEmpty()) {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        // Sends the saved phone and password again to get a fresh token.
                        ApiManager.getInstance().getMainApiInterface().login(App.user.getTel(), App.user.getPwd())
                                .enqueue(new NetResultCallBack<Login>() {
                                    @Override
                                    public void onSuccess(Login response) {
                                        // Reads the saved user instead of using App.user, updates
                                        // its token and subscription, and saves it before
                                        // assigning App.user, so the stored and in-memory copies
                                        // match.
                                        User user = ObjectStreamUtils.readObject(User.class);
                                        user.setToken(response.getToken());
                                        user.setSubscribe(response.getSubscribe());
                                        ObjectStreamUtils.saveObject(user);
                                        App.user = user;
                                        // Nested inside the login success, so the profile is
                                        // requested only after the new token has been saved.
                                        ApiManager.getInstance().getMainApiInterface().getUserData().enqueue(new NetResultCallBack<UserMsg>() {
                                            @Override
                                            public void onSuccess(UserMsg userMsg) {
                                                Logg.e("用户信息：" + userMsg);
                                                // Reads the saved user again and passes it with the
                                                // profile to changeUser, then to routePage; unlike
                                                // the failure branches, this branch does not call
                                                // finish().
                                                User user = ObjectStreamUtils.readObject(User.class);
                                                CommUtils.changeUser(user, userMsg);
                                                CommUtils.routePage(WelcomeActivity.this, user);
                                            }

                                            @Override
                                            public void onRequestFiled() {
                                                super.onRequestFiled();
                                                // A failed profile fetch falls back to manual login,
                                                // and finish() keeps Back from returning here.
                                                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onRequestFiled() {
                                        super.onRequestFiled();
                                        // A failed login ends the same way as a failed profile
                                        // fetch.
                                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                });
                    }
                }
            }
        }, R.string.permission, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK);
    }
}

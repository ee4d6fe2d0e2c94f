/*
 * Hosts the home screen as a tab bar backed by fragments, and ties the user session to it.
 * onCreate registers this activity with EventBus and for the "com.ReLogin" broadcast, then builds
 * either a chat-only tab set or the full four tabs. A User event arriving on EventBus starts
 * MQTTService, and the broadcast receiver logs in again with stored credentials or falls back to
 * LoginActivity. exit() releases EventBus, the service and the receiver together and resets App.
 * onDestroy releases the same registrations only when exit() did not run first.
 */
package com.lanrevik.sp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.eventBus.MqttRecMsg;
import com.lanrevik.sp.module.mqtt.MQTTService;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.book.BookFragment;
import com.lanrevik.sp.ui.chat.ChatFragment;
import com.lanrevik.sp.ui.index.IndexFragment;
import com.lanrevik.sp.ui.index.entity.TabEntity;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.ui.login.entity.Login;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.me.meInfo.MeFragment;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity {

    private CommonTabLayout commonTabLayout;
    private ArrayList<Fragment> fragments;
    /**
     * True when the launch intent carries any non-null "key" extra. In that case chat is the only
     * tab, at index 0; otherwise chat is index 1 of four.
     */
    boolean isQY;
    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always falls outside the 2000 ms window.
     */
    private long backTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set true here and back to false in onDestroy.
        App.mainAvtivityIsRuning =true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets content draw beneath a transparent status bar. setFullScreen repeats this when
            // BookFragment attaches.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //注册EventBus
        EventBus.getDefault().register(this);
        //广播接收登录
        registerReceiver(reLoginReceiver,new IntentFilter("com.ReLogin"));
        // This runs after register(this), so the activity is already a subscriber by now.
        CommUtils.getUserMsg(this);

        // Even an empty string counts, because only null selects the four-tab layout.
        isQY = getIntent().getStringExtra("key") == null ? false : true;

        initView(isQY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the intent that launched the activity. The message is only logged.
        String msg=getIntent().getStringExtra("msg");
        //新消息处理
        Logg.e(msg);
    }

    /**
     * Runs on the main thread. A non-null User starts MQTTService; if the service is already
     * running, starting it again only calls its onStartCommand once more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//主线程中执行
    public void getUserData(User user) {//要小写的user，大写为类
        if (user != null) {
            startService(new Intent(this, MQTTService.class));
            Logg.e("开始启动MQTT服务");
        }else {
            Logg.e("开始启动MQTT服务失败，无用户对象");
        }
    }

    /**
     * tabEntities and fragments are filled in the same order, so tab index i shows
     * fragments.get(i).
     */
    private void initView(boolean isQY) {
        commonTabLayout = findViewById(R.id.tl_2);
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        fragments = new ArrayList<>();

        if (isQY) {
            tabEntities.add(new TabEntity("我的群聊", R.mipmap.nav_chat_true, R.mipmap.nav_chat_false));
            fragments.add(new ChatFragment());
        } else {
            tabEntities.add(new TabEntity("点读首页", R.mipmap.nav_index_true, R.mipmap.nav_index_false));
            tabEntities.add(new TabEntity("我的群聊", R.mipmap.nav_chat_true, R.mipmap.nav_chat_false));
            tabEntities.add(new TabEntity("图书市场", R.mipmap.nav_book_true, R.mipmap.nav_book_false));
            tabEntities.add(new TabEntity("个人中心", R.mipmap.nav_me_true, R.mipmap.nav_me_false));
            fragments.add(new IndexFragment());
            fragments.add(new ChatFragment());
            fragments.add(new BookFragment());
            fragments.add(new MeFragment());
        }

        commonTabLayout.setTabData(tabEntities, this, R.id.fragment_content, fragments);
    }
    /**
     * In the four-tab layout this selects index 3, the MeFragment tab. In the chat-only layout
     * size()-1 is 0, which is the chat tab.
     */
    public void showUserTab() {
        commonTabLayout.setCurrentTab(fragments.size()-1);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. For example, a press at t followed by one at t+1500
        // exits, while a press at t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis()-backTime<2000) {
            exit();
        }else {
            // The toast says "press again to exit".
            Toasty.normal(this, "再按一次退出").show();
            backTime=System.currentTimeMillis();
        }
    }
    /**
     * exit() finishes this activity and resets App before LoginActivity is started.
     */
    public void reLogin() {
        exit();
        startActivity(new Intent(this, LoginActivity.class));
    }//重新登录

    /**
     * Unregistering EventBus here makes isRegistered false in onDestroy, so onDestroy does not
     * unregister the receiver a second time.
     */
    public void exit() {
        EventBus.getDefault().unregister(this);
        stopService(new Intent(this, MQTTService.class));
        unregisterReceiver(reLoginReceiver);
        finish();
        App.reset();
    }

    /**
     * Handles only "com.ReLogin". When the stored User has both tel and pwd, it logs in again in
     * the background. Otherwise it tells the user to log in again and goes through reLogin().
     */
    BroadcastReceiver reLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "com.ReLogin":
                        Logg.e("收到重新登录的广播");
                        User user = ObjectStreamUtils.readObject(User.class);
                        if (user != null && !TextUtils.isEmpty(user.getTel())&&
                        !TextUtils.isEmpty(user.getPwd())) {
                            Logg.e("开始重新登录了");
                            ApiManager.getInstance().getMainApiInterface().login(user.getTel(),user.getPwd()).enqueue(
                                    new NetResultCallBack<Login>() {
                                        @Override
                                        public void onSuccess(Login response) {
                                            // Reads the stored User again here instead of reusing
                                            // the outer one. It then copies in the new token and
                                            // subscribe value, saves it and publishes it as
                                            // App.user.
                                            User user=ObjectStreamUtils.readObject(User.class);
                                            user.setToken(response.getToken());
                                            user.setSubscribe(response.getSubscribe());
                                            ObjectStreamUtils.saveObject(user);
                                            App.user=user;
                                            CommUtils.getUserMsg(MainActivity.this);
                                        }
                                    }
                            );
                        }else {
                            Toasty.info(context, "请重新登录").show();
                            reLogin();
                        }
                        break;
                }
            }
        }
    };

    /**
     * BookFragment calls this on attach. Content is laid out under a transparent status bar, which
     * needs API 21 as in onCreate.
     */
    public void setFullScreen() {
        // Below API 21 the window is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = getWindow();
        // Drawing system bar backgrounds is required for setStatusBarColor to take effect.
        // Clearing the translucent flag stops the system from drawing its own tint.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 状态栏颜色设置为透明色
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The first child of the content frame is the root of the inflated layout.
        ViewGroup contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        View childView = contentView.getChildAt(0);
        if (childView != null) {
            //注意不是设置 ContentView 的 FitsSystemWindows, 而是设置 ContentView 的第一个子 View
            childView.setFitsSystemWindows(false);
            // Makes the system dispatch window insets again, so the changed fitsSystemWindows
            // value is applied straight away.
            ViewCompat.requestApplyInsets(childView);
        }

    }//设置全屏

    /**
     * With no thread mode given, this runs on the thread that posted the message. It only logs the
     * payload.
     */
    @Subscribe
    public void recMqttMsg(MqttRecMsg mqttRecMsg){
        Logg.e("Mainactivity收到消息："+mqttRecMsg.getData());
    }

    /**
     * Marks the chat tab, which sits at index 0 in the chat-only layout and index 1 otherwise.
     */
    public void showDot(){
        if (isQY) {
            commonTabLayout.showDot(0);
        } else {
            commonTabLayout.showDot(1);
        }
    }

    /**
     * Clears the mark from the same chat-tab index that showDot uses.
     */
    public void hideDot() {
        if (isQY) {
            commonTabLayout.hideMsg(0);
        } else {
            commonTabLayout.hideMsg(1);
        }
    }//聊天Fragment是否通知

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.mainAvtivityIsRuning =false;
        // Destroyed without exit(), e.g. recreated by the system: EventBus and the receiver are
        // released here. exit() releases both together, so one check covers them.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            unregisterReceiver(reLoginReceiver);
        }
    }
}

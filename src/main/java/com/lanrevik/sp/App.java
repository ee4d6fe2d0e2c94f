/*
 * Sets up process-wide services when the application starts and holds static state that the rest
 * of the app reads. onCreate sets up, in order, utilities, WeChat registration, the BLE manager
 * and its scan rule, logging, the shared font, the saved user, toasts, the image loader,
 * pull-to-refresh defaults, the X5 web engine, lifecycle callbacks and crash reporting. Static
 * fields such as context, user, nowPen, typeface and api are filled here, and reset() clears the
 * session part of that state. The lifecycle callbacks count started and stopped activities to keep
 * isForeground current.
 */
package com.lanrevik.sp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.xuexiang.xutil.XUtil;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import me.logg.Logg;
import me.logg.config.LoggConfiguration;
import me.logg.interceptor.callback.GlobalCallback;
import me.logg.interceptor.callback.LoggCallback;
import me.logg.printer.Type;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Stays 0 until onCreate, then holds elapsedRealtime in milliseconds since boot, so changes to
     * the wall clock do not affect it.
     */
    public static long startTime = 0;
    /**
     * Application context rather than an Activity, so it stays valid for the whole process.
     */
    public static Context context;
    public static Typeface typeface;
    private static DisplayImageOptions displayImageOptions;
    /**
     * Restored from storage in onCreate and may be null when nothing was saved; getToken and
     * WelcomeActivity both check for null, and reset() sets it back to null.
     */
    public static User user;
    public static PenInfoBindedBean nowPen;
    public static boolean isChangeUserIcon = false;
    public static IWXAPI api; //微信api
    public static boolean mainAvtivityIsRuning = false;  //主页是否在运行
    /**
     * Number of started minus stopped activities; only updateForeground changes it.
     */
    private int activityCount;
    private String nickName;
    private String remark;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because later steps, such as loading the font and building the image
        // loader config, read the static context.
        context = getApplicationContext();
        // Created here so finishAllConfActivity and reset find a list; before onCreate the field
        // is null, which both of them check.
        taskActivitys = new ArrayList<>();
        XUtil.init(this);
        regToWx();

        BleManager.getInstance().init(this);
        // Allows one reconnect attempt with a 1000 ms interval, splits writes into 20-byte packets
        // and allows at most one connected device at a time.
        BleManager.getInstance()
                .enableLog(false)
                .setReConnectCount(1, 1000)
                .setSplitWriteNum(20)
                .setMaxConnectCount(1);

        //扫描规则配置
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)      // 连接时的autoConnect参数，可选，默认false
                .setScanTimeOut(10000)       // 扫描超时时间，可选，默认10秒
                .build();
        // The scan rule applies to every scan: autoConnect stays off and a scan ends after 10000
        // ms.
        BleManager.getInstance().initScanRule(scanRuleConfig);


        LoggConfiguration config = new LoggConfiguration.Buidler()
                .setTag("simplePen")
                .setDebug(false)
                .build();
        Logg.init(config);

        GlobalCallback.getInstance().addCallback(loggCallback);
        startTime = SystemClock.elapsedRealtime();
        // Loaded once and shared through the static field; if the asset is missing,
        // createFromAsset throws and startup stops here.
        typeface = Typeface.createFromAsset(context.getAssets(), "font/pht.otf");
        // The result can be null, which is why the user field is treated as optional everywhere in
        // this code.
        user = ObjectStreamUtils.readObject(User.class);
        Toasty.Config.getInstance().setWarningColor(getResources().getColor(R.color.blue)).setTextSize(12).apply();//若更换为全局Toast也要修改
        //初始化ImageLoader
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bg)  // resource or drawable
                .showImageOnFail(R.mipmap.app_icon) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Builder for the single global ImageLoader; the options above become the default for
        // display calls that pass none.
        ImageLoaderConfiguration.Builder imageLoaderConfig = new ImageLoaderConfiguration.Builder(context);
        imageLoaderConfig.defaultDisplayImageOptions(options);

        // Disk cache lives in the app's external cache directory.
        imageLoaderConfig.diskCache(new UnlimitedDiskCache(getExternalCacheDir()));//自定义缓存路径
        imageLoaderConfig.memoryCacheExtraOptions(300, 300); // 内存缓存文件的最大长宽
        imageLoaderConfig.threadPoolSize(2);//线程池内加载的数量
        imageLoaderConfig.threadPriority(Thread.NORM_PRIORITY - 1);
        // 30 * 1024 * 1024 = 31,457,280 bytes, and the disk limit on the next line uses the same
        // figure; images kept in memory are limited to 300x300, and two loader threads run one
        // step below normal priority.
        imageLoaderConfig.memoryCacheSize(30 * 1024 * 1024); // 内存缓存的最大值
        imageLoaderConfig.diskCacheSize(30 * 1024 * 1024); // 磁盘缓存的最大值
        ImageLoader.getInstance().init(imageLoaderConfig.build());        // 全局初始化此配置

        // The header and footer creators apply to every SmartRefreshLayout built afterwards, so
        // they must be set before any layout inflates one.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {
                refreshLayout.setPrimaryColorsId(R.color.tran, R.color.tranwhite);
                return new ClassicsHeader(context).setEnableLastTime(false);//说明：指定为经典Header，默认是 贝塞尔雷达Header
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout refreshLayout) {
                return new ClassicsFooter(context).setDrawableSize(20).setAccentColorId(R.color.white);
             }
        });

        //X5内核加载
        initTencentWebView();
        // From here on, every activity start and stop reaches updateForeground.
        registerActivityLifecycleCallbacks(this);
        Logg.e("app启动");
        // Crash reporting starts last, with the debug flag set to true.
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", true);
    }

    /**
     * Creates the shared api in the static field and registers the app id at once, then registers
     * it again whenever the refresh broadcast arrives; the receiver is registered on the
     * application, so it lasts for the whole process.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("WECHAT_APP_ID");

        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("WECHAT_APP_ID");
                Logg.e("微信注册成功");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * X5内核加载
     */
    private void initTencentWebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5CoreLoaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Logg.e("浏览器内核加载状态：" + x5CoreLoaded);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // initX5Environment loads the engine in the background and reports the outcome through cb,
        // so startup does not wait for it.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    private LoggCallback loggCallback = new LoggCallback() {
        @Override
        public void logg(Type type, String tag, String string) {
        }
    };

    /**
     * Built once on first call and then reused. It differs from the default options in onCreate by
     * scaling EXACTLY and decoding to RGB_565, which takes 2 bytes per pixel instead of 4.
     */
    public static DisplayImageOptions getDisplayImageOption() {
        if (displayImageOptions == null) {
            displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_bg)  // resource or drawable
                    .showImageOnFail(R.mipmap.app_icon) // resource or drawable
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return displayImageOptions;
    }

    /**
     * 公共 token 参数, 直接请求即可
     */
    public static String getToken() {
        // Never returns null: a null user gives "", a user whose token is empty gives "", and a
        // token "abc" is returned as "abc".
        return (user != null && !TextUtils.isEmpty(user.getToken())) ? user.getToken() : "";
    }

////////////////////////////////////////////////

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    ///////////////// 管理acitity

    public static List<Activity> taskActivitys = null;

    // 关闭所有记录的Activity
    public static void finishAllConfActivity() {
        // The list is null before onCreate runs, and an empty list has nothing to finish.
        if (taskActivitys == null || taskActivitys.isEmpty()) {
            return;
        }
        // Finishes each recorded activity in list order; the list itself is emptied only by
        // reset().
        for (int i = 0; i < taskActivitys.size(); i++) {
            taskActivitys.get(i).finish();
        }
    }

    // ----------------- 监听生命周期---------------
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Each start adds one to the count.
        updateForeground(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Each stop takes one away, so passing between two screens keeps the count above zero.
        updateForeground(false);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static boolean isForeground=false;
    /**
     * Counts starts minus stops. isForeground is true while the count is above zero.
     */
    private void updateForeground(boolean started){
       if(started) { activityCount++; }else {activityCount--; }
       // Example: A starts (1, true), B starts (2), A stops (1, still true), B stops (0, false).
       if(activityCount > 0) { isForeground=true; } else {isForeground=false; }
    }

    /**
     * Clears the in-memory session only: the user, the recorded activities and the current pen. It
     * does not touch the copy saved by ObjectStreamUtils.
     */
    public static void reset() {
        if (user != null) {
            user = null;
        }
        if (taskActivitys != null) {
            taskActivitys.clear();
        }
        if (nowPen != null) {
            nowPen = null;
        }
    }

}

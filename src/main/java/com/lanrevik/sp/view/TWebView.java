/*
 * Sets up a WebView from the com.tencent.smtt SDK that keeps links inside itself, shows page
 * alerts as native dialogs and drives an optional progress bar. loadHtml records the page URL and
 * clears the finished flag. When onPageFinished reports that same URL, the flag is set and
 * Signal.INIT_SOUND_DATA is posted on the default EventBus. initJavaScript pushes data into the
 * page only after that point.
 */
package com.lanrevik.sp.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.lanrevik.sp.module.constant.Signal;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;

public class TWebView extends WebView {

    /**
     * Set only by onPageFinished for the URL given to loadHtml, and reset by each loadHtml call;
     * initJavaScript does nothing while it is false.
     */
    private boolean isLoadFinish;
    private String htmlUrl;
    private ProgressBar progressBar;

    public TWebView(Context context, boolean privateBrowsing) {
        super(context, privateBrowsing);
        init();
    }

    public TWebView(Context context) {
        super(context);
        init();
    }

    public TWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TWebView(Context context,
                    AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    public TWebView(Context context, AttributeSet attrs,
                    int defStyle, Map<String, Object> javascriptInterfaces,
                    boolean privateBrowsing) {
        super(context, attrs, defStyle, javascriptInterfaces, privateBrowsing);
        init();
    }

    private void init() {
        // 设置初始缩放比例为百分百
        this.setInitialScale(100);
        WebSettings webSetting = getSettings();
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);

        //开启定位
        webSetting.setGeolocationEnabled(true);

        //开启离线存储
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // The cache, database and geolocation directories are app-private.
        webSetting.setAppCachePath(getContext().getDir("appcache",Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getContext().getDir("databases",Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getContext().getDir("geolocation",Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            webSetting.setMediaPlaybackRequiresUserGesture(true);
        }


        // Returning false leaves long presses to the default handling instead of consuming them.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        setWebViewClient(new WebViewClient(){

            //链接在当前WebView内打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each clicked link in this view.
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the exact URL passed to loadHtml counts; if the page redirects or another
                // URL finishes, the flag stays false and no event is posted.
                if (url.equals(TWebView.this.htmlUrl)){
                    TWebView.this.isLoadFinish = true;
                    Logg.e("HTML页面加载完成");
                    EventBus.getDefault().post(Signal.INIT_SOUND_DATA);
                }
            }
        });
        //处理alert提示框
        setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // The result is confirmed at once so the page's alert returns without waiting for
                // the dialog; the message NO_ACTIVATE is swallowed and shows nothing.
                jsResult.confirm();
                if (!message.equals("NO_ACTIVATE")) {
                    new AlertDialog.Builder(getContext()).setTitle("提示").setMessage(message)
                            .setNegativeButton("确认", null).create().show();
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null) {
                    // At 100 the bar is hidden; a lower value such as 40 shows the bar set to 40.
                    // Without a bar from setProgressView, this only passes the value on.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void setProgressView(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    /**
     * Calls setRemoteData with the JSON and setTimesModeEnable with the boolean; both are dropped
     * until the page from loadHtml has finished.
     */
    public void initJavaScript(String json,boolean isCountTimesMode){
        if (this.isLoadFinish) {
            // 转义后放入单引号JS字符串
            String safeJson = json == null ? null : json.replace("\\", "\\\\").replace("'", "\\'");
            loadUrl("javascript:setRemoteData('" + safeJson + "')");
            loadUrl("javascript:setTimesModeEnable("+isCountTimesMode+")");
            Logg.e("加载学习页面js："+json);
        }
    }

    public void loadHtml(String htmlUrl){
        // Clearing the flag first stops initJavaScript from running against the old page while the
        // new one loads.
        this.isLoadFinish = false;
        this.htmlUrl = htmlUrl;
        loadUrl(htmlUrl);
    }

    public boolean isLoadFinish() {
        return isLoadFinish;
    }
}

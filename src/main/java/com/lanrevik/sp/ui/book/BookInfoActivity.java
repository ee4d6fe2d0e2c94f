/*
 * Shows one book's details, passed in as a Goods extra. onCreate sets the title from the Goods and
 * calls autoRefresh, whose refresh listener fetches GoodInfo by the Goods id. A successful reply
 * fills the image banner, the current price, the struck-through original price, the tags and an
 * HTML description in the web view. The buy button opens the Goods reserve URL.
 */
package com.lanrevik.sp.ui.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.book.entity.GoodInfo;
import com.lanrevik.sp.ui.book.entity.Goods;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.GlideImageLoader;
import com.lanrevik.sp.view.TWebView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.sdk.WebSettings;
import com.youth.banner.Banner;

import es.dmoral.toasty.Toasty;

public class BookInfoActivity extends BaseActivity implements View.OnClickListener {

    private TWebView webView;
    private Goods goods;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        // Written by show(). The title and every request depend on it.
        goods=(Goods) getIntent().getSerializableExtra("key");
        initBackUp(goods.getBookName());
        webView=findViewById(R.id.bookinfo_webview);
        findViewById(R.id.book_goumai).setOnClickListener(this);
        refreshLayout=findViewById(R.id.bookinfo_refreshLayout);
        // Only pull-to-refresh is used; paging is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
        // Fires onRefresh, which makes the first details request.
        refreshLayout.autoRefresh();

    }

    private void loadData() {
        ApiManager.getInstance().getMainApiInterface().getBookInfo(goods.getId()).enqueue(new NetResultCallBack<GoodInfo>() {
            @Override
            public void onSuccess(GoodInfo response) {
                // The refresh ends before the null check, so the spinner also stops when the reply
                // has no data. In that case the user is asked to pull down and retry.
                refreshLayout.finishRefresh();
                if (response==null) {
                    Toasty.info(BookInfoActivity.this, "请下拉刷新重试").show();
                } else {
                    initView(response);
                }
            }

            @Override
            public void onRequestFiled() {
                // Runs the parent's failure handling first, then stops the spinner.
                super.onRequestFiled();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * The activity reads this extra back with getSerializableExtra, so Goods is passed as a
     * Serializable.
     */
    public static void show(Context context, Goods goods){
        Intent intent=new Intent(context,BookInfoActivity.class);
        intent.putExtra("key",goods);
        context.startActivity(intent);
    }

    private void initView(GoodInfo bookinfo) {
       // Any exception from banner setup is printed, and the price, tags and description below are
       // still filled in.
       try {
           Banner banner=findViewById(R.id.bookinfo_banner);
           banner.setBannerStyle(1);
           banner.setIndicatorGravity(6);
           banner.setImageLoader(new GlideImageLoader());
           if (goods.getCoverUrl()!=null) {
               // The list cover is appended after the images in this reply. Each refresh brings a
               // fresh list, so the cover is added once per list.
               bookinfo.getBookImages().add(goods.getCoverUrl());
           }
           banner.setImages(bookinfo.getBookImages());
           banner.start();
       }catch (Exception e){
           e.printStackTrace();
       }

        ((TextView)findViewById(R.id.bi_pic)).setText(String.valueOf(bookinfo.getBookDetail().getSalePrice()));
        TextView oldPic=findViewById(R.id.bi_pic_old);
        oldPic.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Shown with a yuan suffix, for example 39.8 becomes "39.8元".
        oldPic.setText(bookinfo.getBookDetail().getPrice()+"元");
        LinearLayout tagView=findViewById(R.id.bi_tag);
        // Clearing old tags stops a repeated refresh from adding the same tags twice.
        tagView.removeAllViews();
        String saleTag=bookinfo.getBookDetail().getSaleTag();
        if (saleTag!=null && saleTag.length()>0) {
            // The split is on a literal "|" (escaped because split takes a regex), so "a|b|c"
            // gives three tag views.
            String[] tags = saleTag.split("\\|");
            for (String text: tags
                 ) {
                tagView.addView(getTextView(tagView,text));
            }
        }
        WebSettings webSettings=webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The description HTML is centered and loaded with a null base URL.
        webView.loadDataWithBaseURL ( null ,  "<center>" +bookinfo.getBookDetail().getBookDescribe() + "</center>" ,  "text/html" ,  "utf-8" ,  null );
    }

    private TextView getTextView(LinearLayout linearLayout,String text) {
        getLayoutInflater();
        // The parent supplies the layout params, but with attachToRoot false the caller adds the
        // view itself.
        TextView textView=(TextView)LayoutInflater.from(this).inflate(R.layout.bi_textview, linearLayout, false);
        textView.setText(text);
        return textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_goumai:
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(goods.getReserveUrl()));
                boolean isInstall= CommUtils.checkApkExist(this,"com.taobao.taobao");
                // When checkApkExist reports this app package as installed, the intent targets
                // that app's detail activity directly. Otherwise the system resolves the view
                // intent for the URL in the usual way.
                if (isInstall)
                    intent.setClassName("com.taobao.taobao","com.taobao.tao.detail.activity.DetailActivity");
                startActivity(intent);
                break;
        }
    }
}

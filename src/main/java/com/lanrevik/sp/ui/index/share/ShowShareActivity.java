/*
 * Shows one shared item passed in through the intent: its author details, a book label cut out of
 * its HTML URL, the page rendered in a TWebView, and an end-side drawer that lists comments next
 * to a like counter. Comments and likes come from a single request, loadCommData, which refills
 * the shared lists and refreshes both counters. Each successful post, delete or like calls it
 * again instead of editing the lists locally. Sharing either posts the H5 page, or asks the server
 * to build a video and then polls its status on a handler thread until it finishes, fails or the
 * screen is destroyed.
 */
package com.lanrevik.sp.ui.index.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.constant.Signal;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.index.share.entity.CommZan;
import com.lanrevik.sp.ui.index.share.entity.Share;
import com.lanrevik.sp.ui.index.student.ShareSelectDialog;
import com.lanrevik.sp.ui.index.student.ShareSelectOne;
import com.lanrevik.sp.ui.index.student.entity.SharedStatus;
import com.lanrevik.sp.ui.index.student.entity.Student;
import com.lanrevik.sp.ui.pub.LoadingDialog;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.HandlerThreadUtils;
import com.lanrevik.sp.view.TWebView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ruffian.library.RTextView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * Acts as the click listener both for its own views and for the ShareSelectDialog, which is given
 * this instance, so the dialog_share_select ids are also handled in onClick.
 */
public class ShowShareActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * Set once in onCreate from the "key" extra and dereferenced there without a null check, so
     * the activity must be started with a Share, as startActivity does.
     */
    private Share share;
    private TWebView tWebView;
    private RTextView textCommCount,textZanCount;
    private DrawerLayout drawerLayout;
    /**
     * Backing list of the comment adapter; it is cleared and refilled in place because the adapter
     * keeps this same reference.
     */
    private List<CommZan.CommentsBean> dataComm;
    /**
     * Supporters of the share, used only for the like count and to decide whether the current user
     * has already liked it.
     */
    private List<CommZan.SurpportsBean> zanDatas;

    private RefreshLayout refreshLayout ;
    private RecyclerView  recyclerView;
    private CommonAdapter adapter;

    ShareSelectDialog shareSelectDialog;
    LoadingDialog loadingDialog;
    /**
     * Pending status poll; onDestroy removes and nulls it, and the poll callback only reposts
     * while it is non-null.
     */
    SharedStatusRunable sharedStatusRunable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_share);
        EventBus.getDefault().register(this);
        initBackUp(null);

        drawerLayout=findViewById(R.id.drawer_layout);
        tWebView=findViewById(R.id.showShareWebView);
        findViewById(R.id.showShare_pl_send).setOnClickListener(this);
        findViewById(R.id.showShare_fx).setOnClickListener(this);

        share= (Share) getIntent().getSerializableExtra("key");
        ((TextView)findViewById(R.id.showShare_nicheng)).setText("昵称: "+share.getNickName());
        ((TextView)findViewById(R.id.showShare_nianling)).setText("年龄: "+ CommUtils.getAgeByBirthday(share.getBbBirthday()));
        ((ImageView)findViewById(R.id.showShare_chengji)).setImageResource(CommUtils.getChengJiDrawagle(share.getScore()));
        ((TextView)findViewById(R.id.showShare_bookName)).setText(share.getBookname());

        try {
            // Takes the last path segment before the file name: for ".../book/12/page.html" the
            // first cut gives ".../book/12" and the second gives "12". A URL with no slash makes
            // substring(0, -1) throw, which the catch absorbs, leaving the label unset.
            String bookPage=share.getHtmlUrl().substring(0,share.getHtmlUrl().lastIndexOf("/"));
            bookPage=bookPage.substring(bookPage.lastIndexOf("/")+1,bookPage.length());
            ((TextView)findViewById(R.id.showShare_bookPage)).setText(bookPage);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(share.getBbHeadimage()))
            ImageLoader.getInstance().displayImage(share.getBbHeadimage(), (ImageView) findViewById(R.id.showShare_tx));

        tWebView.loadHtml(share.getHtmlUrl());
        textCommCount=findViewById(R.id.showShare_main_pl);
        textCommCount.setOnClickListener(this);
        textZanCount=findViewById(R.id.showShare_xin);
        textZanCount.setOnClickListener(this);

        // initComments ends with autoRefresh, which issues the first comment load.
        initComments();

       ((EditText)findViewById(R.id.showShare_pl_content)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
               // Enter on a plain text field reports IME_NULL; returning false afterwards lets the
               // default key handling continue.
               if (actionId == EditorInfo.IME_NULL) {
                       //隐藏软键盘
                       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                       imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                      sendComm();
               }
               return false;
           }
       });

    }

    /*------------------------------
    |  评论 赞的初始化
    ------------------------------*/

    private void initComments() {
        // Both lists exist before the adapter is built, since the adapter binds dataComm directly.
        zanDatas=new ArrayList<>();
        dataComm=new ArrayList<>();

        recyclerView=findViewById(R.id.dialog_share_recy_pl);
        recyclerView.setLayoutManager(new LinearLayoutManager(ShowShareActivity.this,
                LinearLayoutManager.VERTICAL, false));
        adapter=new CommonAdapter<CommZan.CommentsBean>(ShowShareActivity.this,R.layout.item_pl,dataComm) {
            @Override
            protected void convert(ViewHolder holder, CommZan.CommentsBean commentsBean, int position) {

                if (!TextUtils.isEmpty(commentsBean.getHeadImg()))
                    ImageLoader.getInstance().displayImage(commentsBean.getHeadImg(),
                            ((ImageView) holder.getView(R.id.show_share_usericon)), App.getDisplayImageOption());

                holder.setText(R.id.pl_username," "+commentsBean.getNickName());
                holder.setText(R.id.pl_content,commentsBean.getComment());
                holder.setText(R.id.pl_date,commentsBean.getCreateTime());
                // Only the current user's own comments show the delete label; other rows get an
                // empty string so a recycled row never keeps a stale label.
                holder.setText(R.id.pl_del, TextUtils.equals(commentsBean.getAppuserId(), App.user.getId())?"删除":"");
            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Tapping someone else's comment does nothing; the author check is a plain string
                // comparison with the logged-in user's id.
                if(TextUtils.equals(dataComm.get(position).getAppuserId(),App.user.getId())){

                    AlertDialog dialog = new AlertDialog.Builder(ShowShareActivity.this)
                            .setTitle("确认删除吗？")//设置对话框的标题
                            .setNegativeButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The row is looked up again by position when the delete is
                                    // confirmed, and after success the list is reloaded from the
                                    // server instead of removing the row locally.
                                    ApiManager.getInstance().getMainApiInterface().delComment(dataComm.get(position).getId()).enqueue(new NetResultCallBack<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            Toasty.info(ShowShareActivity.this,"删除成功").show();
                                            loadCommData();
                                        }

                                    });
                                }
                            })
                            .setPositiveButton("取消", null).create();
                    dialog.show();

                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        refreshLayout=findViewById(R.id.share_refreshLayout_pl);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadCommData();
            }
        });
        // The comment request takes no page argument, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
        // Triggers the refresh listener, which is what performs the first loadCommData.
        refreshLayout.autoRefresh();

    }

    private void loadCommData() {
        ApiManager.getInstance().getMainApiInterface().getCommAndSurp(share.getId()).enqueue(new NetResultCallBack<CommZan>() {
            @Override
            public void onSuccess(CommZan result) {
                // The spinner is stopped before the null check so that a null result still ends
                // it.
                refreshLayout.finishRefresh();
                if(result!=null){
                    dataComm.clear();
                    // An empty comment list skips addAll, leaving the list cleared so both
                    // counters read 0.
                    if(!result.getComments().isEmpty()){
                        dataComm.addAll(result.getComments());
                    }
                    adapter.notifyDataSetChanged();

                    ((TextView)findViewById(R.id.share_comm_count)).setText(dataComm.size()+"条");

                    // Mirrors the drawer's count onto the button that opens the drawer.
                    textCommCount.setText(String.valueOf(dataComm.size()));

                    zanDatas.clear();
                    if(!result.getSurpports().isEmpty())
                        zanDatas.addAll(result.getSurpports());
                    // Called after zanDatas is refilled so the count and heart icon reflect the
                    // same response.
                    initZanStatus();

                }
            }

            @Override
            protected void onFiled(Call<NetResult<CommZan>> call, int errorCode, String info) {
                super.onFiled(call, errorCode, info);
                refreshLayout.finishRefresh();

            }
        });

    }



    private void initZanStatus() {

        // Shows the supporter count, and a red heart when the current user is among the
        // supporters, otherwise the plain heart.
        if(zanDatas==null)
            textZanCount.setText("0");
        else{
            textZanCount.setText(String.valueOf(zanDatas.size()));
            if(isZan())
                textZanCount.setIconNormal(getResources().getDrawable(R.mipmap.icon_pl_xin_red));
            else textZanCount.setIconNormal(getResources().getDrawable(R.mipmap.icon_pl_xin));

        }

    }

    /**
     * Linear scan of the supporters by user id; with three supporters where the user is second, it
     * returns true after two comparisons.
     */
    private boolean isZan(){
        for (int i=0;i<zanDatas.size();i++){
            if(TextUtils.equals(zanDatas.get(i).getAppuserid(),App.user.getId()))
                return true;
        }
        return false;
    }

    /**
     * Delivered on the main thread because it touches the web view; other signal values are
     * ignored, and nothing is requested unless App.nowPen is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initData(Signal signal) {
        if (signal == Signal.INIT_SOUND_DATA) {
            if(App.nowPen!=null)
                ApiManager.getInstance().getMainApiInterface().getStudyResult(App.nowPen.getId(),
                        share.getKeyword(),share.getHtmlUrl()).enqueue(new NetResultCallBack<Student>() {
                    @Override
                    public void onSuccess(Student studentRsp) {
                        tWebView.initJavaScript(new Gson().toJson(studentRsp),false);
                    }
                });

        }
    }

    /**
     * Entry point for other screens; the share is read back in onCreate with getSerializableExtra
     * under the same "key".
     */
    public static void startActivity(Context context, Share share) {
        Intent intent = new Intent(context, ShowShareActivity.class);
        intent.putExtra("key", share);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Page share: passes the score as a string and the current pen's id, and does nothing
            // without App.nowPen.
            case R.id.dialog_share_select_left:
                if(shareSelectDialog!=null)
                    shareSelectDialog.dismiss();

                if(App.nowPen!=null)
                    ApiManager.getInstance().getMainApiInterface().shareH5(share.getKeyword(),share.getHtmlUrl(),App.nowPen.getId(), String.valueOf(share.getScore())).enqueue(new NetResultCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Toasty.info(ShowShareActivity.this,"分享成功").show();
                        }

                    });
                break;
            case R.id.dialog_share_select_right:
                if(shareSelectDialog!=null)
                    shareSelectDialog.dismiss();

                // A fresh loading dialog is made on every tap; it is shown and the request is sent
                // only when App.nowPen is set.
                loadingDialog=new LoadingDialog(ShowShareActivity.this,R.style.popuDialog);
                loadingDialog.create();
                if(App.nowPen!=null)
                    loadingDialog.show();
                if(App.nowPen!=null)
                    ApiManager.getInstance().getMainApiInterface().get_stuFenxiang(App.nowPen.getId(),share.getKeyword(),share.getHtmlUrl()).enqueue(new NetResultCallBack<String>() {
                        @Override
                        public void onSuccess(String statusID) {
                            // The first status check runs 2 seconds after the job id arrives;
                            // later checks are 3 seconds apart.
                            loadingDialog.setTitle("视频合成中 0%");
                            sharedStatusRunable = new SharedStatusRunable(statusID);
                            HandlerThreadUtils.initHandlerThread().postDelayed(sharedStatusRunable, 2 * 1000);
                        }

                        @Override
                        protected void onFiled(Call<NetResult<String>> call, int errorCode, String info) {
                            super.onFiled(call, errorCode, info);
                            loadingDialog.dismiss();
                            Toasty.info(ShowShareActivity.this,"分享失败").show();
                        }
                    });
                break;

            case R.id.showShare_fx:
                // Users without the share flag are sent to ShareSelectOne instead of seeing the
                // choice dialog.
                if(App.user.isShare()) {
                    shareSelectDialog = new ShareSelectDialog(ShowShareActivity.this, R.style.popuDialog, this);
                    shareSelectDialog.show();
                }
                else startActivity(new Intent(ShowShareActivity.this, ShareSelectOne.class));
                break;
            case R.id.showShare_main_pl:
                toggleDraw();
                break;
            case R.id.showShare_pl_send:
                sendComm();
                break;
            case R.id.showShare_xin:

                // The like count and icon are not toggled locally; they change only when the
                // follow-up reload returns.
                ApiManager.getInstance().getMainApiInterface().addSurpport(share.getId()).enqueue(new NetResultCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        loadCommData();
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * The comment count button toggles the end-side drawer that holds the comment list.
     */
    private void toggleDraw(){
        if(drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Both the send button and the Enter key end up here; whitespace-only input is dropped by the
     * trim, and the field is cleared only after the server accepts the comment.
     */
    private void sendComm() {

        final EditText editText=findViewById(R.id.showShare_pl_content);
        String comment=  editText.getText().toString().trim();
        if(!TextUtils.isEmpty(comment)){

            ApiManager.getInstance().getMainApiInterface().addComment(share.getId(),comment).enqueue(new NetResultCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    editText.setText("");
                     loadCommData();
                }

            });

        }
    }

    /**
     * Each run makes one status request for the video job; while the job is unfinished the
     * callback reposts the same instance, so polling continues until success, failure or
     * destruction.
     */
    private class SharedStatusRunable implements Runnable {

        private String statusID;
        public SharedStatusRunable(String statusID) {
            this.statusID = statusID;
        }

        @Override
        public void run() {

            ApiManager.getInstance().getMainApiInterface().get_stuFenxiangStatus(statusID).enqueue(new NetResultCallBack<SharedStatus>() {
                @Override
                public void onSuccess(SharedStatus sharedStatusRsp) {
                    // A job reported as failed stops polling at once, without reposting.
                    if (!sharedStatusRsp.isSuccess()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toasty.info(ShowShareActivity.this,"分享失败").show();
                        return;
                    }
                    // Completion needs both 100 percent and a non-empty video URL; 100 with an
                    // empty URL keeps polling. At 40 percent the title becomes "视频合成中 40%" and the
                    // next check is posted 3 seconds later.
                    if (sharedStatusRsp.getPercent() == 100 && !TextUtils.isEmpty(sharedStatusRsp.getMp4url())) {

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        CommUtils.shareWXVideo(ShowShareActivity.this, sharedStatusRsp.getMp4url(), "学习成果分享", "快来和我一起学习吧~");
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.setTitle("视频合成中 " + sharedStatusRsp.getPercent() + "%");
                        }
                        // onDestroy sets this to null, so a response that arrives after the screen
                        // is gone schedules no further poll.
                        if (sharedStatusRunable != null) {
                            HandlerThreadUtils.initHandlerThread().postDelayed(sharedStatusRunable, 3 * 1000);
                        }
                    }

                }

                @Override
                protected void onFiled(Call<NetResult<SharedStatus>> call, int errorCode, String info) {
                    super.onFiled(call, errorCode, info);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toasty.info(ShowShareActivity.this,"分享失败").show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed activity stops receiving
        // signals.
        EventBus.getDefault().unregister(this);
        // A video merge still being polled stops with the screen.
        HandlerThreadUtils.initHandlerThread().removeCallbacks(sharedStatusRunable);
        sharedStatusRunable = null;
    }
}

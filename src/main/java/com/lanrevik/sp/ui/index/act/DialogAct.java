/*
 * Shows a cancellable dialog listing activities that are fetched from the server 30 at a time into
 * a pull-to-refresh list. onCreate builds the list and its listeners, then calls autoRefresh,
 * which starts a refresh so that the refresh listener sets page to 1 and calls getDatas. Load-more
 * raises page before calling getDatas. The reply callbacks read that same page field to decide
 * whether to replace the rows or append to them. Tapping a row opens its link in WebActivity.
 */
package com.lanrevik.sp.ui.index.act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.index.act.entity.Act;
import com.lanrevik.sp.ui.pub.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DialogAct extends Dialog implements View.OnClickListener {

    public DialogAct(@NonNull Context context) {
        super(context);
    }

    public DialogAct(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogAct(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Raw CommonAdapter; it is only ever created as a CommonAdapter of Act in onCreate.
     */
    private CommonAdapter adapter;
    /**
     * The adapter is built around this same list object, so the list is cleared and filled in
     * place rather than reassigned, and then notifyDataSetChanged redraws it.
     */
    private List<Act> datas;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;

    /**
     * 1-based number of the page to request next; the callbacks read it after the reply arrives,
     * so it must still hold the value the request was sent with.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int length = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_act);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.close).setOnClickListener(this);
        refreshLayout = findViewById(R.id.act_refreshLayout);
        recyclerView = findViewById(R.id.dialog_act_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Replaces the default divider between vertical rows with the list_v drawable.
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_v));
        recyclerView.addItemDecoration(itemDecoration);
        datas = new ArrayList<>();
        adapter = new CommonAdapter<Act>(getContext(), R.layout.item_dialog_act, datas) {
            @Override
            protected void convert(ViewHolder holder, Act act, int position) {
                holder.setText(R.id.item_dialog_act_sj, act.getCreateTime());
                holder.setText(R.id.item_dialog_act_tit, act.getTopic());
                // The banner is loaded by Universal Image Loader using the app-wide display
                // options, so caching and placeholders follow App.getDisplayImageOption.
                ImageLoader.getInstance().displayImage(act.getPhoto(), (ImageView) holder.getView(R.id.item_dialog_act_banner), App.getDisplayImageOption());
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only a link that begins with "http" opens WebActivity, so both http and https
                // links pass. Any other value shows an info toast instead, and a null link would
                // throw here.
                String url = datas.get(position).getPhotourl2();
                if (url.startsWith("http")) {
                    getContext().startActivity(WebActivity.getIntent(getContext(), url, true, false, 0, datas.get(position).getTopic()));
                } else {
                    Toasty.info(getContext(), "内容详情未发布").show();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves the long press unconsumed; nothing happens on it.
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always starts again from the first page.
                page = 1;
                getDatas();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request; onFiled steps it back if the request
                // fails.
                page += 1;
                getDatas();
            }
        });
        // Triggers the first load as soon as the dialog is created.
        refreshLayout.autoRefresh();
    }

    private void getDatas() {
        ApiManager.getInstance().getMainApiInterface()
                .activityPage(page, length, "", "")
                .enqueue(new NetResultCallBack<List<Act>>() {
                    @Override
                    public void onSuccess(List<Act> response) {
                        // The old rows are cleared only once the new first page has arrived, so
                        // they stay visible while the refresh runs.
                        if (page == 1) {
                            datas.clear();
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // An empty or null page 1 just leaves the list empty. Past page 1, the
                        // footer switches to no-more-data and further load-more stops. With 65
                        // items, pages 1 to 3 bring 30, 30 and 5 rows, and page 4 comes back empty
                        // and ends paging.
                        if (response == null || response.isEmpty()) {
                            if (page > 1) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            datas.addAll(response);
                        }
                        // Redraws the whole list after every reply, including an empty one.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFiled(Call<NetResult<List<Act>>> call, int errorCode, String info) {
                        super.onFiled(call, errorCode, info);
                        // A failed load-more steps the page back, so the next one asks for it again.
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            page -= 1;
                            refreshLayout.finishLoadMore();
                        }
                        // The server message is preferred; when it is empty, the toast shows fixed
                        // text with the numeric error code appended, for example a code of 500
                        // ends the text with 500.
                        if (!TextUtils.isEmpty(info)) {
                            Toasty.warning(App.context, info, Toast.LENGTH_LONG, true).show();
                        } else {
                            Toasty.warning(App.context, "操作失败：" + errorCode, Toast.LENGTH_LONG, true).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The only view given this listener is the close button, so any click here dismisses.
        dismiss();
    }
}

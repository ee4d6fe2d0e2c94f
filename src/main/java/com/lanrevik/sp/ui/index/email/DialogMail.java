/*
 * Shows a cancellable dialog with the user's mail, loaded 30 at a time into a pull-to-refresh
 * list. Paging follows the same shared page field: refresh resets it to 1, and load-more raises it
 * before getDatas runs. Each row is styled as read or unread from its read count. A tap marks the
 * mail read locally and opens MailInfoActivity. A long press asks for confirmation, sends a delete
 * request, and drops the row only when the server answers "1".
 */
package com.lanrevik.sp.ui.index.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.index.email.entity.Mail;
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

public class DialogMail extends Dialog implements View.OnClickListener {

    public DialogMail(@NonNull Context context) {
        super(context);
    }

    public DialogMail(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogMail(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Raw CommonAdapter; it is only ever created as a CommonAdapter of Mail in onCreate.
     */
    private CommonAdapter adapter;
    /**
     * The adapter was given this same list, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private List<Mail> datas;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * 1-based page number of the next request; the callbacks read it after the reply to choose
     * between replacing and appending.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int length = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mail);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.close).setOnClickListener(this);
        refreshLayout = findViewById(R.id.mail_refreshLayout);
        recyclerView = findViewById(R.id.dialog_act_mail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        datas = new ArrayList<>();
        adapter = new CommonAdapter<Mail>(getContext(), R.layout.item_dialog_mail, datas) {
            @Override
            protected void convert(ViewHolder holder, Mail mail, int position) {
                // A read count above zero draws the read background and hides the mail_weidu
                // marker. Zero or below draws the other background and shows the marker.
                if (mail.getReadtimes() > 0) {
                    holder.setBackgroundRes(R.id.mail_view_bg, R.drawable.mail_item_false);
                    holder.setVisible(R.id.mail_weidu, false);
                } else {
                    holder.setBackgroundRes(R.id.mail_view_bg, R.drawable.mail_item_true);
                    holder.setVisible(R.id.mail_weidu, true);
                }
                holder.setText(R.id.email_content, mail.getContext());
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The read count is only changed in memory before the detail screen opens, so the
                // row redraws with the read styling without a reload.
                datas.get(position).setReadtimes(1);
                MailInfoActivity.show(getContext(), datas.get(position));
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Confirmation dialog with the popuDialog style; choosing cancel only closes it.
                new AlertDialog.Builder(getContext(), R.style.popuDialog)
                        .setTitle("确认删除吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position was captured when the long press happened. The mail
                                // is looked up at that index when the user confirms, and that mail
                                // is the row removed, wherever it stands by the reply.
                                final Mail mail = datas.get(position);
                                // Deletes on the server by the mail's id; the list is not touched
                                // until the reply arrives.
                                ApiManager.getInstance().getMainApiInterface().mailDel(mail.getId()).enqueue(new NetResultCallBack<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // Only a reply of exactly "1" removes the row. Any other
                                        // reply leaves it in place, and failures fall to
                                        // NetResultCallBack's own onFiled, since it is not
                                        // overridden here.
                                        if (TextUtils.equals(response, "1")) {
                                            datas.remove(mail);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).create().show();
                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always begins again from page 1.
                page = 1;
                getDatas();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request, and onFiled lowers it again on failure.
                page += 1;
                getDatas();
            }
        });
        // Starts the first load when the dialog is created.
        refreshLayout.autoRefresh();
    }

    private void getDatas() {
        ApiManager.getInstance().getMainApiInterface()
                .mailPage(page, length, "", "")
                .enqueue(new NetResultCallBack<List<Mail>>() {
                    @Override
                    public void onSuccess(List<Mail> response) {
                        // Clearing inside the reply keeps the previous mail visible until the new
                        // first page arrives.
                        if (page == 1) {
                            datas.clear();
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // A null or empty page 1 leaves the list empty. A later empty page marks
                        // paging as finished. With exactly 30 mails, page 1 fills the list and
                        // page 2 returns empty, which disables further load-more.
                        if (response == null || response.isEmpty()) {
                            if (page > 1) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            datas.addAll(response);
                        }
                        // Redraws after every reply, so clearing on page 1 shows even when nothing
                        // comes back.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFiled(Call<NetResult<List<Mail>>> call, int errorCode, String info) {
                        super.onFiled(call, errorCode, info);
                        // A failed load-more steps the page back, so the next one asks for it again.
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            page -= 1;
                            refreshLayout.finishLoadMore();
                        }
                        // The toast shows the server message when there is one; otherwise it shows
                        // fixed text followed by the numeric error code.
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
        // Only the close button is wired to this listener, so every click here dismisses.
        dismiss();
    }
}

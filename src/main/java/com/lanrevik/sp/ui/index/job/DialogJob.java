/*
 * A cancelable dialog that shows a fixed list of reward tasks with point counts, fetches each
 * task's completion state for the current pen in App.nowPen, and lets the user claim finished
 * tasks. onCreate builds the local list and calls autoRefresh, whose listener runs loadData.
 * loadData copies the server states into the list by index and sets a new adapter. Claiming a task
 * calls acceptTask, which reloads through loadData on success. Both the server states and the
 * claim request refer to tasks by list position, so the list order is shared state with the
 * server.
 */
package com.lanrevik.sp.ui.index.job;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.index.job.entity.Job;
import com.lanrevik.sp.ui.index.job.entity.JobResult;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.LinkedList;
import java.util.List;

public class DialogJob extends Dialog implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Entry i receives server state i and is claimed with index i, so its order must match the
     * server's task order.
     */
    private LinkedList<Job> datasJob;
    /**
     * A new adapter is created and set on every successful load.
     */
    private CommonAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    public DialogJob(@NonNull Context context) {
        super(context);
    }

    public DialogJob(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogJob(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_job);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dialog_job_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.rec_job);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //初始化数据
        datasJob = new LinkedList<>();
        // Adding, removing or reordering entries here shifts every state-to-task mapping and every
        // claim index after that point.
        datasJob.add(new Job("完成1次APP新手引导", 50, null));
        datasJob.add(new Job("每天完成公屏分享内点赞1次", 10, null));
        datasJob.add(new Job("每天完成1次学习成果分享", 10, null));
        datasJob.add(new Job("每天完成考核评测10次以上", 10, "test"));
        datasJob.add(new Job("每天完成跟读学习10次以上", 10, "follow"));
        datasJob.add(new Job("等级达到6级", 20, null));
        datasJob.add(new Job("等级达到11级", 30, null));
        datasJob.add(new Job("等级达到16级", 30, null));
        datasJob.add(new Job("等级达到21级", 40, null));
        datasJob.add(new Job("等级达到26级", 50, null));
        datasJob.add(new Job("等级达到31级", 60, null));
        datasJob.add(new Job("等级达到36级", 70, null));
        datasJob.add(new Job("等级达到41级", 70, null));
        datasJob.add(new Job("等级达到46级", 80, null));
        datasJob.add(new Job("等级达到51级", 90, null));
        datasJob.add(new Job("等级达到56级", 100, null));
        datasJob.add(new Job("等级达到61级", 110, null));
        datasJob.add(new Job("等级达到66级", 120, null));
        datasJob.add(new Job("等级达到71级", 130, null));
        //初始化刷新
        refreshLayout = findViewById(R.id.job_refreshLayout);
        // Only pull-to-refresh is used, because the task list has a fixed length and is never
        // paged.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
        // This fires the refresh listener, so the first data load runs through loadData while the
        // refresh indicator is shown.
        refreshLayout.autoRefresh();
    }

    // 请求任务完成状态
    private void loadData() {
        // Without a pen no request is sent, but finishRefresh is still needed or the refresh
        // indicator keeps spinning.
        if (App.nowPen == null) {
            Toasty.info(getContext(), "暂未绑定笔").show();
            refreshLayout.finishRefresh();
        } else {
            ApiManager.getInstance().getMainApiInterface().getTask(App.nowPen.getId()).enqueue(new NetResultCallBack<JobResult>() {
                @Override
                public void onSuccess(JobResult response) {
                    refreshLayout.finishRefresh();
                    if (response != null) {
                        List<Integer> taskStates = response.getTaskState();
                        // States are copied by position. Entries past the end of the server's list
                        // keep their previous state, and a null response leaves every state
                        // unchanged before the adapter is rebuilt.
                        for (int i = 0; i < taskStates.size(); i++) {
                            datasJob.get(i).setStat(taskStates.get(i));
                        }
                    }
                    adapter = new CommonAdapter<Job>(getContext(), R.layout.item_job, datasJob) {
                        @Override
                        protected void convert(ViewHolder holder, Job job, final int position) {
                            holder.setText(R.id.job_title, job.getTitle());
                            holder.setText(R.id.job_count, String.valueOf(job.getCount()));
                            holder.getConvertView().setVisibility(View.VISIBLE);
                            // Visibility and height are reset first because a recycled row may
                            // have been collapsed by an earlier state-2 binding.
                            holder.getConvertView().getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
                            // State 0 shows an empty 0/0 bar and a placeholder image, and removes
                            // any click listener left on a recycled row.
                            if (job.getStat() == 0) {
                                holder.setProgress(R.id.job_prog, 0);
                                holder.setText(R.id.job_prog_text , "0/0");
                                holder.setImageResource(R.id.job_btn, R.mipmap.lingqu_null);
                                holder.setOnClickListener(R.id.job_btn, null);
                            } else if (job.getStat() == 1) {
                                holder.setProgress(R.id.job_prog, 1);
                                holder.setText(R.id.job_prog_text , "1/1");
                                holder.setImageResource(R.id.job_btn, R.drawable.job_lingqu);
                                holder.setOnClickListener(R.id.job_btn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Position equals the datasJob index because hidden rows
                                        // are only collapsed, never removed, so positions stay
                                        // aligned with the list.
                                        acceptTask(position);
                                    }
                                });
                            } else if (job.getStat() == 2) {
                                holder.getConvertView().setVisibility(View.GONE);
                                holder.getConvertView().getLayoutParams().height = 0;
                            }
                        }
                    };
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onRequestFiled() {
                    // On failure only the indicator stops, and the adapter from the last
                    // successful load stays in place.
                    refreshLayout.finishRefresh();
                }
            });

        }
    }

    // 领取任务
    private void acceptTask(int position) {
        // The pen is checked again here, since a claim needs its id.
        if (App.nowPen == null) {
            Toasty.info(getContext(), "暂未绑定笔").show();
        } else {
            ApiManager.getInstance().getMainApiInterface().acceptTask(App.nowPen.getId(), position)
                    .enqueue(new NetResultCallBack<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // Reloading fetches fresh states from the server, so a claimed task
                            // switches to state 2 and is hidden.
                            loadData();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener. Any other id falls to the empty
        // default branch.
        switch (v.getId()) {
            case R.id.dialog_job_close:
                dismiss();
                break;
            default:
                ;
        }
    }
}

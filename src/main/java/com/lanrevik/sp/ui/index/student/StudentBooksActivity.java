/*
 * Shows the user's study books as a paged list with pull-to-refresh and load-more. The list holds
 * only book names, and a tap opens StudentActivity for that book. Both gestures call loadData with
 * a page number. loadData's callback updates the shared datas list and page counter, then tells
 * the refresh layout which gesture finished. The screen starts by calling autoRefresh, which fires
 * the refresh listener and loads page 1.
 */
package com.lanrevik.sp.ui.index.student;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.index.student.entity.StudentBook;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 功能：学习书籍列表，点击进入书的学习页面
 */
public class StudentBooksActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private CommonAdapter adapter;
    /**
     * Backing list owned by this activity and handed to the adapter by reference. It is only
     * changed in place (clear and addAll), so notifyDataSetChanged shows the new content.
     */
    private List<StudentBook> datas = new ArrayList<>();
    /**
     * The page last loaded successfully. It changes only in onSuccess, so after a failed load-more
     * the next attempt asks for the same page again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_books);
        initBackUp("学习成果");
        refreshLayout = findViewById(R.id.books_refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.books_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<StudentBook>(this, R.layout.item_text, datas) {
            @Override
            protected void convert(ViewHolder holder, StudentBook book, int position) {
                holder.setText(R.id.itemhelp_name, book.getBookname());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Positions in the adapter match indexes in datas, because the adapter renders
                // that same list.
                StudentActivity.startActivity(StudentBooksActivity.this, datas.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests the page after the last successful one; for example, with page 2 loaded
                // this asks for page 3.
                loadData(page + 1);
            }
        });
        refreshLayout.autoRefresh();
    }

    private void loadData(final int nowPage) {
        // Requests 30 items per page; the page number is sent as a string.
        ApiManager.getInstance().getMainApiInterface().getStudyBooks("", "", String.valueOf(nowPage), "30").enqueue(new NetResultCallBack<List<StudentBook>>() {
            @Override
            public void onSuccess(List<StudentBook> response) {
                page = nowPage;
                // A page-1 result replaces the list instead of appending, so refreshing never
                // duplicates items. An empty page 1 still ends as a normal refresh. Only an empty
                // or null later page marks the end of the data.
                if (nowPage == 1) {
                    datas.clear();
                    refreshLayout.finishRefresh();
                } else if (response == null || response.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // A null response leaves the list unchanged; on page 1 the list has already been
                // cleared, so the result is an empty list.
                if (response != null) datas.addAll(response);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFiled(Call<NetResult<List<StudentBook>>> call, int errorCode, String info) {
                super.onFiled(call, errorCode, info);
                // Both finish calls run because the failed request may have come from either
                // gesture, and the layout would otherwise keep its spinner.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}

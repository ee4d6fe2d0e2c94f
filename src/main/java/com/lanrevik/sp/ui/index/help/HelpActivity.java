/*
 * Shows a searchable, paged list of help entries fetched from the server, and plays an entry's URL
 * in an external app when the row is tapped. Pull-to-refresh, load-more and the keyboard Done
 * action all go through loadData, which reads the search box text each time, so later pages keep
 * the same keyword. The page counter and the datas list are shared between the listeners and the
 * network callbacks. datas must exist before the adapter is built, because the adapter holds that
 * same list, and autoRefresh makes the first request once the listeners are in place.
 */
package com.lanrevik.sp.ui.index.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.index.help.entity.HelpEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 功能：教学辅导
 */

public class HelpActivity extends BaseActivity {
    private EditText editSearch;
    private RecyclerView recyclerView;
    private CommonAdapter adapter;
    private RefreshLayout refreshLayout;

    private List<HelpEntity> datas;
    /**
     * One-based index of the page last requested: refresh and search set it to 1, load-more raises
     * it before the request, and a failed load-more lowers it again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initBackUp("教学辅导");
        refreshLayout = findViewById(R.id.help_refreshLayout);
        recyclerView = findViewById(R.id.help_search_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        editSearch = findViewById(R.id.help_search);

        datas = new ArrayList<>();
        // The adapter keeps this same list object, so loadData changes datas in place and calls
        // notifyDataSetChanged; assigning a new list to datas would leave the adapter showing the
        // old one.
        adapter = new CommonAdapter<HelpEntity>(this, R.layout.item_text, datas) {
            @Override
            protected void convert(ViewHolder holder, HelpEntity helpEntity, int position) {
                holder.setText(R.id.itemhelp_name, helpEntity.getTitle());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes datas directly, which works because the adapter renders
                // that exact list.
                playVideo(datas.get(position).getUrl());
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
                // Resetting to 1 makes onSuccess clear the old rows before adding the new ones.
                page = 1;
                loadData(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request: from 2 it asks for 3, and if that call
                // fails, onFiled sets it back to 2.
                page++;
                loadData(page);
            }
        });
        // Fires the refresh listener, so the first load runs with whatever the search box holds,
        // normally an empty title.
        refreshLayout.autoRefresh();

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search; returning false leaves the action to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String keyword = editSearch.getText().toString().trim();
                    // An empty keyword only warns and does not reload; a pull-to-refresh still
                    // loads with an empty title.
                    if (!TextUtils.isEmpty(keyword)) {
                        page = 1;
                        loadData(page);
                    } else {
                        Toasty.warning(HelpActivity.this, "请输入关键字").show();
                    }
                }
                return false;
            }
        });
    }

    /**
     * nowPage is captured as a final copy because the page field may change before the response
     * arrives, and the callback must know which request it answers.
     */
    public void loadData(final int nowPage) {
        String title = editSearch.getText().toString().trim();
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", title);
        map.put("url", "");
        map.put("startTime", "");
        map.put("endTime", "");
        // Page size is fixed at 30 per request; the url, startTime and endTime filters are always
        // sent empty.
        map.put("pageIndex", nowPage);
        map.put("pageSize", 30);
        ApiManager.getInstance().getMainApiInterface().getHelp(map).enqueue(new NetResultCallBack<List<HelpEntity>>() {
            @Override
            public void onSuccess(List<HelpEntity> response) {
                // Rows are cleared when the first-page response arrives, not when the request is
                // sent, so old results stay on screen until then.
                if (nowPage == 1) {
                    datas.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (response == null || response.isEmpty()) {
                    // An empty later page ends paging. An empty first page leaves the list empty and shows a toast.
                    if (nowPage > 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        Toasty.normal(HelpActivity.this, "未搜索到相关内容").show();
                    }
                } else {
                    datas.addAll(response);
                }
                // Runs on every success, so an empty first page still redraws the list after the
                // clear.
                adapter.notifyDataSetChanged();
            }

            // A failed load-more steps the page back, so the next one asks for the same page.
            @Override
            protected void onFiled(Call<NetResult<List<HelpEntity>>> call, int errorCode, String info) {
                // The base callback runs first, then the refresh or load-more spinner stops and a
                // toast shows.
                super.onFiled(call, errorCode, info);
                if (nowPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    page--;
                    refreshLayout.finishLoadMore();
                }
                // The server's message is preferred; with an empty message and errorCode 500, the
                // toast reads "操作失败：500".
                if (!TextUtils.isEmpty(info)) {
                    // The application context is used, so the toast does not depend on this
                    // activity still being shown.
                    Toasty.warning(App.context, info, Toast.LENGTH_LONG, true).show();
                } else {
                    Toasty.warning(App.context, "操作失败：" + errorCode, Toast.LENGTH_LONG, true).show();
                }
            }
        });
    }

    /**
     * 播放视频
     */
    private void playVideo(String url) {
        // The MIME type comes from the URL's extension: a URL ending in "a.mp4" gives "mp4" and
        // then "video/mp4". An unknown extension gives a null type, and the intent then carries
        // only the URI.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
        mediaIntent.setDataAndType(Uri.parse(url), mimeType);
        // startActivity throws ActivityNotFoundException when no installed app accepts this URI
        // and type.
        startActivity(mediaIntent);
    }
}

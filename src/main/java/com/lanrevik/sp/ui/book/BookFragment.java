/*
 * Shows a three-column grid of books from the books API, with pull-to-refresh, load-more paging
 * and search by name. onViewCreated finds the views, and onActivityCreated builds the adapter and
 * listeners before calling autoRefresh for the first load. A pull-to-refresh or a search asks for
 * page 1, whose successful reply replaces the list; load-more asks for the next page of the
 * current search and appends it. Tapping a book opens BookInfoActivity, and a long press shows
 * BookInfoFragment as a dialog. On attach the fragment switches the host MainActivity to
 * full-screen layout.
 */
package com.lanrevik.sp.ui.book;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseFragment;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.book.entity.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class BookFragment extends BaseFragment implements TextView.OnEditorActionListener {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private EditText editSearch;
    /**
     * Pages are 1-based. Refresh resets to 1; load-more increments before it requests and a
     * failed load-more steps back.
     */
    private int page=1;
    /**
     * The current search term, which load-more sends as bookName. A search sets it and a refresh
     * resets it to "".
     */
    private String search="";
    /**
     * Page size sent as pageSize with every request.
     */
    private int length=30;
    /**
     * The same list the adapter was built with. It is changed in place and then announced with
     * notifyDataSetChanged.
     */
    private List<Goods> datas;
    private CommonAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before any view exists and needs MainActivity as the host, because getMainAc casts
        // to it.
        getMainAc().setFullScreen();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editSearch=view.findViewById(R.id.book_edit);
        refreshLayout=view.findViewById(R.id.market_book_refreshLayout);
        recyclerView=view.findViewById(R.id.market_book_recyclerview);
        editSearch.setOnEditorActionListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Three books per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        datas=new ArrayList<>();
        adapter=new CommonAdapter<Goods>(getContext(), R.layout.item_market_book_grid,datas) {
            @Override
            protected void convert(ViewHolder holder, Goods goods, int position) {
                ImageLoader.getInstance().displayImage(goods.getCoverUrl(),((ImageView)holder
                        .getView(R.id.item_mb_grid_img)),App.getDisplayImageOption());
                holder.setText(R.id.item_mb_grid_text,goods.getBookName());
                ((TextView)holder.getView(R.id.item_mb_grid_pi)).setText(Html.fromHtml("￥<font color=#C9C422>"+goods.getSalePrice()+"</font>"));
            }
        };
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh drops any search, so it loads page 1 of all books.
                page=1;
                search="";
                loadData("","",page,length,false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moves to the next page before requesting it. onFiled steps back if the request
                // fails.
                page++;
                loadData("",search,page,length,false);
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                BookInfoActivity.show(getContext(),datas.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                BookInfoFragment.newInstance(datas.get(position)).show(getFragmentManager(), "bookinfo");
                return true;
            }
        });
        // Triggers onRefresh, which makes the first page-1 request.
        refreshLayout.autoRefresh();
    }

    /**
     * Sends bookCode, bookName, page and size. The other filters are always empty strings.
     */
    public void loadData(String bookCode,String bookName,int nowPage,int nowLength ,boolean isDefDoanload){
        HashMap<String ,Object> map=new HashMap<>();
        map.put("bookCode",bookCode);
        map.put("bookName",bookName);
        map.put("pageNo",nowPage);
        map.put("pageSize",nowLength);
        map.put("channelName","");
        map.put("startTime","");
        map.put("endTime","");
        ApiManager.getInstance().getMainApiInterface().books(map).enqueue(new NetResultCallBack<List<Goods>>() {
            @Override
            public void onSuccess(List<Goods> response) {
                // A page-1 reply clears the list and ends the refresh, even when it brings no
                // items. Any later page ends load-more and keeps the existing items.
                if (nowPage == 1) {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishLoadMore();
                }
                if (response != null && !response.isEmpty()) {
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                }else {
                    // An empty later page marks the end of the data. For example, if page 3
                    // returns nothing, load-more stops offering more. An empty page 1 leaves the
                    // list empty and shows "no books found".
                    if (nowPage > 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else {
                        Toasty.normal(getContext(), "未找到书籍").show();
                    }
                }
            }

            @Override
            protected void onFiled(Call<NetResult<List<Goods>>> call,int errorCode, String info) {
                super.onFiled(call,errorCode,info);
                // When page 1 fails, the current items are kept. When a later page fails, page is
                // decremented: if loading page 3 fails, page goes back to 2 and the next load-more
                // asks for 3 again.
                if (nowPage == 1) {
                    refreshLayout.finishRefresh();
                }else{
                    page--;
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME "done" action starts a search. A blank entry shows "please enter a book
        // name".
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String bookName=editSearch.getText().toString().trim();
            // Search asks for page 1 with 30 items, so a non-empty result replaces datas. Load-more
            // then pages through the same search.
            if (!TextUtils.isEmpty(bookName))
                loadData("",search=bookName,page=1,length,false);
            else
                Toasty.warning(getContext(), "请输入书本名字").show();
        }

        // Not consuming the event lets the editor run its default action for "done".
        return false;
    }
}

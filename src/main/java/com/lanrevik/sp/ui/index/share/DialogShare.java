/*
 * Shows a share dialog whose ViewPager has two pages, a hot list and a new list, each a two-column
 * grid inside a refresh layout with pull-to-refresh and load-more. Creating the dialog
 * auto-refreshes both pages. loadData keeps a page counter per list, calls getStudyShare with a
 * last argument of 0 for hot and 1 for new, and replaces or extends that list in place on success.
 * Tapping a tab image or swiping goes through getData, which syncs the pager, swaps the tab images
 * and refreshes a tab again if its list is still empty. Tapping a grid item opens
 * ShowShareActivity for that share.
 */
package com.lanrevik.sp.ui.index.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.index.share.entity.Share;
import com.lanrevik.sp.utils.CommUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.logg.Logg;

import retrofit2.Call;

public class DialogShare extends Dialog implements View.OnClickListener,ViewPager.OnPageChangeListener {
   /**
    * The hot adapter reads this exact list, so it is only cleared and refilled in place and never
    * reassigned after onCreate.
    */
   private List<Share> hotData;
    private List<Share> newData;
    private RecyclerView recyclerViewHot;
    private RecyclerView recyclerViewNew;
    private CommonAdapter adapterHot;
    private CommonAdapter adapterNew;
    private RefreshLayout refreshLayoutHot;
    private RefreshLayout refreshLayoutNew;
    /**
     * Page counters start at 1 and are changed only by loadData: reset on refresh, raised on
     * load-more, lowered after a failed load-more.
     */
    private int newPage = 1;
    private int hotPage = 1;
    /**
     * The lengths are only ever set to 30, here and on each refresh.
     */
    private int newLength = 30;
    private int hotLength = 30;
    private ImageView imageHot, imageNew;
    private ViewPager viewPager;


    public DialogShare(@NonNull Context context) {
        super(context);
    }

    public DialogShare(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected DialogShare(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * hotData and newData are created before initHot and initNew run, because the adapters built
     * there keep these exact list objects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.dialog_share_close).setOnClickListener(this);
        //推荐内容数据数据
        hotData = new ArrayList<>();
        //最新数据
        newData = new ArrayList<>();

        imageHot = findViewById(R.id.share_hot);
        imageHot.setOnClickListener(this);
        imageNew = findViewById(R.id.share_new);
        imageNew.setOnClickListener(this);
        viewPager = findViewById(R.id.share_viewpage);
        // Both page views are inflated once. The pager adapter adds and removes these same
        // instances, and index 0 (hot) and index 1 (new) are passed to initHot and initNew to find
        // their widgets.
        List<View> views= new ArrayList<>();
        views.add(getLayoutInflater().inflate(R.layout.share_hot, null));
        views.add(getLayoutInflater().inflate(R.layout.share_new, null));
        viewPager.setAdapter(new Adapter(views));
        viewPager.addOnPageChangeListener(this);
        // Each init call ends with autoRefresh, so creating the dialog starts a refresh load for
        // both lists.
        initHot(views.get(0));
        initNew(views.get(1));
    }

    /**
     * Builds the new-shares grid over newData, wires item clicks to the detail screen, and binds
     * refresh and load-more to loadData with isNew true.
     */
    private void initNew(View view) {
//        创建最新分享的适配器
        recyclerViewNew = view.findViewById(R.id.dialog_share_recy_new);
        //创建GridLayoutManager并与界面绑定
        recyclerViewNew.setLayoutManager(new GridLayoutManager(getContext(), 2));
        refreshLayoutNew = view.findViewById(R.id.share_refreshLayout_new);
        adapterNew = new CommonAdapter<Share>(getContext(), R.layout.item_share, newData) {
            @Override
            protected void convert(ViewHolder holder, Share share, int position) {
                // The avatar is loaded only for a non-empty URL.
                if (!TextUtils.isEmpty(share.getBbHeadimage())) {
                    ImageLoader.getInstance().displayImage(share.getBbHeadimage(), (ImageView) holder.getView(R.id.item_share_tx), App.getDisplayImageOption());
                }
                holder.setText(R.id.item_share_name, " " + share.getNickName());

                // The cover URL comes from htmlUrl: everything before its last ".html", plus
                // ".jpg". For example, "a/b/c.html" gives "a/b/c.jpg". This requires htmlUrl to be
                // non-null and to contain ".html".
                ImageLoader.getInstance().displayImage(share.getHtmlUrl().substring(0, share.getHtmlUrl().lastIndexOf(".html")) + ".jpg", (ImageView) holder.getView(R.id.item_share_bookImg), App.getDisplayImageOption());
                holder.setText(R.id.item_share_bookName, share.getBookname());
                holder.setText(R.id.item_share_dianzan, " " + share.getSurportCount());
                holder.setText(R.id.item_share_pinglun, " " + share.getCommentCount());
                holder.setImageResource(R.id.item_share_chengji, CommUtils.getChengJiDrawagle(share.getScore()));
            }
        };
        recyclerViewNew.setAdapter(adapterNew);
        // The click position indexes newData directly, which matches the row because the adapter
        // is built on that same list.
        adapterNew.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
//                              点击进入分享详情界面
                startShowShareActivity(newData.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        //绑定刷新事件
        refreshLayoutNew.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData(true, true);
            }
        });

        //绑定加载更多事件
        refreshLayoutNew.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(true, false);
            }
        });
        //开始自动刷新
        refreshLayoutNew.autoRefresh();

    }

    /**
     * Same setup as initNew, for the hot list and hotData, with isNew false in every loadData
     * call.
     */
    private void initHot(View view) {
        recyclerViewHot = view.findViewById(R.id.dialog_share_recy_hot);
        //创建GridLayoutManager并与界面绑定
        recyclerViewHot.setLayoutManager(new GridLayoutManager(getContext(), 2));
        refreshLayoutHot = view.findViewById(R.id.share_refreshLayout_hot);
        adapterHot = new CommonAdapter<Share>(getContext(), R.layout.item_share, hotData) {
            @Override
            protected void convert(ViewHolder holder, Share share, int position) {
                if (!TextUtils.isEmpty(share.getBbHeadimage())) {
                    ImageLoader.getInstance().displayImage(share.getBbHeadimage(), (ImageView) holder.getView(R.id.item_share_tx), App.getDisplayImageOption());
                }
                holder.setText(R.id.item_share_name, " " + share.getNickName());
                String htmlUrl = share.getHtmlUrl();
                String url = htmlUrl.substring(0, htmlUrl.lastIndexOf(".html"));
                // Logs the cover URL without its extension before ".jpg" is added.
                Logg.e(url);

                ImageLoader.getInstance().displayImage(url + ".jpg", (ImageView) holder.getView(R.id.item_share_bookImg), App.getDisplayImageOption());
                holder.setText(R.id.item_share_bookName, share.getBookname());
                holder.setText(R.id.item_share_dianzan, " " + share.getSurportCount());
                holder.setText(R.id.item_share_pinglun, " " + share.getCommentCount());
                holder.setImageResource(R.id.item_share_chengji, CommUtils.getChengJiDrawagle(share.getScore()));
            }
        };
        recyclerViewHot.setAdapter(adapterHot);
        adapterHot.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
//                              点击进入分享详情界面
                startShowShareActivity(hotData.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        //绑定刷新事件
        refreshLayoutHot.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadData(false, true);
            }
        });

        //绑定加载更多事件
        refreshLayoutHot.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData(false, false);
            }
        });
        //开始自动刷新
        refreshLayoutHot.autoRefresh();

    }
    /*
   * 进入展示分享详情界面*/
    private void startShowShareActivity(Share share) {

        // Opens the detail screen from this dialog's context with the tapped share.
        ShowShareActivity.startActivity(getContext(),share);
    }

    /**
     * A refresh resets a tab to page 1 and length 30. Each load-more adds 1 to page and keeps
     * length 30, so two load-mores after a refresh give page 3. The counters change before the
     * request is sent; a failed load-more steps its page back.
     */
    private void loadData(final boolean isNew, final boolean isRefresh) {
        Call<NetResult<List<Share>>> call;
        if (isNew) {
            if (isRefresh) {
                newPage = 1;
                newLength = 30;
            } else {
                newPage++;
            }
            // The last argument is 1 for the new list, against 0 for the hot list below.
            call = ApiManager.getInstance().getMainApiInterface().getStudyShare(newPage, newLength, 1);
        } else {
            if (isRefresh) {
                hotPage = 1;
                hotLength = 30;
            } else {
                hotPage++;
            }
            call = ApiManager.getInstance().getMainApiInterface().getStudyShare(hotPage, hotLength, 0);
        }
        call.enqueue(new NetResultCallBack<List<Share>>() {
            @Override
            public void onSuccess(List<Share> response) {
                // On a refresh the list is cleared only after a successful response, so a failed
                // refresh keeps the old rows on screen.
                if (isNew){
                    if (isRefresh) {
                        refreshLayoutNew.finishRefresh();
                        newData.clear();
                    } else {
                        refreshLayoutNew.finishLoadMore();
                        if (response == null || response.isEmpty()) {
                            // An empty or null load-more response marks the list as having no more
                            // data, and the page counter stays advanced.
                            refreshLayoutNew.finishLoadMoreWithNoMoreData();
                        }
                    }
                    // Only a non-empty response is appended; the list is redrawn either way.
                    if (response != null && !response.isEmpty()) {
                        newData.addAll(response);
                    }
                    adapterNew.notifyDataSetChanged();
                }else {
                    // Same handling as the new branch, applied to the hot layout, hotData and
                    // adapterHot.
                    if (isRefresh) {
                        refreshLayoutHot.finishRefresh();
                        hotData.clear();
                    } else {
                        refreshLayoutHot.finishLoadMore();
                        if (response == null || response.isEmpty()) {
                            refreshLayoutHot.finishLoadMoreWithNoMoreData();
                        }
                    }
                    if (response != null && !response.isEmpty()) {
                        hotData.addAll(response);
                    }
                    adapterHot.notifyDataSetChanged();
                }
            }

            // A failed refresh changes nothing here: the page is already 1 and the old rows stay.
            @Override
            public void onRequestFiled() {
                // A failed load-more steps the tab's page back, so the next one asks for it again.
                if (!isRefresh) {
                    if (isNew) {
                        newPage--;
                    } else {
                        hotPage--;
                    }
                }
            }
        });

    }

    /**
     * The close view dismisses; the hot and new tab images switch pages through getData, with 0
     * for hot and 1 for new.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_share_close:
                dismiss();
                break;
            case R.id.share_hot:
                getData(0);
                break;
            case R.id.share_new:
               getData(1);
                break;
        }

    }

    /**
     * Position 0 selects the hot tab and any other value the new tab. When setCurrentItem changes
     * the page, the pager fires onPageSelected, which calls getData again for the same position
     * and sets the same images a second time.
     */
    public void getData(int position){
        viewPager.setCurrentItem(position);
        if (position==0) {
            imageNew.setImageResource(R.mipmap.dialog_share_new_false);
            imageHot.setImageResource(R.mipmap.dialog_share_hot_true);
            // Only an empty list triggers a refresh, so returning to a loaded tab keeps its rows
            // and its page counter.
            if (hotData.isEmpty()) {
                refreshLayoutHot.autoRefresh();
            }

        } else {
            imageHot.setImageResource(R.mipmap.dialog_share_hot_false);
            imageNew.setImageResource(R.mipmap.dialog_share_new_true);
            if (newData.isEmpty()) {
                refreshLayoutNew.autoRefresh();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Swipes go through getData too, so the tab images always follow the visible page.
     */
    @Override
    public void onPageSelected(int position) {
        getData(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pager adapter over a fixed list of prebuilt views; each page's key is the view itself, so
     * isViewFromObject is an identity check.
     */
    public class Adapter extends PagerAdapter{
        private List<View> viewList;

        public Adapter(List<View> viewList) {
            this.viewList = viewList;
        }

        /**
         * Two pages in this dialog, the hot view and the new view.
         */
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * The view is removed from the container but stays in viewList, so instantiateItem can add
         * the same instance back with its grid and loaded rows intact.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            container.removeView(viewList.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }
}

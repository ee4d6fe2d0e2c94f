/*
 * Shows a cancelable ranking dialog with two tabs, an effort ranking and a like ranking, chosen by
 * a RadioGroup. onCreate wires the views and enqueues two requests, both with arguments 1 and 20.
 * Each success stores its list in a field and calls showRec, which redraws the header and list for
 * whichever tab is checked. Switching tabs calls showRec again from the stored lists without a new
 * request, so a tab whose request has not returned yet stays empty until its callback runs. The
 * close view dismisses the dialog.
 */
package com.lanrevik.sp.ui.index.rankIng;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.index.rankIng.entity.GiveUp;
import com.lanrevik.sp.ui.index.rankIng.entity.Strive;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 排行榜
 */

public class DialogRankIng extends Dialog implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
    /**
     * Header slots for the first three ranks, cleared and refilled by every showRec call.
     */
    private TextView nameOne,nameTwo,nameThree;
    private ImageView imgOne,imgTwo,imgThree;
    private RadioGroup radioGroup;
    private RecyclerView recyclerView;
    /**
     * Effort ranking from the server. It is null until its request succeeds, and showRec treats
     * null like an empty list.
     */
    private List<Strive> datasNuLi;
    /**
     * Like ranking, set the same way as datasNuLi by its own request callback.
     */
    private List<GiveUp> datasZan;

    public DialogRankIng(@NonNull Context context) {
        super(context);
    }

    public DialogRankIng(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected DialogRankIng(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Every view is looked up before either request is enqueued, because each success callback
     * calls showRec, which reads these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ranking);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.close).setOnClickListener(this);
        nameOne = findViewById(R.id.rank_name_one);
        nameTwo = findViewById(R.id.rank_name_two);
        nameThree = findViewById(R.id.rank_name_three);
        imgOne = findViewById(R.id.rank_ic_one);
        imgTwo = findViewById(R.id.rank_ic_two);
        imgThree = findViewById(R.id.rank_ic_three);
        radioGroup = findViewById(R.id.rank_group);
        radioGroup.setOnCheckedChangeListener(this);
        recyclerView = findViewById(R.id.rank_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //请求努力排行
        ApiManager.getInstance().getMainApiInterface().effortList(1, 20).enqueue(new NetResultCallBack<List<Strive>>() {
            @Override
            public void onSuccess(List<Strive> response) {
                // Stored, and drawn at once when the effort tab is checked.
                datasNuLi = response;
                showRec();
            }
        });
        //请求点赞排行
        ApiManager.getInstance().getMainApiInterface().surpportList(1, 20).enqueue(new NetResultCallBack<List<GiveUp>>() {
            // Whichever request returns second triggers a redraw too; if its tab is not checked,
            // showRec just redraws the checked tab again from its stored list.
            @Override
            public void onSuccess(List<GiveUp> response) {
                datasZan = response;
                showRec();

            }
        });
    }

    /**
     * Fills the top-three header and the list for the checked tab: the like list when rank_dianzan
     * is checked, otherwise the effort list. If that list is null or empty, adapter stays null and
     * the header and rows stay empty.
     */
    private void showRec() {
        CommonAdapter adapter = null;
        // Clearing the header first means switching from a tab with three entries to one with
        // fewer leaves no stale names or pictures in the unused slots.
        nameOne.setText("");
        nameTwo.setText("");
        nameThree.setText("");
        imgOne.setImageDrawable(null);
        imgTwo.setImageDrawable(null);
        imgThree.setImageDrawable(null);
        // Any other checked id, including -1 when nothing is checked, falls through to the effort
        // branch.
        if (radioGroup.getCheckedRadioButtonId()==R.id.rank_dianzan){
            if (datasZan!=null&&!datasZan.isEmpty()){
                // Each header slot is set only if that rank exists. With two entries, the third
                // slot stays empty.
                if (datasZan.size()>=1) {
                    nameOne.setText(datasZan.get(0).getNickName());
                    // A header picture is loaded only for a non-empty URL; otherwise the slot
                    // keeps the null drawable set above.
                    if (!TextUtils.isEmpty(datasZan.get(0).getBbHeadimage())) {
                        ImageLoader.getInstance().displayImage(datasZan.get(0).getBbHeadimage(), imgOne, App.getDisplayImageOption());
                    }
                }
                if (datasZan.size()>=2) {
                    nameTwo.setText(datasZan.get(1).getNickName());
                    if (!TextUtils.isEmpty(datasZan.get(1).getBbHeadimage())) {
                        ImageLoader.getInstance().displayImage(datasZan.get(1).getBbHeadimage(), imgTwo, App.getDisplayImageOption());
                    }
                }
                if (datasZan.size()>=3) {
                    nameThree.setText(datasZan.get(2).getNickName());
                    if (!TextUtils.isEmpty(datasZan.get(2).getBbHeadimage())) {
                        ImageLoader.getInstance().displayImage(datasZan.get(2).getBbHeadimage(), imgThree, App.getDisplayImageOption());
                    }
                }

                // The adapter wraps datasZan itself, so its rows are exactly the stored response
                // in server order.
                adapter =new CommonAdapter<GiveUp>(getContext(), R.layout.item_rank_zan,datasZan) {
                    @Override
                    protected void convert(ViewHolder holder,GiveUp giveUp, int position) {
                        String xuhao;
                        // position is 0-based, so the shown rank is position + 1. Single-digit
                        // ranks get a leading space to line up with two-digit ones: position 4
                        // shows " 5", and position 9 shows "10".
                        int i= position+1;
                        if (i<10){
                            xuhao=" "+i;
                        }else {
                            xuhao=i+"";
                        }
                        holder.setText(R.id.item_ran_xuhao, xuhao);
                        holder.setText(R.id.item_ran_mingzi,giveUp.getNickName());
                        // The count column shows surpportCount for the like tab.
                        holder.setText(R.id.item_ran_shuliang, String.valueOf(giveUp.getSurpportCount()));
                        // With an empty head image URL, no image load is started for this row,
                        // and the reused row's image is cleared.
                        if (!TextUtils.isEmpty(giveUp.getBbHeadimage())){
                            ImageLoader.getInstance().displayImage(giveUp.getBbHeadimage(), (ImageView) holder.getView(R.id.item_ran_touxiang), App.getDisplayImageOption());
                        } else {
                            ImageLoader.getInstance().cancelDisplayTask((ImageView) holder.getView(R.id.item_ran_touxiang));
                            ((ImageView) holder.getView(R.id.item_ran_touxiang)).setImageDrawable(null);
                        }

                    }
                };
            }
        }else {
            // Mirrors the like branch with Strive entries, using the same three header slots.
            if (datasNuLi!=null&&!datasNuLi.isEmpty()){
                if (datasNuLi.size()>=1) {
                    nameOne.setText(datasNuLi.get(0).getNickName());
                    if (!TextUtils.isEmpty(datasNuLi.get(0).getBbHeadimage())) {
                        ImageLoader.getInstance().displayImage(datasNuLi.get(0).getBbHeadimage(), imgOne, App.getDisplayImageOption());
                    }
                }
                if (datasNuLi.size()>=2) {
                    nameTwo.setText(datasNuLi.get(1).getNickName());
                    if (!TextUtils.isEmpty(datasNuLi.get(1).getBbHeadimage())) {
                        ImageLoader.getInstance().displayImage(datasNuLi.get(1).getBbHeadimage(), imgTwo, App.getDisplayImageOption());
                    }
                }
                if (datasNuLi.size()>=3) {
                    nameThree.setText(datasNuLi.get(2).getNickName());
                    if (!TextUtils.isEmpty(datasNuLi.get(2).getBbHeadimage())) {
                        ImageLoader.getInstance().displayImage(datasNuLi.get(2).getBbHeadimage(), imgThree, App.getDisplayImageOption());
                    }
                }


                // Uses its own row layout, item_rank_nuli, and wraps datasNuLi directly.
                adapter= new  CommonAdapter<Strive>(getContext(), R.layout.item_rank_nuli,datasNuLi) {
                    @Override
                    protected void convert(ViewHolder holder,Strive strive, int position) {
                        String xuhao;
                        int i= position+1;
                        if (i<10){
                            xuhao=" "+i;
                        }else {
                            xuhao=i+"";
                        }
                        holder.setText(R.id.item_ran_xuhao, xuhao);
                        holder.setText(R.id.item_ran_mingzi,strive.getNickName());
                        // For this tab the count column shows effortValue instead of a like count.
                        holder.setText(R.id.item_ran_shuliang, String.valueOf(strive.getEffortValue()));
                        // Same row picture rule as the like tab: load for a non-empty URL,
                        // otherwise cancel and clear so a reused row shows no old picture.
                        if (!TextUtils.isEmpty(strive.getBbHeadimage())){
                            ImageLoader.getInstance().displayImage(strive.getBbHeadimage(), (ImageView) holder.getView(R.id.item_ran_touxiang), App.getDisplayImageOption());
                        } else {
                            ImageLoader.getInstance().cancelDisplayTask((ImageView) holder.getView(R.id.item_ran_touxiang));
                            ((ImageView) holder.getView(R.id.item_ran_touxiang)).setImageDrawable(null);
                        }
                    }
                };
            }
        }
        // A tab without data gets no adapter, so it shows none of the other tab's rows.
        recyclerView.setAdapter(adapter);
        }


    /**
     * Redraws from the stored lists only; changing tabs never sends a new request.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showRec();
    }

    /**
     * Only the close view registers this listener, so any click reaching here dismisses the
     * dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}

/*
 * Shows a pen's medal progress in a dialog. On creation it fetches the medal record for
 * App.nowPen, then fills a header (effort toward the next threshold, coin, effort and grade
 * values, user name and avatar) and a two-column grid of medals. A radio group switches the grid
 * between up to 15 grade medals and up to 8 achievement medals; both draw from the same stored
 * Medal, and the adapter is rebuilt on each switch. Tapping a claimable medal sends a claim
 * request for that index and, on success, refetches so the header and grid reflect the new state.
 * Titles, captions and icons come from fixed switch tables indexed by position.
 */
package com.lanrevik.sp.ui.index.medal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.index.medal.entity.Medal;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ruffian.library.RTextView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.List;

import retrofit2.Call;

/**
 * Dialog showing the current pen's grade medals and achievement medals.
 */
public class MedalDialog extends Dialog implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
    /**
     * Null until the first successful fetch; showRec checks it, so a tab switch before data
     * arrives does nothing.
     */
    private Medal medal;

    private RecyclerView recyclerView;
    private RadioGroup radioGroup;

    /**
     * The list bound to the current adapter; the item click listener reads this field, so it is
     * reassigned each time a new adapter is built.
     */
    List<Integer> datas = null;

    /**
     * The constructors only pass through to Dialog; views and data are set up in onCreate, so
     * nothing is loaded until the dialog is created.
     */
    public MedalDialog(@NonNull Context context) {
        super(context);
    }

    public MedalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MedalDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up after setContentView, and getData comes last because its
        // callback uses radioGroup and recyclerView.
        setContentView(R.layout.dialog_medal);
        findViewById(R.id.close).setOnClickListener(this);
        recyclerView = findViewById(R.id.medal_rec);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        radioGroup= findViewById(R.id.medal_group);
        radioGroup.setOnCheckedChangeListener(this);
        // Data is requested once per onCreate; later refreshes happen only after a successful
        // claim in getMedal.
        getData();
    }

    private void getData(){
        // With no pen selected no request is made, and the dialog keeps its layout defaults.
        if (App.nowPen != null){
            ApiManager.getInstance().getMainApiInterface().medalGetInfo(App.nowPen.getId()).enqueue(new NetResultCallBack<Medal>() {
                @Override
                public void onSuccess(Medal response) {
                    // A null body leaves the previous medal and the views unchanged.
                    if (response != null){
                        medal = response;
                        showStatus();
                        // The grid uses whichever tab is checked when the response arrives, so a
                        // tab switched while loading is honoured.
                        showRec(radioGroup.getCheckedRadioButtonId() == R.id.medal_group_dengji);
                    }
                }
            });
        }
    }

    private void showStatus(){
        // pro[0] is the points still missing and pro[1] the threshold used as the bar's max; for
        // example, effort 450 gives "差 150 点" and a bar at 450 of 600.
        int[] pro = getProgress();
        ((TextView)findViewById(R.id.medal_juli)).setText("距离下一级还差 " + pro[0] + " 点");
        ((ProgressBar)findViewById(R.id.medal_pro)).setMax(pro[1]);
        ((ProgressBar)findViewById(R.id.medal_pro)).setProgress(medal.getEffortValue());
        ((RTextView)findViewById(R.id.medal_xunzhang)).setIconNormal(getDengJiImg(medal.getGrade() - 1));

        ((TextView)findViewById(R.id.medal_nulibi)).setText(String.valueOf(medal.getEffortCoin()));
        ((TextView)findViewById(R.id.medal_nulizhi)).setText(String.valueOf(medal.getEffortValue()));
        ((TextView)findViewById(R.id.medal_dengji)).setText(String.valueOf(medal.getGrade()));

        ((TextView)findViewById(R.id.medal_xingming)).setText(App.user.getNickName());
        // The avatar is loaded only for a non-empty URL; otherwise the layout's image stays.
        if (!TextUtils.isEmpty(App.user.getHeadImg())){
            ImageLoader.getInstance().displayImage(App.user.getHeadImg(),((ImageView)findViewById(R.id.medal_touxiang)),App.getDisplayImageOption());
        }
    }

    private void showRec(boolean dengJi){
        // Without a record nothing is drawn; the grid fills once getData's callback calls back in.
        if (medal != null){
            if (dengJi){
                datas = medal.getMedalState();
                // Capped at 15 because the title, caption and icon tables have grade entries only
                // for positions 0 to 14; subList returns a view of the record's list, not a copy.
                if (datas.size() > 15){
                    datas = datas.subList(0,15);
                }
            }
            else {
                datas = medal.getAchMedalState();
                // Capped at 8 to match the achievement entries at positions 0 to 7.
                if (datas.size() > 8){
                    datas = datas.subList(0,8);
                }
            }

            // A new adapter is built on every call, so switching tabs resets the grid together
            // with its click listener.
            CommonAdapter<Integer> adapter = new CommonAdapter<Integer>(getContext(),R.layout.item_medal_dengji,datas){

                @Override
                protected void convert(ViewHolder holder, Integer state, int position) {

                    // The row position is the medal index; title and caption depend only on it and
                    // the tab.
                    holder.setText(R.id.medal_item_tit,getTit(position,dengJi));
                    holder.setText(R.id.medal_item_nuli,getBtmTxt(position,dengJi));

                    // 0: not owned, 1: claimable, 2: owned
                    if (state == 0){
                        holder.setTextColorRes(R.id.medal_item_tit,R.color.medal_hui);
                        holder.setBackgroundRes(R.id.medal_item_bg,R.mipmap.medal_bg_false);
                        // Not-owned and owned rows share one status label with different text,
                        // while a claimable row hides it and shows the claim marker; only owned
                        // rows get the white title, bright background and owned icon.
                        holder.setVisible(R.id.medal_item_yongyou,true);
                        holder.setVisible(R.id.medal_item_lingqu,false);
                        holder.setText(R.id.medal_item_yongyou,"未拥有");
                        holder.setImageResource(R.id.medal_item_ic,getIcon(position,false,dengJi));
                    }
                    else if (state == 1){
                        holder.setTextColorRes(R.id.medal_item_tit,R.color.medal_hui);
                        holder.setBackgroundRes(R.id.medal_item_bg,R.mipmap.medal_bg_false);
                        holder.setVisible(R.id.medal_item_yongyou,false);
                        holder.setVisible(R.id.medal_item_lingqu,true);
                        holder.setImageResource(R.id.medal_item_ic,getIcon(position,false,dengJi));
                    }
                    else if (state == 2){
                        holder.setTextColorRes(R.id.medal_item_tit,R.color.white);
                        holder.setBackgroundRes(R.id.medal_item_bg,R.mipmap.medal_bg_true);
                        holder.setVisible(R.id.medal_item_yongyou,true);
                        holder.setVisible(R.id.medal_item_lingqu,false);
                        holder.setText(R.id.medal_item_yongyou,"已拥有");
                        holder.setImageResource(R.id.medal_item_ic,getIcon(position,true,dengJi));
                    }
                }
            };

            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Only state 1 (claimable) starts a claim; taps on other rows are ignored.
                    if (datas.get(position) == 1){
                        getMedal(position);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Returning false leaves long presses unconsumed.
                    return false;
                }
            });
        }
    }

    private void getMedal(int position){
        if (App.nowPen != null){
            Call<NetResult<String>> call;
            // The endpoint is chosen from the tab checked at tap time, and the list position is
            // sent as the medal index; for example, tapping the third grade row claims index 2
            // through medal_dengJi.
            if (radioGroup.getCheckedRadioButtonId() == R.id.medal_group_dengji){
                call = ApiManager.getInstance().getMainApiInterface().medal_dengJi(App.nowPen.getId(),position);
            }else{
                call = ApiManager.getInstance().getMainApiInterface().medal_chengJiu(App.nowPen.getId(),position);
            }
            call.enqueue(new NetResultCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    Toasty.info(getContext(),"领取成功").show();
                    // Refetching reloads the record, so the claimed row can move to state 2 and
                    // the header values update.
                    getData();
                }
            });
        }

    }

    /**
     * Positions 8 to 14 return grade labels even when dengJi is false; achievement lists are
     * capped at 8, so those cases only serve grade rows. Any position outside 0 to 14 yields an
     * empty string.
     */
    private String getTit(int position,boolean dengJi) {
        String result = "";
        switch (position){
            case 0:
                result =  dengJi?"1-5级":"新生勋章";
                break;
            case 1:
                result =  dengJi?"6-10级":"引导勋章";
                break;
            case 2:
                result =  dengJi?"11-15级":"全勤王勋章";
                break;
            case 3:
                result =  dengJi?"16-20级":"小学霸勋章";
                break;
            case 4:
                result =  dengJi?"21-25级":"小土豪勋章";
                break;
            case 5:
                result =  dengJi?"26-30级":"努力勋章";
                break;
            case 6:
                result =  dengJi?"31-35级":"赞神勋章";
                break;
            case 7:
                result =  dengJi?"36-40级":"分享勋章";
                break;
            case 8:
                result =  "41-45级";
                break;
            case 9:
                result =  "46-50级";
                break;
            case 10:
                result =  "51-55级";
                break;
            case 11:
                result =  "56-60级";
                break;
            case 12:
                result =  "61-65级";
                break;
            case 13:
                result =  "66-70级";
                break;
            case 14:
                result =  "71-75级";
                break;
        }
        return result;
    }

    /**
     * owned selects the owned artwork; without it, the greyed variant is used. dengJi selects grade
     * icons over achievement icons. Positions 8 to 14 always give grade icons, and any other
     * position returns 0.
     */
    private int getIcon(int position,boolean owned,boolean dengJi){

        int icon = 0;
        switch (position){
            case 0:
                if (dengJi){
                    icon = owned? R.mipmap.m1_5:R.mipmap.m1_5h;
                }else{
                    icon = owned? R.mipmap.x_1t:R.mipmap.x_1;
                }
                break;
            case 1:
                if (dengJi){
                    icon = owned? R.mipmap.m5_10:R.mipmap.m5_10h;
                }else{
                    icon = owned? R.mipmap.x_2t:R.mipmap.x_2;
                }
                break;
            case 2:
                if (dengJi){
                    icon = owned? R.mipmap.m11_15:R.mipmap.m11_15h;
                }else{
                    icon = owned? R.mipmap.x_3t:R.mipmap.x_3;
                }
                break;
            case 3:
                if (dengJi){
                    icon = owned? R.mipmap.m16_20:R.mipmap.m16_20h;
                }else{
                    icon = owned? R.mipmap.x_4t:R.mipmap.x_4;
                }
                break;
            case 4:
                if (dengJi){
                    icon = owned? R.mipmap.m21_25:R.mipmap.m21_25h;
                }else{
                    icon = owned? R.mipmap.x_5t:R.mipmap.x_5;
                }

                break;
            case 5:
                if (dengJi){
                    icon = owned? R.mipmap.m26_30:R.mipmap.m26_30h;
                }else{
                    icon = owned? R.mipmap.x_6t:R.mipmap.x_6;
                }
                break;
            case 6:
                if (dengJi){
                    icon = owned? R.mipmap.m31_35:R.mipmap.m31_35h;
                }else{
                    icon = owned? R.mipmap.x_7t:R.mipmap.x_7;
                }

                break;
            case 7:
                if (dengJi){
                    icon = owned? R.mipmap.m36_40:R.mipmap.m36_40h;
                }else{
                    icon = owned? R.mipmap.x_8t:R.mipmap.x_8;
                }
                break;

            case 8:
                icon = owned? R.mipmap.m41_45:R.mipmap.m41_45h;
                break;
            case 9:
                icon = owned? R.mipmap.m46_50:R.mipmap.m46_50h;
                break;
            case 10:
                icon = owned? R.mipmap.m51_55:R.mipmap.m51_55h;
                break;
            case 11:
                icon = owned? R.mipmap.m56_60:R.mipmap.m56_60h;
                break;
            case 12:
                icon = owned? R.mipmap.m61_65:R.mipmap.m61_65h;
                break;
            case 13:
                icon = owned? R.mipmap.m66_70:R.mipmap.m66_70h;
                break;
            case 14:
                icon = owned? R.mipmap.m71_75:R.mipmap.m71_75h;
                break;

        }
        return icon;
    }

    /**
     * Returns the points still missing to the next threshold and that threshold.
     */
    private int[] getProgress(){
        // Thresholds are 100, then steps of 200 up to 1000, then steps of 500 up to 5000, with
        // 6000 last; the first threshold above the effort value wins, so effort 1000 gives [500,
        // 1500].
        int effor = medal.getEffortValue();

        int[] progress;
        if (effor < 100){
            progress = new int[]{(100 - effor),100};
        }
        else if (effor < 200){
            progress = new int[]{(200 - effor),200};
        }
        else if (effor < 400){
            progress = new int[]{(400 - effor),400};
        }
        else if (effor < 600){
            progress = new int[]{(600 - effor),600};
        }
        else if (effor < 800){
            progress = new int[]{(800 - effor),800};
        }
        else if (effor < 1000){
            progress = new int[]{(1000 - effor),1000};
        }
        else if (effor < 1500){
            progress = new int[]{(1500 - effor),1500};
        }
        else if (effor < 2000){
            progress = new int[]{(2000 - effor),2000};
        }
        else if (effor < 2500){

            progress = new int[]{(2500 - effor),2500};
        }
        else if (effor < 3000){
            progress = new int[]{(3000 - effor),3000};
        }
        else if (effor < 3500){
            progress = new int[]{(3500 - effor),3500};
        }
        else if (effor < 4000){
            progress = new int[]{(4000 - effor),4000};
        }
        else if (effor < 4500){
            progress = new int[]{(4500 - effor),4500};
        }
        else if (effor < 5000){
            progress = new int[]{(5000 - effor),5000};
        }
        else{
            int gap = 6000 - effor;
            // Past 6000 the gap would be negative, so the full 6000 is reported instead; effort
            // 6500 yields [6000, 6000].
            if (gap < 0){
                gap = 6000;
            }
            progress = new int[]{gap,6000};
        }
        return progress;
    }


    /**
     * Grade captions state the same thresholds getProgress uses, from 100 at position 0 to 6000 at
     * position 14; as in getTit, positions 8 to 14 ignore dengJi, and any other position returns
     * an empty string.
     */
    private String getBtmTxt(int position,boolean dengJi) {
        String result = "";
        switch (position){
            case 0:
                result =  dengJi?"努力值达到 100 获得":"欢迎新同学，送你一枚新生勋章";
                break;
            case 1:
                result = dengJi?"努力值达到 200 获得":"完成APP引导教学可获得";
                break;
            case 2:
                result = dengJi? "努力值达到 400 获得":"连续签到30天可获得";
                break;
            case 3:
                result = dengJi? "努力值达到 600 获得":"在考核模式下单页评测得到A";
                break;
            case 4:
                result = dengJi? "努力值达到 800 获得":"努力币达到1000获得";
                break;
            case 5:
                result = dengJi? "努力值达到 1000 获得":"努力值达到1000获得";
                break;
            case 6:
                result = dengJi? "努力值达到 1500 获得":"点赞达到1000获得";
                break;
            case 7:
                result = dengJi? "努力值达到 2000 获得":"首次完成考核分享获得";
                break;
            case 8:
                result = "努力值达到 2500 获得";
                break;
            case 9:
                result = "努力值达到 3000 获得";
                break;
            case 10:
                result = "努力值达到 3500 获得";
                break;
            case 11:
                result = "努力值达到 4000 获得";
                break;
            case 12:
                result = "努力值达到 4500 获得";
                break;
            case 13:
                result = "努力值达到 5000 获得";
                break;
            case 14:
                result = "努力值达到 6000 获得";
                break;

        }
        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Rebuilds the grid for the newly checked tab from the stored record, without a new
        // request.
        showRec(checkedId == R.id.medal_group_dengji);


    }

    /**
     * Icons change every 5 grades. The caller passes grade - 1, so grades 1-5 give m1_5, grade 10
     * gives m5_10 (the "6-10级" medal), grade 12 gives m11_15, and grade 71 or above gives m71_75.
     */
    private Drawable getDengJiImg(int dj) {
        return dj < 5 ? getContext().getDrawable(R.mipmap.m1_5)
                : dj < 10 ? getContext().getDrawable(R.mipmap.m5_10)
                : dj < 15 ? getContext().getDrawable(R.mipmap.m11_15)
                : dj < 20 ? getContext().getDrawable(R.mipmap.m16_20)
                : dj < 25 ? getContext().getDrawable(R.mipmap.m21_25)
                : dj < 30 ? getContext().getDrawable(R.mipmap.m26_30)
                : dj < 35 ? getContext().getDrawable(R.mipmap.m31_35)
                : dj < 40 ? getContext().getDrawable(R.mipmap.m36_40)
                : dj < 45 ? getContext().getDrawable(R.mipmap.m41_45)
                : dj < 50 ? getContext().getDrawable(R.mipmap.m46_50)
                : dj < 55 ? getContext().getDrawable(R.mipmap.m51_55)
                : dj < 60 ? getContext().getDrawable(R.mipmap.m56_60)
                : dj < 65 ? getContext().getDrawable(R.mipmap.m61_65)
                : dj < 70 ? getContext().getDrawable(R.mipmap.m66_70)
                : getContext().getDrawable(R.mipmap.m71_75);
    }

    @Override
    public void onClick(View v) {
        // onCreate registers this listener only on the close view, so any click here closes the
        // dialog.
        dismiss();
    }
}

/*
 * Shows a month calendar of the current pen's sign-in days in a dialog, with a stamp image chosen
 * by how many days were signed. onCreate works out the current year, month and day. When
 * App.nowPen is set, it requests that pen's sign records. From the reply it builds one Sign per
 * day of the month, marking each past day signed or not by matching day numbers in isSign. It then
 * pads the front with blanks so day 1 falls under the weekday given by getFirstDataToWeek, and
 * binds the list to a seven-column grid. The count of signed days, gathered in the same loop,
 * picks the stamp through getSignImg.
 */
package com.lanrevik.sp.ui.index.sign;

import android.app.Dialog;
import android.content.Context;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.index.sign.entity.Sign;
import com.lanrevik.sp.utils.CommUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.logg.Logg;

public class DialogSign extends Dialog implements View.OnClickListener {

    private ImageView imageView;
    private RecyclerView recyclerView;
    public DialogSign(@NonNull Context context) {
        super(context);
    }

    public DialogSign(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogSign(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
/**
 * Counts matched days up to and including today; the shown code only ever adds to it.
 */
private int signCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        imageView = findViewById(R.id.dialog_sign_stat);
        findViewById(R.id.dialog_qd_close).setOnClickListener(this);
        // Year, month and day each come from a separate formatting of the current time; the month
        // keeps its leading zero because it is reused in the per-day date strings, and is parsed
        // to an int only for the day count and the title.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        String month = new SimpleDateFormat("MM").format(new Date());
        int nowDay=Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
        int monthDays = CommUtils.getDaysOfMonth(Integer.parseInt(year), Integer.parseInt(month));
        ((TextView) findViewById(R.id.dialog_sign_month)).setText(Integer.parseInt(month) + "月");
        recyclerView = findViewById(R.id.dialog_sign_recDate);
        // Seven columns, one per weekday, so the blank cells added later line each day up under
        // its weekday.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
        // Without a current pen no request is made and the grid stays empty.
        if (App.nowPen != null)
            ApiManager.getInstance().getMainApiInterface().signData(App.nowPen.getId(), "").enqueue(new NetResultCallBack<List<Sign>>() {
                @Override
                public void onSuccess(List<Sign> response) {
                    final List<Sign> datas = new ArrayList<>();
                    int i;
                    for (
                            i = 1;
                            i <= monthDays; i++) {
                        // The day is padded to two digits, so day 5 gives "-05 01:01:01" at the
                        // end of the string; convert draws a cell as a day only when getCreateTime
                        // is non-null.
                        Sign sign = new Sign(year + "-" + month + "-" + (i < 10 ? "0" + i : i) + " 01:01:01", null);
                        // Days after today get no status, so they show only their number.
                        if(i>nowDay){
                            sign.setStatus(null);
                        }else{
                            sign.setStatus(isSign(i, response) ? "1" : "0");
                            if(sign.getStatus().equals("1")){
                                signCount++;
                            }
                            // Today still adds to signCount if signed, but then loses its status
                            // and is drawn like a future day.
                            if(i==nowDay)
                                sign.setStatus(null);
                        }
                        datas.add(sign);
                    }

                    // These must match what the "E" format in getFirstDataToWeek produces (Chinese
                    // locale). If nothing matches, including the empty string returned on a parse
                    // error, all seven blank cells are prepended.
                    String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
                    String firstDataToWeek = getFirstDataToWeek();
                    // Blank cells go in at the front until the weekday of the 1st is reached: a
                    // match at index 3 inserts three blanks, putting day 1 in the fourth column.
                    for ( i = 0; i < weekDays.length; i++) {
                        if(TextUtils.equals(firstDataToWeek,weekDays[i]))break;
                        datas.add(0, new Sign());
                    }
                    recyclerView.setAdapter(new CommonAdapter<Sign>(getContext(), R.layout.item_dialog_sign, datas) {
                        @Override
                        protected void convert(ViewHolder holder, Sign sign, int position) {
                            // Padding cells only get a transparent background; days with a status
                            // also get the grey background and a signed or unsigned icon.
                            if (sign.getCreateTime() != null) {
                                holder.setText(R.id.item_dialog_sign_text, sign.getDate());
                                if (sign.getStatus() != null) {
                                    holder.setBackgroundRes(R.id.item_dialog_sign_text, R.mipmap.dialog_sign_huise);
                                    if (sign.getStatus().equals("1")) {
                                        holder.setImageResource(R.id.item_dialog_sign_img, R.mipmap.dialog_sign_qiandao);
                                    } else {
                                        holder.setImageResource(R.id.item_dialog_sign_img, R.mipmap.dialog_sign_weiqiandao);
                                    }

                                }
                            } else {
                                holder.setBackgroundRes(R.id.item_dialog_sign_text, R.drawable.tran);
                            }
                        }
                    });
                    imageView.setImageResource(getSignImg(signCount));
                }
            });

    }
    /**
     * Caps the count at 28 and looks the stamp up by name as mipmap img_sign_N, so 31 signed days
     * give img_sign_28; getIdentifier returns 0 when no such resource exists.
     */
    private int getSignImg(int signCount){
        Logg.e(signCount);
        int stamp= signCount>28?28:signCount;
        int id=R.mipmap.img_sign_0;
        try{
            id = getContext().getResources().getIdentifier("img_sign_"+stamp,"mipmap",getContext().getPackageName());
        }catch(Exception e){
            e.printStackTrace();
        }
        return id;
    }
    /**
     * Linear scan that parses each record's getDate as a day number and returns true on the first
     * equal one, so records must carry a plain integer day.
     */
    private boolean isSign(int day, List<Sign> response) {
        for (int j = 0; j < response.size(); j++) {
            if (day == Integer.parseInt(response.get(j).getDate())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_qd_close:
                dismiss();
                break;
        }
    }

    /**
     * 获取这个月的天数
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getCurrentMonthLastDay() {
        // Setting day 1 and rolling the day field back by one wraps within the same month, so a
        // 30-day month yields 30; android.icu Calendar is why API N is required.
        Calendar cale = Calendar.getInstance();
        cale.set(Calendar.DAY_OF_MONTH, 1);
        cale.roll(Calendar.DAY_OF_MONTH, -1);
        return cale.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当月第一天星期几
     */
    public static String getFirstDataToWeek() {
        String week = "";
        SimpleDateFormat simpleDateFormat;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Parses the 1st of the current month, then formats its weekday name in Chinese.
            Date date = simpleDateFormat.parse(new SimpleDateFormat("yyyy-MM").format(new Date()) + "-01");
            SimpleDateFormat format = new SimpleDateFormat("E", Locale.CHINA);
            week = format.format(date);
            Logg.e(week);
        } catch (Exception e) {
            e.printStackTrace();
            week = "";
        }
        return week;
    }
}

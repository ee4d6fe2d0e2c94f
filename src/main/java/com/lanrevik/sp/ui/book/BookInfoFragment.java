/*
 * Shows a bottom sheet with one book's cover, name and description, and its button sends that
 * book's download link to the current pen through the event bus. The book travels in the fragment
 * arguments. newInstance stores it under "key", onViewCreated reads it back into goods and fills
 * the views, and onClick reads goods again later. The fragment therefore has to be created through
 * newInstance. When App.nowPen is null the button only closes the sheet.
 */
package com.lanrevik.sp.ui.book;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.eventBus.MqttSendObj;
import com.lanrevik.sp.ui.book.entity.Goods;
import com.lanrevik.sp.utils.CommUtils;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class BookInfoFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private Goods goods;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom-sheet theme; setStyle has to run here, before the dialog is
        // built.
        setStyle(STYLE_NORMAL,R.style.CustomBottomSheetDialogTheme);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bookinfo,container,false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on newInstance having set the arguments; without them getArguments() returns null
        // and this line throws.
        goods= (Goods) getArguments().getSerializable("key");
        ImageLoader.getInstance().displayImage(goods.getCoverUrl(),(ImageView)view.findViewById(R.id.bookinfo_img), App.getDisplayImageOption());
        ((TextView)view.findViewById(R.id.bookinfo_name)).setText(goods.getBookName());
        ((TextView)view.findViewById(R.id.bookinfo_dec)).setText("简介："+goods.getBookDescribe());
        view.findViewById(R.id.bookinfo_btn).setOnClickListener(this);
    }

    public static BookInfoFragment newInstance(Goods goods){
        BookInfoFragment fragment=new BookInfoFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("key",goods);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bookinfo_btn:
                if(App.nowPen!=null){
                    // Builds the payload: smac carries the logged-in user id, context the book's
                    // download URL, and sendtime the current time as year-month-day
                    // hours:minutes:seconds.
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("smac",App.user.getId());
                    jsonObject.put("type","4");
                    jsonObject.put("context",goods.getDownloadUrl());
                    jsonObject.put("sendtime", CommUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
                    jsonObject.put("md5","");
                    // The payload is posted together with the pen id. Subscribers of MqttSendObj
                    // on the default bus do the delivery, and this fragment does not wait for a
                    // result.
                    EventBus.getDefault().post(new MqttSendObj(App.nowPen.getId(),jsonObject));
                }
                // Dismisses in every case, including when no pen is selected and nothing was sent.
                dismiss();
                break;
        }
    }
}

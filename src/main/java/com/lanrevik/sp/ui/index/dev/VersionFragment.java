/*
 * Shows a bottom sheet listing the firmware versions handed in through newInstance. Tapping a
 * version builds a JSON command carrying that version's download URL and number. It posts the
 * command on the default EventBus as an MqttSendObj for the topic given with the list, then closes
 * the sheet. The arguments bundle is the only link between newInstance and onViewCreated, so the
 * fragment must be created through newInstance.
 */
package com.lanrevik.sp.ui.index.dev;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.eventBus.MqttSendObj;
import com.lanrevik.sp.ui.index.dev.entity.PenVersion;
import com.lanrevik.sp.utils.CommUtils;
import com.alibaba.fastjson.JSONObject;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VersionFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private List<PenVersion> penVersions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom-sheet theme; it is set in onCreate, before the dialog is
        // built.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_version, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the list stored under "key" by newInstance. If the fragment was created without
        // arguments, getArguments returns null and this line throws.
        penVersions = (List<PenVersion>) getArguments().getSerializable("key");
        // Declared final so the click listener below can capture it.
        final String topic = getArguments().getString("topic");
        RecyclerView recyclerView = view.findViewById(R.id.version_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        CommonAdapter<PenVersion> adapter = new CommonAdapter<PenVersion>(getContext(), R.layout.item_list, penVersions) {
            @Override
            protected void convert(ViewHolder holder, PenVersion penVersion, int position) {
                // Each row shows the version in brackets followed by its description; version 2.0
                // with description "fix" reads 【2.0】fix.
                holder.setText(R.id.item_text, "【" + penVersion.getFirmwareVersion() + "】" + penVersion.getFirmwareDescribe());
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // The command is assembled afresh on every tap from the tapped row's data.
                JSONObject object = new JSONObject();
                // smac carries the logged-in user's id, and type is always the string "2".
                object.put("smac", App.user.getId());
                object.put("type", "2");
                object.put("context", penVersions.get(position).getFirmwareUrl());
                object.put("version", penVersions.get(position).getFirmwareVersion());
                object.put("md5", "");
                // The send time is formatted as year-month-day hours:minutes:seconds on a 24-hour
                // clock.
                object.put("sendtime", CommUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
                // Posted on the default EventBus for any subscriber of MqttSendObj to handle; the
                // sheet closes right after posting and does not wait for a result.
                EventBus.getDefault().post(new MqttSendObj(topic, object));
                dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    public static VersionFragment newInstance(List<PenVersion> datas, String topic) {
        VersionFragment fragment = new VersionFragment();
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException unless the given list is a Serializable
        // implementation such as ArrayList.
        bundle.putSerializable("key", (Serializable) datas);
        bundle.putString("topic", topic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only a click from the view with id bookinfo_btn closes the sheet; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.bookinfo_btn:
                dismiss();
                break;
        }
    }
}

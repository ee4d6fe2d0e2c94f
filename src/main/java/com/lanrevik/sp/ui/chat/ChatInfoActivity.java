/*
 * Shows one chat group's voice messages, records and sends new ones, and plays them on tap. The
 * group arrives as the "key" extra that show sets, and its message list seeds datas, which the
 * adapter renders through a send delegate and an incoming delegate. New messages arrive in two
 * ways: the EventBus handler appends other members' messages keyed by the group's pen id, and
 * onFinishedRecord appends what the server returns after an upload. The page is registered with
 * EventBus from the end of onCreate until onDestroy.
 */
package com.lanrevik.sp.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.constant.CommSignal;
import com.lanrevik.sp.module.media.MediaManager;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.chat.entity.ChatGroup;
import com.lanrevik.sp.ui.chat.entity.ChatMsg;
import com.lanrevik.sp.ui.chat.entity.ChatSendResult;
import com.lanrevik.sp.ui.chat.msgDelagate.MsgComingItemDelagate;
import com.lanrevik.sp.ui.chat.msgDelagate.MsgSendItemDelagate;
import com.lanrevik.sp.utils.MyLinkList;
import com.lanrevik.sp.view.VideoButton;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.logg.Logg;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群聊页
 */
public class ChatInfoActivity extends BaseActivity implements OnFinishedRecordListener, MultiItemTypeAdapter.OnItemClickListener {

    /**
     * Read from the intent; its pen id selects incoming batches, goes into each upload and is sent
     * with the read signal.
     */
    private ChatGroup group;
    /**
     * Backing list shared with the adapter, so every change appends here first and then notifies
     * the adapter.
     */
    private List<ChatMsg> datas;
    private MultiItemTypeAdapter<ChatMsg> adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_info);
        group = (ChatGroup) getIntent().getSerializableExtra("key");
        initBackUp(group.getNickName());
        datas = new ArrayList<>();
        // A group without a message list starts empty instead of failing on addAll.
        if (group.getMsgList() != null) {
            datas.addAll(group.getMsgList());
        }
        recyclerView = findViewById(R.id.chatInfo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiItemTypeAdapter<>(this, datas);
        adapter.addItemViewDelegate(new MsgSendItemDelagate());
        adapter.addItemViewDelegate(new MsgComingItemDelagate());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Jumps to the newest message, which is the last item in the list.
        recyclerView.scrollToPosition(datas.size() - 1);
        ((VideoButton) findViewById(R.id.chatInfo_video)).setRecordListener(this);
        // Registered last, so newMsgs cannot run before datas and adapter exist.
        EventBus.getDefault().register(this);
    }

    public static void show(Context context, ChatGroup group) {
        Intent intent = new Intent(context, ChatInfoActivity.class);
        intent.putExtra("key", group);
        context.startActivity(intent);
    }

    /**
     * ChatFragment 拉到的别人的新消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMsgs(HashMap<String, MyLinkList<ChatMsg>> newMsg) {
        // Only the batch for this group's pen is used; a map without that key leaves the list
        // unchanged. For example, a map with entries for pens A and B updates only the pages whose
        // group has pen A or B.
        MyLinkList<ChatMsg> msgs = newMsg.get(group.getWifiPenId());
        if (msgs != null) {
            datas.addAll(msgs);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(datas.size() - 1);
        }
    }

    /**
     * 录音结束，发送语音
     */
    @Override
    public void onFinishedRecord(String audioPath, int seconds) {
        File file = new File(audioPath);
        // Multipart form carrying the pen id, the duration and the clip as audio/amr; a 5-second
        // recording sends audioSeconds "5".
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("penId", group.getWifiPenId())
                .addFormDataPart("audioSeconds", String.valueOf(seconds))
                .addFormDataPart("audio", file.getName(), RequestBody.create(MediaType.parse("audio/amr"), file))
                .build();
        // The reply lists the stored messages, and since ChatSendResult extends ChatMsg they go
        // straight into datas.
        ApiManager.getInstance().getMainApiInterface().sendGroupMsgApp(body).enqueue(new NetResultCallBack<List<ChatSendResult>>() {
            @Override
            public void onSuccess(List<ChatSendResult> response) {
                // A null reply leaves the list untouched.
                if (response != null) {
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(datas.size() - 1);
                }
            }
        });
    }

    /**
     * 播放语音并标记为已读
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        ChatMsg msg = datas.get(position);
        Logg.e("播放语音：" + msg.getAudioUrl());
        // The message id is passed as the key, so the PLAY_STOP event for this clip names this
        // message.
        MediaManager.getInstance().startPlay(this, msg.getAudioUrl(), msg.getId());
        // The message is marked read locally and its row redrawn; the CommSignal posted next tells
        // other subscribers.
        msg.setIsRead(1);
        adapter.notifyItemChanged(position);
        EventBus.getDefault().post(new CommSignal(group.getWifiPenId(), msg.getAudioUrl()));
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops newMsgs from being called on a destroyed page.
        EventBus.getDefault().unregister(this);
    }
}

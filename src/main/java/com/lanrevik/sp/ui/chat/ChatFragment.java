/*
 * Lists the user's chat groups with per-group messages and unread counts, and lets the user join a
 * group by scanning a QR code or picking a QR image. The list starts from the copy saved under
 * "chatInfo", capped at 100 groups. A pull-to-refresh then fetches groups from the server and,
 * once they arrive, fetches messages. Each later Signal.CHAT_GET on the bus and each resume
 * repeats the message fetch, which updates unread counts, the tab dot and the saved copy, and
 * posts others' new messages keyed by pen id. A CommSignal marks one message read, and
 * Signal.LOGIN_RE asks the activity to log in again.
 */
package com.lanrevik.sp.ui.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.constant.CommSignal;
import com.lanrevik.sp.module.constant.Signal;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.BaseFragment;
import com.lanrevik.sp.ui.chat.entity.ChatGroup;
import com.lanrevik.sp.ui.chat.entity.ChatMsg;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.DesUtils;
import com.lanrevik.sp.utils.MyLinkList;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xqrcode.ui.CaptureActivity;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;
import com.xuexiang.xutil.app.IntentUtils;
import com.xuexiang.xutil.app.PathUtils;
import com.xuexiang.xutil.tip.ToastUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, never reassigned after
     * setup, so the adapter keeps seeing the same list object.
     */
    private List<ChatGroup> datas;
    private CommonAdapter adapter;
    private TextView title;
    /**
     * Key under which datas is saved and restored through ObjectStreamUtils.
     */
    private final String FILE_KEY="chatInfo";
    /**
     * Request codes that let onActivityResult tell a camera scan result from a picked image.
     */
    private final int REQUEST_CODE = 2101;
    private final int REQUEST_SELECT =2102;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for Signal and CommSignal events. onDestroyView unregisters, so events arrive
        // only while the view exists.
        EventBus.getDefault().register(this);
        view.findViewById(R.id.chat_exit).setOnClickListener(this);
        view.findViewById(R.id.chat_scan).setOnClickListener(this);
        refreshLayout=view.findViewById(R.id.chat_refreshLayout);
        recyclerView=view.findViewById(R.id.chat_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        // Restores the groups saved by the last message fetch or read event. The raw List type is
        // unchecked, so the stored list is taken to hold ChatGroup items.
        List<ChatGroup> chatInfo=ObjectStreamUtils.readObject(List.class,FILE_KEY);
        datas=new ArrayList<>();
        if(chatInfo!=null){
            // Keeps at most the first 100 saved groups; for example, 150 saved groups show as 100
            // until the refresh replaces them.
            datas.addAll(chatInfo.size()>100?chatInfo.subList(0,100):chatInfo);
        }
        title=view.findViewById(R.id.title_title);
        title.setText("群聊("+datas.size()+")");

        // Binds each row. The unread badge shows only when the count is above zero, and the avatar
        // is loaded only when a head image URL is present.
        adapter=new CommonAdapter<ChatGroup>(getContext(),R.layout.item_chatgroup,datas) {
            @Override
            protected void convert(ViewHolder holder, ChatGroup chatGroup, int position) {
                holder.setText(R.id.chat_name,chatGroup.getNickName());
                if(chatGroup.getNoReadCount()>0){
                    holder.setVisible(R.id.chat_numb,true);
                    holder.setText(R.id.chat_numb,String.valueOf(chatGroup.getNoReadCount()));
                }else {
                    holder.setVisible(R.id.chat_numb,false);
                }
                if(!TextUtils.isEmpty(chatGroup.getHeadImage())){
                    ImageLoader.getInstance().displayImage(chatGroup.getHeadImage(), (ImageView) holder.getView(R.id.chat_img),App.getDisplayImageOption());
                }
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getDatas();

            }
        });
        // Only pull-down refresh is used; load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        // autoRefresh fires the listener above, so getDatas runs as soon as the view is set up.
        refreshLayout.autoRefresh();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                //打开群聊详情
                ChatInfoActivity.show(getContext(),datas.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }



    /**
     * Fetches the group list, merges it into datas and then pulls messages. The message fetch runs
     * even when the response is null, and then it uses whatever groups datas already holds.
     */
    private void getDatas() {
        ApiManager.getInstance().getMainApiInterface().getGroupAndMember().enqueue(new NetResultCallBack<List<ChatGroup>>() {
            @Override
            public void onSuccess(List<ChatGroup> response) {
                refreshLayout.finishRefresh();
                if(response!=null){
                    for(int i=0;i<response.size();i++){
                        for (int j=0;j<datas.size();j++){
                            // Groups are matched by wifi pen id. A group missing from the response
                            // is dropped, together with its messages, by the clear below.
                            if (response.get(i).getWifiPenId().equals(datas.get(j).getWifiPenId())){
                                //这里做了一个优化，防止新获取到的内存中消息链表丢失
                                response.get(i).setMsgList(datas.get(j).getMsgList());
                            }
                        }
                    }
                    // Clears and refills instead of reassigning, because the adapter holds this
                    // exact list.
                    datas.clear();
                    datas.addAll(response);
                    adapter.notifyDataSetChanged();
                    title.setText("群聊("+datas.size()+")");
                }
                //拉取未读信息
                getMsgs(Signal.CHAT_GET);
            }

            @Override
            public void onRequestFiled() {
                // On failure only the spinner stops; datas and the title stay as they were, and no
                // message fetch follows.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 获取群聊消息
     */
    @Subscribe
    public void getMsgs(Signal signal){
        Logg.e("聊天页面收到信号："+signal);
        if (signal == Signal.CHAT_GET) {
            Logg.e("聊天列表 收到更新消息的通知"+signal);
            ApiManager.getInstance().getMainApiInterface().getChatMsgList().enqueue(new NetResultCallBack<List<ChatMsg>>() {
                @Override
                public void onSuccess(List<ChatMsg> response) {
                    if(response!=null){
                        HashMap<String,MyLinkList<ChatMsg>> newMsg=new HashMap<>();
                        for(int i=0;i<response.size();i++){
                            ChatMsg msg=response.get(i);
                            for (int j=0;j<datas.size();j++){
                                // A message goes to every group whose pen id equals its own. The
                                // user's own messages are first marked read, so they never count
                                // as unread.
                                if(TextUtils.equals(msg.getPenId(),datas.get(j).getWifiPenId())){
                                    if(msg.getSenderId().equals(App.user.getId())){
                                        //自己的消息 设置已读
                                        msg.setIsRead(1);
                                        Logg.e("自己的消息");
                                    }else {
                                        Logg.e("别人的消息"+App.user.getId());
                                    }
                                    datas.get(j).addMsg(msg);
                                }
                            }
                            // Messages from other senders are grouped into newMsg by pen id, even
                            // when no group in datas has that pen.
                            if (!TextUtils.equals(msg.getSenderId(),App.user.getId())){
                                //排除自己的消息
                                if(!newMsg.containsKey(msg.getPenId())){
                                    newMsg.put(msg.getPenId(),new MyLinkList<ChatMsg>());
                                }
                                newMsg.get(msg.getPenId()).add(msg);
                            }
                        }
                        //循环统计未读数量
                        int noRead = 0;
                        // Recounts from scratch: a group's count is the number of messages in its
                        // list with isRead 0, and noRead sums them. For example, groups with 2 and
                        // 3 unread give noRead 5 and show the dot.
                        for(int i =0;i<datas.size();i++){
                            int count = 0;
                            MyLinkList<ChatMsg> msgList = datas.get(i).getMsgList();
                            if(msgList!=null){

                                for (ChatMsg msg:msgList){
                                    //未读
                                    if(msg.getIsRead()==0){
                                        count++;
                                    }
                                }
                            }
                            datas.get(i).setNoReadCount(count);
                            noRead += count;
                        }
                        //聊天tab的红点（回复晚于页面关闭时略过）
                        if (getMainAc() != null) {
                            if (noRead > 0) {
                                getMainAc().showDot();
                            } else {
                                getMainAc().hideDot();
                            }
                        }
                        //保存未读数据信息到本地
                        ObjectStreamUtils.saveObject(datas,FILE_KEY);
                        // Subscribers receive a HashMap from pen id to the new messages; an empty
                        // map is not posted.
                        if(!newMsg.isEmpty()){
                            //有新消息
                            Logg.e("发送消息更新聊天页面");
                            EventBus.getDefault().post(newMsg);
                        }else {
                            //无新消息
                            Logg.e("暂无需要更新的消息");
                        }
                        // Redraws after the counts change so the badges match them.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }else if(signal==Signal.LOGIN_RE){
            // Hands a re-login request to the host activity.
            getMainAc().reLogin();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated. Without it the bus would keep delivering to
        // this fragment after its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.chat_scan:
                // Offers two sources: index 0 opens the scanner camera, and any other index opens
                // a document picker for images.
                new AlertDialog.Builder(getContext()).setItems(new String[]{"扫码", "相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivityForResult(new Intent(getContext(), CaptureActivity.class), REQUEST_CODE);
                        } else {
                            startActivityForResult(IntentUtils.getDocumentPickerIntent("image/*"), REQUEST_SELECT);
                        }
                    }
                }).create().show();
                break;
            case R.id.chat_exit:
                // The negative button carries the confirm label. It deletes the saved User object
                // and tells the activity to exit, while the positive button only closes the
                // dialog.
                new AlertDialog.Builder(getContext()).setTitle("确认退出账号吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ObjectStreamUtils.deleteObject(User.class);
                        getMainAc().exit();
                    }
                }).setPositiveButton("取消",null).create().show();
        }
    }

    /**
     * 获取二维码信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent skips both branches and goes straight to the superclass without any toast.
        if(data!=null){
            if (requestCode == REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Only a successful scan result reaches inRoom; any other result type shows
                    // the scan-failed toast.
                    if (bundle.getInt("result_type") == XQRCode.RESULT_SUCCESS) {
                        inRoom(bundle.getString("result_data"));
                        return;
                    }else{
                        Toasty.info(getContext(),"扫描失败").show();
                    }
                }
            }else if(requestCode ==REQUEST_SELECT){
                getAnalyzeQRCodeResult(data.getData());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decrypts the QR text with DES and expects exactly two comma-separated parts. The first is
     * passed to bindPen, and the second is a creation time in milliseconds. Any exception, or any
     * part count other than two, ends in the wrong-QR-code toast.
     */
    private void inRoom(String result) {
        try {
            Logg.e("二维码：" + result);
            String decrypted = DesUtils.desDecrypt(result, "D9z1,*78");
            Logg.e("二维码：" + decrypted);
            String[] parts = decrypted.split(",");
            if (parts != null && parts.length == 2) {
                // 2*24*3600000 is 172,800,000 ms, two days; a code created three days ago exceeds
                // it and shows the expired toast.
                if(System.currentTimeMillis()-Long.parseLong(parts[1])>2*24*3600000){
                    Toasty.info(getContext(),"二维码已过期").show();
                }else{
                    ApiManager.getInstance().getMainApiInterface().bindPen("","",parts[0]).enqueue(new NetResultCallBack<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // A successful bind refreshes the group list, which then pulls
                            // messages for the new group.
                            refreshLayout.autoRefresh();
                        }
                    });
                }
                // Returning here skips the error toast for both the expired case and the accepted
                // case.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toasty.info(getContext(),"错误的二维码").show();
    }

    /**
     * Resolves the picked image to a file path, decodes a QR code from it and passes any result to
     * inRoom. Without storage-read permission nothing happens, with no request and no toast.
     */
    private void getAnalyzeQRCodeResult(Uri uri) {
        if (ActivityCompat.checkSelfPermission(this.getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            XQRCode.analyzeQRCode(PathUtils.getFilePathByUri(getContext(), uri), new QRCodeAnalyzeUtils.AnalyzeCallback() {
                @Override
                public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                    inRoom(result);
                }

                @Override
                public void onAnalyzeFailed() {
                    ToastUtils.toast("未发现二维码", Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * 将本地对应的消息标记为已读
     */
    @Subscribe
    public void readChat(CommSignal commSignal) {
        Logg.e("聊天页面收到已读消息：" + commSignal);
        Logg.e(datas.toString());
        // With no groups loaded, nothing is saved or redrawn.
        if (!datas.isEmpty()) {
            for (int i=0;i<datas.size();i++){
                //循环找到对应的笔
                if (datas.get(i).getWifiPenId().equals(commSignal.getId())) {
                    //通过audio_url 来找到对应的msg
                    MyLinkList<ChatMsg> msgList = datas.get(i).getMsgList();
                    if (msgList!=null){
                        for(int j=0;j<msgList.size();j++){
                            if (msgList.get(j).getAudioUrl().equals(commSignal.getMsg())){
                                //设置消息内部为已读
                                datas.get(i).getMsgList().get(j).setIsRead(1);
                            }
                        }
                    }
                }
            }
            // Saves whenever groups exist, even if no message matched, so the stored copy mirrors
            // datas after each read event.
            ObjectStreamUtils.saveObject(datas,FILE_KEY);
            // Redraws the list. The stored unread counts are recalculated only by the next message
            // fetch.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 群列表到了再拉消息，否则新消息找不到所在的群而丢失
        if (!datas.isEmpty()) getMsgs(Signal.CHAT_GET);
    }
}

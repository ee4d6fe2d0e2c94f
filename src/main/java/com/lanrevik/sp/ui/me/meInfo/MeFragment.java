/*
 * Builds the "me" screen: a five-row menu list made from the user's WeChat binding, pen count and
 * app version, and a pager of the user's bound pens, whose first pen's owner name replaces the
 * nickname in the remark text. Row taps are routed by each entry's id to WeChat binding, device
 * management, an update check, the feedback dialog or logout. EventBus delivers User objects that
 * rebuild the list and pager, and WeChat auth responses whose code is sent to the server for
 * binding. Taps on the avatar or on a pen page open an image picker under request code 21 or 22,
 * and onActivityResult uploads the chosen image as a multipart form.
 */
package com.lanrevik.sp.ui.me.meInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseFragment;
import com.lanrevik.sp.ui.index.dev.DevActivity;
import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.me.meInfo.entity.ApkVersion;
import com.lanrevik.sp.ui.me.meInfo.entity.MeRecEntity;
import com.lanrevik.sp.ui.me.opinion.DialogOpinion;
import com.lanrevik.sp.ui.pub.LoadingDialog;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.lanrevik.sp.view.viewPage.JazzyAdapter;
import com.lanrevik.sp.view.viewPage.JazzyViewPager;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.wildma.pictureselector.PictureSelector;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import me.logg.Logg;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the avatar click listener, the listener for menu rows, and the page-tap callback
 * handed to JazzyAdapter.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, MultiItemTypeAdapter.OnItemClickListener, JazzyAdapter.ItemOnclick {
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every initPens call; onItemClick reads the tapped row's id from it by position.
     */
    private List<MeRecEntity> itemDatas;
    /**
     * A fresh copy of the user's pens; index 0 feeds the remark text and penPosition indexes into
     * it.
     */
    private List<PenInfoBindedBean> pens;
    private CommonAdapter adapter;
    private TextView textRemark;
    private ImageView imageIcon;
    /**
     * Replaced on each update check; the network callbacks dismiss whichever dialog that check
     * created.
     */
    private LoadingDialog loadingDialog;
    private JazzyViewPager viewPager;
    /**
     * Written by itemOnclick and read in onActivityResult to pick the pen id for a code 22 upload.
     */
    private int penPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so User and SendAuth.Resp events reach
        // this fragment only while it has a view.
        EventBus.getDefault().register(this);
        textRemark = view.findViewById(R.id.me_userremark);
        // Shows the nickname at first; initPens overwrites it with the pen owner's name when the
        // user has pens.
        textRemark.setText(App.user.getNickName());
        imageIcon = view.findViewById(R.id.me_usericon);
        imageIcon.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.me_rc);
        viewPager = view.findViewById(R.id.me_pens);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // App.user must already be set here, because initPens and the lines above dereference it.
        initPens(App.user);
    }

    /**
     * 监听刚改变的用户信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetUserMsg(User user) {
        // ThreadMode.MAIN delivers this on the UI thread, so the list and pager can be rebuilt
        // here directly.
        initPens(user);
    }

    private void initPens(User user) {
        itemDatas = new ArrayList<>();
        // A null openId counts as "not bound"; it picks both the status text and whether the 立即绑定
        // link text is shown.
        boolean wxUnbound = user.getOpenId() == null;
        // The fourth argument (0 to 4) is the id that onItemClick switches on, so a row keeps its
        // action even if rows are reordered.
        itemDatas.add(new MeRecEntity(" 微信账号登录：", wxUnbound ? "尚未绑定" : "已绑定", R.mipmap.ic_weixin, 0, wxUnbound ? "立即绑定" : ""));
        // The value is the pen count plus a unit, e.g. two pens give "2支".
        itemDatas.add(new MeRecEntity(" 我   的  设   备：", user.getPens().size() + "支", R.mipmap.ic_meitem_shenfen, 1, "设备管理"));
        itemDatas.add(new MeRecEntity(" 软   件  版   本：", CommUtils.getVersionName(getContext()), R.mipmap.ic_meitem_banben, 2, "检查更新"));
        itemDatas.add(new MeRecEntity(" 反   馈  建   议", "", R.mipmap.ic_meitem_wenti, 3, ""));
        itemDatas.add(new MeRecEntity(" 退   出  账   号", "", R.mipmap.ic_meitem_tuichu, 4, ""));
        adapter = new CommonAdapter<MeRecEntity>(getContext(), R.layout.item_melist, itemDatas) {
            @Override
            protected void convert(ViewHolder holder, MeRecEntity meRecEntity, int position) {
                // Only the last row, currently logout, gets the red background; adding a row after
                // it moves the red to that row.
                if (position == itemDatas.size() - 1) {
                    holder.getConvertView().setBackgroundResource(R.drawable.bg_main_tran_red);
                } else {
                    holder.getConvertView().setBackgroundResource(R.drawable.bg_main_tran);
                }
                holder.setImageResource(R.id.me_item_ic, meRecEntity.icon);
                holder.setText(R.id.me_item_title, meRecEntity.title);
                holder.setText(R.id.me_item_title_two, meRecEntity.value);
                holder.setText(R.id.me_item_title_three, meRecEntity.three);
                TextView textView = holder.getView(R.id.me_item_title_three);
                // Underlines the third column, the action link text; rows with an empty link show
                // nothing.
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // A new list and a new JazzyAdapter are made on every call, so the pager always reflects
        // the user passed in.
        pens = new ArrayList<>();
        pens.addAll(user.getPens());
        viewPager.setAdapter(new JazzyAdapter(getContext(), viewPager, pens, this));
        if (pens != null && !pens.isEmpty()) {
            // With pens present, the remark shows the owner of the first pen; with none, it keeps
            // the nickname set in onViewCreated.
            initParentUserName(0);
        }
        // The avatar is loaded only when a head image URL exists; otherwise the ImageView keeps
        // whatever it showed before.
        if (!TextUtils.isEmpty(App.user.getHeadImg()))
            ImageLoader.getInstance().displayImage(App.user.getHeadImg(), imageIcon, App.getDisplayImageOption());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_usericon:
                // Request code 21 marks the account avatar, so onActivityResult sends it to
                // editUserHeadEx.
                PictureSelector.create(this, 21).selectPicture(true, 200, 200, 1, 1);
                break;
        }
    }


    /**
     * 设备所有人的名字
     */
    private void initParentUserName(int item) {
        // Joins the pen's nickname with the user's remark, e.g. nickname "小明" and remark "爸爸" give
        // " 小明的爸爸"; an empty nickname yields " " alone, and the remark is then ignored.
        StringBuffer stringBuffer = new StringBuffer();
        String nickName = pens.get(item).getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            stringBuffer.append(nickName);
            if (!TextUtils.isEmpty(App.user.getRemark())) {
                stringBuffer.append("的").append(App.user.getRemark());
            }
        }
        textRemark.setText(" " + stringBuffer.toString());
    }


    /**
     * 微信授权回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(SendAuth.Resp authResp) {
        // The auth code is sent to bindWechat, and on success CommUtils.getUserMsg is called to
        // refresh the user; failures fall to NetResultCallBack's default handling.
        ApiManager.getInstance().getMainApiInterface()
                .bindWechat(authResp.code)
                .enqueue(new NetResultCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        CommUtils.getUserMsg(getContext());
                    }
                });
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // The switch uses the entry's id, not the adapter position.
        switch (itemDatas.get(position).id) {
            case 0:
                //微信登录
                if (App.user != null && App.user.getOpenId() == null) {
                    CommUtils.logWX(getContext());
                }
                break;
            case 1:
                Intent intent = new Intent(getContext(), DevActivity.class);
                intent.putExtra("title", "设备管理");
                startActivity(intent);
                break;
            // The check shows a loading dialog and reports through a toast or an update dialog.
            case 2:
                //版本更新
                checkAppVersion();
                break;
            case 3:
                new DialogOpinion(getContext(), R.style.popuDialog).show();
                break;
            case 4:
                //退出账号
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("确认退出账号吗？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ApiManager.getInstance().getMainApiInterface().logOut()
                                        .enqueue(new NetResultCallBack<String>() {
                                            @Override
                                            public void onSuccess(String response) {
                                                // The stored User is deleted only after the server
                                                // accepts the logout, so a failed request leaves the
                                                // local record in place.
                                                ObjectStreamUtils.deleteObject(User.class);
                                                getMainAc().reLogin();
                                            }
                                        });
                            }
                        }).setPositiveButton("取消", null)
                        .create();
                dialog.show();
                break;
        }
    }

    /**
     * 版本更新
     */
    private void checkAppVersion() {
        loadingDialog = new LoadingDialog(getContext(), R.style.popuDialog);
        loadingDialog.show();
        ApiManager.getInstance().getMainApiInterface()
                .getLast()
                .enqueue(new NetResultCallBack<ApkVersion>() {
                    @Override
                    public void onSuccess(ApkVersion response) {
                        loadingDialog.dismiss();
                        try {
                            int versionCode = CommUtils.getVersionCode(getContext());
                            // The server's version string must be an integer; a non-numeric value
                            // throws, the catch below swallows it, and since the dialog is already
                            // dismissed nothing else is shown.
                            int netVersion = Integer.parseInt(response.getApkVersion());
                            // An equal version counts as current: local 12 with server 12 shows
                            // the toast, while server 13 opens the update dialog.
                            if (netVersion <= versionCode) {
                                Toasty.info(getContext(), "已是最新版本").show();
                            } else {
                                String apkDescribe = response.getApkDescribe();
                                StringBuffer sb = new StringBuffer();
                                if (!TextUtils.isEmpty(apkDescribe)) {
                                    // Notes are split on ";" and numbered, e.g. "修复;优化" becomes
                                    // "1.修复\n2.优化" with no newline after the last; i + 1 is added
                                    // as numbers before the string join, so the first note gets
                                    // "1." and not "01.".
                                    String[] notes = apkDescribe.split(";");
                                    for (int i = 0; i < notes.length; i++) {
                                        if (i != notes.length - 1)
                                            sb.append(i + 1 + "." + notes[i] + "\n");
                                        else
                                            sb.append(i + 1 + "." + notes[i]);
                                    }
                                }
                                AlertDialog dialog = new AlertDialog.Builder(getContext())
                                        .setTitle("发现新版本")
                                        .setMessage(sb.toString())
                                        .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Hands the APK URL to whatever app handles
                                                // ACTION_VIEW, such as a browser.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getApkUrl())));
                                            }
                                        }).setPositiveButton("取消", null)
                                        .create();
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Logs the response whether or not an update was found or parsing failed.
                        Logg.e(response);
                    }

                    @Override
                    public void onRequestFiled() {
                        super.onRequestFiled();
                        // Dismissing here as well keeps the loading dialog from staying up after a
                        // failed request.
                        loadingDialog.dismiss();
                    }
                });
    }


    private void unBindPen(String penID) {
        ApiManager.getInstance().getMainApiInterface().unBindPen(penID)
                .enqueue(new NetResultCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Toasty.info(getContext(), "解除成功").show();
                        CommUtils.getUserMsg(getContext());
                    }
                });
        //图灵机器人
        ApiManager.getInstance().getTulingApiInterface()
                .unbind("YOUR_TULING_API_KEY", App.user.getId(), penID)
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {

                    }
                });
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

        // Returning false leaves long presses unconsumed, so they have no effect on the rows.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both uploads need App.nowPen: the account avatar sends its id as "penid", the pen head
        // image the id of the tapped pen. With no current pen the picked image is dropped.
        if ((requestCode == 21 || requestCode == 22) && data != null && App.nowPen != null) {
            // The picker returns the cropped file's path under the "image_Path" extra.
            String picturePath = data.getStringExtra("image_Path");
            File file = new File(picturePath);
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("penid", requestCode == 22 ? pens.get(penPosition).getId() : App.nowPen.getId())
                    .addFormDataPart("headImg", CommUtils.md5(CommUtils.get32bitUUID()) + ".jpg",
                            RequestBody.create(MediaType.parse("image/*"), file))
                    .build();
            Call<NetResult<String>> call;
            // Code 21 goes to the user-avatar endpoint and code 22 to the pen head-image endpoint.
            if (requestCode == 21) {
                call = ApiManager.getInstance().getMainApiInterface().editUserHeadEx(requestBody);
            } else {
                call = ApiManager.getInstance().getMainApiInterface().editHeadImgEx(requestBody);
            }
            call.enqueue(new NetResultCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    // Only an avatar upload updates the screen, and only when the response looks
                    // like a URL starting with "http"; pen image uploads change nothing here on
                    // success.
                    if (requestCode == 21) {
                        if (response != null && response.startsWith("http")) {
                            App.user.setHeadImg(response);
                            ImageLoader.getInstance().displayImage(response, imageIcon, App.getDisplayImageOption());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated so a destroyed view stops receiving User
        // and auth events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void itemOnclick(int position) {
        // The tapped pen is kept for the upload; every item opens the same picker under code 22.
        penPosition = position;
        PictureSelector.create(this, 22).selectPicture(true, 200, 200, 1, 1);
    }
}

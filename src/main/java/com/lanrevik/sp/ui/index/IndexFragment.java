/*
 * Drives the home screen: shows the signed-in user and one of their pens, and opens dialogs or
 * activities from the feature buttons. onViewCreated finds the views, registers with EventBus and
 * requests user data before initUser draws from App.user, so the views exist before anything
 * writes to them. A User event re-runs initUser, while a type "0" MqttRecMsg event fills in
 * battery, WIFI and status text. The pen arrows move nowPenIndex, and showPen clamps it, publishes
 * the chosen pen in the shared App.nowPen and calls CommUtils.getPenStatus.
 */
package com.lanrevik.sp.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.eventBus.MqttRecMsg;
import com.lanrevik.sp.ui.BaseFragment;
import com.lanrevik.sp.ui.index.act.DialogAct;
import com.lanrevik.sp.ui.index.dev.DevActivity;
import com.lanrevik.sp.ui.index.email.DialogMail;
import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;
import com.lanrevik.sp.ui.index.help.HelpActivity;
import com.lanrevik.sp.ui.index.job.DialogJob;
import com.lanrevik.sp.ui.index.medal.MedalDialog;
import com.lanrevik.sp.ui.index.rankIng.DialogRankIng;
import com.lanrevik.sp.ui.index.share.DialogShare;
import com.lanrevik.sp.ui.index.sign.DialogSign;
import com.lanrevik.sp.ui.index.student.StudentBooksActivity;
import com.lanrevik.sp.ui.index.tuling.TulingActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.me.opinion.DialogOpinion;
import com.lanrevik.sp.utils.CommUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面的fragment
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Position in allPen of the pen on screen; it may fall out of range after a click, and showPen
     * clamps it before use.
     */
    private int nowPenIndex = 0;
    /**
     * Bound pens followed by managed pens, rebuilt by each initUser call; null until the first
     * call in onViewCreated.
     */
    private List<PenInfoBindedBean> allPen;
    private ImageView userIcon;
    private TextView textNickName;
    private ImageView imagePen;
    private TextView textPen, textSupper, textStatus, textWifi, textBattery;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView(). Both @Subscribe methods below receive events
        // only while registered.
        EventBus.getDefault().register(this);
        imagePen = view.findViewById(R.id.index_penImg);
        textBattery = view.findViewById(R.id.text_battery);
        textWifi = view.findViewById(R.id.text_wifi);
        userIcon = view.findViewById(R.id.index_usericon);
        userIcon.setOnClickListener(this);
        textPen = view.findViewById(R.id.index_penname);
        textSupper = view.findViewById(R.id.index_supp);
        textStatus = view.findViewById(R.id.index_penstat);
        view.findViewById(R.id.pen_left).setOnClickListener(this);
        view.findViewById(R.id.pen_right).setOnClickListener(this);
        view.findViewById(R.id.main_ynipin).setOnClickListener(this);
        view.findViewById(R.id.main_wenjian).setOnClickListener(this);
        view.findViewById(R.id.main_xiaoguo).setOnClickListener(this);
        view.findViewById(R.id.main_lingting).setOnClickListener(this);
        view.findViewById(R.id.index_qiandao).setOnClickListener(this);
        view.findViewById(R.id.index_paihangbang).setOnClickListener(this);
        view.findViewById(R.id.index_huodong).setOnClickListener(this);
        view.findViewById(R.id.index_youjian).setOnClickListener(this);
        view.findViewById(R.id.index_pk).setOnClickListener(this);
        view.findViewById(R.id.index_xz).setOnClickListener(this);
        view.findViewById(R.id.index_sb).setOnClickListener(this);
        view.findViewById(R.id.index_rw).setOnClickListener(this);
        view.findViewById(R.id.index_yx).setOnClickListener(this);
        view.findViewById(R.id.index_jx).setOnClickListener(this);
        view.findViewById(R.id.index_diy).setOnClickListener(this);
        view.findViewById(R.id.index_lp).setOnClickListener(this);
        view.findViewById(R.id.index_fk).setOnClickListener(this);
        textNickName = view.findViewById(R.id.index_name);
        // initUser runs right after with whatever App.user holds at this point; any User event
        // posted later on the bus redraws through getUserData.
        CommUtils.getUserMsg(getActivity());
        initUser();
    }

    /**
     * Rebuilds allPen with bound pens first, then managed pens. App.user and both of its pen lists
     * must be non-null, because ArrayList.addAll throws on null. nowPenIndex is not reset, so the
     * same index is kept across refreshes.
     */
    private void initUser() {
        if (!TextUtils.isEmpty(App.user.getHeadImg()))
            ImageLoader.getInstance().displayImage(App.user.getHeadImg(), userIcon, App.getDisplayImageOption());
        // Logs the whole user object as JSON at error level on every refresh.
        Logg.e(new Gson().toJson(App.user));
        textNickName.setText(App.user.getNickName());
        allPen = new ArrayList<>();
        allPen.addAll(App.user.getPenInfoBinded());
        allPen.addAll(App.user.getPenInfoManage());
        // An empty list skips showPen, whose clamp would give index -1 and make get(-1) throw; the
        // pen views and App.nowPen then keep their previous contents.
        if (!allPen.isEmpty()) {
            showPen();
        }
    }

    /**
     * EventBus picks the handler by parameter type, so User events arrive here and MqttRecMsg
     * events go to the other getUserData overload; ThreadMode.MAIN lets both touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserData(User user) {
        if (user != null) {
            initUser();
        }
    }

    /**
     * Clamps the index into the list. For example, with 3 pens, index 2 moved up to 3 becomes 2
     * again, index 0 moved down to -1 becomes 0, and index 2 in a list shrunk to 1 pen becomes 0.
     */
    private void showPen() {
        if (nowPenIndex >= allPen.size()) {
            nowPenIndex = allPen.size() - 1;
        } else if (nowPenIndex < 0) {
            nowPenIndex = 0;
        }
        // A static field on App, so the selected pen outlives this fragment and is visible to any
        // code reading App.nowPen.
        App.nowPen = allPen.get(nowPenIndex);
        // getManNo must be non-null; a value starting with "aiP" picks index_pen_p and anything
        // else picks index_ji.
        if (App.nowPen.getManNo().startsWith("aiP"))
            imagePen.setImageResource(R.mipmap.index_pen_p);
        else
            imagePen.setImageResource(R.mipmap.index_ji);
        textPen.setText(App.nowPen.getNickName() + "的笔");
        textSupper.setText(" " + App.nowPen.getEffortValue());
        // Runs on every showPen, including arrow clicks already clamped at either end of the list,
        // so repeated clicks at an end repeat this call.
        CommUtils.getPenStatus("1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_usericon:
                getMainAc().showUserTab();
                break;
            // The left arrow raises the index and the right arrow lowers it; both rely on showPen
            // to clamp, so no bounds check is made here.
            case R.id.pen_left:
                nowPenIndex++;
                showPen();
                break;
            case R.id.pen_right:
                nowPenIndex--;
                showPen();
                break;
            case R.id.index_fk:
                new DialogOpinion(getContext(), R.style.popuDialog).show();
                break;
            case R.id.index_huodong:
                new DialogAct(getContext(), R.style.popuDialog).show();
                break;
            case R.id.index_jx:
                startActivity(new Intent(getContext(), HelpActivity.class));
                break;
            case R.id.index_paihangbang:
                new DialogRankIng(getContext(), R.style.popuDialog).show();
                break;
            case R.id.index_pk:
                new DialogShare(getContext(), R.style.popuDialog).show();
                break;
            case R.id.index_qiandao:
                new DialogSign(getContext(), R.style.popuDialog).show();
                break;
            case R.id.index_rw:
                new DialogJob(getContext(), R.style.popuDialog).show();
                break;
            case R.id.index_sb:
                // intent declared in this case is in scope for the whole switch block, so the
                // main_wenjian and main_lingting cases below assign it instead of declaring it
                // again; all three open DevActivity and differ only in the title extra.
                Intent intent = new Intent(getContext(), DevActivity.class);
                intent.putExtra("title", "点读设备管理");
                startActivity(intent);
                break;
            case R.id.index_xz:
                new MedalDialog(getContext(), R.style.popuDialog).show();
                break;
            case R.id.index_youjian:
                new DialogMail(getContext(), R.style.popuDialog).show();
                break;
            case R.id.main_ynipin:
                startActivity(new Intent(getContext(), TulingActivity.class));
                break;
            case R.id.main_wenjian:
                intent = new Intent(getContext(), DevActivity.class);
                intent.putExtra("title", "设备控制");
                startActivity(intent);
                break;
            case R.id.main_xiaoguo:
                startActivity(new Intent(getContext(), StudentBooksActivity.class));
                break;
            case R.id.main_lingting:
                intent = new Intent(getContext(), DevActivity.class);
                intent.putExtra("title", "设备管理");
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserData(MqttRecMsg msg) {
        if (msg != null) {
            // getType must be non-null, and types other than "0" are ignored. Inside, a failure on
            // any line is caught and printed while earlier lines stay applied, e.g. battery text
            // updated but WIFI text not.
            if (msg.getType().equals("0")) {
                try {
                    textBattery.setText("电量：" + msg.getData().getIntValue("battery") + "%");
                    textWifi.setText("当前WIFI：" + msg.getData().getString("ssid"));
                    textStatus.setText("当前状态：已连接");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logg.e("开始启动MQTT服务失败，无用户对象");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are gone after onDestroyView, so unregistering stops the handlers from writing
        // to stale views; it also lets the next onViewCreated register again, since EventBus
        // rejects registering an already registered subscriber.
        EventBus.getDefault().unregister(this);
    }
}

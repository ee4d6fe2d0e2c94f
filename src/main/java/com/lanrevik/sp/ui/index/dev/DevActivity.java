package com.lanrevik.sp.ui.index.dev;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.constant.Signal;
import com.lanrevik.sp.module.eventBus.MqttRecMsg;
import com.lanrevik.sp.module.eventBus.MqttSendObj;
import com.lanrevik.sp.module.media.MediaManager;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.index.dev.entity.PenVersion;
import com.lanrevik.sp.ui.index.entity.PenInfoBindedBean;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.login.set.PowerActivity;
import com.lanrevik.sp.ui.pub.entity.PlayEntity;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.view.progBar.MeProgBar;
import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ruffian.library.RTextView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import es.dmoral.toasty.Toasty;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class DevActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener, MultiItemTypeAdapter.OnItemClickListener {
    private AppCompatSeekBar seekBar;
    private TextView musicName;
    private RTextView musicStart;
    private RTextView tongsuo;
    private TextView textStatus;
    private TextView textListenerStat;
    private RadioGroup radioGroup;
    private RecyclerView recyclerView;
    private RadioGroup viewGroup;
    private RadioGroup radioGroupFile;
    private List<String> listErGe;
    private List<String> listGushi;
    private List<String> listGuoXue;
    private TextView penName;
    private MeProgBar meProgBar;
    private boolean connect = false;
    private List<PenInfoBindedBean> allPen;
    private ImageView imgPen;
    private CommonAdapter devAdapter;
    private CommonAdapter adapter;
    private View viewSBGL;
    private View viewLTBB;
    private View viewSBKZ;
    private static final String PLAY_KEY = DevActivity.class.getName();
    private ImageView lingTingImg;                  //监听图标
    private AnimationDrawable animationDrawable;    //关于帧动画的实体

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_manager);
        // Registered here and unregistered in onDestroy. The subscribers below touch views, so
        // they must not fire after the activity is gone.
        EventBus.getDefault().register(this);
        imgPen = findViewById(R.id.dev_pen);
        radioGroupFile = findViewById(R.id.devgroup_tit);
        radioGroupFile.setOnCheckedChangeListener(this);
        seekBar = findViewById(R.id.music_seekbar);
        meProgBar = findViewById(R.id.index_numberp_student);
        meProgBar.setmCurrentDrawText("0%");
        seekBar.setOnTouchListener(this);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title_title)).setText(title);
        findViewById(R.id.back_up).setOnClickListener(this);
        findViewById(R.id.dev_shengji).setOnClickListener(this);
        musicName = findViewById(R.id.music_name);
        penName = findViewById(R.id.index_penname);
        findViewById(R.id.pen_left).setOnClickListener(this);
        findViewById(R.id.pen_right).setOnClickListener(this);
        findViewById(R.id.music_down).setOnClickListener(this);
        musicStart = findViewById(R.id.music_start);
        musicStart.setOnClickListener(this);
        // The click handlers cast these tags straight to boolean, so the tags must be set before
        // any click arrives.
        musicStart.setTag(false);
        findViewById(R.id.music_top).setOnClickListener(this);

        textStatus = findViewById(R.id.dev_stat);
        textStatus.setText(Html.fromHtml("设备状态：<font color='#EF97B6'>笔未连接</font>"));
        radioGroup = findViewById(R.id.liebiao);
        radioGroup.setOnCheckedChangeListener(this);
        tongsuo = findViewById(R.id.music_tongsuo);
        tongsuo.setOnClickListener(this);
        // Starts false, so the first tap sends "0" until the pen reports its lock state.
        tongsuo.setTag(false);
        recyclerView = findViewById(R.id.dev_audio_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listErGe = new ArrayList<>();
        listGuoXue = new ArrayList<>();
        listGushi = new ArrayList<>();
        //监听初始化
        lingTingImg = this.findViewById(R.id.devLtImg);
        // The cast fails unless the layout gives devLtImg an AnimationDrawable background.
        animationDrawable = (AnimationDrawable) lingTingImg.getBackground();
        this.findViewById(R.id.devPlay).setOnClickListener(this);
        textListenerStat = findViewById(R.id.dev_llstatus);
        //设备管理，聆听布布，设备控制三大模块
        viewSBGL = findViewById(R.id.view_sbgl);
        viewLTBB = findViewById(R.id.view_ltbb);
        viewSBKZ = findViewById(R.id.view_sbkz);
        viewGroup = findViewById(R.id.dev_redGroup);
        // This check runs before the listener is attached, so it only selects the button. The
        // initial panel visibility must come from the layout.
        viewGroup.check(R.id.devRadioBtn_sbkz);
        viewGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.devRadioBtn_sbkz:
                        viewSBKZ.setVisibility(View.VISIBLE);
                        viewLTBB.setVisibility(View.GONE);
                        viewSBGL.setVisibility(View.GONE);
                        break;
                    case R.id.devRadioBtn_sbgl:
                        viewSBGL.setVisibility(View.VISIBLE);
                        viewSBKZ.setVisibility(View.GONE);
                        viewLTBB.setVisibility(View.GONE);
                        break;
                    case R.id.devRadioBtn_ltbb:
                        viewLTBB.setVisibility(View.VISIBLE);
                        viewSBKZ.setVisibility(View.GONE);
                        viewSBGL.setVisibility(View.GONE);
                       LottieAnimationView ltbbView = findViewById(R.id.devPlayt);
                       ltbbView.playAnimation();
                        break;
                    case R.id.devRadioBtn_tjsb:
                        // Opens PowerActivity only. The radio button stays checked and the panels
                        // keep their current state.
                        startActivity(new Intent(DevActivity.this,PowerActivity.class));
                        break;
                }
            }
        });
        // This check runs after the listener is attached, so it does switch the panels to device
        // management.
        if (TextUtils.equals(title,"设备管理") || TextUtils.equals(title,"点读设备管理")){
            viewGroup.check(R.id.devRadioBtn_sbgl);
        }
        //为recylcer加载数据
        initPen();
    }

    private void initDevRec() {
        RecyclerView rec = findViewById(R.id.view_sbgl_rec);
        rec.setLayoutManager(new GridLayoutManager(this, 2));
        devAdapter = new CommonAdapter<PenInfoBindedBean>(this, R.layout.item_pen, allPen) {
            @Override
            protected void convert(ViewHolder holder, PenInfoBindedBean penInfoBindedBean, int position) {
                if (penInfoBindedBean.getManNo().startsWith("aiP")) {
                    holder.setImageResource(R.id.dev_pen,R.mipmap.index_pen_p);
                } else {
                    holder.setImageResource(R.id.dev_pen,R.mipmap.index_ji);
                }
                holder.setOnClickListener(R.id.dev_itemPenCheck, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPen(position);
                    }
                });
                if (penInfoBindedBean.isCheck()) {
                    holder.setText(R.id.dev_itemPenCheck, "当前已选中");
                    holder.setBackgroundRes(R.id.dev_itemPenCheck, R.drawable.tran);
                } else {
                    holder.setText(R.id.dev_itemPenCheck, "切换设备");
                    holder.setBackgroundRes(R.id.dev_itemPenCheck, R.mipmap.btn_shengji);
                }
                holder.setText(R.id.dev_itemPenName, penInfoBindedBean.getNickName());
                holder.setText(R.id.dev_itemPenVer, "当前固件：v1.0");

                holder.setOnClickListener(R.id.dev_itemPenUpdate, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkVerUp(penInfoBindedBean.getId());
                    }
                });

                holder.setOnClickListener(R.id.dev_itemPenJieBang, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(DevActivity.this)
                                .setTitle("提示")
                                .setMessage("确认解绑点读笔吗？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        unBindPen(penInfoBindedBean.getId());

                                        // The unbind request is asynchronous, so this rebuild
                                        // still reads App.user as it was before the server
                                        // replied.
                                        initPen();
                                        initDevRec();
                                    }
                                })
                                .setPositiveButton("取消", null)
                                .create()
                                .show();
                    }
                });
            }
        };
        rec.setAdapter(devAdapter);
        // Every rebuild makes the first pen current. With no pens, selectPen does nothing and
        // App.nowPen keeps its previous value.
        selectPen(0);
    }

    /**
     * Exactly one pen stays checked. App.nowPen is shared state that the command builders read for
     * the target id.
     */
    private void selectPen(int position) {
        if (allPen != null && !allPen.isEmpty()) {

            for (int i = 0; i < allPen.size(); i++) {
                allPen.get(i).setCheck(false);
            }
            allPen.get(position).setCheck(true);
            App.nowPen = allPen.get(position);
            devAdapter.notifyDataSetChanged();
            penName.setText(App.nowPen.getNickName() + "的笔");
            CommUtils.getPenStatus("1");
            // Pens whose manNo starts with "aiP" get the pen picture; all others get the other
            // picture.
            if (App.nowPen.getManNo().startsWith("aiP")) {
                imgPen.setImageResource(R.mipmap.index_pen_p);
            } else {
                imgPen.setImageResource(R.mipmap.index_ji);
            }

        }
    }

    /**
     * Sends two independent requests. Neither depends on the other, and the second one's result is
     * not used.
     */
    private void unBindPen(String penID) {
        ApiManager.getInstance().getMainApiInterface().unBindPen(penID).enqueue(new NetResultCallBack<String>() {

            @Override
            public void onSuccess(String response) {
                Toasty.info(DevActivity.this, "解除成功").show();
                CommUtils.getUserMsg(DevActivity.this);
            }
        });

        ApiManager.getInstance().getTulingApiInterface().unbind("YOUR_TULING_API_KEY", App.user.getId(), penID).enqueue(new retrofit2.Callback<JSONObject>() {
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

    private void setRecyclerView(List<String> datas) {
        adapter = new CommonAdapter<String>(this, R.layout.item_dev_file, datas) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.itemdev_name, processFileName(s));
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private String processFileName(String name) {
        String decoded = "";
        // A leading "*" marks a Base64 name holding UTF-16LE text. Any other name is decoded with
        // the platform default charset.
        if (name.indexOf("*") == 0) {
            try {
                String base64 = name.substring(1, name.length()).trim();

                // A space is not in the Base64 alphabet, so every space is read back as '+' before
                // decoding.
                base64 = base64.replaceAll(" ", "+");
                Logg.e("文件名：" + base64);
                byte[] bytes = Base64.decode(base64.getBytes(), Base64.NO_WRAP);
                decoded = new String(bytes, "UTF-16LE");
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            Logg.e("文件名：" + name);
            // Bad Base64 here throws IllegalArgumentException out of this method. The status
            // handler catches it, but the list adapter's convert does not.
            decoded = new String(Base64.decode(name, Base64.NO_WRAP));

        }
        return decoded;
    }

    /**
     * Bound pens come first, then managed pens, deduplicated by id. When both lists hold the same
     * id, the bound entry wins. The existing list object is cleared and refilled rather than
     * replaced.
     */
    private void initPen() {
        Logg.e("重新初始化 initPen");
        HashSet<String> set = new HashSet<>();
        if (allPen == null) {
            this.allPen = new ArrayList<>();
        } else {
            allPen.clear();
        }
        List<PenInfoBindedBean> datas = new ArrayList<>();
        datas.addAll(App.user.getPenInfoBinded());
        datas.addAll(App.user.getPenInfoManage());
        for (int i = 0; i < datas.size(); i++) {
            if (set.add(datas.get(i).getId())) {
                allPen.add(datas.get(i));
            }
        }
        initDevRec();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_up:
                finish();
                break;
            case R.id.music_top:
                EventBus.getDefault().post(getObj("8", null));
                break;
            case R.id.music_start:
                changePlayButton();
                EventBus.getDefault().post(getObjMp3File("6", path, fileName));
                break;
            case R.id.music_tongsuo:
                boolean isTS = (boolean) tongsuo.getTag();
                if (isTS) {
                    EventBus.getDefault().post(getCommObj("8", "1"));
                } else {
                    EventBus.getDefault().post(getCommObj("8", "0"));
                }

                break;
            case R.id.music_down:
                EventBus.getDefault().post(getObj("7", null));
                break;
            // Sends a type "9" request. The reply arrives as type 3 with inner type 9, and its
            // context 0, 1 or 2 drives the status text.
            case R.id.devPlay:
                if (connect) {
                    textListenerStat.setText("准备中...");
                    JSONObject json = new JSONObject();
                    json.put("smac", App.user.getId());
                    json.put("type", "9");
                    json.put("context", null);
                    json.put("sendtime", CommUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
                    json.put("md5", "");
                    EventBus.getDefault().post(new MqttSendObj(App.nowPen.getId(), json));
                } else {
                    Toasty.info(this, "设备离线中，暂无法聆听").show();
                }


                break;
            default:
                break;
        }
    }

    /**
     * Picks the icon from the current tag and writes the same value back, so the tag is never
     * toggled here. Callers set the tag beforehand: true shows ic_img_music_bf, false shows
     * ic_img_music_top_zt.
     */
    private void changePlayButton() {
        boolean isPlay = (boolean) musicStart.getTag();
        if (isPlay) {
            musicStart.setTag(true);
            musicStart.setIconNormal(getResources().getDrawable(R.mipmap.ic_img_music_bf));
        } else {
            musicStart.setTag(false);
            musicStart.setIconNormal(getResources().getDrawable(R.mipmap.ic_img_music_top_zt));
        }
    }

    private void checkVerUp(final String penID) {

        ApiManager.getInstance().getMainApiInterface().update("", "", 1, 10).enqueue(new NetResultCallBack<List<PenVersion>>() {
            @Override
            public void onSuccess(List<PenVersion> response) {
                VersionFragment fragment = VersionFragment.newInstance(response, penID);
                fragment.show(getSupportFragmentManager(), "version");
            }
        });


    }

    String msg = "";
    String path = "";

    String fileName = "";

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.list_erge:
                setRecyclerView(listErGe);
                break;
            case R.id.list_gushi:
                setRecyclerView(listGushi);
                break;
            case R.id.list_guoxue:
                setRecyclerView(listGuoXue);
                break;
            case R.id.music_liebiao:
                EventBus.getDefault().post(getObjMp3File("3", path, fileName));
                break;
            case R.id.music_danqu:
                EventBus.getDefault().post(getObjMp3File("9", path, fileName));
                break;
            case R.id.music_suiji:
                EventBus.getDefault().post(getObjMp3File("12", path, fileName));
                break;
            default:
                break;
        }
    }

    private MqttSendObj getObj(String msg, String context) {
        // With no current pen, an object addressed to "--" with an empty body is returned, and the
        // caller still posts it.
        if (App.nowPen == null) {
            return new MqttSendObj("--", "");
        }
        JSONObject json = new JSONObject();
        json.put("smac", App.user.getId());
        json.put("type", "3");
        json.put("msg", msg);
        // A null context defaults to the CHILD folder on the pen's storage.
        json.put("context", context == null ? "storage/sd0/C/CHILD/" : context);
        json.put("filepath", path);
        json.put("sendtime", CommUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
        json.put("md5", "");
        return new MqttSendObj(App.nowPen.getId(), json);
    }

    private MqttSendObj getObjMp3File(String msg, String filePath, String fileName) {
        if (App.nowPen == null) {
            return new MqttSendObj("--", "");
        }
        JSONObject json = new JSONObject();
        json.put("smac", App.user.getId());
        json.put("type", "3");
        json.put("msg", msg);
        json.put("context", fileName);
        json.put("filepath", filePath);
        json.put("sendtime", CommUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
        json.put("md5", "");
        return new MqttSendObj(App.nowPen.getId(), json);
    }

    private MqttSendObj getCommObj(String type, String context) {
        if (App.nowPen == null) {
            return new MqttSendObj("--", "");
        }
        JSONObject json = new JSONObject();
        json.put("smac", App.user.getId());
        json.put("type", type);
        json.put("context", context);
        json.put("sendtime", CommUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
        json.put("md5", "");
        return new MqttSendObj(App.nowPen.getId(), json);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (App.nowPen != null) {
                    JSONObject json = new JSONObject();
                    json.put("smac", App.user.getId());
                    json.put("type", "1");
                    json.put("context", String.valueOf(seekBar.getProgress()));
                    json.put("sendtime", CommUtils.getNowTime("yyyy-MM-dd HH:mm:ss"));
                    json.put("md5", "");

                    EventBus.getDefault().post(new MqttSendObj(App.nowPen.getId(), json));
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserData(User user) {
        if (user != null) {
            initPen();
        } else {
            Logg.e("开始启动MQTT服务失败，无用户对象");
        }
    }

    private String pathErGe;
    private String pathGushi;
    private String pathGuoXue;

    /**
     * Message type "0" carries the pen status, "3" carries command replies and "2" carries the
     * folder listings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserData(MqttRecMsg msg) {
        Logg.e("devActivity:" + msg);
        if (msg != null) {
            if (msg.getType().equals("0")) {
                //设备基本状态信息，更新UI
                try {
                    CommUtils.getPenStatus("2");
                    // connect starts false and only becomes true here. The listen button checks
                    // it.
                    connect = true;
                    textStatus.setText(Html.fromHtml("设备状态：<font color=#3F9D00>已连接</font>"));
                    // A play value of 0 sets the tag true, which shows the ic_img_music_bf icon.
                    int play = msg.getData().getIntValue("play");
                    if (play == 0) {
                        musicStart.setTag(true);
                    } else {
                        musicStart.setTag(false);
                    }
                    changePlayButton();
                    seekBar.setProgress(msg.getData().getIntValue("vol"));
                    ((TextView) findViewById(R.id.battery)).setText(" " + msg.getData().getIntValue("battery") + "%");
                    ((TextView) findViewById(R.id.ssid)).setText(" " + msg.getData().getString("ssid"));
                    int stotal = msg.getData().getIntValue("stotal");
                    int free = msg.getData().getIntValue("sfree");
                    Logg.e(stotal + "---" + free);
                    meProgBar.setMax(stotal);
                    meProgBar.setProgress(free);
                    // The division is done in double, so a stotal of 0 does not throw. For
                    // example, stotal 8000 and free 2000 show "25%". Note that the bar is filled
                    // with free space, not used space.
                    meProgBar.setmCurrentDrawText((int) (free * 1.0 / stotal * 100) + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.getType().equals("3")) {
                int type = msg.getData().getIntValue("type");
                //操作指令返回
                if (type == 8) {
                    int context = msg.getData().getIntValue("context");
                    // The tag is stored inverted below, so it holds the value the next tap should
                    // send. If the pen reports 1, the icon shows on and the tag becomes false, so
                    // onClick then sends "0".
                    tongsuo.setTag(context == 1);

                    Boolean isCheck = (Boolean) tongsuo.getTag();
                    if (isCheck) {
                        tongsuo.setTag(false);
                        tongsuo.setIconNormal(getResources().getDrawable(R.mipmap.ic_ts_on));
                    } else {
                        tongsuo.setTag(true);
                        tongsuo.setIconNormal(getResources().getDrawable(R.mipmap.iic_ts_off));
                    }
                } else if (type == 3) {
                    Integer context = msg.getData().getInteger("context");
                    //监听是否和当前的执行方法一致
                    //并设置当前选中的歌曲---
                    try {
                        String play = msg.getData().getString("play");
                        if (play != null || context != null) {   //监听播放状态是否一致
                            // A play value of "1" leaves the tag false, which shows
                            // ic_img_music_top_zt. A missing or other value makes the tag true.
                            musicStart.setTag(!(play != null && play.equals("1")));
                            changePlayButton();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The mode codes match onItemClick. Single is 9/10/11, list is 3/4/5 and
                    // random is 12/13/14, in the order erge, gushi, guoxue.
                    if (context == null) {
                        // A reply without a mode leaves the radios as they are.
                    } else if (context == 9 || context == 10 || context == 11) {
                        radioGroup.check(R.id.music_danqu);
                    } else if (context == 3 || context == 4 || context == 5) {
                        radioGroup.check(R.id.music_liebiao);
                    } else if (context == 12 || context == 13 || context == 14) {
                        radioGroup.check(R.id.music_suiji);
                    }
                    try {
                        String mp3File = msg.getData().getString("mp3file");
                        musicName.setText(processFileName(mp3File));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 1) {
                    seekBar.setProgress(msg.getData().getIntValue("context"));
                }else if (type == 9){
                    JSONObject data = msg.getData();
                    Integer context = data.getInteger("context");
                    if(context == 0){
                        textListenerStat.setText("准备中，请稍候...");
                    }else if(context == 1){
                        String url = data.getString("url");
                        lingTingImg.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                        // Playback is tagged with PLAY_KEY so that lingTingImg can tell its own
                        // stop signal apart from other players.
                        MediaManager.getInstance().startPlay(this,url, PLAY_KEY);
                        textListenerStat.setText("点击下方按钮开始聆听");
                    }else if(context == 2){
                        textListenerStat.setText("监听失败，请重试...");
                    }
                }
            } else if (msg.getType().equals("2")) {

                //设备列表信息
                JSONArray array = msg.getData().getJSONArray("array");
                // An empty or missing listing leaves the current lists and paths untouched.
                if(array==null || array.isEmpty()){
                    return;
                }
                for (int i = 0; i < array.size(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    //将path保存为全局属性
                    String oldPath = jsonObject.getString("file_path");
                    // Only the decoded path is compared with the folder suffixes. The Base64 form
                    // is what gets stored and later sent as filepath.
                    String file_path = new String(Base64.decode(oldPath.getBytes(), Base64.NO_WRAP));
                    String mp3file = jsonObject.getString("mp3file");
                    String[] files = null;
                    if (mp3file != null) {
                        // split drops trailing empty strings, so "a;b;" gives two entries. An
                        // entry may still be empty if two separators are adjacent.
                        files = mp3file.split(";");
                    }
                    if (file_path.endsWith("CHILD/")) {

                        pathErGe = oldPath;
                        listErGe.clear();
                        if (files != null) {
                            listErGe.addAll(Arrays.asList(files));
                        }
                    } else if (file_path.endsWith("CHINESE/")) {
                        pathGuoXue = oldPath;
                        listGuoXue.clear();
                        if (files != null) {
                            listGuoXue.addAll(Arrays.asList(files));
                        }
                    } else if (file_path.endsWith("STORY/")) {
                        pathGushi = oldPath;
                        listGushi.clear();
                        if (files != null) {
                            listGushi.addAll(Arrays.asList(files));
                        }
                    }

                }
                // Rebuilds the visible list for whichever file tab is checked. If none is checked
                // the id is -1, which falls to default and changes nothing.
                onCheckedChanged(radioGroupFile, radioGroupFile.getCheckedRadioButtonId());
            }
        } else {
            Logg.e("开始启动MQTT服务失败，无用户对象");
        }

    }


    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Each command code comes from the selected file tab plus the play mode. The tab picks the
        // offset (erge +0, gushi +1, guoxue +2) and the mode picks the base (list 3, single 9,
        // random 12). For example, gushi in single mode sends "10".
        int checkTitle = radioGroupFile.getCheckedRadioButtonId();
        int bofang = radioGroup.getCheckedRadioButtonId();
        if (checkTitle == R.id.list_erge && bofang == R.id.music_liebiao) {
            path = pathErGe;
            fileName = listErGe.get(position);
            msg = "3";
        } else if (checkTitle == R.id.list_erge && bofang == R.id.music_danqu) {
            path = pathErGe;
            fileName = listErGe.get(position);
            msg = "9";
        } else if (checkTitle == R.id.list_erge && bofang == R.id.music_suiji) {
            path = pathErGe;
            fileName = listErGe.get(position);
            msg = "12";
        } else if (checkTitle == R.id.list_gushi && bofang == R.id.music_suiji) {
            path = pathGushi;
            fileName = listGushi.get(position);
            msg = "13";
        } else if (checkTitle == R.id.list_gushi && bofang == R.id.music_liebiao) {
            path = pathGushi;
            fileName = listGushi.get(position);
            msg = "4";
        } else if (checkTitle == R.id.list_gushi && bofang == R.id.music_danqu) {
            path = pathGushi;
            fileName = listGushi.get(position);
            msg = "10";
        } else if (checkTitle == R.id.list_guoxue && bofang == R.id.music_danqu) {
            path = pathGuoXue;
            fileName = listGuoXue.get(position);
            msg = "11";
        } else if (checkTitle == R.id.list_guoxue && bofang == R.id.music_suiji) {
            path = pathGuoXue;
            fileName = listGuoXue.get(position);
            msg = "14";
        } else if (checkTitle == R.id.list_guoxue && bofang == R.id.music_liebiao) {
            path = pathGuoXue;
            fileName = listGuoXue.get(position);
            msg = "5";
        }
        // If no branch matched, for example when a group has nothing checked, the previous msg,
        // path and fileName are posted again.
        EventBus.getDefault().post(getObjMp3File(msg,path,fileName));
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }
    @Subscribe
    public void lingTingImg(PlayEntity playEntity){
        if(playEntity!=null){
            if(TextUtils.equals(playEntity.pream,PLAY_KEY) && playEntity.signal== Signal.PLAY_STOP){
                lingTingImg.setVisibility(View.GONE);
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }

        }
    }
}

/*
 * Collects a child's profile for the device whose id arrives as the "mac" extra, then submits it.
 * The avatar is uploaded as soon as a picture comes back in onActivityResult, and file is set only
 * when that upload answers with an http URL. sendDatas refuses to go on without file, then sends
 * the nickname, birthday text and sex through editByApp. On success, success() either starts
 * MainActivity or refreshes the user data, then closes this screen and calls
 * App.finishAllConfActivity.
 */
package com.lanrevik.sp.ui.login.set;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.utils.CommUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wildma.pictureselector.PictureSelector;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 设备激活-宝宝信息
 */
public class ChangeBabyInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Device id from the launching intent; used as penid in the avatar upload and as the first
     * editByApp argument.
     */
    private String mac;
    private ImageView imageView;
    private TextView textXingBie, textShengRi;
    /**
     * Non-null only after an avatar upload succeeds, so sendDatas treats it as proof the avatar is
     * done.
     */
    private File file;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changebabyinfo);
        App.taskActivitys.add(this);
        mac = getIntent().getStringExtra("mac");
        imageView = findViewById(R.id.select_usericon);
        imageView.setOnClickListener(this);
        textXingBie = findViewById(R.id.xingbie);
        textXingBie.setOnClickListener(this);
        textShengRi = findViewById(R.id.shengri);
        textShengRi.setOnClickListener(this);

        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    private void success() {
        // When the main screen is not running it is started; otherwise only CommUtils.getUserMsg
        // runs.
        if (!App.mainAvtivityIsRuning) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            CommUtils.getUserMsg(this);
        }
        finish();
        App.finishAllConfActivity();
    }

    /**
     * A year of zero means no date has been picked yet; month is 0-based, as DatePicker supplies
     * it.
     */
    int year, month, day;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xingbie:
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangeBabyInfoActivity.this, R.style.Theme_AppCompat_Light_Dialog)
                        .setTitle("请选择性别")
                        .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is 男 and index 1 is 女; sendDatas later maps 女 to sex 1
                                // and anything else to 0.
                                if (which == 0) {
                                    textXingBie.setText("男");
                                } else if (which == 1) {
                                    textXingBie.setText("女");
                                }
                            }
                        });
                builder.create().show();
                break;
            case R.id.shengri:
                // no date picked yet: start from today
                if (year == 0) {
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DATE);
                }
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.Theme_AppCompat_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        ChangeBabyInfoActivity.this.year = year;
                        ChangeBabyInfoActivity.this.month = month;
                        ChangeBabyInfoActivity.this.day = dayOfMonth;
                        // DatePicker months are 0-based, so picking 5 March 2020 arrives as month
                        // 2 and is shown, and later sent, as "2020-3-5", with no zero padding.
                        textShengRi.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, year, month, day);
                datePickerDialog.show();
                break;
            case R.id.select_usericon:
                // Request code 21 is the one onActivityResult checks for the chosen picture path.
                PictureSelector.create(this, 21).selectPicture(
                        true,
                        200,
                        200,
                        1,
                        1);
                break;
            case R.id.next_btn:
                sendDatas();
                break;
        }
    }

    /**
     * Checks run in order: avatar, nickname, sex, birthday; the first missing one stops with a
     * toast. The fourth editByApp argument is always empty.
     */
    private void sendDatas() {
        if (file == null) {
            Toasty.info(this, "请上传头像").show();
            return;
        }
        String xiaoming = ((EditText) findViewById(R.id.xiaoming)).getText().toString().trim();
        if (TextUtils.isEmpty(xiaoming)) {
            Toasty.info(this, "请输入小名").show();
            return;
        }
        String xingbie = textXingBie.getText().toString().trim();
        if (TextUtils.isEmpty(xingbie)) {
            Toasty.info(this, "请选择性别").show();
            return;
        }
        String shengri = textShengRi.getText().toString().trim();
        if (TextUtils.isEmpty(shengri)) {
            Toasty.info(this, "请选择生日").show();
            return;
        }
        int sex = 0;
        if (xingbie.equals("女")) {
            sex = 1;
        }

        ApiManager.getInstance().getMainApiInterface()
                .editByApp(
                        mac,
                        xiaoming,
                        shengri,
                        "",
                        sex)
                .enqueue(new NetResultCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        success();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        //结果回调
        if (requestCode == 21 && data != null) {
            String picturePath = data.getStringExtra("image_Path");
            final File file = new File(picturePath);
            // The upload file name is the MD5 of CommUtils.get32bitUUID() plus ".jpg", and the
            // request carries the device id as penid.
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("penid", mac)
                    .addFormDataPart("headImg", CommUtils.md5(CommUtils.get32bitUUID()) + ".jpg", RequestBody.create(MediaType.parse("image/*"), file))
                    .build();
            Call<NetResult<String>> call = ApiManager.getInstance().getMainApiInterface().editHeadImgEx(requestBody);
            call.enqueue(new NetResultCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    // Only a response starting with "http" counts as success: it copies the local
                    // file into the field it shadows and shows the remote image.
                    if (response != null && response.startsWith("http")) {
                        ChangeBabyInfoActivity.this.file = file;
                        ImageLoader.getInstance().displayImage(response, imageView, App.getDisplayImageOption());
                    }
                }
            });
        }
    }
}

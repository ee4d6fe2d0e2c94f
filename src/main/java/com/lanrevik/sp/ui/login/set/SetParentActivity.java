/*
 * Collects the parent's nickname, role and avatar before moving on to PowerActivity. The role
 * field is an autocomplete box backed by six fixed relatives, opened on demand by a dropdown
 * button. Tapping the avatar opens a picture selector. The chosen image is uploaded as multipart
 * form data and, if the reply is a URL, stored on App.user and shown. Continuing requires all
 * three values to be present and writes the nickname and role into the App instance.
 */
package com.lanrevik.sp.ui.login.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.utils.CommUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wildma.pictureselector.PictureSelector;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.logg.Logg;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * @Description: 简单填写信息感觉
 */
public class SetParentActivity extends BaseActivity implements View.OnClickListener {

    private AutoCompleteTextView autoCompleteTextView;
    private List<String> parents;
    private ImageView imageIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_parent);
        autoCompleteTextView = findViewById(R.id.autoCommtext);
        parents = new ArrayList<>();
        parents.add("爸爸");
        parents.add("妈妈");
        parents.add("爷爷");
        parents.add("奶奶");
        parents.add("哥哥");
        parents.add("姐姐");
        // These are suggestions only; the field still takes any typed text, and the submit check
        // only requires it to be non-empty.
        autoCompleteTextView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_autotext, R.id.sprin_text, parents));
        findViewById(R.id.auto_down).setOnClickListener(this);
        findViewById(R.id.setparent_btn).setOnClickListener(this);
        imageIcon = findViewById(R.id.select_usericon);
        imageIcon.setOnClickListener(this);
        // A head image already stored on App.user is shown at once, and it also satisfies the
        // avatar check in onClick without a new upload.
        if(!TextUtils.isEmpty(App.user.getHeadImg())) {
            ImageLoader.getInstance().displayImage(App.user.getHeadImg(), imageIcon, App.getDisplayImageOption());
        }
        App.taskActivitys.add(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_down:
                autoCompleteTextView.showDropDown();
                break;
            case R.id.select_usericon:
                // Request code 21 here must match the check in onActivityResult, which uploads the
                // selected image.
                PictureSelector.create(this, 21).selectPicture(true, 200, 200, 1, 1);
                break;
            case R.id.setparent_btn:
                EditText editText = findViewById(R.id.nicheng);
                String nickeName = editText.getText().toString().trim();
                String role = autoCompleteTextView.getText().toString();
                // Checks run in order nickname, role, avatar; the first empty one shows its toast
                // and break skips the rest, so one message appears per tap.
                if(TextUtils.isEmpty(nickeName)){
                    Toasty.info(this,"请输入昵称").show();
                    break;
                }
                if(TextUtils.isEmpty(role)){
                    Toasty.info(this,"请选择身份").show();
                    break;
                }
                // This check reads App.user rather than the ImageView, so it passes only after an
                // upload has stored a URL, or when one existed already.
                if(TextUtils.isEmpty(App.user.getHeadImg())){
                    Toasty.info(this,"请上传头像").show();
                    break;
                }
                ((App)getApplicationContext()).setNickName(nickeName);
                ((App)getApplicationContext()).setRemark(role);
                // This activity is not finished, so back returns here with the entered values.
                startActivity(new Intent(this,PowerActivity.class));

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logg.e("data1："+data);
        // resultCode is not checked; any result for request 21 that carries data starts an upload
        // of the file named by image_Path.
        if (requestCode == 21) {
            Logg.e("data："+data);
            if (data != null) {
                final String picturePath = data.getStringExtra("image_Path");
                final File file = new File(picturePath);
                // The form part is named headImg, with a file name made from the MD5 of
                // get32bitUUID() plus ".jpg".
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("headImg", CommUtils.md5(CommUtils.get32bitUUID()) + ".jpg", RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
                Call<NetResult<String>> call = ApiManager.getInstance().getMainApiInterface().editUserHeadEx(requestBody);
                call.enqueue(new NetResultCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Only a reply starting with "http" is taken as the new image URL;
                        // anything else leaves App.user and the ImageView unchanged.
                        if (response != null && response.startsWith("http")) {
                            App.user.setHeadImg(response);
                            ImageLoader.getInstance().displayImage(response, imageIcon, App.getDisplayImageOption());
                        }
                    }
                });
            }
        }
    }
}

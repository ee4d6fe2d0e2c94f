/*
 * Signs a user in either with phone number and password or through a WeChat authorization response
 * delivered over EventBus, then loads the profile and moves on. Both paths read the locally
 * persisted User through ObjectStreamUtils, overwrite its token and subscribe fields from the
 * server reply, save it back, publish it as App.user and call getUserData, whose success hands the
 * merged user to CommUtils.routePage. Registration, password reset and WeChat phone binding run in
 * RegActivity, started with request code 10010. When it returns result code 10010 with phone and
 * password, onActivityResult fills the fields and logs in automatically.
 */
package com.lanrevik.sp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestActivity;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.index.entity.UserMsg;
import com.lanrevik.sp.ui.login.entity.Login;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.pub.LoadingDialog;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import es.dmoral.toasty.Toasty;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LottieAnimationView lottieAnimationView;
    private LoadingDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        lottieAnimationView=findViewById(R.id.logini_lottieAnimationView);
        TextView textView=findViewById(R.id.login_weixin);
        textView.setText(Html.fromHtml("<u> 微 信 绑 定 一 键 登 录</u>"));
        textView.setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_reg).setOnClickListener(this);
        findViewById(R.id.test).setOnClickListener(this);
        TextView wjmm=findViewById(R.id.login_wjmm);
        wjmm.setText(Html.fromHtml("<u>忘 记 密 码</u>"));
        wjmm.setOnClickListener(this);
        // Registering here is what lets wxLogin receive SendAuth.Resp events; onDestroy
        // unregisters, so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_weixin:
                // Only starts WeChat authorization; the outcome arrives later as a SendAuth.Resp
                // event handled by wxLogin.
                CommUtils.logWX(this);
                break;
            case R.id.login_btn:
                login(v);
                break;
            case R.id.login_reg:
                Intent intent = new Intent(this, RegActivity.class);
                // With isreg true RegActivity shows the agreement row and sends the reg request.
                intent.putExtra("isreg", true);
                startActivityForResult(intent, 10010);
                break;
            case R.id.login_wjmm:
                // With neither isreg nor token, RegActivity keeps its default reReg request.
                Intent forgetIntent = new Intent(this, RegActivity.class);
                forgetIntent.putExtra("title", "忘 记 密 码");
                startActivityForResult(forgetIntent, 10010);
                break;
            case R.id.test:
                startActivity(new Intent(this, TestActivity.class));
                break;
        }
    }

    /**
     * The view argument is never read, which lets onActivityResult call this with null.
     */
    private void login(View v)
    {
        String tel=((EditText)findViewById(R.id.login_edit_tel)).getText().toString().trim();
        String pwd=((EditText)findViewById(R.id.login_edit_pwd)).getText().toString().trim();
        if(TextUtils.isEmpty(tel))
        {
            Toasty.warning(this,"请输入手机号").show();
            return;
        }
        if(TextUtils.isEmpty(pwd))
        {
            Toasty.warning(this,"请输入密码").show();
            return;
        }
        // Kept in a field so both network callbacks can dismiss it; each attempt creates a new
        // dialog.
        dialog=new LoadingDialog(this,R.style.popuDialog);
        dialog.show();
        ApiManager.getInstance().getMainApiInterface().login(tel, pwd).enqueue(new NetResultCallBack<Login>() {
            @Override
            public void onSuccess(Login login) {
                dialog.dismiss();
                // The stored user is updated rather than replaced, so fields not set below keep
                // their saved values.
                User user = ObjectStreamUtils.readObject(User.class);
                user.setTel(tel);
                user.setToken(login.getToken());
                user.setSubscribe(login.getSubscribe());
                user.setPwd(pwd);
                ObjectStreamUtils.saveObject(user);
                App.user = user;
                // The login reply's token must already be in App.user and on disk before the
                // profile request is sent.
                getUserData(user);
            }

            @Override
            public void onRequestFiled() {
                // The base callback's failure handling runs first, then the dialog is dismissed so
                // it is closed on both outcomes.
                super.onRequestFiled();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only RegActivity's successful submit sets this result code; requestCode is not
            // checked.
            if (resultCode == 10010) {
                ((EditText)findViewById(R.id.login_edit_tel)).setText(data.getStringExtra("tel"));
                ((EditText)findViewById(R.id.login_edit_pwd)).setText(data.getStringExtra("pwd"));
                login(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Clearing App.user on back means a user set by an earlier step does not outlive the login
        // screen.
        App.user=null;
    }
    /**
     * No failure override is given, so a failed profile load leaves the user on this screen.
     */
    private void getUserData(final User user){
        ApiManager.getInstance().getMainApiInterface().getUserData().enqueue(new NetResultCallBack<UserMsg>() {
            @Override
            public void onSuccess(UserMsg userMsg) {
                Logg.e("用户信息："+userMsg);
                CommUtils.changeUser(user,userMsg);
                CommUtils.routePage(LoginActivity.this,user);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lottieAnimationView.cancelAnimation();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe
    public void wxLogin(SendAuth.Resp resp){
        // The authorization code is sent together with an MD5 signature of the code joined to a
        // fixed suffix, the same scheme RegActivity uses for the phone number.
        ApiManager.getInstance().getMainApiInterface().loginappWechat(resp.code, CommUtils.md5(resp.code + "SIGN_SALT_PLACEHOLDER")).enqueue(new NetResultCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply code of 800 has no token-based login yet, so the token is passed to
                // RegActivity, where a non-empty token selects the appregisterWechat call.
                if (jsonObject.getIntValue("code")==800){
                    Intent intent = new Intent(LoginActivity.this, RegActivity.class);
                    intent.putExtra("title", "微 信 绑 定 手 机 号");
                    intent.putExtra("token",jsonObject.getString("token"));
                    startActivityForResult(intent, 10010);
                }else{
                    // Same persist, publish and profile-load sequence as password login, but the
                    // password and phone are left as stored.
                    User user=ObjectStreamUtils.readObject(User.class);
                    user.setToken(jsonObject.getString("token"));
                    user.setSubscribe(jsonObject.getString("subscribe"));
                    ObjectStreamUtils.saveObject(user);
                    App.user=user;
                    getUserData(user);
                }
            }
        });
    }
}

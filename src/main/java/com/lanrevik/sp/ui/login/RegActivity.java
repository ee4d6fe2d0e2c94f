/*
 * One screen serving three flows chosen by intent extras: registration when isreg is true, WeChat
 * phone binding when a token is passed, and otherwise the reReg request used by the
 * forgotten-password entry. Submitting validates phone, verification code and a repeated password
 * of at least six characters, and for registration and WeChat binding also the agreement checkbox.
 * On success it returns the phone and password to the caller with result code 10010 and finishes.
 * The code button requests an SMS code and, once the server accepts, starts a 60-second countdown
 * that keeps the button disabled; finish cancels that timer.
 */
package com.lanrevik.sp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevik.sp.R;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.pub.WebActivity;
import com.lanrevik.sp.utils.CommUtils;

import es.dmoral.toasty.Toasty;

import ezy.ui.view.RoundButton;

import retrofit2.Call;

public class RegActivity extends BaseActivity implements View.OnClickListener {
    private RoundButton textBtn, btnAuthCode;
    private EditText editTel, editAuthCode, editPwd, editPwdT;
    private ImageView imageIcon;
    private boolean isReg = false;
    /**
     * Replaced in onCreate by the intent extra, which can be null; TextUtils.isEmpty treats null
     * and empty alike.
     */
    private String token = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        imageIcon = findViewById(R.id.ic_reg);
        // The tag holds the agreement state as a Boolean; it must be set before any click because
        // onClick and regUser cast it directly.
        imageIcon.setTag(false);
        imageIcon.setOnClickListener(this);
        btnAuthCode = findViewById(R.id.reg_yzm_btn);
        editTel = findViewById(R.id.reg_tel);
        editAuthCode = findViewById(R.id.reg_yzm);
        editPwd = findViewById(R.id.reg_pwd);
        editPwdT = findViewById(R.id.reg_pwd_re);
        textBtn = findViewById(R.id.reg_btn);
        textBtn.setOnClickListener(this);
        TextView regLink = findViewById(R.id.reg_link);
        regLink.setText(Html.fromHtml("<u>我 已 阅 读 并 同 意 本 软 件 条 款</u>"));
        regLink.setOnClickListener(this);
        findViewById(R.id.reg_yzm_btn).setOnClickListener(this);
        isReg = getIntent().getBooleanExtra("isreg", false);
        String tit = getIntent().getStringExtra("title");
        if (tit != null) {
            ((TextView) findViewById(R.id.reg_tit)).setText(tit);
        }
        token = getIntent().getStringExtra("token");
        if (isReg) {
            textBtn.setText("注  册");
            findViewById(R.id.view_regline).setVisibility(View.VISIBLE);
        } else {
            textBtn.setText("完  成");
            findViewById(R.id.view_regline).setVisibility(View.GONE);
        }
        // A WeChat binding shows the agreement row even when isReg is false and the button reads
        // the completion label.
        if (!TextUtils.isEmpty(token)) {
            findViewById(R.id.view_regline).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_reg:
                // Toggles the checkbox image and stored state together so the tag always matches
                // what is drawn.
                boolean agreed = (boolean) imageIcon.getTag();
                if (agreed) {
                    imageIcon.setImageResource(R.mipmap.ic_reg_meidagou);
                    imageIcon.setTag(false);
                } else {
                    imageIcon.setImageResource(R.mipmap.ic_reg_dagou);
                    imageIcon.setTag(true);
                }
                break;
            case R.id.reg_btn:
                regUser();
                break;
            case R.id.reg_link:
                // Opens the bundled terms page from the app assets.
                startActivity(WebActivity.getIntent(RegActivity.this, "file:///android_asset/private.html", true, false,0, "软件条款"));
                break;
            case R.id.reg_yzm_btn:
                getAuthCode();
                break;
        }
    }

    private void regUser() {
        final String tel = editTel.getText().toString().trim();
        final String authCode = editAuthCode.getText().toString().trim();
        final String pwd = editPwd.getText().toString().trim();
        String pwdT = editPwdT.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            Toasty.info(this, "请输入手机号").show();
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            Toasty.info(this, "请输入验证码").show();
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toasty.info(this, "请输入密码").show();
            return;
        }
        if (!pwd.equals(pwdT)) {
            Toasty.info(this, "两次输入密码不一致").show();
            return;
        }
        // Checked after the equality test, so mismatched entries are reported first; for example
        // "12345" in both fields passes equality and stops here.
        if (pwd.length() < 6) {
            Toasty.info(this, "密码长度不能少于6位").show();
            return;
        }
        // reReg is the default request, replaced below only for registration or binding; if both
        // isReg and a token are set, isReg wins.
        Call<NetResult<String>> call = ApiManager.getInstance().getMainApiInterface().reReg(tel, pwd, authCode);
        // The agreement is required only in the two branches below; the reReg path ignores it.
        boolean agreed = (boolean) imageIcon.getTag();
        if (isReg) {
            if (!agreed) {
                Toasty.info(this, "请勾选用户协议").show();
                return;
            }
            call = ApiManager.getInstance().getMainApiInterface().reg(tel, pwd, authCode);
        } else if (!TextUtils.isEmpty(token)) {
            if (!agreed) {
                Toasty.info(this, "请勾选用户协议").show();
                return;
            }
            call = ApiManager.getInstance().getMainApiInterface().appregisterWechat(tel, pwd, authCode, token);
        }
        call.enqueue(new NetResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // Reuses the starting intent as result data, so its original extras travel back
                // beside tel and pwd; LoginActivity reads only those two.
                Intent intent = getIntent();
                intent.putExtra("tel", tel);
                intent.putExtra("pwd", pwd);
                setResult(10010, intent);
                finish();
            }
        });
    }

    private void getAuthCode() {
        final String tel = editTel.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            Toasty.info(this, "请输入手机号").show();
            return;
        }
        // The phone number is signed with an MD5 of the number joined to a fixed suffix.
        ApiManager.getInstance().getMainApiInterface().getCode(tel, CommUtils.md5(tel + "SIGN_SALT_PLACEHOLDER")).enqueue(new NetResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The countdown starts only after the server accepts, so a failed request leaves
                // the button usable.
                startCountDownTimer();
            }
        });
    }


    private CountDownTimer countDownTimer;

    private synchronized void startCountDownTimer() {
        // Cancelling the previous timer keeps two countdowns from writing to the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        btnAuthCode.setEnabled(false);
        // 60000 ms total in 1000 ms ticks; integer division shows whole seconds, e.g. 59999 ms
        // left displays "59s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnAuthCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label once the minute has passed.
                btnAuthCode.setEnabled(true);
                btnAuthCode.setText("获取");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Stops pending ticks from updating the button after the screen has closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}

/*
 * Drives the app's account screens under Robolectric against a test API server: the start screen,
 * password login, registration, password reset, WeChat login with phone binding, and token renewal
 * after a 401. Each test starts from WelcomeActivity through start(), and every later screen is
 * reached through open(), which waits for the started Intent, checks its target class and builds
 * that activity from the same Intent. Controllers built by open() are kept in opened so tearDown
 * can destroy them. Results between screens are not delivered by Robolectric on their own, so
 * regDone and wechatReplies pass them back by hand.
 */
package com.lanrevik.sp.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.WelcomeActivity;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.UserMsgService;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.login.set.SelectEventActivity;
import com.lanrevik.sp.ui.pub.WebActivity;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.lanrevik.sp.view.TWebView;
import com.lanrevik.sp.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's start, password and WeChat login, registration, reset, terms, session renewal. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Every controller built by open(), in build order; tearDown destroys them, and a test that
     * destroys one early must remove it from this list first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @After
    public void tearDown() {
        // Destroys each screen the test brought up, so no activity outlives its test.
        for (ActivityController<?> c : opened) c.destroy();
        // Tears down the shared ImageLoader singleton at the end of each test.
        ImageLoader.getInstance().destroy();
    }

    /** The app's start with the stored user (if any) up to the screen it opens. */
    private Activity start(Class<? extends Activity> expected) {
        // Fails unless WelcomeActivity hands over to the expected screen and also finishes itself.
        WelcomeActivity welcome = TestSupport.welcome();
        Activity next = open(welcome, expected);
        assertTrue(welcome.isFinishing());
        return next;
    }

    /** Waits for the screen `from` starts, checks its class and brings it up. */
    private <T extends Activity> T open(Activity from, Class<T> expected) {
        // Runs queued work until a start request appears; peek leaves the request in place so the
        // next line can take it.
        TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Taking the Intent removes it from the queue, so a later peekNextStartedActivity sees
        // only newer starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the target with the very Intent that was sent, so its extras reach the new screen
        // as they would on a device.
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickAndToast(Activity a, int id, String toast) {
        // The count is read before the click, so an identical toast from an earlier click cannot
        // end the wait; both a new toast and the matching text are needed.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** RegActivity: SMS code with its countdown, the fields, then its result back into login. */
    private void fillReg(RegActivity reg, String tel, String pwd) {
        type(reg, R.id.reg_tel, tel);
        reg.findViewById(R.id.reg_yzm_btn).performClick();
        // The button turns disabled once the countdown starts; waiting for that proves the code
        // request went out.
        TestSupport.idleUntil(() -> !reg.findViewById(R.id.reg_yzm_btn).isEnabled());
        // Moves the main looper 60 seconds ahead, so the countdown must finish within that time
        // for the label check to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取", text(reg, R.id.reg_yzm_btn));
        // The valid code is read back from the API server for this number.
        type(reg, R.id.reg_yzm, TestSupport.api().smsCode(tel));
        type(reg, R.id.reg_pwd, pwd);
        type(reg, R.id.reg_pwd_re, pwd);
    }

    private void regDone(LoginActivity login, RegActivity reg) {
        reg.findViewById(R.id.reg_btn).performClick();
        // The login screen only continues once RegActivity finishes with result code 10010.
        TestSupport.idleUntil(reg::isFinishing);
        assertEquals(10010, shadowOf(reg).getResultCode());
        // Gives the login screen RegActivity's result by hand, since the test runner does not
        // route it.
        shadowOf(login).receiveResult(reg.getIntent(), 10010, shadowOf(reg).getResultIntent());
    }

    private static String tel() {
        // Gives an 11-digit number from 16000000000 up; for example nanoTime % 1000000000 =
        // 123456789 gives 16123456789, so each run is very likely a new phone number.
        return String.valueOf(16000000000L + System.nanoTime() % 1000000000L);
    }

    /** Password login with its refusals: empty fields, a wrong password answered by the server, then home. */
    @Test
    public void passwordLogin() {
        String[] acc = Accounts.fresh();
        Accounts.pen(acc, "小华");
        // Nothing is stored yet, so the start goes to the login screen.
        LoginActivity login = (LoginActivity) start(LoginActivity.class);
        LottieAnimationView lottie = login.findViewById(R.id.logini_lottieAnimationView);
        // Passes only once the Lottie animation has loaded and moved past its first frame.
        TestSupport.idleUntil(() -> lottie.getComposition() != null && lottie.getProgress() > 0); // it plays
        // The checks run in order: the phone number first, then the password, then the server's
        // answer.
        clickAndToast(login, R.id.login_btn, "请输入手机号");
        type(login, R.id.login_edit_tel, acc[0]);
        clickAndToast(login, R.id.login_btn, "请输入密码");
        type(login, R.id.login_edit_pwd, "1234567");
        clickAndToast(login, R.id.login_btn, "用户名或密码错误");
        // A refused login must not start any screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
        type(login, R.id.login_edit_pwd, "123456");
        login.findViewById(R.id.login_btn).performClick();
        open(login, MainActivity.class);
        // A successful login writes the user to storage, with the password typed and the one pen
        // added by Accounts.pen.
        User stored = ObjectStreamUtils.readObject(User.class);
        assertEquals("123456", stored.getPwd());
        assertEquals(1, stored.getPens().size());
    }

    /** A stored user whose password no longer works is sent to the login screen; back leaves it. */
    @Test
    public void failedAutoLoginOpensLogin() {
        // A stored user with a bad password and an old token is set before the start, so the start
        // tries to log in and is refused.
        App.user = new Gson().fromJson("{\"tel\":\"13800000001\",\"pwd\":\"wrong!\",\"token\":\"old\","
                + "\"penInfoManage\":[{\"id\":\"2001\"}]}", User.class);
        LoginActivity login = (LoginActivity) start(LoginActivity.class);
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Leaving the login screen with back also clears the user in memory.
        assertNull(App.user);
    }

    /** Registration with each field check, and the terms from its link. */
    @Test
    public void registerThenLogin() {
        LoginActivity login = (LoginActivity) start(LoginActivity.class);
        login.findViewById(R.id.login_reg).performClick();
        RegActivity reg = open(login, RegActivity.class);
        assertEquals("注  册", text(reg, R.id.reg_btn));
        reg.findViewById(R.id.reg_link).performClick();
        WebActivity web = open(reg, WebActivity.class);
        TWebView view = web.findViewById(R.id.web_webview);
        // The terms link opens WebActivity on the bundled asset page; the inner Android WebView
        // holds the URL it last loaded.
        assertEquals("file:///android_asset/private.html", shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
        clickAndToast(reg, R.id.reg_yzm_btn, "请输入手机号");
        // The register button checks the phone number before anything else, as the code button
        // does.
        clickAndToast(reg, R.id.reg_btn, "请输入手机号");
        String tel = tel();
        type(reg, R.id.reg_tel, tel);
        clickAndToast(reg, R.id.reg_btn, "请输入验证码");
        type(reg, R.id.reg_yzm, "000000");
        clickAndToast(reg, R.id.reg_btn, "请输入密码");
        type(reg, R.id.reg_pwd, "abc");
        // With the second field still empty, the mismatch check fires before the length check.
        clickAndToast(reg, R.id.reg_btn, "两次输入密码不一致");
        type(reg, R.id.reg_pwd_re, "abc");
        // Matching but only three characters long, the password is refused for length.
        clickAndToast(reg, R.id.reg_btn, "密码长度不能少于6位");
        fillReg(reg, tel, "abc123");
        clickAndToast(reg, R.id.reg_btn, "请勾选用户协议");
        reg.findViewById(R.id.ic_reg).performClick();
        // Ticking the terms box stores true in its tag.
        assertEquals(true, reg.findViewById(R.id.ic_reg).getTag());
        regDone(login, reg);
        // A new account goes on to SelectEventActivity, and App.user holds the new number.
        open(login, SelectEventActivity.class);
        assertEquals(tel, App.user.getTel());
    }

    /** "忘 记 密 码" sets a new password, then the login uses it. */
    @Test
    public void resetPasswordThenLogin() {
        String[] acc = Accounts.fresh();
        LoginActivity login = (LoginActivity) start(LoginActivity.class);
        login.findViewById(R.id.login_wjmm).performClick();
        RegActivity reg = open(login, RegActivity.class);
        assertEquals("忘 记 密 码", text(reg, R.id.reg_tit));
        // In reset mode the terms line is hidden, and this test does not tick ic_reg before
        // submitting.
        assertEquals(View.GONE, reg.findViewById(R.id.view_regline).getVisibility());
        fillReg(reg, acc[0], "newpass");
        regDone(login, reg);
        open(login, SelectEventActivity.class);
        // The server stores the new password for the existing account.
        assertEquals("newpass", TestSupport.api().user(acc[0]).getString("password"));
    }

    /** Plays WeChat's reply into WXEntryActivity as WeChat does; returns whether it finished. */
    private boolean wechatReplies(BaseResp resp) {
        Bundle b = new Bundle();
        // Writes the response into the Bundle the way the WeChat SDK reads it back.
        resp.toBundle(b);
        // The content and the package extras are the values the SDK checks when it receives the
        // Intent; the checksum extra is built from them.
        String content = "weixin://sendresp?appid=WECHAT_APP_ID";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"));
        // Building and setting up WXEntryActivity delivers the reply; whether it finishes is the
        // result.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing();
    }

    /** WeChat login, code 800 binds a phone, the next WeChat login goes straight in. */
    @Test
    public void wechatLoginBindsPhone() {
        LoginActivity login = (LoginActivity) start(LoginActivity.class);
        // Without WeChat installed, the WeChat button only shows this toast.
        clickAndToast(login, R.id.login_weixin, "请先安装微信");
        assertTrue(wechatReplies(new SendMessageToWX.Resp())); // a share's reply: not a login
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatReplies(cancelled);
        // A cancelled reply shows no toast of its own, so the latest toast is still the first one,
        // and it opens no screen.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        String openId = "wx" + System.nanoTime();
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code carries the openId as its prefix; the suffix makes each login's code different.
        resp.code = openId + ".1";
        assertTrue(wechatReplies(resp));
        RegActivity reg = open(login, RegActivity.class);
        // A new WeChat user is sent to RegActivity in bind-phone mode.
        assertEquals("微 信 绑 定 手 机 号", text(reg, R.id.reg_tit));
        String tel = tel();
        fillReg(reg, tel, "wxpass1");
        reg.findViewById(R.id.ic_reg).performClick();
        regDone(login, reg);
        open(login, SelectEventActivity.class);
        // After binding, the server links this openId to the new phone number.
        assertEquals(openId, TestSupport.api().user(tel).getString("openId"));

        // Removes the first login screen from opened before destroying it, so tearDown does not
        // destroy it a second time.
        opened.remove(0).pause().stop().destroy(); // the next start: a new login screen
        login = (LoginActivity) start(LoginActivity.class);
        resp.code = openId + ".2";
        // A second code for the same openId goes straight to SelectEventActivity, with no
        // RegActivity.
        wechatReplies(resp);
        open(login, SelectEventActivity.class);
        // The token of this login is also the one in storage.
        assertEquals(App.user.getToken(), ObjectStreamUtils.readObject(User.class).getToken());
    }

    private static void settle() {
        // Runs queued work for at least two seconds of wall-clock time, so pending server replies
        // are handled before the next step.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** A 401 makes MainActivity log in again silently; without a password it opens login. */
    @Test
    public void sessionRenewal() {
        String[] acc = Accounts.fresh();
        Accounts.pen(acc, "小东");
        ActivityController<MainActivity> main = Accounts.login(acc[0], MainActivity.class);
        opened.add(main);
        settle(); // the screen's own first calls are answered
        String old = App.user.getToken();
        TestSupport.api().expireTokens(acc[0]);
        // Starts UserMsgService with flags 0 and start id 1; its request fails with the expired
        // token.
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1); // appuser/getone -> 401
        // Renewal logs in again with the stored password; the wait ends once storage holds a new
        // token.
        TestSupport.idleUntil(() -> !old.equals(ObjectStreamUtils.readObject(User.class).getToken()));
        // The in-memory user must carry the same renewed token.
        assertEquals(ObjectStreamUtils.readObject(User.class).getToken(), App.user.getToken());
        settle();

        User user = ObjectStreamUtils.readObject(User.class);
        // With the stored password removed, renewal cannot log in again.
        user.setPwd(null);
        ObjectStreamUtils.saveObject(user);
        TestSupport.api().expireTokens(acc[0]);
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 2);
        // The second 401 ends in this toast and a switch from MainActivity to the login screen.
        TestSupport.idleUntil(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        open(main.get(), LoginActivity.class);
        assertTrue(main.get().isFinishing());
    }
}

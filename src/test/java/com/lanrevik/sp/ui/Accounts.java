package com.lanrevik.sp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.utils.CommUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Fresh accounts and pens on the server stand-in, and the login screen that opens the main screen. */
public class Accounts {
    private static final AtomicLong TEL = new AtomicLong(15000000000L + System.currentTimeMillis() % 900000000L);

    /** A new account (password 123456): {tel, token, id}. */
    public static String[] fresh() {
        String tel = String.valueOf(TEL.incrementAndGet());
        call("tokens/codetel?tel=" + tel + "&sign=" + CommUtils.md5(tel + "SIGN_SALT_PLACEHOLDER"), null);
        call("tokens/appregister?userName=" + tel + "&password=123456&code=" + TestSupport.api().smsCode(tel), null);
        String token = JSON.parseObject(call("tokens/loginapp?userName=" + tel + "&password=123456", null)).getString("token");
        return new String[]{tel, token, TestSupport.api().user(tel).getString("id")};
    }

    /** A new pen owned by the account, named nick, with a head image; returns its id. */
    public static String pen(String[] owner, String nick) {
        String n = String.valueOf(TEL.incrementAndGet()); // no phone number: a serial and mac of its own
        String manNo = "aiP" + n, mac = "a4:c1:" + n.substring(3, 5) + ":" + n.substring(5, 7) + ":" + n.substring(7, 9) + ":" + n.substring(9);
        String id = TestSupport.api().addPen(manNo, mac);
        call("penappuser/bindPen?wifiPenManNo=" + manNo + "&wifiPenMac=" + mac + "&wifiPenId=", owner[1]);
        call("pen/editByApp?penid=" + id + "&bbNickName=" + encode(nick) + "&bbBirthDay=2015-6-1&bbAddress=&sex=0", owner[1]);
        TestSupport.api().pen(id).put("bbHeadimage", "/files/img/" + id + ".png");
        return id;
    }

    /** The account joins the pen's group. */
    public static void join(String[] member, String penId) {
        call("penappuser/bindPen?wifiPenManNo=&wifiPenMac=&wifiPenId=" + penId, member[1]);
    }

    /** Logs in on the login screen and opens the screen it routes to. */
    public static <T extends android.app.Activity> ActivityController<T> login(String tel, Class<T> next) {
        TestSupport.dropCrashHandler();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.login_edit_tel)).setText(tel);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        controller.pause().stop().destroy();
        return Robolectric.buildActivity(next, intent).setup();
    }

    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a tab of the main screen; returns its fragment. */
    public static <F> F tab(MainActivity main, int index, Class<F> type) {
        ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(index).performClick();
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no tab " + type);
    }

    /** Lays the list out on a phone-sized screen; returns the row at position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Pulls a refresh layout's content up from its bottom: a load-more. */
    public static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** A load-more that fails, then one that goes through: the second asks for the same page 2. */
    public static void failedLoadMoreAsksAgain(View layout, String path) throws Exception {
        String key = "POST /wifipenapi/" + path;
        Object route = routes().remove(key);
        int toasts = ShadowToast.shownToastCount();
        pullUp(layout);
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        routes().put(key, route);
        pullUp(layout);
        TestSupport.idleUntil(() -> TestSupport.api().lastParams(path) != null && "2".equals(TestSupport.api().lastParams(path).get("pageIndex")));
    }

    /** The API stand-in's calls by "POST /wifipenapi/path": one taken out answers 404 until put back. */
    @SuppressWarnings("unchecked")
    public static java.util.Map<String, Object> routes() throws Exception {
        java.lang.reflect.Field f = standin.ApiServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        return (java.util.Map<String, Object>) f.get(TestSupport.api());
    }

    /** POSTs to the API stand-in; returns the envelope's data as JSON text (fails when refused). */
    public static String call(String pathAndQuery, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sp.api.host") + pathAndQuery).openConnection();
            c.setRequestMethod("POST");
            if (token != null) c.setRequestProperty("authoration", token);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            JSONObject r = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (!r.getBooleanValue("success")) throw new IllegalStateException(pathAndQuery + ": " + r.getString("msg"));
            return r.getString("data");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

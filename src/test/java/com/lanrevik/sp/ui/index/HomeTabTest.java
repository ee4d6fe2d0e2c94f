package com.lanrevik.sp.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.WelcomeActivity;
import com.lanrevik.sp.module.mqtt.MQTTService;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.interfaces.ApiInterface;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.UserMsgService;
import com.lanrevik.sp.ui.chat.ChatFragment;
import com.lanrevik.sp.ui.index.dev.DevActivity;
import com.lanrevik.sp.ui.index.email.MailInfoActivity;
import com.lanrevik.sp.ui.index.email.entity.Mail;
import com.lanrevik.sp.ui.index.help.HelpActivity;
import com.lanrevik.sp.ui.index.student.StudentBooksActivity;
import com.lanrevik.sp.ui.index.tuling.TulingActivity;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.pub.WebActivity;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 16-22: the main screen, the home tab and its dialogs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private static int seq = (int) (System.currentTimeMillis() % 1000000);
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiInterface apiIf = ApiManager.getInstance().getMainApiInterface();
    private MainActivity main;
    private String tel, pen;

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @After
    public void tearDown() {
        if (main != null && EventBus.getDefault().isRegistered(main)) main.exit();
        ImageLoader.getInstance().destroy();
    }

    /** A fresh account whose newly set-up pen it manages. */
    private String newPen() throws IOException {
        String manNo = "aiP" + tel + seq, mac = String.format("a4:c1:38:%02x:%02x:%02x", seq % 256, seq / 256 % 256, seq++ / 65536 % 256);
        String id = TestSupport.api().addPen(manNo, mac);
        apiIf.bindPen(manNo, mac, null).execute();
        apiIf.editByApp(id, "宝宝" + id, "2015-1-1", "", 1).execute();
        return id;
    }

    /** Logs a fresh account with a pen in through the app's start and opens the main screen. */
    private MainActivity home() throws IOException {
        return home(false);
    }

    private MainActivity home(boolean qy) throws IOException {
        TestSupport.started();
        tel = "137" + String.format("%08d", seq++ % 100000000);
        apiIf.getCode(tel, CommUtils.md5(tel + "SIGN_SALT_PLACEHOLDER")).execute();
        apiIf.reg(tel, "123456", TestSupport.api().smsCode(tel)).execute();
        User user = new User();
        user.setTel(tel);
        user.setPwd("123456");
        user.setToken(apiIf.login(tel, "123456").execute().body().getData().getToken());
        App.user = user;
        pen = newPen();
        ObjectStreamUtils.saveObject(user);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, qy ? next.putExtra("key", "qy") : next).setup().get();
        return main;
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private static <T extends Dialog> T open(View tile, Class<T> type) {
        tile.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(type.isInstance(d) && d.isShowing());
        return type.cast(d);
    }

    /** Lays out every row and returns the one at pos (null when absent or hidden). */
    private static View row(Dialog d, int recId, int pos) {
        RecyclerView rv = d.findViewById(recId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    private static int count(Dialog d, int recId) {
        RecyclerView.Adapter a = ((RecyclerView) d.findViewById(recId)).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /** Job 14: four tabs, profile refresh → MQTTService on the posted User, re-login, two backs to exit. */
    @Test
    public void mainScreen() throws IOException {
        home();
        assertEquals(4, ((ViewGroup) view(R.id.tl_2)).getChildCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof IndexFragment);
        assertTrue(startedServices().contains(UserMsgService.class.getName()));
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> startedServices().contains(MQTTService.class.getName()));

        String token = App.user.getToken();
        TestSupport.api().expireTokens(tel);
        app.sendBroadcast(new Intent("com.ReLogin"));
        TestSupport.idleUntil(() -> !token.equals(App.user.getToken()));
        assertEquals(App.user.getToken(), ObjectStreamUtils.readObject(User.class).getToken());

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(App.user);
    }

    /** The "key" extra keeps only the chat tab; a re-login without a stored password opens login. */
    @Test
    public void chatOnlyAndReLoginWithoutPassword() throws IOException {
        home(true);
        assertEquals(1, ((ViewGroup) view(R.id.tl_2)).getChildCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ChatFragment);
        ObjectStreamUtils.deleteObject(User.class);
        app.sendBroadcast(new Intent("com.ReLogin"));
        TestSupport.idleUntil(() -> main.isFinishing());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    /** Home tab: user, current pen, pen switching, tiles that open screens. */
    @Test
    public void homeTab() throws IOException {
        home();
        String second = newPen();
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> App.user.getPens().size() == 2);
        assertEquals("用户" + tel.substring(7), ((TextView) view(R.id.index_name)).getText().toString());
        assertEquals("宝宝" + pen + "的笔", ((TextView) view(R.id.index_penname)).getText().toString());
        assertEquals(R.mipmap.index_pen_p, shadowOf(((ImageView) view(R.id.index_penImg)).getDrawable()).getCreatedFromResId());
        view(R.id.pen_left).performClick();
        assertEquals(second, App.nowPen.getId());
        assertEquals("宝宝" + second + "的笔", ((TextView) view(R.id.index_penname)).getText().toString());
        view(R.id.pen_right).performClick();
        assertEquals(pen, App.nowPen.getId());

        int[] tiles = {R.id.index_jx, R.id.main_ynipin, R.id.main_xiaoguo, R.id.index_sb, R.id.main_wenjian, R.id.main_lingting};
        Class[] screens = {HelpActivity.class, TulingActivity.class, StudentBooksActivity.class, DevActivity.class, DevActivity.class, DevActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            view(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted());
        }
    }
}

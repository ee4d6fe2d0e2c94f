/*
 * Robolectric tests of the pen over MQTT on the home screen, the DevActivity screen and the book
 * market. Each test logs a fresh owner with one pen into MainActivity and starts MQTTService. Pen
 * reports reach the screens either through the service's messageArrived or as MqttRecMsg events
 * posted on EventBus. Commands from the screens are checked against the state that
 * PenStandIn.pen(pen) holds. tearDown closes the device screen and the service, then exits and
 * destroys the main screen.
 */
package com.lanrevik.sp.ui.index.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.module.eventBus.MqttRecMsg;
import com.lanrevik.sp.module.mqtt.MQTTService;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.UserMsgService;
import com.lanrevik.sp.ui.book.BookInfoFragment;
import com.lanrevik.sp.ui.book.entity.Goods;
import com.lanrevik.sp.ui.login.set.PowerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.PenStandIn;

/** The pen over MQTT (MQTTService, broker and pen stand-ins) on the home, device and book screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private String[] owner;
    private String pen;
    private ActivityController<MainActivity> main;
    /**
     * Stays null unless a test opens the device screen through open().
     */
    private ActivityController<DevActivity> dev;
    private ServiceController<MQTTService> mqtt;

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @Before
    public void setUp() throws Exception {
        owner = Accounts.fresh();
        pen = Accounts.pen(owner, "小宝");
        main = Accounts.login(owner[0], MainActivity.class);
        // Started with flags 0 and start id 1.
        mqtt = Robolectric.buildService(MQTTService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        if (dev != null) dev.pause().stop().destroy();
        mqtt.destroy();
        // exit() is called only if the main screen is not already finishing.
        if (!main.get().isFinishing()) main.get().exit();
        main.pause().stop().destroy();
        ImageLoader.getInstance().destroy();
    }

    private DevActivity open(int tile) {
        main.get().findViewById(tile).performClick();
        // The device screen is built from the intent the tile click started, so it receives the
        // tile's extras.
        dev = Robolectric.buildActivity(DevActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        return dev.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int list, int position) {
        return Accounts.row(a.findViewById(list), position);
    }

    private static int icon(TextView view) {
        // Index 0 is the left compound drawable. The result is the resource id it was made from.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheLiveStatusOfTheCurrentPenOnly() throws Exception {
        // no switch: the pen went online as it was added, its retained status comes with the subscription
        TestSupport.idleUntil(() -> text(main.get(), R.id.index_penstat).equals("当前状态：已连接"));
        assertEquals("电量：86%", text(main.get(), R.id.text_battery));
        assertEquals("当前WIFI：Home-WiFi", text(main.get(), R.id.text_wifi));
        // another pen of the user reports: not shown as the current pen's
        byte[] low = "{\"type\":\"0\",\"data\":{\"battery\":20,\"ssid\":\"Other\",\"play\":0,\"vol\":80,\"stotal\":8192,\"sfree\":6144}}".getBytes(StandardCharsets.UTF_8);
        // The payload comes on the topic of a second pen added to the same owner. The home screen
        // ignores it because that pen is not the current one.
        mqtt.get().messageArrived("pen/" + Accounts.pen(owner, "米米") + "/msg", new MqttMessage(low));
        // Runs the posts waiting on the main thread so the screen has handled the message before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("电量：86%", text(main.get(), R.id.text_battery));
        mqtt.get().messageArrived("pen/" + pen + "/msg", new MqttMessage(low));
        shadowOf(Looper.getMainLooper()).idle();
        // The same payload on the current pen's topic replaces 86% with 20%.
        assertEquals("电量：20%", text(main.get(), R.id.text_battery));
    }

    @Test
    public void deviceScreenSwitchesUpgradesAndUnbindsPens() {
        String[] other = Accounts.fresh();
        String joined = Accounts.pen(other, "小贝");
        // Adds the owner as a member of the other account's pen, so the owner's device list holds
        // two pens.
        Accounts.join(owner, joined);
        DevActivity screen = open(R.id.index_sb);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_sbgl).getVisibility());
        // Running UserMsgService refreshes the pen list that the device screen shows.
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.view_sbgl_rec)).getAdapter().getItemCount() == 2);
        // the joined pen comes first and is selected; switch to the own pen
        row(screen, R.id.view_sbgl_rec, 1).findViewById(R.id.dev_itemPenCheck).performClick();
        // The switch makes the own pen App.nowPen and renames the screen's title.
        assertEquals(pen, App.nowPen.getId());
        assertEquals("小宝的笔", text(screen, R.id.index_penname));
        assertEquals("当前已选中", ((TextView) row(screen, R.id.view_sbgl_rec, 1).findViewById(R.id.dev_itemPenCheck)).getText());
        assertEquals("切换设备", ((TextView) row(screen, R.id.view_sbgl_rec, 0).findViewById(R.id.dev_itemPenCheck)).getText());
        // firmware: the server's list, then the pen fetches the chosen one
        row(screen, R.id.view_sbgl_rec, 1).findViewById(R.id.dev_itemPenUpdate).performClick();
        TestSupport.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("version") != null);
        VersionFragment sheet = (VersionFragment) screen.getSupportFragmentManager().findFragmentByTag("version");
        TextView first = (TextView) ((RecyclerView) sheet.getView().findViewById(R.id.version_rec)).getChildAt(0);
        // The row text starts with a one-character bracket before the version and ends it at '】',
        // so substring(1, …) keeps only the version.
        String version = first.getText().toString().substring(1, first.getText().toString().indexOf('】'));
        first.performClick();
        // Picking a version makes the pen fetch that firmware, which then shows up as PenStandIn's
        // firmware field.
        TestSupport.idleUntil(() -> version.equals(PenStandIn.pen(pen).firmware));
        // unbind the joined pen
        row(screen, R.id.view_sbgl_rec, 0).findViewById(R.id.dev_itemPenJieBang).performClick();
        // On this dialog, the negative button confirms the unbinding.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> "解除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The owner's id, owner[2], is gone from the joined pen's members on the server.
        assertFalse(TestSupport.api().pen(joined).getJSONArray("members").contains(owner[2]));
        // Running the service again reloads the list, which now holds only the own pen.
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.view_sbgl_rec)).getAdapter().getItemCount() == 1);
        // add a device
        ((RadioGroup) screen.findViewById(R.id.dev_redGroup)).check(R.id.devRadioBtn_tjsb);
        // Checking the add device button opens PowerActivity.
        assertEquals(PowerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceScreenControlsThePen() {
        DevActivity screen = open(R.id.main_wenjian);
        // The audio list has no adapter until the pen's files arrive, so the adapter is checked
        // for null before its count.
        TestSupport.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.dev_audio_rec)).getAdapter() != null
                && ((RecyclerView) screen.findViewById(R.id.dev_audio_rec)).getAdapter().getItemCount() == 3);
        assertTrue(text(screen, R.id.dev_stat).endsWith("已连接"));
        assertEquals(" 86%", text(screen, R.id.battery));
        assertEquals("小星星.mp3", ((TextView) row(screen, R.id.dev_audio_rec, 0)).getText().toString());
        PenStandIn.Pen state = PenStandIn.pen(pen);
        row(screen, R.id.dev_audio_rec, 1).performClick();
        TestSupport.idleUntil(() -> text(screen, R.id.music_name).equals("两只老虎.mp3"));
        // Tapping row 1 plays that file, and the pen's index becomes 1.
        assertEquals(1, state.index);
        assertEquals(R.mipmap.ic_img_music_top_zt, icon(screen.findViewById(R.id.music_start)));
        screen.findViewById(R.id.music_down).performClick();
        // The next button moves from index 1 to index 2, ABC.mp3.
        TestSupport.idleUntil(() -> text(screen, R.id.music_name).equals("ABC.mp3"));
        screen.findViewById(R.id.music_start).performClick();
        TestSupport.idleUntil(() -> icon(screen.findViewById(R.id.music_start)) == R.mipmap.ic_img_music_bf);
        // Tapping start while playing pauses: the icon turns to play and the pen's play flag is 0.
        assertEquals(0, state.play);
        screen.findViewById(R.id.music_danqu).performClick();
        // The single track button sets the pen's mode to 9.
        TestSupport.idleUntil(() -> state.mode == 9);
        AppCompatSeekBar volume = screen.findViewById(R.id.music_seekbar);
        volume.setProgress(30);
        // A release touch follows setProgress, and the pen's volume then becomes 30.
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idleUntil(() -> state.vol == 30);
        screen.findViewById(R.id.music_tongsuo).performClick();
        // The first tap only changes the view's tag to TRUE. The second tap turns the lock icon on
        // and sets the pen's lock to 1.
        TestSupport.idleUntil(() -> Boolean.TRUE.equals(screen.findViewById(R.id.music_tongsuo).getTag()));
        screen.findViewById(R.id.music_tongsuo).performClick();
        TestSupport.idleUntil(() -> icon(screen.findViewById(R.id.music_tongsuo)) == R.mipmap.ic_ts_on);
        assertEquals(1, state.lock);
    }

    @Test
    public void remoteListeningPlaysThePensAudioUntilItEnds() {
        DevActivity screen = open(R.id.main_wenjian);
        // The listening stream is given a 500 ms length and no preparation delay, so it plays to
        // its end inside the 1 s idle below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse(TestSupport.api().listenUrl())), new ShadowMediaPlayer.MediaInfo(500, 0));
        TestSupport.idleUntil(() -> text(screen, R.id.dev_stat).endsWith("已连接"));
        ((RadioGroup) screen.findViewById(R.id.dev_redGroup)).check(R.id.devRadioBtn_ltbb);
        LottieAnimationView animation = screen.findViewById(R.id.devPlayt);
        assertTrue(animation.isAnimating());
        animation.cancelAnimation(); // its frames would move the looper's clock on while idling
        screen.findViewById(R.id.devPlay).performClick();
        assertEquals("准备中...", text(screen, R.id.dev_llstatus));
        View indicator = screen.findViewById(R.id.devLtImg);
        // The indicator shows once the stream has prepared and started.
        TestSupport.idleUntil(() -> indicator.getVisibility() == View.VISIBLE);
        assertEquals("点击下方按钮开始聆听", text(screen, R.id.dev_llstatus));
        assertTrue(((AnimationDrawable) indicator.getBackground()).isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second is past the 500 ms length, so playback has ended and the indicator is hidden.
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void bookMarketSendsABookToThePen() {
        TestSupport.idleUntil(() -> text(main.get(), R.id.index_penstat).equals("当前状态：已连接"));
        ((android.view.ViewGroup) main.get().findViewById(R.id.tl_2)).getChildAt(2).performClick();
        TestSupport.idleUntil(() -> ((RecyclerView) main.get().findViewById(R.id.market_book_recyclerview)).getAdapter().getItemCount() > 0);
        int free = PenStandIn.pen(pen).sfree;
        // A long press opens the book info sheet tagged "bookinfo" with the Goods under "key".
        row(main.get(), R.id.market_book_recyclerview, 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookInfoFragment sheet = (BookInfoFragment) main.get().getSupportFragmentManager().findFragmentByTag("bookinfo");
        Goods book = (Goods) sheet.getArguments().getSerializable("key");
        assertEquals(book.getBookName(), ((TextView) sheet.getView().findViewById(R.id.bookinfo_name)).getText());
        sheet.getView().findViewById(R.id.bookinfo_btn).performClick();
        TestSupport.idleUntil(() -> PenStandIn.pen(pen).books.contains(book.getDownloadUrl()));
        // The pen's download URL list now holds the book, and its free space has dropped below the
        // value read before.
        assertTrue(PenStandIn.pen(pen).sfree < free);
    }

    private void post(String type, String data) {
        // Hands a message to the screens through EventBus in the same MqttRecMsg form, so no MQTT
        // traffic is needed.
        EventBus.getDefault().post(new MqttRecMsg(type, JSON.parseObject(data)));
    }

    private static String b64(String s, java.nio.charset.Charset charset) {
        return Base64.getEncoder().encodeToString(s.getBytes(charset));
    }

    @Test
    public void parsersDecodeFoldersReadTheLockAndTakeRepliesWithoutMode() {
        DevActivity screen = open(R.id.main_wenjian);
        // folder names: "*" + Base64 of UTF-16LE (spaces read back as '+'), or Base64 of the text
        String wide = b64("小乌龟", StandardCharsets.UTF_16LE);
        // Makes sure the encoded name holds a '+', so that the replacement of '+' with a space
        // below is actually tested.
        assertTrue(wide.contains("+"));
        // file_path is Base64 of UTF-8 text. mp3file holds entries split by ';', and the first
        // entry carries the '*' prefix with '+' written as a space.
        post("2", "{array:[{file_path:'" + b64("storage/sd0/C/STORY/", StandardCharsets.UTF_8) + "',mp3file:'*"
                + wide.replace('+', ' ') + ";" + b64("Frog.mp3", StandardCharsets.UTF_8) + "'}]}");
        // The story tab lists the folder for the STORY path, with the decoded folder name first
        // and the file second.
        screen.findViewById(R.id.list_gushi).performClick();
        assertEquals("小乌龟", ((TextView) row(screen, R.id.dev_audio_rec, 0)).getText().toString());
        assertEquals("Frog.mp3", ((TextView) row(screen, R.id.dev_audio_rec, 1)).getText().toString());
        // lock state 1: the lock shows on and the next tap unlocks
        post("3", "{type:8,context:1}");
        assertEquals(R.mipmap.ic_ts_on, icon(screen.findViewById(R.id.music_tongsuo)));
        assertEquals(false, screen.findViewById(R.id.music_tongsuo).getTag());
        // a playback reply without a mode names the file and leaves the mode as it is
        post("3", "{type:3,play:'1',mp3file:'" + b64("Frog.mp3", StandardCharsets.UTF_8) + "'}");
        assertEquals("Frog.mp3", text(screen, R.id.music_name));
        // The list mode button stays checked because the reply carries no mode.
        assertEquals(R.id.music_liebiao, ((RadioGroup) screen.findViewById(R.id.liebiao)).getCheckedRadioButtonId());
    }
}

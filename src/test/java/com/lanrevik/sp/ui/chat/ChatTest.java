/*
 * Drives the chat tab and the group chat screen under Robolectric against the test server behind
 * TestSupport and Accounts. Each test makes fresh accounts and pens, seeds messages through the
 * test API, logs in to MainActivity and takes the ChatFragment behind tab index 1. It then polls
 * the fragment's private group list, read by reflection, until the expected state shows. Mic lets
 * a stopped recording leave a file for the chat screen to send. tearDown takes down, in reverse,
 * whatever a test built; MQTT pushes are only tested after startMqtt has run.
 */
package com.lanrevik.sp.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.module.mqtt.MQTTService;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.chat.entity.ChatGroup;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.lanrevik.sp.view.VideoButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.Mic.class)
public class ChatTest {

    /** The microphone: the recorder's shadow writes the recording to the file it was given. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own stop first, then writes a few bytes that begin with the AMR header
         * text to the recorder's output path, so a finished recording is a real, non-empty file;
         * any I/O failure fails the test as an IllegalStateException.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                Files.write(Paths.get(getOutputPath()), "#!AMR\n voice".getBytes());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The login's MainActivity controller, set by open(); tearDown assumes every test has called
     * open().
     */
    private ActivityController<MainActivity> main;
    /**
     * Set only by the test that opens a group; JUnit makes a new instance per test, so it is null
     * in the others.
     */
    private ActivityController<ChatInfoActivity> info;
    /**
     * Set only by startMqtt(); null in tests that never start the service.
     */
    private ServiceController<MQTTService> mqtt;

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @After
    public void tearDown() {
        if (info != null) info.pause().stop().destroy();
        if (mqtt != null) mqtt.destroy();
        // exit() is skipped when the screen is already finishing, as after a confirmed exit or a
        // forced re-login.
        if (!main.get().isFinishing()) main.get().exit();
        main.pause().stop().destroy();
        // ImageLoader is a process-wide singleton; destroying it lets the next test's login set it
        // up again.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Logs the number in, keeps the controller in main for tearDown and chatDot, and returns the
     * fragment of the second tab.
     */
    private ChatFragment open(String tel) {
        main = Accounts.login(tel, MainActivity.class);
        return Accounts.tab(main.get(), 1, ChatFragment.class);
    }

    /** The red dot on the main screen's chat tab. */
    private int chatDot() {
        // Walks a fixed view tree: child 1 of the tab layout is the chat tab, and child 1 of that
        // tab's first child is the dot; a layout change breaks this lookup.
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.get().findViewById(R.id.tl_2)).getChildAt(1);
        return ((ViewGroup) tab.getChildAt(0)).getChildAt(1).getVisibility();
    }

    @SuppressWarnings("unchecked")
    private static List<ChatGroup> groups(ChatFragment chat) {
        try {
            // Returns the fragment's live list, not a copy, so the polling lambdas see each later
            // replacement or update; renaming the field breaks every test.
            Field f = ChatFragment.class.getDeclaredField("datas");
            f.setAccessible(true);
            return (List<ChatGroup>) f.get(chat);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the MQTT service that MainActivity starts for the user; waits until it has subscribed. */
    private void startMqtt() throws Exception {
        // Flags 0 and start id 1, the same as a plain startService delivery.
        mqtt = Robolectric.buildService(MQTTService.class).create().startCommand(0, 1);
        // Waits up to 10 s for an empty task submitted to the service's private executor, so that
        // work queued on it before has had its turn; a timeout throws TimeoutException and fails
        // the test.
        Field f = MQTTService.class.getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(mqtt.get())).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void groupsAndUnreadCountsMergeKeepTheCacheAndFollowPushes() throws Exception {
        // Index 0 of each account is the phone number used to log in, index 2 the id that messages
        // carry as sender.
        String[] owner = Accounts.fresh(), member = Accounts.fresh();
        String pen = Accounts.pen(owner, "小华");
        Accounts.join(member, pen);
        // Three voice messages of 3, 2 and 4 seconds from the member, the owner and the pen; only
        // the owner's own is read, so 3 messages give 2 unread.
        TestSupport.api().addChatMsg(pen, member[2], 3);
        TestSupport.api().addChatMsg(pen, owner[2], 2);
        TestSupport.api().addChatMsg(pen, pen, 4);
        ChatFragment chat = open(owner[0]);
        TestSupport.idleUntil(() -> groups(chat).size() == 1 && groups(chat).get(0).getMsgList() != null);
        ChatGroup group = groups(chat).get(0);
        assertEquals("小华的家庭群", group.getNickName());
        // The title counts the groups: one pen, so "(1)".
        assertEquals("群聊(1)", ((TextView) chat.getView().findViewById(R.id.title_title)).getText().toString());
        assertEquals(3, group.getMsgList().size());
        assertEquals(1, group.getMsgList().get(1).getIsRead()); // own message
        assertEquals(2, group.getNoReadCount());
        assertEquals(View.VISIBLE, chatDot());
        TextView badge = Accounts.row(chat.getView().findViewById(R.id.chat_list), 0).findViewById(R.id.chat_numb);
        assertEquals("2", badge.getText().toString());
        // The merged list is also written to the "chatInfo" cache, messages included.
        List<ChatGroup> cached = ObjectStreamUtils.readObject(List.class, "chatInfo");
        assertEquals(3, cached.get(0).getMsgList().size());

        // a failed refresh stops spinning; the next replaces the groups but keeps their messages
        com.scwang.smartrefresh.layout.SmartRefreshLayout layout = chat.getView().findViewById(R.id.chat_refreshLayout);
        // With the route removed the server answers 404, which the fragment shows as a toast; the
        // route object is kept so it can be put back.
        Object route = Accounts.routes().remove("POST /wifipenapi/chat/getGroupAndMember");
        layout.autoRefresh();
        TestSupport.idleUntil(() -> "操作失败：404".equals(ShadowToast.getTextOfLatestToast()));
        Accounts.routes().put("POST /wifipenapi/chat/getGroupAndMember", route);
        // autoRefresh returns true only when a refresh can start, which shows the failed one has
        // stopped.
        assertTrue(layout.autoRefresh());
        // A different object at index 0 proves the groups were replaced; the following count of 3
        // proves their messages were carried over.
        TestSupport.idleUntil(() -> groups(chat).get(0) != group);
        assertEquals(3, groups(chat).get(0).getMsgList().size());

        // another member's new message reaches the open list over MQTT
        startMqtt();
        // A fifth message, from the member, arrives only by the MQTT push: unread goes from 2 to 3
        // and messages from 3 to 4.
        TestSupport.api().addChatMsg(pen, member[2], 5);
        TestSupport.idleUntil(() -> groups(chat).get(0).getNoReadCount() == 3);
        assertEquals(4, groups(chat).get(0).getMsgList().size());
    }

    @Test
    public void groupChatShowsRecordsSendsPlaysAndMarksRead() throws Exception {
        String[] owner = Accounts.fresh(), member = Accounts.fresh();
        String pen = Accounts.pen(owner, "小丽");
        Accounts.join(member, pen);
        TestSupport.api().addChatMsg(pen, member[2], 3);
        ChatFragment chat = open(owner[0]);
        // Waits for the seeded message to be counted as the one unread.
        TestSupport.idleUntil(() -> groups(chat).size() == 1 && groups(chat).get(0).getNoReadCount() == 1);
        Accounts.row(chat.getView().findViewById(R.id.chat_list), 0).performClick();
        // Robolectric only records the started intent, so the test builds ChatInfoActivity from it
        // by hand.
        info = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        RecyclerView list = info.get().findViewById(R.id.chatInfo_list);
        assertEquals("小丽的家庭群", ((TextView) info.get().findViewById(R.id.title_title)).getText().toString());
        View coming = Accounts.row(list, 0);
        // The bubble text pads with one space per second: 3 s gives three spaces, and the 6 s
        // message later gives six.
        assertEquals("3''   ", ((TextView) coming.findViewById(R.id.chatInfo_text)).getText().toString());
        assertEquals(View.VISIBLE, coming.findViewById(R.id.chat_noread).getVisibility());

        // hold to talk, about 3 s
        VideoButton talk = info.get().findViewById(R.id.chatInfo_video);
        // Down at t, real and looper time both advanced, then up stamped t + 3000; idleFor only
        // moves the looper's clock, and Thread.sleep lets wall-clock time pass as well.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        View sent = Accounts.row(list, 1);
        // A row for one's own message has no unread marker view at all, not just a hidden one.
        assertEquals(null, sent.findViewById(R.id.chat_noread));
        // Any whole number of seconds is accepted, since the measured length depends on the
        // clocks.
        assertTrue(((TextView) sent.findViewById(R.id.chatInfo_text)).getText().toString().trim().matches("\\d+''"));
        // Reads the server's list with the member's token to prove the upload reached the other
        // side.
        String memberMessages = Accounts.call("chat/getChatMsgList", member[1]);
        assertTrue(memberMessages, memberMessages.contains("\"senderId\":\"" + owner[2] + "\""));

        // a tap plays the voice message and marks it read in the chat list
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the lambda hand out the shadow of the player the screen
        // creates.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        Accounts.row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(View.GONE, Accounts.row(list, 0).findViewById(R.id.chat_noread).getVisibility());
        // The read flag reaches both the chat list's group and the cached copy.
        assertEquals(1, groups(chat).get(0).getMsgList().get(0).getIsRead());
        List<ChatGroup> cached = ObjectStreamUtils.readObject(List.class, "chatInfo");
        assertEquals(1, cached.get(0).getMsgList().get(0).getIsRead());
        // CHAT_GET makes the chat list count again; with the only message read, the dot goes away.
        org.greenrobot.eventbus.EventBus.getDefault().post(com.lanrevik.sp.module.constant.Signal.CHAT_GET);
        TestSupport.idleUntil(() -> chatDot() == View.GONE); // nothing unread on the next count

        // new messages that the chat list fetches appear here
        TestSupport.api().addChatMsg(pen, member[2], 6);
        org.greenrobot.eventbus.EventBus.getDefault().post(com.lanrevik.sp.module.constant.Signal.CHAT_GET);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("6''      ", ((TextView) Accounts.row(list, 2).findViewById(R.id.chatInfo_text)).getText().toString());
    }

    @Test
    public void joinsAPensGroupByQrCode() throws Exception {
        String[] owner = Accounts.fresh(), other = Accounts.fresh();
        Accounts.pen(owner, "小刚");
        String pen = Accounts.pen(other, "小美");
        ChatFragment chat = open(owner[0]);
        TestSupport.idleUntil(() -> groups(chat).size() == 1);
        // A code made 49 hours ago is refused with a toast; one made now joins the other account's
        // pen group.
        scan(chat, TestSupport.api().qrCode(pen, System.currentTimeMillis() - 49 * 3600000L));
        assertEquals("二维码已过期", ShadowToast.getTextOfLatestToast());
        scan(chat, TestSupport.api().qrCode(pen, System.currentTimeMillis()));
        // The joined group is appended, so it shows at index 1.
        TestSupport.idleUntil(() -> groups(chat).size() == 2);
        assertEquals("小美的家庭群", groups(chat).get(1).getNickName());
    }

    /**
     * Taps scan, picks the chooser's first item, checks that CaptureActivity was asked for a
     * result, builds it with the code in its starting intent and delivers whatever result it sets
     * back to main.
     */
    private void scan(ChatFragment chat, String qr) {
        chat.getView().findViewById(R.id.chat_scan).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        Intent scan = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan).putExtra(XQRCode.RESULT_DATA, qr)).setup().get();
        shadowOf(main.get()).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void exitAndForcedReLogin() throws Exception {
        String[] first = Accounts.fresh(), second = Accounts.fresh();
        Accounts.pen(first, "小强");
        Accounts.pen(second, "小亮");
        ChatFragment chat = open(first[0]);
        chat.getView().findViewById(R.id.chat_exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the negative button is the one that confirms the exit.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
        // The stored user is kept but without a phone number, and App.user is cleared.
        assertEquals(null, ObjectStreamUtils.readObject(User.class).getTel());
        assertEquals(null, App.user);
        // Destroyed here because open() replaces main and tearDown only takes down the last one.
        main.pause().stop().destroy();

        ChatFragment again = open(second[0]);
        TestSupport.idleUntil(() -> groups(again).size() == 1);
        startMqtt();
        // the password is changed elsewhere: the server ends the session and says so over MQTT
        Accounts.call("tokens/codetel?tel=" + second[0] + "&sign=" + CommUtils.md5(second[0] + "SIGN_SALT_PLACEHOLDER"), null);
        Accounts.call("tokens/changeapppwd?userName=" + second[0] + "&password=654321&code=" + TestSupport.api().smsCode(second[0]), null);
        // The server's MQTT notice makes main finish and start LoginActivity.
        TestSupport.idleUntil(() -> main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}

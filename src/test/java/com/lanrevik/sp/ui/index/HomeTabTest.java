/*
 * Exercises MainActivity, its tabs and the home tab's dialogs, starting from the app's welcome
 * flow against the test server. home() creates a fresh account with one pen, fills App.user from
 * the server's profile, runs the welcome step and builds MainActivity from the intent that step
 * starts. Each dialog is reached by tapping its tile and taking the latest shown dialog.
 * RecyclerViews are measured and laid out at a fixed size so rows exist without a window. Several
 * tests compare the server's record of the last request parameters before and after a tap, to
 * prove whether anything was sent.
 */
package com.lanrevik.sp.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.lanrevik.sp.module.mqtt.MQTTService;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.interfaces.ApiInterface;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.UserMsgService;
import com.lanrevik.sp.ui.book.BookFragment;
import com.lanrevik.sp.ui.chat.ChatFragment;
import com.lanrevik.sp.ui.index.dev.DevActivity;
import com.lanrevik.sp.ui.index.email.MailInfoActivity;
import com.lanrevik.sp.ui.index.act.DialogAct;
import com.lanrevik.sp.ui.index.email.DialogMail;
import com.lanrevik.sp.ui.index.job.DialogJob;
import com.lanrevik.sp.ui.index.medal.MedalDialog;
import com.lanrevik.sp.ui.index.rankIng.DialogRankIng;
import com.lanrevik.sp.ui.index.rankIng.entity.GiveUp;
import com.lanrevik.sp.ui.index.rankIng.entity.Strive;
import com.lanrevik.sp.ui.index.sign.DialogSign;
import com.lanrevik.sp.ui.index.help.HelpActivity;
import com.lanrevik.sp.ui.index.student.StudentBooksActivity;
import com.lanrevik.sp.ui.index.tuling.TulingActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.me.opinion.DialogOpinion;
import com.lanrevik.sp.ui.pub.WebActivity;
import com.lanrevik.sp.utils.CommUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the home tab and its dialogs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Robolectric's application, whose shadow records started activities, services and receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own API interface, used by tests to read and change server state directly.
     */
    private final ApiInterface apiIf = ApiManager.getInstance().getMainApiInterface();
    private MainActivity main;
    private ActivityController<MainActivity> screen;
    /**
     * The account and first pen that home() creates; tests read them afterwards.
     */
    private String[] acc;
    private String pen;

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @After
    public void tearDown() {
        // Skipped when main was never built or has already let go of EventBus, as after a double
        // back or a destroy.
        if (main != null && EventBus.getDefault().isRegistered(main)) main.exit();
        ImageLoader.getInstance().destroy();
    }

    /** Logs a fresh account with a pen in through the app's start and opens the main screen. */
    private MainActivity home() throws IOException {
        return home(false);
    }

    /**
     * With chatOnly the intent gets the "key" extra set to "qy" before the screen is built.
     */
    private MainActivity home(boolean chatOnly) throws IOException {
        acc = Accounts.fresh();
        pen = Accounts.pen(acc, "宝宝一");
        User user = new User();
        user.setTel(acc[0]);
        user.setPwd("123456");
        user.setToken(acc[1]);
        App.user = user;
        // Fetches the profile synchronously, after the token is set, and applies it to the user
        // before the welcome step runs.
        CommUtils.changeUser(user, apiIf.getUserData().execute().body().getData());
        TestSupport.welcome();
        // The welcome step starts its next screen asynchronously; the test waits for it and
        // requires MainActivity.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        screen = Robolectric.buildActivity(MainActivity.class, chatOnly ? next.putExtra("key", "qy") : next).setup();
        main = screen.get();
        return main;
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private static <T extends Dialog> T open(View tile, Class<T> type) {
        tile.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog has the expected class and is showing.
        assertTrue(type.isInstance(d) && d.isShowing());
        return type.cast(d);
    }

    /** Lays out every row and returns the one at pos (null when absent or hidden). */
    private static View row(Dialog d, int recId, int pos) {
        RecyclerView rv = d.findViewById(recId);
        // A 20000 px tall frame lays out every row of these short lists, so findViewByPosition
        // finds them; it returns null for any position not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    private static int count(Dialog d, int recId) {
        RecyclerView.Adapter a = ((RecyclerView) d.findViewById(recId)).getAdapter();
        // 0 while the list has no adapter yet, so polls can start before any data arrives.
        return a == null ? 0 : a.getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Linear search by a row's text; lays the list out again for each row and fails with
     * AssertionError when no row matches.
     */
    private static View find(Dialog d, int recId, int textId, String text) {
        for (int i = 0; i < count(d, recId); i++) {
            View r = row(d, recId, i);
            if (text.equals(text(r, textId))) return r;
        }
        throw new AssertionError("no row " + text);
    }

    private static int resId(ImageView v) {
        // 0 when there is no drawable, matching the 0 expected for blank calendar cells.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private String nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Consumes one entry of the started-activity queue; null when it is empty.
        return i == null ? null : i.getComponent().getClassName();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the started-service queue, so each call sees only starts since the one before.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /** Four tabs, profile refresh → MQTTService on the posted User, two backs to exit. */
    @Test
    public void mainScreen() throws IOException {
        home();
        // Four tabs in the normal start.
        assertEquals(4, ((ViewGroup) view(R.id.tl_2)).getChildCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof IndexFragment);
        assertTrue(startedServices().contains(UserMsgService.class.getName()));
        // Robolectric only records the start, so the service is run by hand; it is the one whose
        // refresh leads to the MQTTService start.
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        // Each poll drains the queue, so this waits for a start after the earlier UserMsgService
        // one.
        TestSupport.idleUntil(() -> startedServices().contains(MQTTService.class.getName()));

        // The first back only toasts; the second finishes and clears App.user.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(App.user);
    }

    /** Tab views recreated keep their subscriptions; destroyed without exit(), the screen lets go of EventBus and its receiver. */
    @Test
    public void tabViewsRecreatedAndScreenDestroyed() throws IOException {
        home();
        FragmentManager fm = main.getSupportFragmentManager();
        // Copied first so that detaching and attaching cannot change the list being iterated.
        for (Fragment f : new ArrayList<>(fm.getFragments())) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
            // Every fragment but BookFragment must be registered on EventBus again after its view
            // is recreated.
            assertTrue(f instanceof BookFragment || EventBus.getDefault().isRegistered(f));
        }
        // Destroyed without exit(): unregistering from EventBus and the "com.ReLogin" receiver
        // must happen in the lifecycle alone.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.ReLogin")).isEmpty());
    }

    /** The "key" extra keeps only the chat tab. */
    @Test
    public void chatOnly() throws IOException {
        home(true);
        // Only one tab, and the first fragment is the chat one.
        assertEquals(1, ((ViewGroup) view(R.id.tl_2)).getChildCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ChatFragment);
    }

    /** Home tab: user, current pen, pen switching, tiles that open screens. */
    @Test
    public void homeTab() throws IOException {
        home();
        // Two more pens, listed after the first; UserMsgService's refresh must bring the count to
        // 3.
        String second = Accounts.pen(acc, "宝宝二"), third = Accounts.pen(acc, "宝宝三");
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> App.user.getPens().size() == 3);
        // The name is "用户" followed by the phone number from its eighth character on.
        assertEquals("用户" + acc[0].substring(7), ((TextView) view(R.id.index_name)).getText().toString());
        assertEquals("宝宝一的笔", ((TextView) view(R.id.index_penname)).getText().toString());
        assertEquals(R.mipmap.index_pen_p, shadowOf(((ImageView) view(R.id.index_penImg)).getDrawable()).getCreatedFromResId());
        // pen_left moves from the first pen to the second, and pen_right moves back.
        view(R.id.pen_left).performClick();
        assertEquals(second, App.nowPen.getId());
        assertEquals("宝宝二的笔", ((TextView) view(R.id.index_penname)).getText().toString());
        view(R.id.pen_right).performClick();
        assertEquals(pen, App.nowPen.getId());
        // on the last pen, two pens go at once: the home falls back to the one left
        view(R.id.pen_left).performClick();
        view(R.id.pen_left).performClick();
        // Unbinds the current pen and the one before it; after the refresh only the first is left
        // and the home must show it.
        apiIf.unBindPen(second).execute();
        apiIf.unBindPen(third).execute();
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> App.user.getPens().size() == 1);
        assertEquals("宝宝一的笔", ((TextView) view(R.id.index_penname)).getText().toString());
        // The avatar tap switches to the fourth fragment, which must then be visible.
        view(R.id.index_usericon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().getFragments().get(3).isHidden());

        // Tiles and the screens they open, pair by pair; the last three tiles all open
        // DevActivity.
        int[] tiles = {R.id.index_jx, R.id.main_ynipin, R.id.main_xiaoguo, R.id.index_sb, R.id.main_wenjian, R.id.main_lingting};
        Class[] screens = {HelpActivity.class, TulingActivity.class, StudentBooksActivity.class, DevActivity.class, DevActivity.class, DevActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            view(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted());
        }
    }

    /** The month's grid starts on the 1st's weekday; past days stamped signed/unsigned; stamp by count. */
    @Test
    public void signCalendar() throws IOException {
        home();
        LocalDate today = LocalDate.now();
        int signed = 0;
        // Signs in on the odd days up to today; on the 6th that is days 1, 3 and 5, so signed is
        // 3.
        for (int d = 1; d <= today.getDayOfMonth(); d += 2, signed++) TestSupport.api().signIn(pen, today.withDayOfMonth(d).toString());
        DialogSign dlg = open(view(R.id.index_qiandao), DialogSign.class);
        // ISO weekday modulo 7 puts Sunday at 0, so the grid starts on Sunday: a month whose 1st
        // is a Wednesday (3) gets 3 blank cells.
        int blanks = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7, rec = R.id.dialog_sign_recDate;
        TestSupport.idleUntil(() -> count(dlg, rec) > 0);
        assertEquals(blanks + today.lengthOfMonth(), count(dlg, rec));
        assertEquals(today.getMonthValue() + "月", text(dlg, R.id.dialog_sign_month));
        for (int i = 0; i < blanks; i++) assertEquals("", text(row(dlg, rec, i), R.id.item_dialog_sign_text));
        for (int d = 1; d <= today.lengthOfMonth(); d++) {
            View cell = row(dlg, rec, blanks + d - 1);
            assertEquals(String.format("%02d", d), text(cell, R.id.item_dialog_sign_text));
            // Today and later show no stamp even when signed; earlier odd days show the signed
            // stamp and even days the unsigned one.
            int stamp = d >= today.getDayOfMonth() ? 0 : d % 2 == 1 ? R.mipmap.dialog_sign_qiandao : R.mipmap.dialog_sign_weiqiandao;
            assertEquals(stamp, resId(cell.findViewById(R.id.item_dialog_sign_img)));
        }
        // The header image is looked up by name as img_sign_ plus the number of sign-ins;
        // getIdentifier gives 0 when no such image exists.
        assertEquals(app.getResources().getIdentifier("img_sign_" + signed, "mipmap", app.getPackageName()), resId(dlg.findViewById(R.id.dialog_sign_stat)));
    }

    /** A done task (state 1) is claimed and then hidden (state 2); an undone one (0) sends nothing. */
    @Test
    public void tasksAndClaim() throws IOException {
        home();
        DialogJob dlg = open(view(R.id.index_rw), DialogJob.class);
        // 19 tasks for a fresh account.
        TestSupport.idleUntil(() -> count(dlg, R.id.rec_job) == 19);
        View undone = row(dlg, R.id.rec_job, 1);
        assertEquals("0/0", text(undone, R.id.job_prog_text));
        // Kept by identity; the same object after the taps and the scroll proves no claim was
        // sent.
        Object before = TestSupport.api().lastParams("medal/acceptTask");
        undone.findViewById(R.id.job_btn).performClick();
        scrollTasks(dlg);
        // Gives any stray request 500 ms of real time to land before the check.
        long settle = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settle);
        assertEquals(before, TestSupport.api().lastParams("medal/acceptTask"));
        // Row 0 is the only done task (1 of 1); claiming it sends index "0" and hides its row.
        View guide = row(dlg, R.id.rec_job, 0);
        assertEquals("完成1次APP新手引导", text(guide, R.id.job_title));
        assertEquals("1/1", text(guide, R.id.job_prog_text));
        guide.findViewById(R.id.job_btn).performClick();
        TestSupport.idleUntil(() -> row(dlg, R.id.rec_job, 0).getVisibility() == View.GONE);
        assertEquals("0", TestSupport.api().lastParams("medal/acceptTask").get("index"));
        assertNotEquals(before, TestSupport.api().lastParams("medal/acceptTask"));
        assertEquals(View.VISIBLE, row(dlg, R.id.rec_job, 1).getVisibility());
        scrollTasks(dlg);
        // After the unbind the reopened dialog's load is refused; the refresh layout's first child
        // must go GONE.
        apiIf.unBindPen(pen).execute(); // the pen shown is no longer the user's: the load fails, the spinner stops
        DialogJob again = open(view(R.id.index_rw), DialogJob.class);
        TestSupport.idleUntil(() -> "无权操作该设备".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, ((ViewGroup) again.findViewById(R.id.job_refreshLayout)).getChildAt(0).getVisibility());
    }

    /** Scrolls the tasks in a 600 px window (rows are recycled), tapping each row but the first: all show, none claims. */
    private static void scrollTasks(Dialog d) {
        RecyclerView rv = d.findViewById(R.id.rec_job);
        // A 600 px window shows only a few rows, so scrolling makes the list reuse row views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 600);
        // 40 steps of 50 px scroll 2000 px; at each step every shown row except position 0 must be
        // visible, and tapping it must send nothing.
        for (int i = 0; i < 40; i++, rv.scrollBy(0, 50))
            for (int c = 0; c < rv.getChildCount(); c++) {
                View r = rv.getChildAt(c);
                // Also skips views with no adapter position, which report -1.
                if (rv.getChildAdapterPosition(r) < 1) continue;
                assertEquals(View.VISIBLE, r.getVisibility());
                r.findViewById(R.id.job_btn).performClick();
            }
        // Returns to the top so later row(…, 0) lookups find the first task.
        rv.scrollToPosition(0);
    }

    /** Events list; a published one opens its page in WebActivity, an unpublished one only toasts. */
    @Test
    public void eventsAndDetail() throws Exception {
        home();
        DialogAct dlg = open(view(R.id.index_huodong), DialogAct.class);
        TestSupport.idleUntil(() -> count(dlg, R.id.dialog_act_rec) >= 3);
        find(dlg, R.id.dialog_act_rec, R.id.item_dialog_act_tit, "新书上架预告").performClick();
        assertEquals("内容详情未发布", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        find(dlg, R.id.dialog_act_rec, R.id.item_dialog_act_tit, "英语配音大赛").performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page must be served by the local test server.
        assertTrue(web.getStringExtra("url").startsWith("http://127.0.0.1:"));
        // Checks that a failed load-more on the mail/page or activity/page route asks again.
        Accounts.failedLoadMoreAsksAgain(dlg.findViewById(R.id.act_refreshLayout), "activity/page");
    }

    /** Mails listed unread, read in MailInfoActivity, deleted on "1"; a "0" reply keeps the row. */
    @Test
    public void mailboxReadAndDelete() throws Exception {
        home();
        DialogMail dlg = open(view(R.id.index_youjian), DialogMail.class);
        int rec = R.id.dialog_act_mail;
        String welcome = "欢迎使用点读笔，祝宝宝学习进步！";
        // A fresh account has two mails.
        TestSupport.idleUntil(() -> count(dlg, rec) == 2);
        assertEquals(View.VISIBLE, find(dlg, rec, R.id.email_content, welcome).findViewById(R.id.mail_weidu).getVisibility());
        find(dlg, rec, R.id.email_content, welcome).performClick();
        // The detail screen is built by hand; once it shows the text, the dialog's row must have
        // lost its unread mark.
        MailInfoActivity info = Robolectric.buildActivity(MailInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil(() -> welcome.equals(((TextView) info.findViewById(R.id.mail_txt)).getText().toString()));
        assertEquals(View.GONE, find(dlg, rec, R.id.email_content, welcome).findViewById(R.id.mail_weidu).getVisibility());

        // Long press, then the positive button confirms the delete; the list drops to one row.
        find(dlg, rec, R.id.email_content, welcome).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> count(dlg, rec) == 1);

        View other = row(dlg, rec, 0);
        assertEquals("新书《安徒生童话》已上架图书市场。", text(other, R.id.email_content));
        // Deletes mail 5004 through the API before the dialog's own delete; the test expects the
        // row to stay after that reply.
        apiIf.mailDel("5004").execute();
        Object before = TestSupport.api().lastParams("mail/delete");
        other.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new params object shows the dialog's request has arrived; the extra 500 ms lets its
        // reply be handled before the count is checked.
        TestSupport.idleUntil(() -> before != TestSupport.api().lastParams("mail/delete"));
        long settle = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settle);
        assertEquals(1, count(dlg, rec));
        Accounts.failedLoadMoreAsksAgain(dlg.findViewById(R.id.mail_refreshLayout), "mail/page");
    }

    /** Likes ranking on open, effort ranking on the other tab, both as the server ranks them. */
    @Test
    public void rankings() throws Exception {
        home();
        DialogRankIng dlg = open(view(R.id.index_paihangbang), DialogRankIng.class);
        TestSupport.idleUntil(() -> count(dlg, R.id.rank_rec) > 0);
        // The server's first 20 likes entries, fetched directly, give the expected names and
        // counts.
        List<GiveUp> likes = apiIf.surpportList(1, 20).execute().body().getData();
        assertEquals(likes.get(0).getNickName(), text(dlg, R.id.rank_name_one));
        View first = row(dlg, R.id.rank_rec, 0);
        // The rank number has a leading space.
        assertEquals(" 1", text(first, R.id.item_ran_xuhao));
        assertEquals(String.valueOf(likes.get(0).getSurpportCount()), text(first, R.id.item_ran_shuliang));
        ((RadioButton) ((RadioGroup) dlg.findViewById(R.id.rank_group)).getChildAt(0)).setChecked(true);
        List<Strive> effort = apiIf.effortList(1, 20).execute().body().getData();
        TestSupport.idleUntil(() -> count(dlg, R.id.rank_rec) == effort.size()); // shown as soon as it has come
        assertEquals(effort.get(0).getNickName(), text(dlg, R.id.rank_name_one));
        assertEquals(effort.get(1).getNickName(), text(row(dlg, R.id.rank_rec, 1), R.id.item_ran_mingzi));
        assertEquals(String.valueOf(effort.get(1).getEffortValue()), text(row(dlg, R.id.rank_rec, 1), R.id.item_ran_shuliang));

        // the effort tab checked at once; the effort ranking comes (the likes fail): it shows as it comes
        dlg.dismiss();
        // Without this route the likes request fails; finally puts it back even when an assertion
        // fails.
        Object likesRoute = Accounts.routes().remove("POST /wifipenapi/pen/surpportList");
        try {
            DialogRankIng again = open(view(R.id.index_paihangbang), DialogRankIng.class);
            ((RadioButton) ((RadioGroup) again.findViewById(R.id.rank_group)).getChildAt(0)).setChecked(true);
            TestSupport.idleUntil(() -> count(again, R.id.rank_rec) == effort.size());
            assertEquals(effort.get(0).getNickName(), text(again, R.id.rank_name_one));
        } finally {
            Accounts.routes().put("POST /wifipenapi/pen/surpportList", likesRoute);
        }
    }

    /** The pen's medal header, then a grade medal and an achievement medal claimed. */
    @Test
    public void medalsLoadAndClaim() throws IOException {
        home();
        // 180 points of study on one book page.
        TestSupport.api().addStudy(pen, "B001/1.html", 180, 0, 0, 0);
        MedalDialog dlg = open(view(R.id.index_xz), MedalDialog.class);
        int rec = R.id.medal_rec;
        TestSupport.idleUntil(() -> count(dlg, rec) == 15);
        // 180 points give grade 10 with 20 to go, a next threshold of 200; the bar's progress is
        // the raw 180.
        assertEquals("180", text(dlg, R.id.medal_nulizhi));
        assertEquals("10", text(dlg, R.id.medal_dengji));
        assertEquals("距离下一级还差 20 点", text(dlg, R.id.medal_juli));
        assertEquals(180, ((android.widget.ProgressBar) dlg.findViewById(R.id.medal_pro)).getProgress());
        TextView badge = dlg.findViewById(R.id.medal_xunzhang);
        // The grade badge is the text view's left compound drawable.
        assertEquals(R.mipmap.m5_10, shadowOf(badge.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("未拥有", text(row(dlg, rec, 1), R.id.medal_item_yongyou));
        // Row 0 can be claimed: tapping it turns it to owned and toasts success.
        assertEquals(View.VISIBLE, row(dlg, rec, 0).findViewById(R.id.medal_item_lingqu).getVisibility());
        row(dlg, rec, 0).performClick();
        TestSupport.idleUntil(() -> "已拥有".equals(text(row(dlg, rec, 0), R.id.medal_item_yongyou)));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        ((RadioButton) ((RadioGroup) dlg.findViewById(R.id.medal_group)).getChildAt(1)).setChecked(true);
        // The second tab lists 8 medals; claiming row 1 keeps the count at 8 and marks it owned.
        assertEquals(8, count(dlg, rec));
        assertEquals("引导勋章", text(row(dlg, rec, 1), R.id.medal_item_tit));
        row(dlg, rec, 1).performClick();
        TestSupport.idleUntil(() -> count(dlg, rec) == 8 && "已拥有".equals(text(row(dlg, rec, 1), R.id.medal_item_yongyou)));
    }

    /** Empty feedback is refused without a request; text is sent trimmed and the dialog closes. */
    @Test
    public void feedback() throws IOException {
        home();
        DialogOpinion dlg = open(view(R.id.index_fk), DialogOpinion.class);
        // Size of the server's feedback list before the two taps.
        int before = TestSupport.api().feedback().size();
        ((EditText) dlg.findViewById(R.id.opinion_edit)).setText("   ");
        // Blank text is refused with a toast, and the count below shows no request was made.
        dlg.findViewById(R.id.opinion_btn).performClick();
        assertEquals("请输入建议后提交", ShadowToast.getTextOfLatestToast());
        ((EditText) dlg.findViewById(R.id.opinion_edit)).setText(" 希望多一些绘本 ");
        dlg.findViewById(R.id.opinion_btn).performClick();
        TestSupport.idleUntil(() -> !dlg.isShowing());
        assertEquals("我们已收到您的宝贵建议！", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, TestSupport.api().feedback().size());
        // The one new entry holds the text with its surrounding spaces trimmed.
        assertEquals("希望多一些绘本", TestSupport.api().feedback().get(before).getString("text"));
    }
}

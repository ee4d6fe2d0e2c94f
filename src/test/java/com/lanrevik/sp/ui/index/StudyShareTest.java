/*
 * Robolectric tests that log a fresh account into the main screen and drive the study book screen,
 * its share dialogs and video merge, the share square and share detail, the help search and the
 * Tuling screen. They check views, toasts, images and the request parameters that
 * TestSupport.api() records for each endpoint. Every started activity is taken with next(), which
 * builds it from the recorded intent and adds its controller to opened so that tearDown closes it.
 * Waits go through TestSupport.idleUntil, which repeats a condition until it holds. clockUntil
 * also moves the main looper's clock forward, which the merge polls need.
 */
package com.lanrevik.sp.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.index.help.HelpActivity;
import com.lanrevik.sp.ui.index.share.ShowShareActivity;
import com.lanrevik.sp.ui.index.share.entity.Share;
import com.lanrevik.sp.ui.index.student.ShareSelectDialog;
import com.lanrevik.sp.ui.index.student.ShareSelectOne;
import com.lanrevik.sp.ui.index.student.ShareSelectTwo;
import com.lanrevik.sp.ui.index.student.StudentActivity;
import com.lanrevik.sp.ui.index.student.StudentBooksActivity;
import com.lanrevik.sp.ui.index.tuling.TulingActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.lanrevik.sp.view.TWebView;
import com.lanrevik.sp.view.viewPage.JazzyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowWebView;

/** Share square, share detail, teaching help, study books, sharing a page, the Tuling robot. */
@RunWith(RobolectricTestRunner.class)
public class StudyShareTest {
    /**
     * Holds every controller built by login and next, in start order, so tearDown can pause, stop
     * and destroy each one. startBook and the share detail test read the last entry to get the
     * controller of the screen just opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Holds the fields of the account from Accounts.fresh. Index 0 is passed to Accounts.login,
     * and index 1 goes with direct Accounts.call requests.
     */
    private String[] user;
    private String pen;

    @BeforeClass
    public static void standIns() {
        // Runs once, before the first test of the class.
        TestSupport.standIns();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // The ImageLoader singleton outlives the activities, so it is destroyed only after all of
        // them are closed.
        ImageLoader.getInstance().destroy();
    }

    /** A fresh account with a pen (results on B001/1.html when studied), logged in on the main screen. */
    private MainActivity login(boolean studied) throws Exception {
        user = Accounts.fresh();
        pen = Accounts.pen(user, "小宝");
        // The last argument, 95, comes back later as the "score" parameter of an H5 share of page
        // 1.
        if (studied) TestSupport.api().addStudy(pen, "B001/1.html", 6, 3, 2, 95);
        ActivityController<MainActivity> main = Accounts.login(user[0], MainActivity.class);
        opened.add(main);
        // Waits until the main screen has set App.nowPen, so a test that reads or clears it acts
        // after login has finished.
        TestSupport.idleUntil(() -> App.nowPen != null);
        return main.get();
    }

    private <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a test must call next once per
        // started screen and in start order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen is built with the recorded intent so that it receives the extras the caller
        // put in, such as the Share under "key".
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void clickRow(RecyclerView list, int position) {
        // A row's holder exists only after the RecyclerView has laid it out, so the click waits
        // for it.
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void toast(String text) {
        // String.valueOf turns a missing toast (null) into the text "null", so the check fails and
        // waits instead of throwing.
        TestSupport.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Lets the clock run (the merge polls wait 2 s and 3 s on their own thread) until the condition holds. */
    private static void clockUntil(BooleanSupplier condition) {
        TestSupport.idleUntil(() -> {
            // Each round moves the clock 500 ms, so a 2 s poll needs about four rounds and a 3 s
            // poll needs about six.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static ShadowWebView web(TWebView view) {
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** The web engine finishes loading the page the view was given (Robolectric runs no page itself). */
    private static void loaded(TWebView view) {
        android.webkit.WebView engine = (android.webkit.WebView) view.getView();
        shadowOf(engine).performSuccessfulPageLoadClientCallbacks();
        engine.loadUrl(shadowOf(engine).getLastLoadedUrl());
    }

    /** Opens book B001 from the study tile; returns its study screen once page 1 is shown. */
    private StudentActivity openBook(MainActivity main) {
        StudentActivity student = startBook(main);
        JazzyViewPager pager = student.findViewById(R.id.stu_viewpage);
        // Page 1 sits at position 0. findViewFromObject stays null until the pager has created
        // that page.
        TestSupport.idleUntil(() -> pager.findViewFromObject(0) != null);
        return student;
    }

    /** Opens book B001 from the study tile; returns its study screen as it starts, before its pages come. */
    private StudentActivity startBook(MainActivity main) {
        main.findViewById(R.id.main_xiaoguo).performClick();
        StudentBooksActivity books = next(StudentBooksActivity.class);
        RecyclerView list = books.findViewById(R.id.books_recyclerview);
        // B001 is row 0 of the three books listed.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        clickRow(list, 0);
        // Holding the monitor of TestSupport.api() while StudentActivity is set up keeps the page
        // list reply back until setup has returned.
        synchronized (TestSupport.api()) { // the server holds the page list until the screen has started
            return next(StudentActivity.class);
        }
    }

    /** The video merge is polled; the screen is closed: no poll follows. */
    private void pollingEndsWhenClosed(ActivityController<?> screen) {
        // lastParams is compared by reference. A new request is therefore seen as a different map
        // object, even when its values are equal.
        Map<String, String> before = TestSupport.api().lastParams("audiomerge/getMergeState");
        clockUntil(() -> TestSupport.api().lastParams("audiomerge/getMergeState") != before);
        // The screen is closed by hand and dropped from opened so that tearDown does not destroy
        // it a second time.
        screen.pause().stop().destroy();
        opened.remove(screen);
        Map<String, String> last = TestSupport.api().lastParams("audiomerge/getMergeState");
        // The deadline is 2 s of wall time, while clockUntil moves the looper clock 500 ms per
        // round, so the clock runs well past a poll interval.
        long end = System.currentTimeMillis() + 2000;
        clockUntil(() -> System.currentTimeMillis() > end);
        // The same object as at closing means no merge state request was recorded after the screen
        // was destroyed.
        assertSame(last, TestSupport.api().lastParams("audiomerge/getMergeState"));
    }

    private static TWebView page(StudentActivity student, int position) {
        return ((JazzyViewPager) student.findViewById(R.id.stu_viewpage)).findViewFromObject(position).findViewById(R.id.student_web);
    }

    private static void scoreArt(Activity activity, int id, int art) {
        ImageView image = activity.findViewById(id);
        // Waits until the score image holds a drawable made from the given resource, because
        // results arrive after the page is shown.
        TestSupport.idleUntil(() -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == art);
    }

    @Test
    public void studyBookPagesShowResultsInEitherMode() throws Exception {
        StudentActivity student = openBook(login(true));
        assertEquals("小学英语三年级上册", text(student, R.id.stu_bookName));
        // Book B001 has four pages in the pager.
        assertEquals(4, ((JazzyViewPager) student.findViewById(R.id.stu_viewpage)).getAdapter().getCount());
        ShadowWebView web = web(page(student, 0));
        assertEquals(ApiManager.WEB_URL + "B001/1.html", web.getLastLoadedUrl());
        scoreArt(student, R.id.stu_tgcj, R.mipmap.ic_chengji_a);
        RadioButton count = student.findViewById(R.id.radio_btncount);
        count.setPressed(true);
        count.performClick();
        // Before page 1 has loaded, the count mode button is refused: it stays unchecked and a
        // toast is shown.
        assertFalse(count.isChecked());
        assertEquals("页面加载中 请稍候重试", ShadowToast.getTextOfLatestToast());
        loaded(page(student, 0));
        // Once the page has loaded, the screen sends score mode to it, which is
        // setTimesModeEnable(false).
        TestSupport.idleUntil(() -> "javascript:setTimesModeEnable(false)".equals(web.getLastLoadedUrl()));
        count.performClick();
        assertTrue(count.isChecked());
        // With the page loaded, the same click is accepted and sends count mode at once.
        assertEquals("javascript:setTimesModeEnable(true)", web.getLastLoadedUrl());
        JazzyViewPager pager = student.findViewById(R.id.stu_viewpage); // page 2, back to page 1: its own view is redrawn
        pager.setCurrentItem(1);
        loaded(page(student, 1));
        // Page 2 is sent the mode chosen on page 1 when it loads.
        TestSupport.idleUntil(() -> "javascript:setTimesModeEnable(true)".equals(web(page(student, 1)).getLastLoadedUrl()));
        student.findViewById(R.id.radio_btnscore).performClick();
        // Score mode is chosen on page 2. Swiping back re-sends that mode to page 1's own web
        // view.
        pager.setCurrentItem(0);
        assertEquals("javascript:setTimesModeEnable(false)", web.getLastLoadedUrl());
    }

    /** A mode picked before the pages come does nothing; a late reply for a page swiped away stays off the page shown; closing mid-merge ends the polling. */
    @Test
    public void studyScreenBeforePagesAfterSwipesAndClosedMidMerge() throws Exception {
        MainActivity main = login(true);
        // Page 2 gets a result with score 50, which differs from page 1's 95. A reply for page 2
        // shown on page 1 would therefore change the score image.
        TestSupport.api().addStudy(pen, "B001/2.html", 1, 0, 1, 50);
        StudentActivity student = startBook(main);
        // startBook's next() added the StudentActivity controller last.
        ActivityController<?> screen = opened.get(opened.size() - 1);
        student.findViewById(R.id.radio_btncount).performClick();
        JazzyViewPager pager = student.findViewById(R.id.stu_viewpage);
        TestSupport.idleUntil(() -> pager.findViewFromObject(0) != null);
        scoreArt(student, R.id.stu_tgcj, R.mipmap.ic_chengji_a);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // The swipe to page 2 sent a result request for B001/2.html. Swiping back to page 1 right
        // away leaves that reply to come in late.
        TestSupport.idleUntil(() -> TestSupport.api().lastParams("studyaudio/getStudyResultEx").get("pageurl").endsWith("B001/2.html"));
        // Half a second of wall time gives page 2's reply the chance to land before the image is
        // checked again.
        long settle = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settle);
        // The image is still page 1's "a" score art.
        assertEquals(R.mipmap.ic_chengji_a, shadowOf(((ImageView) student.findViewById(R.id.stu_tgcj)).getDrawable()).getCreatedFromResId());

        // With the share flag set, the share button skips the two guide screens and goes straight
        // to the select dialog.
        App.user.setShare(true);
        student.findViewById(R.id.stu_fenxiang).performClick();
        // The right button of the select dialog starts the video merge, whose state is then
        // polled.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_select_right).performClick();
        pollingEndsWhenClosed(screen);
    }

    @Test
    public void studyPageSharesAsH5AfterTheGuideAndAsWeChatVideo() throws Exception {
        StudentActivity student = openBook(login(true));
        scoreArt(student, R.id.stu_tgcj, R.mipmap.ic_chengji_a);
        student.findViewById(R.id.stu_fenxiang).performClick();
        // The guide is two screens in a row. Its last button stores the share flag in the User
        // saved through ObjectStreamUtils.
        next(ShareSelectOne.class).findViewById(R.id.share_dialog_hint_btn_one).performClick();
        next(ShareSelectTwo.class).findViewById(R.id.share_dialog_hint_btn_two).performClick();
        assertTrue(ObjectStreamUtils.readObject(User.class).isShare());
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof ShareSelectDialog && select.isShowing());
        // The left button shares page 1 as an H5 page.
        select.findViewById(R.id.dialog_share_select_left).performClick();
        toast("分享成功");
        Map<String, String> sent = TestSupport.api().lastParams("studyshare/shareh5");
        assertEquals(ApiManager.WEB_URL + "B001/1.html", sent.get("htmlUrl"));
        // The 95 given to addStudy at login.
        assertEquals("95", sent.get("score"));

        student.findViewById(R.id.stu_fenxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_select_right).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog's title follows the polled merge progress until it reads 68%.
        clockUntil(() -> text(loading.getWindow().getDecorView(), R.id.dialog_loading_tit).equals("视频合成中 68%"));
        clockUntil(() -> !loading.isShowing());
        // Once the merge is done, the loading dialog closes and sharing moves to WeChat. The toast
        // asks for WeChat to be installed, so here sharing ends at that toast.
        toast("请先安装微信");
    }

    @Test
    public void mergeOfAPageWithoutResultsFails() throws Exception {
        StudentActivity student = openBook(login(false));
        App.user.setShare(true);
        // Without a study result, page 1 shows the "d" score art.
        scoreArt(student, R.id.stu_tgcj, R.mipmap.ic_chengji_d);
        student.findViewById(R.id.stu_fenxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_select_right).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The merge of a page with no results ends with the loading dialog closed and a failure
        // toast.
        clockUntil(() -> !loading.isShowing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPenSelectedSendsNothing() throws Exception {
        MainActivity main = login(true);
        // Clears the pen after login, so the screens below find no current pen.
        App.nowPen = null;
        main.findViewById(R.id.main_ynipin).performClick();
        // The Tuling screen finishes at once and shows a toast when no pen is selected.
        assertTrue(next(TulingActivity.class).isFinishing());
        assertEquals("暂未绑定笔", ShadowToast.getTextOfLatestToast());
        // Snapshot taken before the book opens. The equality check at the end shows that no result
        // request was sent afterwards.
        Map<String, String> before = TestSupport.api().lastParams("studyaudio/getStudyResultEx");
        StudentActivity student = openBook(main);
        App.user.setShare(true);
        student.findViewById(R.id.stu_fenxiang).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_select_right).performClick();
        // Runs the looper clock 3 s, enough for one merge poll, after which the loading dialog is
        // already closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No result came, so the score image stays empty.
        assertNull(((ImageView) student.findViewById(R.id.stu_tgcj)).getDrawable());
        assertEquals(before, TestSupport.api().lastParams("studyaudio/getStudyResultEx"));
    }

    @Test
    public void shareSquareListsHotAndNewWithPaging() throws Exception {
        MainActivity main = login(false);
        main.findViewById(R.id.index_pk).performClick();
        Dialog square = ShadowDialog.getLatestDialog();
        // The square dialog fills its lists after it is shown, so the test waits for the new list
        // to appear.
        TestSupport.idleUntil(() -> square.findViewById(R.id.dialog_share_recy_new) != null);
        RecyclerView hot = square.findViewById(R.id.dialog_share_recy_hot), fresh = square.findViewById(R.id.dialog_share_recy_new);
        TestSupport.idleUntil(() -> hot.getAdapter().getItemCount() >= 3 && fresh.getAdapter().getItemCount() >= 3);
        clickRow(hot, 0);
        // firstId("0") is the first share in the hot order, which row 0 of the hot list must open.
        assertEquals(firstId("0"), ((Share) next(ShowShareActivity.class).getIntent().getSerializableExtra("key")).getId());
        // Switches the square to the new tab, whose list is ordered by time ("1").
        square.findViewById(R.id.share_new).performClick();
        clickRow(fresh, 0);
        assertEquals(firstId("1"), ((Share) next(ShowShareActivity.class).getIntent().getSerializableExtra("key")).getId());
        fresh.scrollToPosition(fresh.getAdapter().getItemCount() - 1);
        // A pull up at the end of the new list asks for page 2 at 30 per page with time order, as
        // the checks below read back.
        Accounts.pullUp(square.findViewById(R.id.share_refreshLayout_new));
        TestSupport.idleUntil(() -> "2".equals(TestSupport.api().lastParams("studyshare/getStudyShare").get("pageIndex")));
        assertEquals("30", TestSupport.api().lastParams("studyshare/getStudyShare").get("pageSize"));
        assertEquals("1", TestSupport.api().lastParams("studyshare/getStudyShare").get("isOrderByTime"));
    }

    private String firstId(String byTime) {
        // Asks the server directly for page 1 of the same list and takes the first item's id as
        // the expected row 0.
        return com.alibaba.fastjson.JSON.parseArray(Accounts.call("studyshare/getStudyShare?pageIndex=1&pageSize=30&isOrderByTime=" + byTime, user[1]))
                .getJSONObject(0).getString("id");
    }

    @Test
    public void shareDetailShowsThePageTakesCommentsAndLikes() throws Exception {
        MainActivity main = login(true);
        // Shares page 1 directly as this user, so it is the newest share and row 0 of the new
        // list.
        Accounts.call("studyshare/shareh5?bookCode=B001&htmlUrl=" + ApiManager.WEB_URL + "B001/1.html&penid=" + pen + "&score=95", user[1]);
        main.findViewById(R.id.index_pk).performClick();
        Dialog square = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> square.findViewById(R.id.dialog_share_recy_new) != null);
        square.findViewById(R.id.share_new).performClick();
        RecyclerView fresh = square.findViewById(R.id.dialog_share_recy_new);
        clickRow(fresh, 0);
        // Waits for the share's cover to reach the image loader's disk cache before the detail
        // screen is taken.
        TestSupport.idleUntil(() -> ImageLoader.getInstance().getDiskCache().get(ApiManager.WEB_URL + "B001/1.jpg") != null); // the cover, from the study site
        ShowShareActivity show = next(ShowShareActivity.class);
        ActivityController<?> screen = opened.get(opened.size() - 1);
        assertEquals("昵称: 小宝", text(show, R.id.showShare_nicheng));
        assertEquals("B001", text(show, R.id.showShare_bookPage));
        ShadowWebView web = web(show.findViewById(R.id.showShareWebView));
        assertEquals(ApiManager.WEB_URL + "B001/1.html", web.getLastLoadedUrl());
        loaded(show.findViewById(R.id.showShareWebView));
        // After the page loads, the detail screen sends it score mode, the same as the study
        // screen does.
        TestSupport.idleUntil(() -> "javascript:setTimesModeEnable(false)".equals(web.getLastLoadedUrl()));

        ((EditText) show.findViewById(R.id.showShare_pl_content)).setText("读得好");
        show.findViewById(R.id.showShare_pl_send).performClick();
        // The count shows "1条" once the sent comment is on the list.
        TestSupport.idleUntil(() -> text(show, R.id.share_comm_count).equals("1条"));
        RecyclerView comments = show.findViewById(R.id.dialog_share_recy_pl);
        TestSupport.idleUntil(() -> comments.findViewHolderForAdapterPosition(0) != null);
        // The user's own comment shows a delete label on its row.
        assertEquals("删除", text(comments.findViewHolderForAdapterPosition(0).itemView, R.id.pl_del));
        clickRow(comments, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        toast("删除成功");
        TestSupport.idleUntil(() -> text(show, R.id.share_comm_count).equals("0条"));

        show.findViewById(R.id.showShare_xin).performClick();
        // The like count goes from 0 to 1.
        TestSupport.idleUntil(() -> text(show, R.id.showShare_xin).equals("1"));
        show.findViewById(R.id.showShare_fx).performClick();
        // Without the share flag, the share button opens the first guide screen instead of the
        // select dialog.
        next(ShareSelectOne.class);
        App.user.setShare(true);
        show.findViewById(R.id.showShare_fx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_select_right).performClick();
        // The merge from the detail screen is polled until the screen is closed, the same as from
        // a book page.
        pollingEndsWhenClosed(screen);
    }

    @Test
    public void helpListsSearchesAndPlays() throws Exception {
        MainActivity main = login(false);
        main.findViewById(R.id.index_jx).performClick();
        HelpActivity help = next(HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.help_search_recyclerview);
        // The help list starts with four entries.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        EditText search = help.findViewById(R.id.help_search);
        // Searching with an empty box only shows a toast.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        search.setText("配网");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The keyword leaves one match, and its row opens a VIEW intent for an .mp4 video.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0);
        Intent play = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().endsWith(".mp4"));
        // A failed load-more on the help list, checked against the "article/page" endpoint, is
        // requested again.
        Accounts.failedLoadMoreAsksAgain(help.findViewById(R.id.help_refreshLayout), "article/page");
        search.setText("恐龙"); // no match: the earlier rows go too
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        toast("未搜索到相关内容");
        // No match empties the list shown: no child views remain.
        TestSupport.idleUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void tulingBindsAndUnbindsTheCurrentPen() throws Exception {
        login(false).findViewById(R.id.main_ynipin).performClick();
        TulingActivity tuling = next(TulingActivity.class);
        // The screen names the current pen, which is the pen added at login.
        assertEquals("小宝", text(tuling, R.id.tuling_pen));
        TestSupport.idleUntil(() -> text(tuling, R.id.tuling_status).equals("未绑定"));
        tuling.findViewById(R.id.tuling_btn).performClick();
        toast("绑定成功");
        TestSupport.idleUntil(() -> text(tuling, R.id.tuling_status).equals("已绑定"));
        // Once bound, the same button offers unbinding, and the next tap unbinds.
        assertEquals("解除绑定", text(tuling, R.id.tuling_btn));
        tuling.findViewById(R.id.tuling_btn).performClick();
        toast("解绑成功");
        TestSupport.idleUntil(() -> text(tuling, R.id.tuling_status).equals("未绑定"));
    }
}

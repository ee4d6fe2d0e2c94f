/*
 * Drives the profile screen of MainActivity under Robolectric. Before each test a fresh account
 * gets two pens and logs in, and the MeFragment on tab 3 and its row list are looked up. The tests
 * tap header icons, pen pages and rows, and answer the picker, dialogs and a WeChat auth reply.
 * They then wait with TestSupport.idleUntil until the server state from TestSupport.api(), or the
 * views, show the change.
 */
package com.lanrevik.sp.ui.me.meInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.UserMsgService;
import com.lanrevik.sp.ui.index.dev.DevActivity;
import com.lanrevik.sp.ui.login.LoginActivity;
import com.lanrevik.sp.ui.login.entity.User;
import com.lanrevik.sp.ui.me.opinion.DialogOpinion;
import com.lanrevik.sp.utils.ObjectStreamUtils;
import com.lanrevik.sp.view.viewPage.JazzyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * owner[0] is the account that logs in and that the server is queried for.
     */
    private String[] owner;
    /**
     * Ids of the account's two pens, in the order they were made; the header is expected to show
     * the first one's name, 小宝.
     */
    private String pen, other;
    private ActivityController<MainActivity> main;
    private MeFragment me;
    private RecyclerView rows;

    /**
     * Runs once for the class, before any account is made.
     */
    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @Before
    public void openProfile() {
        // The pens are made before login, so the row at position 1 is expected to count both, as
        // 2支.
        owner = Accounts.fresh();
        pen = Accounts.pen(owner, "小宝");
        other = Accounts.pen(owner, "米米");
        main = Accounts.login(owner[0], MainActivity.class);
        me = Accounts.tab(main.get(), 3, MeFragment.class);
        rows = me.getView().findViewById(R.id.me_rc);
    }

    @After
    public void tearDown() {
        // The logout test finishes the activity itself, so exit runs only when it has not.
        if (!main.get().isFinishing()) main.get().exit();
        // Takes the activity through the rest of its lifecycle so the fragment is torn down before
        // the next test builds a new one.
        main.pause().stop().destroy();
        // ImageLoader is a singleton, so it is destroyed here and not carried into the next test.
        ImageLoader.getInstance().destroy();
    }

    private String rowValue(int position) {
        // Reads the second title of a row, for example 2支 at position 1 or 尚未绑定 at position 0.
        return ((TextView) Accounts.row(rows, position).findViewById(R.id.me_item_title_two)).getText().toString();
    }

    /** Picks a picture in the picker the screen opened. */
    private void pick() throws Exception {
        // The picker is taken from the queue of activities started for a result, so the result
        // below goes back to the request that opened it.
        Intent picker = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The file must exist, because its path is what the screen receives.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The chosen file's path is returned under the image_Path extra.
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_Path", image.getPath()));
    }

    @Test
    public void profileShowsHeaderPensAndChangesHeadImagesAndBindsWechat() throws Exception {
        assertEquals(" 小宝", ((TextView) me.getView().findViewById(R.id.me_userremark)).getText().toString());
        assertEquals("2支", rowValue(1));
        JazzyViewPager pens = me.getView().findViewById(R.id.me_pens);
        // Measuring and laying out the pager at 480 by 200 gives it a size, so it builds its pages
        // before one is looked up.
        pens.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pens.layout(0, 0, 480, 200);
        // Page 1 is the second pen, whose user name is expected to be 米米.
        View page = pens.findViewFromObject(1);
        assertEquals("笔2", ((TextView) page.findViewById(R.id.pen_name)).getText().toString());
        assertEquals(" 米米", ((TextView) page.findViewById(R.id.pen_username)).getText().toString());

        page.findViewById(R.id.me_usericon).performClick(); // the tapped pen's image changes, not the current pen's
        pick();
        // Waits until the second pen's image on the server is an uploaded path; the first pen must
        // still have its default /files/img/<id>.png.
        TestSupport.idleUntil(() -> TestSupport.api().pen(other).getString("bbHeadimage").startsWith("/files/up/"));
        assertEquals("/files/img/" + pen + ".png", TestSupport.api().pen(pen).getString("bbHeadimage"));

        // The header icon changes the account's own image, so both App.user and the server record
        // are checked.
        me.getView().findViewById(R.id.me_usericon).performClick();
        pick();
        TestSupport.idleUntil(() -> App.user.getHeadImg() != null && App.user.getHeadImg().contains("/files/up/"));
        assertTrue(TestSupport.api().user(owner[0]).getString("headImg").startsWith("/files/up/"));

        assertEquals("尚未绑定", rowValue(0));
        Accounts.row(rows, 0).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx" + owner[0];
        EventBus.getDefault().post(resp); // WeChat's answer, as WXEntryActivity posts it
        TestSupport.idleUntil(() -> ("wx" + owner[0]).equals(TestSupport.api().user(owner[0]).getString("openId")));
        // Row 0 is only expected to read 已绑定 after UserMsgService has run a start command, so the
        // test starts it by hand.
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> rowValue(0).equals("已绑定"));
    }

    @Test
    public void rowsOpenDevicesFeedbackAndLogOut() {
        Accounts.row(rows, 1).performClick();
        Intent devices = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DevActivity.class.getName(), devices.getComponent().getClassName());
        assertEquals("设备管理", devices.getStringExtra("title"));
        // Row 3 opens the feedback dialog rather than a new activity.
        Accounts.row(rows, 3).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogOpinion);

        Accounts.row(rows, 4).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is the one that confirms logout; the test then waits for the
        // activity to finish and for LoginActivity to start.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // After logout the stored User has no phone number.
        assertNull(ObjectStreamUtils.readObject(User.class).getTel());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() {
        // The installed version code is lower than the server's at first, so the check offers
        // sp-2.apk.
        Accounts.row(rows, 2).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(update).getTitle().toString());
        assertEquals("1.修复已知问题\n2.优化点读体验\n3.新增群聊语音", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted before the started browser intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/files/apk/sp-2.apk"));

        // With the installed version code raised to 2, the same check answers 已是最新版本 in a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.lanrevik.sp").versionCode = 2;
        Accounts.row(rows, 2).performClick();
        TestSupport.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The third check runs with the account's tokens expired on the server.
        TestSupport.api().expireTokens(owner[0]);
        Accounts.row(rows, 2).performClick();
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // a 401 ends the spinner too
    }
}

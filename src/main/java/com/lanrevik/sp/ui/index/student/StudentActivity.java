/*
 * Shows a study book's pages in a swipeable pager, loads the student's result for each page, and
 * lets the result be shared as a page link or as a server-made video. onCreate fetches the page
 * list for the book passed in the intent, prefixes each path with the book's folder and selects
 * page 0. onPageSelected then serves the page result from the pageData cache or fetches it.
 * initPageData pushes that result into the page's web view in the mode chosen by the radio group.
 * Video sharing starts a server job and polls its progress on a handler thread until the video can
 * be shared; both the poll loop and the EventBus registration end in onDestroy.
 */
package com.lanrevik.sp.ui.index.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.module.constant.Signal;
import com.lanrevik.sp.module.retrofit.ApiManager;
import com.lanrevik.sp.module.retrofit.NetResultCallBack;
import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.BaseActivity;
import com.lanrevik.sp.ui.index.student.adapter.StudentAdapter;
import com.lanrevik.sp.ui.index.student.entity.SharedStatus;
import com.lanrevik.sp.ui.index.student.entity.Student;
import com.lanrevik.sp.ui.index.student.entity.StudentBook;
import com.lanrevik.sp.ui.pub.LoadingDialog;
import com.lanrevik.sp.utils.CommUtils;
import com.lanrevik.sp.utils.HandlerThreadUtils;
import com.lanrevik.sp.view.TWebView;
import com.lanrevik.sp.view.viewPage.JazzyViewPager;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.logg.Logg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class StudentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private JazzyViewPager viewPager;
    /**
     * Page paths of the form folder/page, relative to ApiManager.WEB_URL, in pager order.
     */
    private List<String> pageUrlList;
    /**
     * Results cached by page index, so returning to a page redraws it without a new request.
     */
    private HashMap<Integer, Student> pageData;
    private StudentBook studentBook;
    /**
     * Index of the page shown; late replies are checked against it and both share actions use it.
     */
    private int nowPage;
    /**
     * Total score of the last rendered page, sent with the link share.
     */
    private String totalScore;
    private ImageView imageView;


    private RadioGroup radioGroup;
    /**
     * Last radio choice that was accepted; restored when a switch is refused while the page loads.
     */
    private int lastCheckID;
    ShareSelectDialog shareSelectDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);
        EventBus.getDefault().register(this);
        findViewById(R.id.back_up).setOnClickListener(this);
        imageView = findViewById(R.id.stu_tgcj);
        findViewById(R.id.stu_fenxiang).setOnClickListener(this);
        radioGroup = findViewById(R.id.stu_radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        lastCheckID = radioGroup.getCheckedRadioButtonId();
        viewPager = findViewById(R.id.stu_viewpage);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        viewPager.addOnPageChangeListener(this);
        pageUrlList = new ArrayList<>();
        pageData = new HashMap<>();
        Serializable obj = getIntent().getSerializableExtra("key");
        // Without a book in the intent nothing is loaded and the pager gets no adapter.
        if (obj != null) {
            studentBook = (StudentBook) obj;
            ((TextView) findViewById(R.id.stu_bookName)).setText(studentBook.getBookname());
            final LoadingDialog dialog = new LoadingDialog(this, R.style.popuDialog);
            dialog.show();
            ApiManager.getInstance().getMainApiInterface().getStudyPages(studentBook.getHtml5url()).enqueue(new NetResultCallBack<List<String>>() {
                @Override
                public void onSuccess(final List<String> response) {
                    dialog.dismiss();
                    if (response != null && !response.isEmpty()) {
                        for (int i = 0; i < response.size(); i++) {
                            // Takes the segment between "/wifipen/" (9 characters, hence +9) and
                            // the last slash of the book URL: for ".../wifipen/abc/index.html" the
                            // folder is abc, so page "p1.html" becomes "abc/p1.html".
                            String book = studentBook.getHtml5url().substring(studentBook.getHtml5url().indexOf("/wifipen/") + 9, studentBook.getHtml5url().lastIndexOf("/"));
                            Logg.e(book);
                            response.set(i, book + "/" + response.get(i));
                        }
                        pageUrlList.addAll(response);
                    }
                    // The adapter is set even for an empty list; page 0 is selected by hand only
                    // when pages exist, which gives the first page its label and data.
                    viewPager.setAdapter(new StudentAdapter(StudentActivity.this, viewPager, pageUrlList));
                    if (response != null && !response.isEmpty())
                        onPageSelected(0);
                }

                @Override
                protected void onFiled(Call<NetResult<List<String >>> call, int errorCode, String info) {
                    super.onFiled(call, errorCode, info);
                    dialog.dismiss();
                    Toasty.info(StudentActivity.this,"数据加载失败").show();
                }
            });
        }
    }

    /**
     * Passes the book as the Serializable extra "key" that onCreate reads back.
     */
    public static void startActivity(Context context, StudentBook studentBook) {
        Intent intent = new Intent(context, StudentActivity.class);
        intent.putExtra("key", studentBook);
        context.startActivity(intent);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        String page = pageUrlList.get(position);
        ((TextView) findViewById(R.id.stu_bookPage)).setText(page.substring(0,page.indexOf("/")));
        viewPager.setTag(position);
        nowPage = position;
        if (pageData.containsKey(position)) {
            initPageData(pageData.get(position), radioGroup.getCheckedRadioButtonId());
        } else {
            if (position < pageUrlList.size()) {
                // With no current pen the result is neither fetched nor cached, so the page stays
                // undrawn.
                if (App.nowPen == null) return;
                ApiManager.getInstance().getMainApiInterface().getStudyResult(App.nowPen.getId(), studentBook.getBookcode(), ApiManager.WEB_URL + pageUrlList.get(position)).enqueue(new NetResultCallBack<Student>() {
                    @Override
                    public void onSuccess(Student response) {
                        // Cached under the captured position, and drawn only while that page is
                        // still the one shown: a late reply for a page swiped away is just kept.
                        pageData.put(position, response);
                        if (position == nowPage)
                            initPageData(response, radioGroup.getCheckedRadioButtonId());
                    }
                });
            }
        }
    }

    /**
     * Parses the total score to pick the score image, using 0 when it is missing or not a number.
     * It then hands the result as JSON to the current page's web view, with a flag for whether the
     * count button is chosen. If that page's view is not built yet, only the image changes and the
     * web view is left undrawn.
     */
    private void initPageData(Student response, int checkedRadioButtonId) {
        Logg.e("加载页面数据吧: " + response);
        totalScore = response.getTotalScore();
        int cj = 0;
        try {
            cj = Integer.parseInt(totalScore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView.setImageResource(CommUtils.getChengJiDrawagle(cj));
        View view = viewPager.findViewFromObject(nowPage);
        if (view != null) {
            TWebView webView = view.findViewById(R.id.student_web);
            webView.initJavaScript(new Gson().toJson(response), checkedRadioButtonId == R.id.radio_btncount);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // While the current page's web view is still loading the switch is refused, and the
        // previous button is checked again. That fires this listener once more for lastCheckID;
        // the nested call finds that button unpressed and returns quietly, so the toast shows only
        // for the user's own tap.
        View view = viewPager.findViewFromObject(nowPage);
        if (view != null) {
            TWebView webView = view.findViewById(R.id.student_web);
            if (!webView.isLoadFinish()) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (lastCheckID == rb.getId()) {
                        rb.setChecked(true);
                        break;
                    }
                }
                View checkedButton = group.findViewById(checkedId);
                if (!checkedButton.isPressed()) return;
                Toasty.info(this, "页面加载中 请稍候重试").show();
                return;
            }
        }
        lastCheckID = checkedId;
        // Re-renders the current page in the newly selected mode, once there are pages.
        if (!pageUrlList.isEmpty())
            onPageSelected(nowPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_up:
                finish();
                break;
            case R.id.stu_fenxiang:
                // Users who have shared before get the choice dialog at once; others are sent to
                // ShareSelectOne first.
                if (App.user.isShare()) {
                    // This activity is the dialog's listener, so its two buttons arrive below as
                    // the right and left cases.
                    shareSelectDialog = new ShareSelectDialog(this, R.style.popuDialog, this);
                    shareSelectDialog.show();
                } else {
                    startActivity(new Intent(this, ShareSelectOne.class));
                }
                break;
            // Video share: the loading dialog is shown only with a current pen, and the server's
            // reply is the job id that SharedStatusRunable polls, first after 2 seconds.
            case R.id.dialog_share_select_right:
                if (shareSelectDialog != null) shareSelectDialog.dismiss();
                loadingDialog = new LoadingDialog(this,R.style.popuDialog);
                loadingDialog.create();
                if (App.nowPen != null) loadingDialog.show();
                if (App.nowPen != null) {
                    ApiManager.getInstance().getMainApiInterface().get_stuFenxiang(App.nowPen.getId(), studentBook.getBookcode(),
                            ApiManager.WEB_URL + pageUrlList.get(nowPage)).enqueue(new NetResultCallBack<String>() {
                        @Override
                        public void onSuccess(String response) {
                                loadingDialog.setTitle("视频合成中 0%");
                                sharedStatusRunable = new SharedStatusRunable(response);
                                HandlerThreadUtils.initHandlerThread().postDelayed(sharedStatusRunable,2000);
                        }

                        @Override
                        protected void onFiled(Call<NetResult<String>> call, int errorCode, String info) {
                            super.onFiled(call, errorCode, info);
                            loadingDialog.dismiss();
                            Toasty.info(StudentActivity.this,"分享失败").show();
                        }
                    });
                }
                break;
            // Link share: sends the page URL with the score of the last rendered page; only
            // success is reported.
            case R.id.dialog_share_select_left:
                if (shareSelectDialog != null) shareSelectDialog.dismiss();
                if (App.nowPen != null) {
                    ApiManager.getInstance().getMainApiInterface().shareH5(studentBook.getBookcode(), ApiManager.WEB_URL + pageUrlList.get(nowPage), App.nowPen.getId(), totalScore).enqueue(new NetResultCallBack<String>() {
                        @Override
                        public void onSuccess(String response) {
                            Toasty.info(StudentActivity.this, "分享成功").show();
                        }
                    });
                }
                break;
        }
    }

    private SharedStatusRunable sharedStatusRunable;

    /**
     * Polls the video job named by statusID until the server reports failure or a finished video.
     * Between polls it updates the progress title and reposts itself every 3 seconds.
     */
    private class SharedStatusRunable implements Runnable {

        private String statusID;

        public SharedStatusRunable(String statusID) {
            this.statusID = statusID;
        }

        @Override
        public void run() {
            ApiManager.getInstance().getMainApiInterface().get_stuFenxiangStatus(statusID).enqueue(new NetResultCallBack<SharedStatus>() {
                @Override
                public void onSuccess(SharedStatus response) {
                    if (!response.isSuccess()) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toasty.info(StudentActivity.this, "分享失败").show();
                        return;
                    }
                    // Finishing needs both 100% and a non-empty video URL; 100% without a URL
                    // keeps polling.
                    if (response.getPercent() == 100 && !TextUtils.isEmpty(response.getMp4url())) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        CommUtils.shareWXVideo(StudentActivity.this, response.getMp4url(), "学习成果分享", "快来和我一起学习吧~");
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.setTitle("视频合成中 " + response.getPercent() + "%");
                    }
                    // A reply arriving after onDestroy finds this field null, so polling stops
                    // instead of rescheduling.
                    if (sharedStatusRunable != null)
                        HandlerThreadUtils.initHandlerThread().postDelayed(sharedStatusRunable,3000);
                }

                @Override
                protected void onFiled(Call<NetResult<SharedStatus>> call, int errorCode, String info) {
                    super.onFiled(call, errorCode, info);
                    if(loadingDialog!=null)
                    loadingDialog.dismiss();
                    Toasty.info(StudentActivity.this, "分享失败").show();
                }
            });
        }
    }

    /**
     * Receives SHOW_SHAREDIALOG, posted by ShareSelectTwo, and INIT_SOUND_DATA, posted when a page has
     * loaded, which hands it the data that arrived earlier. Events arrive only between register in
     * onCreate and unregister in onDestroy.
     */
    @Subscribe
    public void showShareDialog(Signal signal) {
        if (signal == Signal.SHOW_SHAREDIALOG) {
            shareSelectDialog = new ShareSelectDialog(this, R.style.popuDialog, this);
            shareSelectDialog.show();
        } else if (signal == Signal.INIT_SOUND_DATA && pageData.containsKey(nowPage)) {
            initPageData(pageData.get(nowPage), radioGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A video merge still being polled stops with the screen.
        HandlerThreadUtils.initHandlerThread().removeCallbacks(sharedStatusRunable);
        sharedStatusRunable = null;
    }
}

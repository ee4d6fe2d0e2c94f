/*
 * Robolectric tests of the book market tab in MainActivity and of BookInfoActivity, run against
 * the local server. openMarket gives each test a fresh account with one pen, logs it in, opens the
 * market tab and waits for a first page of four books. tearDown exits and destroys MainActivity.
 * The first test walks the grid, the search, a failed and a repeated load-more, and an empty
 * result. The second test checks the detail screen and its buy link.
 */
package com.lanrevik.sp.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrevik.sp.R;
import com.lanrevik.sp.TestSupport;
import com.lanrevik.sp.ui.Accounts;
import com.lanrevik.sp.ui.MainActivity;
import com.lanrevik.sp.ui.book.entity.Goods;
import com.lanrevik.sp.view.TWebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * Set in openMarket for each test and shut down in tearDown.
     */
    private ActivityController<MainActivity> main;
    private BookFragment market;
    private RecyclerView grid;

    @BeforeClass
    public static void standIns() {
        TestSupport.standIns();
    }

    @Before
    public void openMarket() {
        String[] owner = Accounts.fresh();
        Accounts.pen(owner, "小书");
        main = Accounts.login(owner[0], MainActivity.class);
        // Index 2 of the tab bar is the market; Accounts.tab clicks it and returns the
        // BookFragment.
        market = Accounts.tab(main.get(), 2, BookFragment.class);
        grid = market.getView().findViewById(R.id.market_book_recyclerview);
        // The server's first page holds four books; later checks rely on that count and on which
        // book comes first.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 4);
    }

    @After
    public void tearDown() {
        main.get().exit();
        main.pause().stop().destroy();
        ImageLoader.getInstance().destroy();
    }

    private void pullUp() {
        Accounts.pullUp(market.getView().findViewById(R.id.market_book_refreshLayout));
    }

    @Test
    public void marketPagesSearchesAndOpensABook() throws Exception {
        // Accounts.row lays the grid out at 480 by 1600 so that the row view exists.
        View first = Accounts.row(grid, 0);
        assertEquals("小学英语三年级上册", ((TextView) first.findViewById(R.id.item_mb_grid_text)).getText().toString());
        assertEquals("￥39.80", ((TextView) first.findViewById(R.id.item_mb_grid_pi)).getText().toString());

        EditText search = market.getView().findViewById(R.id.book_edit);
        // An empty search warns with a toast.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入书本名字", ShadowToast.getTextOfLatestToast());
        search.setText("国学");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search for 国学 narrows the grid to one book.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("国学启蒙", ((TextView) Accounts.row(grid, 0).findViewById(R.id.item_mb_grid_text)).getText().toString());

        Accounts.row(grid, 0).performClick();
        // The click passes the Goods under the extra "key" to BookInfoActivity.
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("国学启蒙", ((Goods) detail.getSerializableExtra("key")).getBookName());

        // a failed load-more warns once and its page is asked again, with the search kept;
        // page 2 is empty: no more pages, and a further pull asks nothing
        Object route = Accounts.routes().remove("POST /wifipenapi/book/pageapp");
        // Counts the toasts before the failing pull-up, so the warning count can be checked once
        // the route is back.
        int toasts = ShadowToast.shownToastCount();
        pullUp();
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        Accounts.routes().put("POST /wifipenapi/book/pageapp", route);
        // Exactly one warning appears for the failed page.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        pullUp();
        // The retry asks for page 2 again instead of skipping on, and it keeps the search term.
        TestSupport.idleUntil(() -> "2".equals(TestSupport.api().lastParams("book/pageapp").get("pageNo")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("国学", TestSupport.api().lastParams("book/pageapp").get("bookName"));
        // Page 2 is empty, so the grid keeps its single book.
        assertEquals(1, grid.getAdapter().getItemCount());
        Map<String, String> last = TestSupport.api().lastParams("book/pageapp");
        pullUp();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame on the server's stored parameter map shows that the further pull sent no
        // request.
        assertSame(last, TestSupport.api().lastParams("book/pageapp"));

        search.setText("没有这本书");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.idleUntil(() -> "未找到书籍".equals(ShadowToast.getTextOfLatestToast()));
        // After a search with no results the grid is emptied, so no row 0 exists.
        assertNull(Accounts.row(grid, 0));
    }

    @Test
    public void bookDetailShowsImagesPricesTagsDescriptionAndBuyLink() {
        Accounts.row(grid, 0).performClick();
        // Builds the detail screen from the intent that the row click started.
        ActivityController<BookInfoActivity> info = Robolectric.buildActivity(BookInfoActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        BookInfoActivity book = info.get();
        TextView old = book.findViewById(R.id.bi_pic_old);
        // Waits for the old price text as the sign that the detail has loaded.
        TestSupport.idleUntil(() -> old.getText().length() > 0);
        assertEquals("小学英语三年级上册", ((TextView) book.findViewById(R.id.title_title)).getText().toString());
        // The current price shows without a currency sign, while the old one gets the 元 suffix and
        // a strike-through.
        assertEquals("39.80", ((TextView) book.findViewById(R.id.bi_pic)).getText().toString());
        assertEquals("59.00元", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        LinearLayout tags = book.findViewById(R.id.bi_tag);
        assertEquals(3, tags.getChildCount());
        // Three tag views; the third reads 点读版.
        assertEquals("点读版", ((TextView) tags.getChildAt(2)).getText().toString());
        Banner banner = book.findViewById(R.id.bookinfo_banner);
        // Banner keeps its pages in a child ViewPager, found by scanning its children.
        ViewPager pages = null;
        for (int i = 0; i < banner.getChildCount(); i++)
            if (banner.getChildAt(i) instanceof ViewPager) pages = (ViewPager) banner.getChildAt(i);
        assertEquals(3, pages.getAdapter().getCount()); // two images and the cover
        TWebView web = book.findViewById(R.id.bookinfo_webview);
        // TWebView wraps a WebView whose shadow records the last loadDataWithBaseURL; the
        // description arrives wrapped in a center tag.
        String html = shadowOf((android.webkit.WebView) web.getView()).getLastLoadDataWithBaseURL().data;
        assertEquals("<center><p>同步教材，全书点读，标准美音。</p></center>", html);

        book.findViewById(R.id.book_goumai).performClick();
        // Buying opens an implicit VIEW intent for the goods page, with no component set.
        Intent buy = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertTrue(buy.getDataString().endsWith("/wifipen/goods/3001.html"));
        assertNull(buy.getComponent());
        info.pause().stop().destroy();
    }
}

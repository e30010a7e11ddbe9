package com.netease.pris.mall.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.R;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The store's list screens, each started by its own start method, on the stand-in's list answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MallListsJobTest {

    /** One stand-in for the class: the app keeps its first JSON host (a static client) for the sandbox's life. */
    private static StandInServer server;
    /** The screen the lists are opened from. */
    private Activity from;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    @Before
    public void setUp() {
        StandIn.pointAppAt(server.url());
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs what the start method started. */
    private static Activity started() {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private boolean asked(String part) {
        return server.requests().stream().anyMatch(r -> r.contains(part) && r.endsWith("200"));
    }

    @Test
    public void mallCommonListLoadsItsFeedPageByPage() {
        // all books by clicks, two a page: 山城夜话, 江上春行, then 听风录, 山城夜话（典藏版）
        MallCommonListActivity.startWithHeader(from, "全部好书",
                server.url() + "/store/list.atom?by=clickCount", false);
        View screen = started().getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(screen, "江上春行")));
        // the reader scrolls to the list's end: the next page is asked for and appended
        android.widget.ListView list = screen.findViewById(R.id.malllist);
        list.setSelection(list.getCount() - 1);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> asked("/store/list.atom?page=2&by=clickCount")));
        assertTrue(Screen.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return Screen.shows(screen, "山城夜话（典藏版）");
        }));
        assertTrue(Screen.shows(screen, "听风录"));
    }

    @Test
    public void categoryDetailListShowsTheCategorysBooks() {
        BookCategoryDetailActivity.start(from,
                "/source/v2/searchBook.json?catId=c2", "悬疑", "c2");
        Activity screen = started();
        View root = screen.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "山城夜话（典藏版）")));
        assertTrue(Screen.shows(root, "山城夜话"));
        assertFalse(Screen.shows(root, "江上春行"));
    }

    @Test
    public void storeDetailListRanksAndSells() {
        // 206: ranking rows numbered in the answer's order, the next page appended with its ranks
        BookstoreDetailActivity.start(from, "畅销榜",
                server.url() + "/store/list.json?by=clickCount", 206);
        View ranking = started().getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(ranking, "山城夜话（典藏版）")));
        assertTrue(asked("/store/list.json?page=2&by=clickCount"));
        assertEquals("4", rowOf(ranking, "山城夜话（典藏版）", R.id.tag_icon_title));
        assertEquals("1", rowOf(ranking, "山城夜话", R.id.tag_icon_title));
        // 207: sales rows with the book's price (paid01: 300, now 240 without a sale: both show 300)
        BookstoreDetailActivity.start(from, "新书",
                server.url() + "/store/list.json?by=updated&size=1", 207);
        View sales = started().getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(sales, "山城夜话（典藏版）")));
        assertTrue(rowOf(sales, "山城夜话（典藏版）", R.id.book_price).contains("300"));
    }

    @Test
    public void aStoreDetailListThatFailsOffersARetry() {
        // the stand-in knows no list ranked by "price": the screen shows its no-network view, which retries
        BookstoreDetailActivity.start(from, "价格榜", server.url() + "/store/list.json?by=price", 206);
        Activity screen = started();
        View retry = screen.findViewById(R.id.my_book_no_net);
        assertTrue(Screen.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(Screen.waitFor(() -> server.requests().stream().filter(r -> r.contains("by=price")).count() == 2));
    }

    @Test
    public void discountListCountsDownToTheCampaignsEnd() {
        // free1 ends 90 minutes after the stand-in started
        BookstoreDistountDetailActivity.start(from, "限免",
                server.url() + "/store/discount.json?id=free1");
        Activity screen = started();
        View root = screen.getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        assertTrue(Screen.shows(root, "山城夜话"));
        assertTrue(Screen.shows(root, "限时免费"));
        TextView hours = root.findViewById(R.id.time_counter_down_hour);
        TextView minutes = root.findViewById(R.id.time_counter_down_minute);
        assertTrue(Screen.waitFor(() -> "01".contentEquals(hours.getText())));
        assertTrue(minutes.getText().toString(), minutes.getText().toString().matches("29|30"));
        assertTrue(Screen.shows(root, screen.getString(R.string.bookstore_discount_detail_header_text_free)));
    }

    @Test
    public void anEndedCampaignShowsItsEnd() {
        // sale1 ended ten minutes before the stand-in started: the server answers -8002
        BookstoreDistountDetailActivity.start(from, "特价", server.url() + "/store/discount.json?id=sale1");
        Activity screen = started();
        View finished = screen.findViewById(R.id.discount_finish);
        assertTrue(Screen.waitFor(() -> finished.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.no_datas).getVisibility());
    }

    @Test
    public void sharedBookListShowsTheUsersShares() {
        MallShareBookListActivity.start(from, null);
        View root = started().getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "山城夜话")));
        assertTrue(Screen.shows(root, "江上春行"));
        assertFalse(Screen.shows(root, "听风录"));
        assertTrue(Screen.shows(root, "读者分享的好书（2本）"));
    }

    /** The text of view id in the list row that shows title. */
    private static String rowOf(View root, String title, int id) {
        View row = find(root, title);
        while (row != null && ((View) row).findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.netease.category;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.category.fragment.BookCategoryListFragment;
import com.netease.pris.activity.MainGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Screen;
import host.StandInRule;
import server.StandInServer;


/** A category's book list, as a category tab shows it: its books come from the stand-in's JSON API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryListTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void firstTabLoadsTheCategorysBooks() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookCategoryListFragment fragment = BookCategoryListFragment.newInstance("文学",
                "/source/v2/searchBook.json?catId=c1", "c1", true, 0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.category_recyclerView);
        Screen.waitFor(() -> Screen.shows(list, "听风录"));
        assertTrue(String.valueOf(server.requests()), server.requests().stream()
                .anyMatch(r -> r.contains("/source/v2/searchBook.json?catId=c1") && r.endsWith("200")));
        // c1 holds epub01 and audio01, not c2's books
        assertTrue(Screen.shows(list, "江上春行"));
        assertTrue(Screen.shows(list, "听风录"));
        assertFalse(Screen.shows(list, "山城夜话（典藏版）"));
    }

    @Test
    public void homeCategoryTabShowsTheFirstCategorysBooks() {
        Activity home = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1002)).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "听风录")));
        // the tab's pager is laid out with the screen's height left under its title bar (the category tabs and search)
        View pager = root.findViewById(R.id.home_pageview);
        assertTrue(String.valueOf(pager.getHeight()), pager.getHeight() > root.getHeight() / 2);
        int[] tabs = new int[2], pages = new int[2];
        ((View) pager.getParent()).findViewById(R.id.tab_layout).getLocationOnScreen(tabs);
        pager.getLocationOnScreen(pages);
        assertTrue(tabs[1] + " " + pages[1], tabs[1] < pages[1]);
    }
}

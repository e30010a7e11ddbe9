package com.netease.pris.mall.fragment.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.activity.BookInfoActivity;
import com.netease.pris.activity.SearchActivity;

import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The store tab of the home loads its front from the back end; a book in it opens that book's page, its search word the search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookStoreJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void storeTabShowsTheFrontAndABookOpensItsPage() throws Exception {
        Intent intent = MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1001);
        Activity home = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
        // 江上春行 (epub01) is in the first tab's modules of the catalogue's store front
        TextView book = waitForText(home, "江上春行");
        assertTrue(server.requests().toString(), server.requests().toString().contains("/store/tab.json?id=choice"));

        clickable(book).performClick();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BookInfoActivity.class.getName(), next.getComponent().getClassName());
        Subscribe opened = next.getParcelableExtra("extra_subscribe");
        assertEquals("epub01", opened.getId());

        // the search bar shows the stand-in's hint (its most clicked book, 山城夜话) and opens the search screen
        TextView search = waitForText(home, "大家都在搜：山城夜话");
        search.performClick();
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("current_mode", 0));
    }

    private static View clickable(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Runs the main looper until a shown text view holds the text, for at most ten seconds. */
    private static TextView waitForText(Activity activity, String text) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            TextView found = find(activity.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no view shows " + text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.netease.library.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Rewarding a book's author: the book's reward page with its amounts against the balance; the balance is short, so it offers to recharge. */
@RunWith(RobolectricTestRunner.class)
public class BookRewardJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void rewardPageShowsTheBooksAmountsAndOffersRechargeForAShortBalance() {
        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        BookRewardActivity.start(book, "epub01", 7);
        Intent started = Shadows.shadowOf(book).getNextStartedActivityForResult().intent;
        Activity reward = Robolectric.buildActivity(BookRewardActivity.class, started).setup().get();
        RecyclerView amounts = reward.findViewById(R.id.recycler_view);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> amounts.getAdapter() != null));

        // epub01 "江上春行": four fans (catalogue/rewards.json), five amounts and one typed in above 5000; balance 0
        assertEquals(reward.getString(R.string.reward_page_title, "江上春行"), text(reward, R.id.tv_title));
        assertEquals(reward.getString(R.string.reward_page_rank_count, "4"), text(reward, R.id.tv_rank));
        assertEquals(6, amounts.getAdapter().getItemCount());
        assertEquals(reward.getString(R.string.reward_page_not_enough, "0"), text(reward, R.id.tv_not_enough));
        assertEquals(View.GONE, reward.findViewById(R.id.bt_reward).getVisibility());
        reward.findViewById(R.id.bt_recharge).performClick();
        Intent next = Shadows.shadowOf(reward).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("epub01", next.getStringExtra("extra_book_id"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

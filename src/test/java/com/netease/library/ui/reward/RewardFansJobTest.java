package com.netease.library.ui.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.net.model.UserReward;
import com.netease.library.ui.reward.adapter.RewardFansAdapter;
import com.netease.pris.R;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.stream.Collectors;

/** A book's reward fans: each fan's rewards added up, best first with the first three marked, and the top fans strip. */
@RunWith(RobolectricTestRunner.class)
public class RewardFansJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void fansAreRankedByTheirRewardsAddedUp() {
        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        RewardFansActivity.start((Context) book, "epub01");
        Intent started = Shadows.shadowOf(book).getNextStartedActivity();
        Activity fans = Robolectric.buildActivity(RewardFansActivity.class, started).setup().get();
        RecyclerView list = fans.findViewById(R.id.recycler_view);
        RecyclerView top = fans.findViewById(R.id.recycler_view_fans);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> list.getAdapter() != null && top.getAdapter() != null));

        // catalogue/rewards.json: 江边客 gave 500 + 800, 夜航船 1000, 小满 300, 读书郎 100
        java.util.List<UserReward> ranked = ((RewardFansAdapter) list.getAdapter()).getData();
        assertEquals("[江边客 1300 执事 1, 夜航船 1000 执事 1, 小满 300 书友 1, 读书郎 100 书友 2]", ranked.stream()
                .map(r -> r.getNickName() + " " + r.getScoreValue() + " " + r.getFansTitle() + " " + r.getItemType())
                .collect(Collectors.toList()).toString());
        assertEquals(3, top.getAdapter().getItemCount());
        assertTrue(server.requests().contains("GET /book/present/fans.json?id=epub01&rankType=1 -> 200"));
    }
}

package com.netease.library.ui.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.library.ui.payment.RechargeActivity;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

/** Buying an audiobook's chapter: a paid track picked in the catalogue opens the chapter purchase, which (balance 0) sends the user to recharge, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AudioBuyJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void paidTrackAsksToBuyAndTheShortBalanceGoesToRecharge() {
        assertTrue(StandIn.signIn());
        AudioDevice.prepare(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("extra_id", "audio02");
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        TextView name = player.findViewById(R.id.audio_player_book_name);
        assertTrue(Screen.waitFor(() -> "雨声集".contentEquals(name.getText())));
        player.findViewById(R.id.audio_player_catalog).performClick();
        AudioDevice.tapRow(AudioCatalogActivity.class, R.id.audio_catalog_recyclerView, 0, 350);

        Intent buy = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioBuyChapterActivity.class.getName(), buy.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AudioBuyChapterActivity.class, buy).setup().get();
        assertEquals("购买：第1集 春雨", ((TextView) screen.findViewById(R.id.audio_buy_chapter_layout_title)).getText().toString());
        // audio02 costs 20 a chapter; the account's balance is 0: the recharge page, nothing bought
        assertTrue(Screen.waitFor(() -> "20 阅点".contentEquals(((TextView) screen.findViewById(R.id.audio_buy_chapter_layout_book_price)).getText())));
        assertEquals("余额：0 阅点", ((TextView) screen.findViewById(R.id.audio_buy_chapter_layout_balance)).getText().toString());
        Intent recharge = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertFalse(AudioPlayer.isPlaying());
        assertEquals(20L, recharge.getLongExtra("extra_price", 0));
    }
}

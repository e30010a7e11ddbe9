package com.netease.library.ui.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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

/** The player's bookkeeping (AudioPlayerTools, set up by the Application's start): the listening position, auto-buy. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerToolsJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void thePlayedTrackIsKeptAndAutoBuyAsksForThePaidTracks() {
        assertTrue(StandIn.signIn());
        // audio01 (free), its second track played: kept as the book state the player reopens the book at (playFromShelfProgress)
        Activity player = AudioDevice.play(server, 1);
        player.findViewById(R.id.audio_player_add_shelf).performClick();
        assertTrue(Screen.waitFor(() -> {
            BookState state = ManagerBook.getBookState(player, PRISService.getInstance().getAccountId(), "audio01");
            return state != null && "audio01-2".equals(state.chapterId) && state.chapterIndex == 2;
        }));

        // audio02: both tracks paid; play asks to buy the first
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("extra_id", "audio02");
        Activity paid = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        assertTrue(Screen.waitFor(() -> AudioPlayerHelp.musicList.size() == 2 && "audio02-1".equals(AudioPlayerHelp.musicList.get(0).getArticleUuid())));
        paid.findViewById(R.id.audio_player_play).performClick();
        assertEquals(AudioBuyChapterActivity.class.getName(), Shadows.shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        // auto-buy on: that track and the next are bought for the user (type 5); balance 0 leaves them unpaid
        paid.findViewById(R.id.audio_player_more).performClick();
        Activity more = Robolectric.buildActivity(AudioMoreActivity.class, Shadows.shadowOf(paid).getNextStartedActivity()).setup().get();
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("POST /buyBook.atom")));
        more.findViewById(R.id.audio_more_auto_buy_textview).performClick();
        assertTrue(Screen.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /buyBook.atom") && r.contains("type=5"))));
    }

    @Test
    public void aReleaseWhilePlayingStopsTheTimers() {
        assertTrue(StandIn.signIn());
        AudioPlayerTools tools = new AudioPlayerTools();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // playing: the position and the listening time are kept on timers of their own
        tools.onPlayerResume();
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).collect(Collectors.toList());
        assertEquals(2, timers.size());
        // released while still playing: no timer goes on saving for it
        tools.release();
        assertTrue(Screen.waitFor(() -> timers.stream().noneMatch(Thread::isAlive)));
    }

    @Test
    public void aStopWhileNothingIsTimedAddsNoListeningTime() throws Exception {
        assertTrue(StandIn.signIn());
        ReadBookTimeTools.resetReadTime();
        ReadBookTimeTools tools = new ReadBookTimeTools();
        // a stop before any start (the player asks to buy before a track plays)
        tools.stopTiming();
        assertEquals(0, ReadBookTimeTools.getSavedReadTime());
        // pause, then stop: the paused span is not listening time
        tools.startTiming();
        tools.stopTiming();
        long listened = ReadBookTimeTools.getSavedReadTime();
        Thread.sleep(100);
        tools.stopTiming();
        assertEquals(listened, ReadBookTimeTools.getSavedReadTime());
    }
}

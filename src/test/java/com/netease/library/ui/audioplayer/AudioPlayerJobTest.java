package com.netease.library.ui.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Listening to an audiobook: the player on the stand-in's audiobook, its catalogue and its sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void catalogueTrackPlaysAndTheTimerStopsItAtTheChapterEnd() {
        Activity player = AudioDevice.play(server, 0);
        TextView chapter = player.findViewById(R.id.audio_player_chapter_title);
        assertEquals("第1集 北风", chapter.getText().toString());
        // sleep timer: at the end of this chapter (the fifth choice)
        AudioSetTimeActivity.start(player, AudioPlayerHelp.audioSource, 0); // as its button does (a tap there is dropped within 300 ms)
        AudioDevice.tapRow(AudioSetTimeActivity.class, R.id.audio_settime_recyclerView, 4, 0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(AudioPlayer.isPlaying());
        assertEquals(0, AudioPlayer.getCurrentIndex()); // without the timer it goes on to the next track

        player.findViewById(R.id.audio_player_catalog).performClick();
        AudioDevice.tapRow(AudioCatalogActivity.class, R.id.audio_catalog_recyclerView, 1, 350);
        assertTrue(Screen.waitFor(AudioPlayer::isPlaying));
        assertEquals("第2集 南风", chapter.getText().toString());
    }
}

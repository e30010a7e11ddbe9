package com.netease.library.ui.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.util.BaseConfig;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Listening to an audiobook: the player on the stand-in's audiobook, its catalogue, its sleep timer and its seek bar. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    /** A device's media player: start() on a player that holds no track is an error, not playback. */
    @Before
    public void mediaPlayerAsOnADevice() {
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
    }

    @After
    public void mediaPlayerAsRobolectricHasIt() {
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
    }

    @Test
    public void catalogueTrackPlaysTheTimerStopsItAtTheChapterEndAndTheSeekBarMovesIt() throws Exception {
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

        // the seek bar (3 s): a finger put on it two thirds along (its second second) and lifted there moves the
        // playing there, and leaves the no-Wi-Fi setting as it was
        int noWifi = BaseConfig.getAllowNoWifiPlay();
        SeekBar bar = player.findViewById(R.id.audio_player_sb_progress);
        assertTrue(Screen.waitFor(() -> bar.getMax() == 3 && bar.getWidth() > 0, 0));
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 2 / 3f, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2, bar.getProgress());
        ShadowLooper.idleMainLooper(); // the player's seek completes (the clock stands)
        java.lang.reflect.Field playing = AudioPlayer.getMusicService().getClass().getDeclaredField("mediaPlayer");
        playing.setAccessible(true);
        int at = ((MediaPlayer) playing.get(AudioPlayer.getMusicService())).getCurrentPosition();
        assertTrue(String.valueOf(at), at >= 2000 && at < 3000);
        assertEquals(noWifi, BaseConfig.getAllowNoWifiPlay());

        // paused, then a 15-minute timer runs out: the play button plays the chapter again
        player.findViewById(R.id.audio_player_play).performClick();
        assertFalse(AudioPlayer.isPlaying());
        AudioSetTimeActivity.start(player, AudioPlayerHelp.audioSource, 0);
        AudioDevice.tapRow(AudioSetTimeActivity.class, R.id.audio_settime_recyclerView, 0, 0);
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        player.findViewById(R.id.audio_player_play).performClick();
        assertTrue(Screen.waitFor(AudioPlayer::isPlaying));
    }
}

package com.netease.library.ui.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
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
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen that the player started and taps its row (laid out first). */
    private void tapRow(Class<? extends Activity> screen, int list, int row, long apartMs) {
        Activity to = Robolectric.buildActivity(screen, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = to.findViewById(list);
        assertTrue(Screen.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row));
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        long from = System.nanoTime();
        Screen.waitFor(() -> System.nanoTime() - from > TimeUnit.MILLISECONDS.toNanos(apartMs));
        rows.getChildAt(row).performClick();
    }

    @Test
    public void catalogueTrackPlaysAndTheTimerStopsItAtTheChapterEnd() {
        AudioDevice.prepare(server);
        Intent intent = new Intent(app, AudioPlayerActivity.class).putExtra("extra_id", "audio01");
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        TextView name = player.findViewById(R.id.audio_player_book_name);
        TextView chapter = player.findViewById(R.id.audio_player_chapter_title);
        assertTrue(Screen.waitFor(() -> "听风录".contentEquals(name.getText())));

        player.findViewById(R.id.audio_player_catalog).performClick();
        tapRow(AudioCatalogActivity.class, R.id.audio_catalog_recyclerView, 0, 350); // the catalogue drops a tap within 300 ms (real time) of the last
        assertTrue(Screen.waitFor(AudioPlayer::isPlaying));
        assertEquals("第1集 北风", chapter.getText().toString());
        // sleep timer: at the end of this chapter (the fifth choice)
        AudioSetTimeActivity.start(player, AudioPlayerHelp.audioSource, 0); // as its button does (a tap there is dropped within 300 ms)
        tapRow(AudioSetTimeActivity.class, R.id.audio_settime_recyclerView, 4, 0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(AudioPlayer.isPlaying());
        assertEquals(0, AudioPlayer.getCurrentIndex()); // without the timer it goes on to the next track

        player.findViewById(R.id.audio_player_catalog).performClick();
        tapRow(AudioCatalogActivity.class, R.id.audio_catalog_recyclerView, 1, 350);
        assertTrue(Screen.waitFor(AudioPlayer::isPlaying));
        assertEquals("第2集 南风", chapter.getText().toString());
    }
}

package com.netease.library.ui.audioplayer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.MusicService;
import com.netease.pris.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import host.Screen;
import server.StandInServer;

/** A device that plays the stand-in's audiobook (audio01): what Robolectric doesn't give by itself. */
public final class AudioDevice {
    private AudioDevice() {
    }

    /** Opens the screen that the last start named and taps its row as the window lays it out, apartMs (real time) after the last tap. */
    public static Activity tapRow(Class<? extends Activity> screen, int list, int row, long apartMs) {
        Activity to = Robolectric.buildActivity(screen, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView rows = to.findViewById(list);
        assertTrue(Screen.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > row));
        long from = System.nanoTime();
        Screen.waitFor(() -> System.nanoTime() - from > TimeUnit.MILLISECONDS.toNanos(apartMs));
        // the row on screen: the list has its height in the window and the row lies inside it
        assertTrue(Screen.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null
                && rows.findViewHolderForAdapterPosition(row).itemView.isShown()
                && rows.findViewHolderForAdapterPosition(row).itemView.getTop() < rows.getHeight()));
        Screen.tap(rows.findViewHolderForAdapterPosition(row).itemView);   // a finger on the row where it shows
        return to;
    }

    /** The player screen on audio01, playing the catalogue's row as the user picks it there. */
    public static Activity play(StandInServer server, int row) {
        prepare(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("extra_id", "audio01");
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        TextView name = player.findViewById(R.id.audio_player_book_name);
        assertTrue(Screen.waitFor(() -> "听风录".contentEquals(name.getText())));
        player.findViewById(R.id.audio_player_catalog).performClick();
        tapRow(AudioCatalogActivity.class, R.id.audio_catalog_recyclerView, row, 350); // the catalogue drops a tap within 300 ms of the last
        assertTrue(Screen.waitFor(AudioPlayer::isPlaying));
        return player;
    }

    public static void prepare(StandInServer server) {
        Application app = RuntimeEnvironment.getApplication();
        // on Wi-Fi (on mobile data the player asks first)
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric binds no service by itself: the player's bind gets the real MusicService
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        // the stand-in's two tracks (catalogue: 2 s and 3 s) as the media player reads them
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/audio/audio01-1.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/audio/audio01-2.wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }
}

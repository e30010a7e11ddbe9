package com.netease.library.ui.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.audioplayer.model.MusicInfoBean;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.AudioPlayerHelp;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Downloading an audiobook's tracks: the player's download screen stores each track of the group as the stand-in serves it. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private static String md5(File f) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))));
    }

    @Test
    public void groupDownloadStoresTheServedTracks() throws Exception {
        AudioDevice.prepare(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("extra_id", "audio01");
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        TextView name = player.findViewById(R.id.audio_player_book_name);
        assertTrue(Screen.waitFor(() -> "听风录".contentEquals(name.getText())));

        player.findViewById(R.id.audio_player_download).performClick();
        Activity download = Robolectric.buildActivity(AudioDownloadActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView groups = download.findViewById(R.id.audio_download_recyclerView);
        assertTrue(Screen.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1));
        // one group of the two tracks, as the window lays the list out
        assertTrue(Screen.waitFor(() -> groups.findViewHolderForAdapterPosition(0) != null && groups.getHeight() > 0));
        assertTrue(Screen.shows(groups, download.getString(R.string.audio_download_item, "1", "2")));
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_audio_download_download_layout).performClick();
        assertEquals(2, AudioPlayerHelp.musicList.size());
        for (MusicInfoBean track : AudioPlayerHelp.musicList) {
            File stored = new File(CacheManagerEx.getAudiosDir() + track.getArticleUuid() + ".mp3");
            assertTrue(stored.getPath(), Screen.waitFor(() -> stored.length() == track.getBookSize()));
            assertEquals(track.getMd5(), md5(stored)); // the catalogue's checksum of the served sound
        }
    }
}

package com.netease.library.ui.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.library.ui.audioplayer.AudioDevice;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/**
 * The audiobook lock screen over the player playing the stand-in's audiobook: it shows the book and track, and its
 * next button reaches the player. (Its receiver opens it on screen-off only below API 29; the test runs on 35.)
 */
@RunWith(RobolectricTestRunner.class)
public class AudioLockScreenJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void lockScreenShowsTheTrackAndItsNextButtonPlaysTheNext() {
        AudioDevice.play(server, 0);
        // what AudioLockScreenReceiver starts on screen-off
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioLockScreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity lock = Robolectric.buildActivity(AudioLockScreenActivity.class, intent).setup().get();
        TextView book = lock.findViewById(R.id.lock_screen_move_view_book_name);
        TextView chapter = lock.findViewById(R.id.lock_screen_move_view_chapter_name);
        assertEquals("听风录", book.getText().toString());
        assertEquals("第1集 北风", chapter.getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the buttons drop clicks in the first 500 ms
        lock.findViewById(R.id.lock_screen_move_view_next).performClick();
        assertTrue(Screen.waitFor(() -> AudioPlayer.getCurrentIndex() == 1 && AudioPlayer.isPlaying()));
        assertEquals("第2集 南风", chapter.getText().toString());
    }
}

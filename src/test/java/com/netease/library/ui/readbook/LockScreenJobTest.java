package com.netease.library.ui.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.cydanex.commonreader.view.BookPageView;
import com.netease.pris.R;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadBookJobTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.concurrent.TimeUnit;

import host.StandInRule;
import server.StandInServer;

/**
 * The read-aloud lock screen: the screen-off broadcast opens it over the reader reading aloud; it shows what is read
 * (the book, the chapter), its next goes on reading in the next chapter and its pause pauses the reading.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void screenOffShowsTheReadChapterItsNextReadsTheNextAndItsPausePausesTheReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReadBookActivity reader = ReadBookJobTest.openEpub01().get();
        BookPageView page = reader.findViewById(R.id.pv_book_content);
        reader.findViewById(R.id.read_book_comment_bar).performClick(); // listen
        // reading aloud keeps the lock-screen service running; the system starts it
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        Activity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        TextView chapter = lock.findViewById(R.id.lock_screen_move_view_chapter_name);
        assertEquals("江上春行", ((TextView) lock.findViewById(R.id.lock_screen_move_view_book_name)).getText().toString());
        assertEquals("第一章 开船", chapter.getText().toString()); // as the book's table of contents names it

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the buttons drop clicks in the first 500 ms of uptime
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the platform's engine is ready: the first paragraph is read
        assertTrue(page.isSpeaking());
        lock.findViewById(R.id.lock_screen_move_view_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第二章 渡口", chapter.getText().toString());
        assertEquals("第二章 渡口", page.getCurrentChapterTitle());
        assertTrue(page.isSpeaking()); // read on from the next chapter's start, by the engine started anew
        ShadowTextToSpeech next = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        next.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("第一个渡口只有一棵老樟树和一个卖茶的老人。", next.getLastSpokenText()); // its first paragraph

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a second click within 500 ms is dropped
        int spoken = next.getSpokenTextList().size();
        lock.findViewById(R.id.lock_screen_move_view_play).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isSpeaking());
        assertEquals(spoken, next.getSpokenTextList().size());
    }
}

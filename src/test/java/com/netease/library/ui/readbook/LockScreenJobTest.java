package com.netease.library.ui.readbook;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.netease.library.ui.readbook.Event.LockScreenDataEvent;
import com.netease.library.ui.readbook.Event.LockScreenPlayEvent;
import com.netease.pris.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The read-aloud lock screen: the screen-off broadcast opens it; it shows what the reader reads and its buttons tell the reader. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {
    /** What the reader hears from the lock screen. */
    public static class Reader {
        final List<Integer> types = new ArrayList<>();

        public void onEvent(LockScreenPlayEvent event) {
            types.add(event.getType());
        }
    }

    private final Reader reader = new Reader();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(reader);
    }

    @Test
    public void screenOffOpensTheLockScreenPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(LockScreenService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        EventBus.getDefault().register(reader);
        Activity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        EventBus.getDefault().post(new LockScreenDataEvent("epub01", "", "江上春行", "第二章 渡口", true));
        assertEquals("江上春行", ((TextView) lock.findViewById(R.id.lock_screen_move_view_book_name)).getText().toString());
        assertEquals("第二章 渡口", ((TextView) lock.findViewById(R.id.lock_screen_move_view_chapter_name)).getText().toString());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the buttons drop clicks in the first 500 ms of uptime
        lock.findViewById(R.id.lock_screen_move_view_next).performClick();
        // 0: the screen asks for what is read; 4: next
        assertEquals("[0, 4]", reader.types.toString());
    }
}

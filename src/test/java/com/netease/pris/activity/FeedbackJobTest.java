package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.netease.config.PrefConfig;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Feedback as the web page's "feedback" link opens it: nothing sent while empty, a draft kept when left, the text sent to the stand-in, a failure said. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private static ActivityController<PRISActivityReport> open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PRISActivityReport.startWithContent(from, null, null);
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PRISActivityReport.class, sent).setup();
    }

    @Test
    public void emptyIsNotSentADraftIsKeptAndTheTextReachesTheServer() {
        ActivityController<PRISActivityReport> first = open();
        first.get().findViewById(R.id.head_text_num).performClick();
        Screen.waitFor(() -> false);
        assertFalse(server.requests().toString(), server.requests().toString().contains("/ft/"));
        ((EditText) first.get().findViewById(R.id.ui_report_edit)).setText("第二章有错字");
        first.pause().stop().destroy();
        assertEquals("第二章有错字", PrefConfig.getExtraString("last_feed_back_content"));

        PRISActivityReport report = open().get();
        assertEquals("第二章有错字", ((EditText) report.findViewById(R.id.ui_report_edit)).getText().toString());
        report.findViewById(R.id.head_text_num).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(report::isFinishing));
        assertTrue(server.requests().toString().contains("POST /ft/commentInner.fb -> 200"));
        assertNull(PrefConfig.getExtraString("last_feed_back_content"));
    }

    /** The feedback host can't be reached: the screen says the feedback was not sent, and stays with the text. */
    @Test
    public void aFeedbackThatFailsSaysSo() {
        PRISActivityReport report = open().get();
        ((EditText) report.findViewById(R.id.ui_report_edit)).setText("第二章有错字");
        server.shutdown();
        report.findViewById(R.id.head_text_num).performClick();
        String failed = report.getString(R.string.feedback_sent_failture_text);
        assertTrue(Screen.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(report.isFinishing());
    }
}

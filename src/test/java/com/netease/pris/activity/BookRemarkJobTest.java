package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.StandInRule;
import server.StandInServer;

/** Reader job 14: a remark on the reader's text is edited and handed back to the reader with the text it remarks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookRemarkJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void remarkEditedAndReturnedToReader() throws Exception {
        ReadBookActivity reader = ReadBookJobTest.openEpub01().get();
        String selected = ReadBookJobTest.pageText(reader.findViewById(R.id.pv_book_content)).substring(0, 8);
        BookRemarkActivity.start(reader, selected, null, true, 106);
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(106, started.requestCode);
        BookRemarkActivity remark = Robolectric.buildActivity(BookRemarkActivity.class, started.intent).setup().get();
        assertEquals(selected, ((TextView) remark.findViewById(R.id.textView_remark_content)).getText().toString());

        // the count shows the typed remark's trimmed length
        String typed = "  " + selected.substring(2, 5) + " ";
        ((EditText) remark.findViewById(R.id.editText_remark)).setText(typed);
        String count = ((TextView) remark.findViewById(R.id.comment_count)).getText().toString();
        assertEquals(typed.trim().length() + remark.getString(R.string.book_remark_commnet_count_changed), count);

        // finish hands the remark and the remarked text back for the reader (no comment asked for)
        remark.findViewById(R.id.btn_finish).performClick();
        assertTrue(remark.isFinishing());
        Intent back = shadowOf(remark).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(remark).getResultCode());
        assertEquals(typed, back.getStringExtra("remarkEditContent"));
        assertEquals(selected, back.getStringExtra("remarkContent"));
        assertFalse(back.getBooleanExtra("remarkNeedComment", true));
    }
}

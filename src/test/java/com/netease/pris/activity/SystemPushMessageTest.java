package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.PRISNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Push message (job 53): a pushed plain-text message, parcelled as the push path hands it on, is shown with its time. */
@RunWith(RobolectricTestRunner.class)
public class SystemPushMessageTest {

    @Test
    public void showsThePushedMessage() throws Exception {
        PRISNotification.PrisMessage message = message("新书上架", "m1", "s1", "《江上春行》已上架");

        Intent intent = SystemPushMessageActivity.createIntent(RuntimeEnvironment.getApplication(), message);
        SystemPushMessageActivity screen = Robolectric.buildActivity(SystemPushMessageActivity.class, intent).setup().get();

        assertEquals("新书上架", screen.getHeadTitle().getText().toString());
        TextView content = screen.findViewById(R.id.text_content);
        assertTrue(content.isShown());
        assertEquals("《江上春行》已上架", content.getText().toString());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        String shown = new SimpleDateFormat(screen.getString(R.string.push_msg_time)).format(iso.parse("2026-03-04T05:06:07Z"));
        assertEquals(shown, ((TextView) screen.findViewById(R.id.text_time)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_detail).getVisibility());
    }

    @Test
    public void startOpensTheMessageItIsGiven() {
        PRISNotification.PrisMessage message = message("系统通知", "m2", "s2", "维护完成");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SystemPushMessageActivity.start(caller, message);
        Intent started = shadowOf(caller).getNextStartedActivity();
        SystemPushMessageActivity screen = Robolectric.buildActivity(SystemPushMessageActivity.class, started).setup().get();

        assertEquals("系统通知", screen.getHeadTitle().getText().toString());
        assertEquals("维护完成", ((TextView) screen.findViewById(R.id.text_content)).getText().toString());
    }

    /** A plain-text message, parcelled as the push path hands it on. */
    private static PRISNotification.PrisMessage message(String title, String id, String sender, String text) {
        Parcel p = Parcel.obtain();
        p.writeByte((byte) 1);
        p.writeByte((byte) 0);
        for (String s : new String[] {title, id, sender, "", "text", "2026-03-04T05:06:07Z", text}) {
            p.writeString(s);
        }
        p.writeInt(0);
        p.setDataPosition(0);
        PRISNotification.PrisMessage message = PRISNotification.PrisMessage.CREATOR.createFromParcel(p);
        p.recycle();
        return message;
    }
}

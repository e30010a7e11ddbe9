package com.netease.library.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.library.net.model.DailySignIn;
import com.netease.pris.R;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Scanner;

/** The daily sign-in result: the days signed and the three recommended books of the sign-in answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DailySignDialogJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void showsTheSignCountAndTheRecommendedBooks() throws Exception {
        JSONArray ranked;
        try (Scanner in = new Scanner(new URL(server.url() + "/store/rankList.json?by=clickCount").openStream(), "UTF-8")) {
            ranked = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("list");
        }
        JSONArray three = new JSONArray().put(ranked.get(0)).put(ranked.get(1)).put(ranked.get(2));
        JSONObject answer = new JSONObject().put("count", 5)
                .put("module", new JSONObject().put("module", 59).put("hint", "连续签到7天得书券").put("list", three));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DailySignDailogActivity.start(host, new DailySignIn(answer));
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(DailySignDailogActivity.class, intent).setup().get();
        View root = dialog.getWindow().getDecorView();

        assertEquals("5", ((TextView) dialog.findViewById(R.id.tv_recom_book_prompt)).getText().toString());
        assertEquals("连续签到7天得书券", ((TextView) dialog.findViewById(R.id.tv_sign_tips)).getText().toString());
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "山城夜话") && Screen.shows(root, "江上春行") && Screen.shows(root, "听风录")));
    }
}

package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.pris.R;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Core app job 43: a monthly package's page shows the package, its books and what they are worth; ordering it opens
 * the browser on the package's buy page, where it stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BaoyuePackageJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void showsThePackageAndItsOrderOpensTheBuyPage() {
        assertTrue(StandIn.signIn());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BaoyuePackageDetailActivity.open(from, "1001");
        Activity detail = Robolectric.buildActivity(BaoyuePackageDetailActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "悬疑月读")));
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "山城夜话")));
        // txt01 is free and paid01 costs 300: the package's books are worth 300
        assertEquals(detail.getString(R.string.baoyue_books_values, 300),
                ((TextView) root.findViewById(R.id.baoyue_values)).getText().toString());

        root.findViewById(R.id.btn_order).performClick();
        Intent buy = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), buy.getComponent().getClassName());
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, buy).setup().get();
        String loaded = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("packageId=1001"));
    }
}

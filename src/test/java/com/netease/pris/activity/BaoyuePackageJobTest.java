package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.config.PRISConfig;
import com.netease.service.pris.PRISService;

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

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Core app job 43: a book's 包月 row opens its monthly package's page, which shows the package, its books and what
 * they are worth; ordering it opens the browser on the stand-in's order page for the package and the account, where it
 * stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BaoyuePackageJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void showsThePackageAndItsOrderOpensTheBuyPage() throws Exception {
        assertTrue(StandIn.signIn());
        PRISService.getInstance().loadServiceUrl(null); // the service addresses, as at the app's start
        assertTrue(Screen.waitFor(() -> PRISConfig.getBaoyueBuyUrl().startsWith(server.url())));
        // paid01's page names its package (1001): its 包月 row opens the package's page
        BookInfoActivity from = BookInfoJobTest.open("paid01");
        assertTrue(server.requests().toString(), Screen.waitFor(() -> from.findViewById(R.id.layout_book_baoyue).isShown()));
        from.findViewById(R.id.layout_book_baoyue).performClick();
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
        assertTrue(loaded, loaded.startsWith(server.url() + "/baoyue/buy.do?") && loaded.contains("packageId=1001"));
        // the stand-in's order page for that package and the signed-in account: price, balance, a pay button that stays unpaid
        try (InputStream in = new URL(loaded).openConnection(Proxy.NO_PROXY).getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("悬疑月读") && html.contains("15 阅点/月") && html.contains("当前余额：0 阅点"));
        }
    }
}

package com.netease.bookshelf.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.pris.activity.MainGridActivity;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home's bookshelf tab shows the account's shelf books as the back end lists them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookShelfTabTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        // a static flag of the app's one process; an earlier test's home may have left it mid-refresh
        BookShelfFragment.refreshing = false;
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void shelfTabShowsTheShelfBooks() {
        Intent intent = MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000);
        Activity home = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
        View root = home.getWindow().getDecorView();
        // the stand-in's shelf holds epub01 and txt01 (catalogue/shelf.json)
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        assertTrue(Screen.shows(root, "山城夜话"));
        assertTrue(server.requests().toString().contains("/v2/shelf/info.json"));
    }
}

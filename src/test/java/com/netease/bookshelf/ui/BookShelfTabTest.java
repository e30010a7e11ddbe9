package com.netease.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.audioplayer.AudioPlayer;
import com.netease.library.ui.audioplayer.AudioDevice;
import com.netease.library.ui.audioplayer.AudioPlayerActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.service.pris.PRISService;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home's bookshelf tab shows the account's shelf books as the back end lists them, as covers or, from its menu, as a list. */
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
        PRISService.getInstance().logoutAccount(); // the next test starts signed out, with a new service
        PRISService.getInstance().reset();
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
        // each is drawn as the audiobook is: its title laid out in its cell, its cover asked for
        TextView title = Screen.shown(root, "江上春行");
        assertTrue(server.requests().toString(), Screen.waitFor(() -> title.getHeight() > 0
                && server.requests().toString().contains("/cover/epub01.png") && server.requests().toString().contains("/cover/txt01.png")));
    }

    /**
     * Signed in, the home opened again (as the sign-in screens open it anew) copies the shelf that it holds to the
     * account in one batch (ShelfPresenter.uploadLocalShelf: add and saveGroup), then shows the account's shelf; no
     * network-error toast.
     */
    @Test
    public void signedInHomeOpenedAgainCopiesItsShelfToTheAccount() {
        assertTrue(StandIn.signIn());
        Intent intent = MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000);
        View first = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get().getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(first, "江上春行")));
        Activity home = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(home.getWindow().getDecorView(), "江上春行")
                && server.requests().toString().matches(".*POST /v2/batch\\.json\\?failOnError=true -> 200, .*GET /v2/shelf/info\\.json.*")));
        assertFalse(ShadowToast.showedToast(home.getString(com.netease.pris.R.string.bookshelf_module_shelf_net_error)));
    }

    /** A tap on the shelf's audiobook opens its player (the play icon on its cover), whose play button plays it from its first track (its address sealed with the key the app's start fetched). */
    @Test
    public void audiobookOnTheShelfOpensItsPlayerAndPlays() {
        Intent intent = MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000);
        Activity home = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
        View root = home.getWindow().getDecorView();
        // the stand-in's shelf holds the audiobook audio01 (catalogue/shelf.json)
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shown(root, "听风录") != null
                && server.requests().toString().contains("/v2/shelf/info.json")));
        AudioDevice.prepare(server);
        // a second later (the shelf drops taps within 300 ms of its last); the shelf is laid out anew meanwhile
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View item = Screen.shown(root, "听风录");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class, started).setup().get();
        android.widget.TextView name = player.findViewById(com.netease.pris.R.id.audio_player_book_name);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> "听风录".contentEquals(name.getText())));
        // its catalogue is in (a tap before says it is still loading)
        assertTrue(server.requests().toString(), Screen.waitFor(() -> !com.netease.pris.AudioPlayerHelp.musicList.isEmpty()));
        player.findViewById(com.netease.pris.R.id.audio_player_play).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(AudioPlayer::isPlaying));
        assertEquals("audio01-1", AudioPlayer.playlist.get(AudioPlayer.getCurrentIndex()).getArticleUuid());
    }

    /** The shelf's title bar: a tap on the search's and the history's words opens their screens, one on the title its shelf filter. */
    @Test
    public void shelfTitleBarOpensSearchHistoryAndFilter() {
        Intent intent = MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000);
        Activity home = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "江上春行")));

        Screen.tap(Screen.shown(root, "搜索"));
        assertEquals("com.netease.pris.activity.SearchActivity",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        pause();
        Screen.tap(Screen.shown(root, "阅读历史"));
        assertEquals("com.netease.pris.activity.ReaderHistoryActivity",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        pause();
        Screen.tap(home.findViewById(com.netease.pris.R.id.textView_title));   // 书架, the tab's name below reads the same
        PopupWindow filter = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(filter != null && filter.isShowing());
    }

    /** The shelf's menu turns the cover shelf into a list and back: a tap on its item's words, where the menu shows them. */
    @Test
    public void shelfMenuTurnsTheShelfIntoAListAndBack() {
        Intent intent = MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000);
        Activity home = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue(server.requests().toString(), Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        assertTrue(shelfList(root).getLayoutManager() instanceof GridLayoutManager);   // covers, as a new install shows them

        tapMenuItem(home, "列表模式");
        assertTrue(Screen.waitFor(() -> shelfList(root) != null && Screen.shows(shelfList(root), "江上春行")));
        assertFalse(shelfList(root).getLayoutManager() instanceof GridLayoutManager);
        pause();
        tapMenuItem(home, "书封模式");
        assertTrue(Screen.waitFor(() -> shelfList(root) != null && shelfList(root).getLayoutManager() instanceof GridLayoutManager));
    }

    /** Opens the shelf's menu and taps its list/cover item, which must read itemText, on its words. */
    private static void tapMenuItem(Activity home, String itemText) {
        Screen.tap(home.findViewById(com.netease.pris.R.id.rl_book_more_operate));
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView model = menu.getContentView().findViewById(com.netease.pris.R.id.tv_shelf_model_name);
        assertTrue(Screen.waitFor(() -> model.isShown() && model.getHeight() > 0));
        assertEquals(itemText, model.getText().toString());
        pause();
        Screen.tap(model);
        assertTrue(Screen.waitFor(() -> !menu.isShowing()));
    }

    /** Half a second: the app drops a tap on the same view within 500 ms of the last, on another within 300 (CommonUtil.isFastDoubleClick). */
    private static void pause() {
        long from = System.nanoTime();
        Screen.waitFor(() -> System.nanoTime() - from > java.util.concurrent.TimeUnit.MILLISECONDS.toNanos(550));
    }

    /** The shelf's book list shown under v, or null. */
    private static RecyclerView shelfList(View v) {
        if (v instanceof RecyclerView && v.isShown() && Screen.shows(v, "江上春行")) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = shelfList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

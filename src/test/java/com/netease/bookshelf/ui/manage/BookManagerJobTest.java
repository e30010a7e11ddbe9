package com.netease.bookshelf.ui.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.bookshelf.R;
import com.netease.pris.activity.MainGridActivity;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Managing the shelf: two books deleted and one moved into a group, on the screen and on the back end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookManagerJobTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        // a static flag of the app's one process; an earlier test's home may have left it mid-refresh
        com.netease.bookshelf.ui.BookShelfFragment.refreshing = false;
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void deletesTwoBooksAndMovesOneIntoAGroup() throws Exception {
        Intent intent = MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000);
        Activity home = Robolectric.buildActivity(MainGridActivity.class, intent).setup().get();
        assertTrue(Screen.waitFor(() -> Screen.shows(home.getWindow().getDecorView(), "江上春行")));
        BookManagerActivity.launch(home);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity manager = Robolectric.buildActivity(BookManagerActivity.class, next).setup().get();
        View root = manager.getWindow().getDecorView();

        assertTrue(Screen.waitFor(() -> Screen.shows(root, "江上春行")));
        TextView count = manager.findViewById(R.id.tv_select_num);
        tap(root, "江上春行", () -> count.getText().toString().equals(manager.getString(R.string.shelf_manage_all_select, "1")));
        tap(root, "山城夜话", () -> count.getText().toString().equals(manager.getString(R.string.shelf_manage_all_select, "2")));
        click(manager.findViewById(R.id.tv_subs_delete), () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.netease.pris.base.R.id.button_positive).performClick();
        assertTrue(Screen.waitFor(() -> !Screen.shows(root, "江上春行") && !Screen.shows(root, "山城夜话")));

        tap(root, "听风录", () -> count.getText().toString().equals(manager.getString(R.string.shelf_manage_all_select, "1")));
        PopupWindow[] pop = new PopupWindow[1];
        click(manager.findViewById(R.id.tv_subs_group), () -> (pop[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        tap(pop[0].getContentView(), "收藏", () -> !Screen.shows(root, "听风录"));

        // the back end's shelf: the deleted books are gone; the group 收藏 (g1) holds audio01 beside paid01
        assertTrue(Screen.waitFor(() -> shelf().length() == 2 && shelf().toString().split("\"groupId\":\"g1\"").length == 3));
        assertEquals("[audio01, paid01]", ids(shelf()));
    }

    private static String ids(JSONArray books) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < books.length(); i++) {
            ids.add(books.optJSONObject(i).optString("id"));
        }
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    private JSONArray shelf() {
        try (Scanner in = new Scanner(new URL(server.url() + "/v2/shelf/info.json").openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data").getJSONArray("books");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the clickable view around the shown text until done holds. */
    private static void tap(View root, String text, BooleanSupplier done) {
        assertTrue("no " + text, Screen.waitFor(() -> find(root, text) != null));
        View v = find(root, text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        click(v, done);
    }

    /** Clicks until the click is taken (the screens drop a click within 500 ms of the last one). */
    private static void click(View v, BooleanSupplier done) {
        assertTrue(Screen.waitFor(() -> done.getAsBoolean() || v.performClick() && done.getAsBoolean()));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

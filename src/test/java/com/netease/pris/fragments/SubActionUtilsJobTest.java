package com.netease.pris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;

import host.StandInRule;
import server.StandInServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The store's action dispatcher: a server item's action type opens its screen with the item's address; others are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubActionUtilsJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void eachActionTypeOpensItsScreenAndAnUnknownOneIsRefused() throws Exception {
        Activity home = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1001)).setup().get();
        Object[][] cases = {
                {110, "com.netease.pris.mall.view.activity.MallCommonListActivity"},
                {112, "com.netease.pris.mall.view.activity.BookCategoryDetailActivity"},
                {114, "com.netease.pris.mall.view.activity.MallCommonListActivity"},
                {118, "com.netease.pris.activity.BaoyueSpecialActivity"},
                {120, "com.netease.pris.activity.BaoyuePackageDetailActivity"},
                {203, "com.netease.pris.mall.view.activity.MallUserListActivity"},
                {206, "com.netease.pris.mall.view.activity.BookstoreDetailActivity"},
                {207, "com.netease.pris.mall.view.activity.BookstoreDetailActivity"},
                {213, "com.netease.pris.activity.DuibaActivity"},
                {450, "com.netease.pris.mall.view.activity.BookstoreDistountDetailActivity"},
                {452, "com.netease.library.ui.store.BookDiscountActvity"},
                {453, "com.netease.library.ui.store.BundleSaleActivity"},
                {460, "com.netease.library.ui.store.BookRankingActivity"},
                {461, "com.netease.library.ui.store.BookListActivity"},
        };
        for (Object[] c : cases) {
            String url = server.url() + "/store/item" + c[0] + ".json";
            assertTrue(SubActionUtils.openCategory(home, item((Integer) c[0], url, "")));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("type " + c[0], next);
            assertEquals("type " + c[0], c[1], next.getComponent().getClassName());
            assertTrue("type " + c[0] + " " + next.getExtras(), carries(next.getExtras(), url));
        }
        // the ones that take the item's id: a book page, a user's home, a message
        Object[][] byId = {
                {200, "com.netease.pris.activity.BookInfoActivity"},
                {204, "com.netease.social.activity.UserHomePageActivity"},
                {210, "com.netease.pris.activity.MessageDetails"},
        };
        for (Object[] c : byId) {
            assertTrue(SubActionUtils.openCategory(home, item((Integer) c[0], "", "id" + c[0])));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("type " + c[0], c[1], next.getComponent().getClassName());
            assertTrue("type " + c[0] + " " + next.getExtras(), carries(next.getExtras(), "id" + c[0]));
        }

        // type 0 is no action; a type the code doesn't know opens nothing and offers the update check
        assertFalse(SubActionUtils.openCategory(home, item(0, server.url() + "/x", "")));
        assertTrue(SubActionUtils.openCategory(home, item(999, server.url() + "/x", "")));
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
        assertFalse(SubActionUtils.isSupportedAction(999));
    }

    /** An item as the store's answers give it (p_action, url, p_id and id). */
    private static SubCenterCategory item(int action, String url, String id) throws Exception {
        return new SubCenterCategory(new JSONObject().put("p_action", action).put("url", url)
                .put("title", "条目" + action).put("p_id", id).put("id", id));
    }

    private static boolean carries(Bundle extras, String value) {
        for (String key : extras.keySet()) {
            Object v = extras.get(key);
            if (value.equals(v) || (v instanceof Subscribe && value.equals(((Subscribe) v).getId()))) {
                return true;
            }
        }
        return false;
    }
}

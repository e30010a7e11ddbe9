package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.provider.TableClassColumns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

/**
 * Core app job 11: the bound-accounts screen lists the signed-in user's accounts; Sina Weibo bound from it through
 * its binder screen shows there as bound and is kept at the back end; unbinding it, confirmed, takes it off the
 * screen, the app's store and the back end. A code that Weibo refuses binds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WBSettingJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    private final Application app = RuntimeEnvironment.getApplication();
    private PRISActivityWBSetting screen;

    private View row(int position) {
        ListView list = screen.findViewById(R.id.ui_wbsetting_listview);
        return list.getAdapter().getView(position, null, list);
    }

    /** A row as it reads: service | user | whether it offers to unbind. */
    private String text(int position) {
        View v = row(position);
        return ((TextView) v.findViewById(R.id.third_part_name)).getText() + "|"
                + ((TextView) v.findViewById(R.id.user_name)).getText() + "|" + (v.findViewById(R.id.bound).getVisibility() == View.VISIBLE);
    }

    /** Opens the screen, taps Sina, and the Weibo authorize page hands the binder the code of who signed in there. */
    private void bindSina(String code) {
        assertTrue(StandIn.signIn());
        screen = Robolectric.buildActivity(PRISActivityWBSetting.class).setup().get();
        assertEquals("手机通讯录|13800000000|false", text(0));
        assertEquals("新浪微博|未设置|false", text(1));
        ((ListView) screen.findViewById(R.id.ui_wbsetting_listview)).performItemClick(null, 1, 1);
        MBlogBindActivity binder = Robolectric.buildActivity(MBlogBindActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = binder.findViewById(R.id.webView);
        assertTrue(Screen.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://weibotool.reader.example/callback?code=" + code, null);
        assertTrue(server.requests().toString(), Screen.waitFor(binder::isFinishing));
    }

    @Test
    public void sinaBoundThroughItsScreenIsListedThenUnbound() {
        bindSina("wb-auth-0001"); // weibo.json's user 5001001
        // not yet following the official account: the binder shows the bound profile
        SinaWeiBoBinderActivity profile = Robolectric.buildActivity(SinaWeiBoBinderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("江边读书", ((TextView) profile.findViewById(R.id.profile_screen_name)).getText().toString());
        assertEquals("新浪微博|江边读书|true", text(1));
        assertTrue(server.catalogue().boundAccounts("10001").get("sinamblog").contains("v=\"5001001\""));

        row(1).findViewById(R.id.bound).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertTrue(Screen.waitFor(() -> server.catalogue().boundAccounts("10001").isEmpty()
                && text(1).equals("新浪微博|未设置|false")));
        assertNull(ManagerWeiboAccount.getLoginResult(3));
    }

    @Test
    public void aCodeWeiboRefusesBindsNothing() {
        bindSina("wb-auth-9999");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.user_setting_weibo_failture_text)));
        assertEquals("新浪微博|未设置|false", text(1));
        assertNull(ManagerWeiboAccount.getLoginResult(3));
        assertTrue(server.catalogue().boundAccounts("10001").isEmpty());
    }

    @Test
    public void aChangeQueuedAsTheScreenClosesRebuildsNothing() {
        assertTrue(StandIn.signIn());
        ActivityController<PRISActivityWBSetting> controller = Robolectric.buildActivity(PRISActivityWBSetting.class).setup();
        // the accounts change (a bind elsewhere) and the screen is closed before the change is handled
        app.getContentResolver().notifyChange(TableClassColumns.WeiboAccountColumn.weiboAccountUri, null);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isDestroyed());
    }
}

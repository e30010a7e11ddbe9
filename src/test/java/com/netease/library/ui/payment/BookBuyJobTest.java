package com.netease.library.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.LoginActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.pris.PRISService;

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
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.Scanner;

/** Buying a priced book: its price against the account's balance; the balance is short, so the recharge page opens. */
@RunWith(RobolectricTestRunner.class)
public class BookBuyJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void shortBalanceOpensTheRechargePageForThePrice() throws Exception {
        signIn();
        Intent intent = BookBuyActivity.createIntent(RuntimeEnvironment.getApplication(), storeBook("c2", "paid01"), null);
        Activity buy = Robolectric.buildActivity(BookBuyActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(buy);
        ShadowActivity.IntentForResult[] recharge = new ShadowActivity.IntentForResult[1];
        assertTrue(server.requests().toString(), Screen.waitFor(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
                if (RechargeActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
                    recharge[0] = r;
                }
            }
            return recharge[0] != null;
        }));

        // paid01 costs 240 (reduced from 300); the stand-in's balance is 0
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.book_buy_balance, 0L),
                ((TextView) buy.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(100, recharge[0].requestCode);
        assertEquals("[paid01]", String.valueOf(recharge[0].intent.getStringArrayListExtra("extra_ids")));
        assertEquals(240L, recharge[0].intent.getLongExtra("extra_nprice", 0));
        assertEquals(300L, recharge[0].intent.getLongExtra("extra_price", 0));
    }

    /** Signs the stand-in's account in through the mail login screen (buying asks for an account). */
    public static void signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.ui_login_name)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.ui_login_password)).setText("reading123");
        login.findViewById(R.id.ui_login_button_login).performClick();
        assertTrue(Screen.waitFor(() -> PRISService.getInstance().isLoggedIn() && login.isFinishing()));
    }

    /** A book as the store's category list hands it to the screens. */
    private Subscribe storeBook(String category, String id) throws Exception {
        try (Scanner in = new Scanner(new URL(server.url() + "/source/v2/searchBook.json?catId=" + category).openStream(), "UTF-8")) {
            JSONArray list = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                if (id.equals(list.getJSONObject(i).getString("id"))) {
                    return new Subscribe(list.getJSONObject(i));
                }
            }
        }
        throw new AssertionError("no " + id);
    }
}

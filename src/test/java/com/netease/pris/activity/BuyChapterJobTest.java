package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.library.ui.payment.BookBuyJobTest;
import com.netease.library.ui.payment.RechargeActivity;
import com.netease.pris.R;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Core app job 41: buying chapters of a priced book offers the unread chapters; the balance is 0, so buying opens the recharge page. */
@RunWith(RobolectricTestRunner.class)
public class BuyChapterJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void offersTheUnreadChaptersAndAShortBalanceOpensRecharge() {
        BookBuyJobTest.signIn(); // the balance is account data: the mail sign-in's token answers its challenge
        Activity buy = Robolectric.buildActivity(BuyChapterActivity.class,
                BuyChapterActivity.createIntent(RuntimeEnvironment.getApplication(), "山城夜话", "paid01", null)).setup().get();
        View root = buy.getWindow().getDecorView();
        TextView button = buy.findViewById(R.id.main_buy_chapter_buy_button);
        TextView balance = buy.findViewById(R.id.main_buy_chapter_price);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> buy.getString(R.string.buy_charpter_balance, 0).contentEquals(balance.getText())));
        assertEquals(buy.getString(R.string.buy_charpter_button_balance_not_enough), button.getText().toString());
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "剩余全部章节")));
        assertTrue(Screen.shows(root, "后1章") && Screen.shows(root, "共3章")); // paid01's text has three chapters, none bought

        button.performClick();
        ShadowActivity.IntentForResult recharge = Shadows.shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(100, recharge.requestCode);
    }
}

package com.netease.library.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.net.request.PrisRequestPost;
import com.netease.network.model.ICallBack;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The shopping cart: its books' prices less the promotion they reach (a book's toggle takes it out and back), paid from the balance; the balance is short, so it recharges the difference. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void cartPriceTakesOffThePromotionAndAShortBalanceOpensRecharge() {
        BookBuyJobTest.signIn();
        boolean[] added = {false};
        new PrisRequestPost<>().withJsonArrayItem("paid01").execute(new ICallBack<Object, ResponseError>() {
            @Override
            public void onSuccess(Object o) {
                added[0] = true;
            }

            @Override
            public void onError(ResponseError e) {
            }
        });
        assertTrue(Screen.waitFor(() -> added[0]));

        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        ShoppingCartActivity.start(book);
        Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class, Shadows.shadowOf(book).getNextStartedActivity()).setup().get();
        TextView price = cart.findViewById(R.id.tv_price);
        // paid01 costs 240; the promotion m1 (sales.json) takes 20 off from 200 on
        assertTrue(server.requests().toString(), Screen.waitFor(() -> cart.getString(R.string.shopping_cart_price, 220L).contentEquals(price.getText())));
        assertEquals(cart.getString(R.string.shopping_cart_discount, 20L), ((TextView) cart.findViewById(R.id.tv_discount)).getText().toString());
        assertEquals(cart.getString(R.string.shopping_cart_buy_count, 1), ((TextView) cart.findViewById(R.id.bt_buy)).getText().toString());
        RecyclerView rows = cart.findViewById(R.id.recycler_view);
        assertTrue(Screen.waitFor(() -> rows.getHeight() > 0 && rows.getChildCount() > 1)); // the cart's rows on screen: m1's and paid01's

        // the book's select toggle, tapped where it shows: unselected, nothing is to pay; tapped again, the book is back
        Screen.tap(bookToggle(rows));
        assertTrue(Screen.waitFor(() -> !bookToggle(rows).isSelected() && cart.getString(R.string.shopping_cart_price, 0L).contentEquals(price.getText())));
        Screen.tap(bookToggle(rows));
        assertTrue(Screen.waitFor(() -> bookToggle(rows).isSelected() && cart.getString(R.string.shopping_cart_price, 220L).contentEquals(price.getText())));

        cart.findViewById(R.id.bt_buy).performClick();
        ShadowActivity.IntentForResult recharge = Shadows.shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(110, recharge.requestCode);
        assertEquals("[paid01]", String.valueOf(recharge.intent.getStringArrayListExtra("extra_ids")));
        assertEquals(220L, recharge.intent.getLongExtra("extra_nprice", 0));
        assertEquals(3, recharge.intent.getIntExtra("result_from", 0));
    }

    /** paid01's select toggle (the row under m1's). */
    private static View bookToggle(RecyclerView rows) {
        return rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_select);
    }
}

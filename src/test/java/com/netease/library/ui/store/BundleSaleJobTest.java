package com.netease.library.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Book bundles: the campaign's bundles priced from their books, a bundle's detail, and its purchase against the balance. */
@RunWith(RobolectricTestRunner.class)
public class BundleSaleJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void bundleIsPricedFromItsBooksAndAShortBalanceOpensRecharge() {
        BookBuyJobTest.signIn(); // the balance is the signed-in account's
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        BundleSaleActivity.start(store, server.url() + "/activity/packages.json");
        Activity list = Robolectric.buildActivity(BundleSaleActivity.class, Shadows.shadowOf(store).getNextStartedActivity()).setup().get();
        RecyclerView bundles = list.findViewById(R.id.sale_list);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> bundles.getAdapter() != null));
        assertTrue(Screen.shows(list.getWindow().getDecorView(), "好书打包"));

        // pk1 = txt01 (free) + paid01 (300) at 60%: 180
        assertTrue(Screen.waitFor(() -> bundles.findViewHolderForAdapterPosition(1) != null));
        RecyclerView.ViewHolder row = bundles.findViewHolderForAdapterPosition(1);
        assertTrue(row.itemView.isShown() && row.itemView.getHeight() > 0 && row.itemView.getTop() < bundles.getHeight());
        assertEquals("180", ((TextView) row.itemView.findViewById(R.id.price)).getText().toString());
        row.itemView.findViewById(R.id.layout_buy).performClick();
        Intent detailIntent = Shadows.shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(BundleSaleDetailActivity.class, detailIntent).setup().get();
        TextView price = detail.findViewById(R.id.price_pay);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> "180".equals(price.getText().toString())));
        assertEquals(detail.getString(R.string.book_bundle_sale_reduce_price, 120L), ((TextView) detail.findViewById(R.id.reduce_pay)).getText().toString());

        // the balance is 0: paying opens the recharge page for the bundle's books and price
        detail.findViewById(R.id.to_pay).performClick();
        ShadowActivity.IntentForResult recharge = Shadows.shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(110, recharge.requestCode);
        assertEquals("[txt01, paid01]", String.valueOf(recharge.intent.getStringArrayListExtra("extra_ids")));
        assertEquals(180L, recharge.intent.getLongExtra("extra_nprice", 0));
        assertEquals(300L, recharge.intent.getLongExtra("extra_price", 0));
    }
}

package com.netease.library.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.pris.R;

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

/** A discount campaign: its books at their prices, the countdown to its end, adding a book to the cart; an ended campaign says so. */
@RunWith(RobolectricTestRunner.class)
public class BookDiscountJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void campaignCountsDownAndAddsABookToTheCart() {
        assertTrue(StandIn.signIn());
        Activity screen = open("sale2");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(server.requests().toString(), Screen.waitFor(() -> list.getAdapter() != null));

        // sale2 (store-lists.json) ends 120 minutes after the stand-in started; paid01 costs 240, reduced from 300
        assertTrue(Screen.waitFor(() -> list.findViewById(R.id.time_counter_down_hour) != null && list.findViewById(R.id.time_counter_down_hour).isShown()
                && list.findViewHolderForAdapterPosition(1) != null));
        TextView hours = list.findViewById(R.id.time_counter_down_hour);
        TextView minutes = list.findViewById(R.id.time_counter_down_minute);
        assertTrue(Screen.waitFor(() -> "01".contentEquals(hours.getText())));
        assertTrue(minutes.getText().toString(), minutes.getText().toString().matches(": 5[89]"));
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(row.isShown() && row.getHeight() > 0 && row.getTop() < list.getHeight());
        assertEquals(screen.getString(R.string.info_book_yuan_word, "240"), ((TextView) row.findViewById(R.id.tv_nprice)).getText().toString());
        assertEquals(screen.getString(R.string.info_book_yuan_word, "300"), ((TextView) row.findViewById(R.id.tv_price)).getText().toString());

        TextView cartCount = screen.findViewById(R.id.add_chart_count);
        assertTrue(row.findViewById(R.id.tv_add_cart).isShown()); // paid01 isn't bought: it can go into the cart
        row.findViewById(R.id.tv_add_cart).performClick();
        assertTrue(Screen.waitFor(() -> cartCount.getVisibility() == View.VISIBLE && "1".contentEquals(cartCount.getText())));
        assertTrue(server.requests().contains("POST /cart/addToCart.json -> 200"));
    }

    @Test
    public void anEndedCampaignShowsItsEnd() {
        // sale1 ended ten minutes before the stand-in started: the server answers resCode -8002
        View root = open("sale1").getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "活动已结束")));
    }

    private Activity open(String campaign) {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        BookDiscountActvity.start(store, server.url() + "/store/discount.json?id=" + campaign);
        return Robolectric.buildActivity(BookDiscountActvity.class, Shadows.shadowOf(store).getNextStartedActivity()).setup().get();
    }
}

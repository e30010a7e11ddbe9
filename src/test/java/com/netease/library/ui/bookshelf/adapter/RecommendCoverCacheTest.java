package com.netease.library.ui.bookshelf.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;

import com.netease.pris.atom.data.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Legacy image manager (media job 2): the shelf's recommend popup fetches a cover once, then shows it from the manager's memory cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendCoverCacheTest {
    private final StandInServer server = new StandInServer();
    @Rule public final StandInRule standIn = new StandInRule(server);

    private static Bitmap shown(BookRecommendPopWindowAdapter.ViewHolder h) {
        return h.cover.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) h.cover.getDrawable()).getBitmap() : null;
    }

    @Test
    public void coverIsFetchedOnceThenServedFromTheCache() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Book book = new Book();
        book.setTitle("epub01");
        book.setCover(server.url() + "/cover/epub01.png");
        ArrayList<Book> books = new ArrayList<>();
        books.add(book);
        BookRecommendPopWindowAdapter adapter = new BookRecommendPopWindowAdapter(activity, books);
        FrameLayout parent = new FrameLayout(activity);
        BookRecommendPopWindowAdapter.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        assertTrue(Screen.waitFor(() -> shown(first) != null));
        Bitmap cover = shown(first);
        assertEquals(90, cover.getWidth());
        assertEquals(0xFF3366AA, cover.getPixel(45, 60)); // the book's colour in the catalogue

        BookRecommendPopWindowAdapter.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 0); // shown at once, from memory
        assertEquals(cover, shown(second));
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /cover/epub01.png")).count());
    }
}

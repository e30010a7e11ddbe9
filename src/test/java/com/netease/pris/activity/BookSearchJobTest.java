package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.commonreader.view.BookPageView;
import com.netease.pris.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Reader job 13: search inside the open book finds the keyword's every place; a hit opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookSearchJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    /**
     * The stand-in's book opened by id, and the same book as an own EPUB would hold it (the user's file: the store's EPUB
     * without its table of contents' chapter places): the keyword's every place is found, and the tapped hit opens its
     * chapter (the second).
     */
    @Test
    public void searchFindsBookWordsAndOpensHit() throws Exception {
        ActivityController<ReadBookActivity> store = ReadBookJobTest.openEpub01();
        searchOpensHit(store);
        ReadBookJobTest.close(store);
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.epub");
        try (ZipInputStream zip = new ZipInputStream(new URL(server.url() + "/book/file/epub01.epub").openStream());
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(own))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                byte[] x = zip.readAllBytes();
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(e.getName().endsWith(".ncx")
                        ? new String(x, StandardCharsets.UTF_8).replaceAll("<index>\\d+</index>", "").getBytes(StandardCharsets.UTF_8) : x);
            }
        }
        searchOpensHit(ReadBookJobTest.openEpub(own, "own01", "own01"));
    }

    private static void searchOpensHit(ActivityController<ReadBookActivity> controller) throws Exception {
        ReadBookActivity reader = controller.get();
        BookPageView view = reader.findViewById(R.id.pv_book_content);
        // the keyword's places in the book's chapter bodies, and the heading of the chapter holding it, as the stand-in serves them
        String keyword = "老人";
        int expected = 0;
        String heading = null;
        for (File f : ReadBookJobTest.chapterFiles("epub01")) {
            String x = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            String body = x.substring(x.indexOf("<body>")).replaceAll("<[^>]*>", "");
            int n = body.split(keyword, -1).length - 1;
            if (n > 0) heading = x.substring(x.indexOf("<h2>") + 4, x.indexOf("</h2>"));
            expected += n;
        }
        assertTrue(expected > 0 && !ReadBookJobTest.pageText(view).startsWith(heading));
        // the next page, the next chapter's, is at hand (a store book's chapters are fetched as the reader reaches them)
        assertTrue(Screen.waitFor(view::canFlipNext));

        // the reader's search entry starts the search screen for a result
        reader.findViewById(R.id.read_book_bookmark_menu_container).performClick();
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(BookSearchActivity.class.getName(), started.getComponent().getClassName());
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.keywordKey)).setText(keyword);
        search.findViewById(R.id.whole_book_searchBt).performClick();
        ListView hits = search.findViewById(R.id.search_result_list);
        assertTrue(Screen.waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() > 0));
        assertEquals(expected, hits.getAdapter().getCount());
        TextView snippet = hits.getAdapter().getView(0, null, hits).findViewById(R.id.search_snippet);
        assertTrue(snippet.getText().toString(), snippet.getText().toString().contains(keyword));

        // the tapped hit goes back to the reader, which opens the hit's page
        hits.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        shadowOf(reader).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        String chapter = heading;
        assertTrue(ReadBookJobTest.pageText(view), Screen.waitFor(() -> ReadBookJobTest.pageText(view).startsWith(chapter)));
    }
}

package com.netease.service.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.protocol.PRISDocument;
import com.netease.service.pris.PRISService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipFile;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** Downloading a book's chapters (1611 -> 1614 /book/download2.atom): each chapter's container stored in the book's files without its header. */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {
    private final StandInServer server = new StandInServer();
    private PRISDocument doc;
    private final PRISCallback callback = new PRISCallback() {
        @Override
        public void onDocumentReceived(int id, PRISDocument d) {
            doc = d;
        }
    };

    @After
    public void tearDown() {
        PRISAPI.getInstance().removeCallback(callback);
        server.shutdown();
    }

    private static File page(BookCatalog c) {
        return new File(c.dir + c.id + ".prisbookcontainer");
    }

    @Test
    public void chaptersAreStoredWithoutTheirHeader() throws Exception {
        server.start();
        StandIn.pointAppAt(server.url());
        Context context = RuntimeEnvironment.getApplication();
        String account = PRISService.getInstance().getAccountId();
        PRISAPI.getInstance().addCallback(callback);
        PRISAPI.getInstance().submitSlugRequest("epub01");
        assertTrue(Screen.waitFor(() -> doc != null));
        ATOMEntry entry = doc.entries.getFirst();
        PRISAPI.getInstance().loadAtomEntry(entry); // the chapters, as the book page loads them
        assertTrue(Screen.waitFor(() -> ManagerBook.getCatalogs(context, account, "epub01") != null));
        BookCatalog[] chapters = ManagerBook.getCatalogs(context, account, "epub01");
        for (BookCatalog c : chapters) {
            c.dir = CacheManagerEx.getHiddenUserDir("epub01"); // the book's files, where its chapters are kept
        }
        PRISAPI.getInstance().submitCatalogList(new ArrayList<BookCatalog>(Arrays.asList(chapters)), new Subscribe(entry), false);
        assertTrue(Screen.waitFor(() -> page(chapters[0]).exists() && page(chapters[1]).exists()));
        for (BookCatalog c : chapters) {
            byte[] served = Files.readAllBytes(Paths.get("stubs/server/catalogue/books/epub01", c.id + ".xhtml"));
            try (ZipFile container = new ZipFile(page(c))) { // the page under its href, as the reader's parser finds it
                assertArrayEquals(served, container.getInputStream(container.getEntry(c.fileName)).readAllBytes());
            }
        }
    }
}

package com.netease.service.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.protocol.PRISDocument;
import com.netease.service.pris.PRISService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Screen;
import host.StandIn;
import server.StandInServer;


/** A book's catalogue: its info entry loaded (1602 -> 1603 catalog.atom), the NCX chapters stored in the TOC table. */
@RunWith(RobolectricTestRunner.class)
public class BookCatalogTest {
    private PRISDocument doc;
    private final PRISCallback callback = new PRISCallback() {
        @Override
        public void onDocumentReceived(int id, PRISDocument d) {
            doc = d;
        }
    };

    @Test
    public void catalogueIsFetchedAndStored() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        Context context = RuntimeEnvironment.getApplication();
        String account = PRISService.getInstance().getAccountId();
        PRISAPI.getInstance().addCallback(callback);
        PRISAPI.getInstance().submitSlugRequest("epub01");
        Screen.waitFor(() -> doc != null);
        ATOMEntry entry = doc.entries.getFirst();
        PRISAPI.getInstance().loadAtomEntry(entry);
        Screen.waitFor(() -> ManagerBook.getCatalogs(context, account, "epub01") != null);
        BookCatalog[] chapters = ManagerBook.getCatalogs(context, account, "epub01");
        PRISAPI.getInstance().removeCallback(callback);
        server.shutdown();
        assertNotNull(chapters);
        assertEquals(2, chapters.length);
        assertEquals("ch1", chapters[0].id);
        assertEquals("ch2", chapters[1].id);
    }
}

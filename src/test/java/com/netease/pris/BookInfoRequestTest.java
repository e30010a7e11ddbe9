package com.netease.pris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.protocol.PRISDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** Book info (type 1600): PRISAPI's request to the Atom API, parsed, handed to the registered PRISCallback. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoRequestTest {
    private StandInServer server;
    private PRISDocument doc;
    private int docId = -1, errorId = -1;
    private final PRISCallback callback = new PRISCallback() {
        @Override
        public void onDocumentReceived(int id, PRISDocument d) {
            docId = id;
            doc = d;
        }

        @Override
        public void onTextRemoved(int id, int errCode, String msg) {
            errorId = id;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        PRISAPI.getInstance().addCallback(callback);
    }

    @After
    public void tearDown() {
        PRISAPI.getInstance().removeCallback(callback);
        server.shutdown();
    }

    private void await(int id) {
        Screen.waitFor(() -> docId == id || errorId == id);
    }

    @Test
    public void bookInfoReachesCallbackAndUnknownBookIsAnError() throws Exception {
        int id = PRISAPI.getInstance().submitSlugRequest("paid01");
        await(id);
        assertEquals(id, docId);
        ATOMEntry book = doc.entries.getFirst();
        assertEquals("paid01", book.getId());
        assertEquals("山城夜话（典藏版）", book.getTitle());
        assertEquals("苏晚", book.getAuthorName());
        assertEquals(300, book.getBookPrice());
        assertEquals(240, book.getBookNPrice());
        assertEquals(0, book.getBookPayment()); // not bought
        assertTrue(server.requests().toString().contains("/book/info.atom?id=paid01"));

        int missing = PRISAPI.getInstance().submitSlugRequest("nobook");
        await(missing);
        assertEquals(missing, errorId);
        assertEquals(id, docId);
    }
}

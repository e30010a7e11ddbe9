package com.netease.service.pris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.protocol.PRISDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Adding a local book to the shelf (type 309): the shelf row and a default book state, newest first, then removed. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookAddTest {
    private final List<Integer> added = new ArrayList<Integer>();
    private final PRISCallback callback = new PRISCallback() {
        @Override
        public void onDocumentPaused(int id, PRISDocument doc) {
            added.add(id);
        }
    };

    private int add(String id, String title) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".txt");
        FileWriter w = new FileWriter(file);
        w.write("第一章\n" + title);
        w.close();
        int request = PRISAPI.getInstance().loadSubscription(
                new Subscribe(id, file.getPath(), "txt", title, "{\"size\":\"12\"}"));
        assertEquals(true, Screen.waitFor(() -> added.contains(request))); // a 309 result is held up to 200 ms
        return request;
    }

    @Test
    public void localBooksAreShelvedNewestFirstAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String account = PRISService.getInstance().getAccountId();
        StandInServer server = new StandInServer(); // the service-address fetch of the first submit goes here
        server.start();
        StandIn.pointAppAt(server.url());
        PRISAPI.getInstance().addCallback(callback);
        add("local1", "旧书");
        add("local2", "新书");
        PRISAPI.getInstance().removeCallback(callback);
        server.shutdown();

        Subscribe book = ManagerTmpSubscribe.loadBookDetail("local1");
        assertEquals("旧书", book.getTitle());
        assertEquals("txt", book.getBookMime());
        assertEquals("{\"size\":\"12\"}", book.getLocalBookDetail());
        assertEquals(new File(context.getFilesDir(), "local1.txt").getPath(), book.getBookPath());
        assertNotNull(ManagerBook.getBookState(context, account, "local1"));

        List<Subscribe> shelf = ManagerTmpSubscribe.loadAllBooks();
        assertEquals(2, shelf.size());
        assertEquals("local2", shelf.get(0).getId());
        assertEquals("local1", shelf.get(1).getId());

        ManagerTmpSubscribe.deleteBook(null, book);
        assertNull(ManagerTmpSubscribe.loadBookDetail("local1"));
        assertEquals(1, ManagerTmpSubscribe.loadAllBooks().size());
    }
}

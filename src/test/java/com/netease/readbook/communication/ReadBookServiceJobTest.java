package com.netease.readbook.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.readbook.ReadBookService;
import com.netease.readbook.manager.PrisPermissionHelper;
import com.netease.readbook.model.BookEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import java.io.FileReader;

/** Reader job 6: the read-book module service opens a stand-in book by id in the reader and keeps its record. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookServiceJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void opensBookByIdAndKeepsItsRecord() throws Exception {
        String title = null;
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/catalogue/books.json")).getAsJsonArray()) {
            if ("epub01".equals(e.getAsJsonObject().get("id").getAsString())) {
                title = e.getAsJsonObject().get("title").getAsString();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PrisPermissionHelper.permissions);
        ReadBookService service = ModuleServiceManager.getInstance().getReadBookService();
        service.openBook(app, "epub01");
        // the book's info comes from the stand-in; the reader opens on it
        Intent[] started = new Intent[1];
        assertTrue(Screen.waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ReadBookActivity.class.getName(), started[0].getComponent().getClassName());
        BookEntity book = started[0].getParcelableExtra("book_entity");
        assertEquals("epub01", book.getBookId());
        assertEquals(title, book.getTitle());
        // the fetched record is kept: the service reads it back by id
        assertEquals(title, service.getLocalBookInfo("epub01").getBookName());
    }
}

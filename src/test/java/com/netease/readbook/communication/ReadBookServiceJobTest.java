package com.netease.readbook.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cydanex.commonreader.view.BookPageView;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadBookJobTest;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.readbook.ReadBookService;
import com.netease.readbook.manager.PrisPermissionHelper;
import com.netease.readbook.model.BookEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reader job 6: the read-book module service opens a stand-in book by id in the reader and keeps its record; the book
 * isn't on the device, so the reader fetches its catalogue and chapters and shows its first chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadBookServiceJobTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void opensBookByIdKeepsItsRecordAndFetchesItsFirstChapter() throws Exception {
        // a device with its storage mounted and free (Robolectric's has neither)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(CacheManagerEx.getActiveRoot()).getParent(), 100000, 50000, 50000);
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

        // the reader shows the first chapter, fetched with the app's chapter download
        BookPageView view = Robolectric.buildActivity(ReadBookActivity.class, started[0]).setup().get().findViewById(R.id.pv_book_content);
        String page = new String(Files.readAllBytes(Paths.get("stubs/server/catalogue/books/epub01/ch1.xhtml")), StandardCharsets.UTF_8);
        String heading = page.substring(page.indexOf("<h2>") + 4, page.indexOf("</h2>"));
        assertTrue(server.requests().toString(), Screen.waitFor(() -> view.isReady() && ReadBookJobTest.pageText(view).startsWith(heading)));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /book/download2.atom?id=epub01&aid=ch1&")));
    }
}

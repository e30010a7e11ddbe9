package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.cydanex.commonreader.view.BookPageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.pris.R;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.book.manager.BookUtil;
import com.netease.readbook.manager.PrisPermissionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.Screen;
import host.StandIn;
import server.StandInServer;

/** Importing book files the user put on the device (a TXT, an EPUB), from the shelf's import screen: the folder lists each, a tap puts it on the shelf; opened from there it shows its first chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalBookImportJobTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(); // the app's request bases are fixed by the first request of the run
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void ownBooksOnTheCardAreListedImportedToTheShelfAndOpen() throws Exception {
        File book = new File(Environment.getExternalStorageDirectory(), "河边故事.txt");
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write("第一章 河边\n清晨的河边很安静。\n第二章 渡船\n渡船靠岸了。\n".getBytes(StandardCharsets.UTF_8));
        }
        new File(Environment.getExternalStorageDirectory(), "notes.bin").createNewFile(); // not a book: not listed
        importAndOpen(book, "第一章 河边");

        // an EPUB (the store's epub01 as the user keeps it): titled by its dc:title, not its file name
        File epub = new File(Environment.getExternalStorageDirectory(), "river.epub");
        try (InputStream in = new URL(server.url() + "/book/file/epub01.epub").openStream()) {
            Files.copy(in, epub.toPath());
        }
        String title = null;
        for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/server/catalogue/books.json")).getAsJsonArray()) {
            title = "epub01".equals(e.getAsJsonObject().get("id").getAsString()) ? e.getAsJsonObject().get("title").getAsString() : title;
        }
        String x = new String(Files.readAllBytes(ReadBookJobTest.chapterFiles("epub01").get(0).toPath()), StandardCharsets.UTF_8);
        assertEquals(title, ModuleServiceManager.getInstance().getReadBookService().getLocalBookInfo(
                importAndOpen(epub, x.substring(x.indexOf("<h2>") + 4, x.indexOf("</h2>")))).getBookName());
    }

    /** The import screen lists the file, a tap puts it on the shelf; opened as the shelf opens a book, it shows its first chapter. Its id. */
    private static String importAndOpen(File book, String firstChapter) {
        Application app = RuntimeEnvironment.getApplication();
        String name = book.getName().substring(0, book.getName().lastIndexOf('.'));
        BookShelfRouterUtil.openLocalBookImport(app);
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        LocalBookImportActivity screen = Robolectric.buildActivity(LocalBookImportActivity.class, sent).setup().get();
        ListView files = screen.findViewById(R.id.listView_file);
        assertTrue(Screen.waitFor(() -> Screen.shows(files, book.getName()) || Screen.shows(files, name)));
        assertTrue(!Screen.shows(files, "notes.bin") && !Screen.shows(files, "notes"));

        int row = -1;
        for (int i = 0; i < files.getChildCount(); i++) {
            row = Screen.shows(files.getChildAt(i), book.getName()) || Screen.shows(files.getChildAt(i), name) ? i : row;
        }
        files.performItemClick(files.getChildAt(row), files.getFirstVisiblePosition() + row, 0);
        String id = BookUtil.buildFileKey(book.getPath());
        assertTrue(Screen.waitFor(() -> ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(id)));
        assertEquals(book.getParent(), PRISActivitySetting.getLastLocalBookImportPath(app));

        // once the reader's record of it is kept, opened as the shelf opens a book (the read-book service by its id):
        // the reader shows its first chapter
        assertTrue(Screen.waitFor(() -> ModuleServiceManager.getInstance().getReadBookService().getLocalBookInfo(id) != null));
        Shadows.shadowOf(app).grantPermissions(PrisPermissionHelper.permissions);
        ModuleServiceManager.getInstance().getReadBookService().openBook(app, id);
        Intent[] reader = new Intent[1];
        assertTrue(Screen.waitFor(() -> reader[0] != null || (reader[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ReadBookActivity.class.getName(), reader[0].getComponent().getClassName());
        BookPageView view = Robolectric.buildActivity(ReadBookActivity.class, reader[0]).setup().get().findViewById(R.id.pv_book_content);
        assertTrue(Screen.waitFor(() -> view.isReady() && ReadBookJobTest.pageText(view).startsWith(firstChapter)));
        return id;
    }
}

package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.parser.BookExtType;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.activity.view.CartoonPageView;
import com.netease.readbook.model.BookEntity;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.service.pris.PRISService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

/** Picture-book reader (reader job 9): the stand-in's picture book, opened through ReadCartoonActivity's launcher, shows its first page; its catalogue opens the second. */
@RunWith(RobolectricTestRunner.class)
public class ReadCartoonTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void comicShowsItsPagesAndCataloguePicksAChapter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookEntity comic = new BookEntity();
        comic.setBookId("comic01");
        comic.setTitle("渡口画册");
        comic.setMime("application/epub+zip");
        // The state a finished download leaves: the stand-in's book file at the book's path, the download at 100.
        File file = new File(comic.toSubscribe().getBookPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(server.url() + "/book/file/comic01.epub").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        BookState done = new BookState();
        done.downloadPercentage = 100;
        ManagerBook.insertBookState(app, PRISService.getInstance().getAccountId(), "comic01", done);
        Intent launch = new Intent().putExtra("book_id", "comic01").putExtra("book_entity", comic).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new ReadCartoonActivity.LaunchReadCartoon().launch(app, MimeType.EPUB, MimeType.EPUB, BookExtType.NORMAL, launch);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<ReadCartoonActivity> screen = Robolectric.buildActivity(ReadCartoonActivity.class, started).setup().visible();
        ReadCartoonActivity reader = screen.get();
        reader.onWindowFocusChanged(true);
        CartoonPageView page = reader.findViewById(R.id.cartoon_page_view);
        String shot = CacheManagerEx.getTmpDir() + "comic-test.png";
        new File(shot).getParentFile().mkdirs();
        assertTrue("the stand-in answered " + server.requests(), Screen.waitFor(() -> "p1".equals(page.getCurrentTocChapterId())));
        assertEquals("300x400", pageShown(page, shot));

        ListView toc = reader.findViewById(R.id.list_toc);
        reader.toggleChrome();
        ((GridView) reader.findViewById(R.id.cartoon_menu_grid)).performItemClick(null, 0, 0);
        // Robolectric draws no frames: the bars' slide-out, whose end opens the catalogue, is run to its end as a frame would
        Animation slide = reader.findViewById(R.id.cartoon_title_bar).getAnimation();
        long now = SystemClock.uptimeMillis();
        slide.getTransformation(now, new Transformation());
        slide.getTransformation(now + slide.getDuration(), new Transformation());
        assertTrue(Screen.waitFor(() -> toc.isShown() && toc.getAdapter() != null && toc.getAdapter().getCount() == 2));
        toc.performItemClick(null, 1, 1);
        assertTrue(Screen.waitFor(() -> "p2".equals(page.getCurrentTocChapterId())));
        assertEquals("400x300", pageShown(page, shot));
        screen.pause().stop().destroy();
    }

    /** The size of the picture the page shows, as its share writes it. */
    private static String pageShown(CartoonPageView page, String path) throws Exception {
        assertTrue(page.savePageImage(path));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        return size.outWidth + "x" + size.outHeight;
    }
}

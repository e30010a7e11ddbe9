package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;

import host.Screen;
import host.StandIn;
import host.StandInRule;
import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Core app job 37: a local book is listed by its name, uploaded block by block to the account, and the screen reports one book synced. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeLocalBookJobTest {

    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void uploadsTheLocalBookAndReportsIt() throws Exception {
        assertTrue(StandIn.signIn());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "河边故事.txt");
        Files.write(file.toPath(), "第一章 河边\n清晨的河边很安静。\n".getBytes(StandardCharsets.UTF_8));
        LocalBook book = new LocalBook(); // as the import screen records an imported file
        book.setBookId("local-river");
        book.setBookName("河边故事");
        book.setExtension(file.getPath());
        book.setFileName("txt");
        ModuleServiceManager.getInstance().getReadBookService().addLocalBookInfo(book);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SynchronizeLocalBookToCloudActivity.start(from);
        Activity sync = Robolectric.buildActivity(SynchronizeLocalBookToCloudActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        View root = sync.getWindow().getDecorView();
        assertTrue(Screen.waitFor(() -> Screen.shows(root, "河边故事")));

        sync.findViewById(R.id.button_synchronize_book).performClick();
        assertTrue(server.requests().toString(), Screen.waitFor(
                () -> sync.findViewById(R.id.linearLayout_synchronize_success).getVisibility() == View.VISIBLE));
        assertEquals(sync.getString(R.string.synchronize_finish_prompt1, 1),
                ((TextView) sync.findViewById(R.id.textView_synchronize_result)).getText().toString());
        // the stand-in files a book only once all its blocks came, each matching its MD5
        assertTrue(server.requests().toString(), server.requests().contains("POST /book/updateInfo.atom -> 200"));
    }
}

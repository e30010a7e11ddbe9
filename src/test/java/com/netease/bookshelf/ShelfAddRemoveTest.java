package com.netease.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.config.BookShelfDatabaseConifg;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.manager.ui.ShelfModelsUtil;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.BookShelfFragment;
import com.netease.bookshelf.util.DialogUtil;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfLocalBookCallBack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Screen;
import host.StandInRule;
import server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The shelf: a book added through the shelf service shows in the shelf fragment and the provider's rows; deleting it takes it away. */
@RunWith(RobolectricTestRunner.class)
public class ShelfAddRemoveTest {
    private final StandInServer server = new StandInServer();
    @Rule
    public final StandInRule standIn = new StandInRule(server);

    @Test
    public void addedBookShowsOnShelfAndDeleteRemovesIt() {
        BookShelfFragment fragment = shelfWithALocalNovel();
        assertEquals(1, rows("local-novel"));
        assertTrue(ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook("local-novel"));
        waitFor(() -> Screen.shows(fragment.getView(), "Novel"));
        ShelfModel model = ShelfModelsUtil.getAllModels().get(0);
        assertEquals("local-novel", model.getId());
        // what the shelf's delete dialog does on confirm
        ShelfManager.getInstance().deleteModel(model, true, BookShelfConfig.getShelfType() == 1);
        waitFor(() -> rows("local-novel") == 0);
        waitFor(() -> !Screen.shows(fragment.getView(), "Novel"));
        assertFalse(ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook("local-novel"));
    }

    @Test
    public void deletingAGroupWithItsBooksInTheLocalViewRemovesItsLocalBook() {
        BookShelfFragment fragment = shelfWithALocalNovel();
        // the book goes into a new group, as the shelf's group menu does; the shelf shows its local resources
        ShelfManager.getInstance().addModelToGroup("Mine", ShelfModelsUtil.getAllModels().get(0));
        BookShelfConfig.setShelfType(1);
        ShelfModel group = ShelfModelsUtil.getAllModels().get(0);
        assertTrue(group.isShowBadge());

        // the shelf's delete of a group: its dialog, with "delete the group's books" ticked
        DialogUtil.showDeleteGroupAndBooksDialog(fragment.getActivity(), group);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ((CheckBox) dialog.findViewById(com.netease.pris.base.R.id.dialog_checkbox)).setChecked(true);
        dialog.findViewById(com.netease.pris.base.R.id.button_positive).performClick();
        waitFor(() -> rows("local-novel") == 0);
        assertFalse(ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook("local-novel"));
    }

    /** The shelf open, with a local book added through the shelf service. */
    private static BookShelfFragment shelfWithALocalNovel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookShelfFragment fragment = new BookShelfFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        final List<String> added = new ArrayList<>();
        LocalBook book = new LocalBook();
        book.setBookId("local-novel");
        book.setBookName("Novel");
        book.setAuthor("A. Writer");
        ModuleServiceManager.getInstance().getBookShelfService().addshelfLocalBook(book, new AddShelfLocalBookCallBack() {
            @Override
            public void onAddSuccess(LocalBook b) {
                added.add(b.getBookId());
            }

            @Override
            public void onAddFailed(LocalBook b) {
                added.add("failed");
            }
        });
        waitFor(() -> !added.isEmpty());
        assertEquals("local-novel", added.get(0));
        return fragment;
    }

    private static int rows(String bookId) {
        Uri uri = Uri.parse("content://" + BookShelfDatabaseConifg.authority + "/shelf_book");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, "uuid=?", new String[] {bookId}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static void waitFor(BooleanSupplier done) {
        assertTrue(Screen.waitFor(done));
    }
}

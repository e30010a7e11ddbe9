package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.book.formats.pdf.OutlineActivityData;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.model.BookMark;
import com.netease.pris.database.ManagerBook;
import com.netease.readbook.model.BookEntity;
import com.netease.service.pris.PRISService;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Screen;

/**
 * PDF reader (jobs 7/8), its outline screen: the toolbar's PDFOutlineView, which PDFActivity's contents button fills
 * from PDFCore's outline (OutlineActivityData) and the book's bookmarks and shows. PDFActivity can't be reached
 * (PdfLaunchTest), so this sets the view up as PDFActivity does on a PDF the test writes with a two-level outline.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfOutlineJobTest {

    @Test
    public void outlineListsTheDocumentsEntriesAndMarksTheCurrentOneBookmarksTabListsMarks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(activity.getFilesDir(), "outlined.pdf");
        PDDocument doc = new PDDocument();
        PDDocumentOutline outline = new PDDocumentOutline();
        doc.getDocumentCatalog().setDocumentOutline(outline);
        PDOutlineItem partA = entry(doc, outline, "Part A");
        entry(doc, partA, "Part A.1");
        entry(doc, outline, "Part B");
        doc.save(pdf);
        doc.close();

        PDFCore core = new PDFCore(pdf.getPath()); // what PDFActivity.openDocument does with the opened file
        OutlineActivityData.getInstance().outlineItems = core.hasOutline() ? core.getOutline() : null;
        BookEntity book = new BookEntity();
        book.setBookId("pdf-outlined");
        BookMark mark = new BookMark(); // as PDFActivity's bookmark button marks page 3, named by its outline entry
        mark.chapterId = "2";
        mark.chapterIndex = 2;
        mark.markText = "Part B";
        mark.percent = 1f;
        mark.note = "update";
        ManagerBook.insertBookmark(activity, PRISService.getInstance().getAccountId(), "pdf-outlined", mark);

        PDFOutlineView view = new PDFOutlineView(activity); // the contents button on page 2 (index 1)
        activity.setContentView(view);
        view.setBookEntity(book);
        view.setChapterIndex(1);
        view.setTabType(0);
        view.refresh();
        view.show();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertTrue(Screen.waitFor(() -> list.getChildCount() == 3));
        StringBuilder rows = new StringBuilder(); // shown title @ the page a tap hands PDFActivity.onBuyOrGoto
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) list.getChildAt(i);
            rows.append(row.getText()).append('@').append(((OutlineItem) list.getItemAtPosition(i)).page)
                    .append(row.getCurrentTextColor() == 0xff2e8ae6 ? " current" : "") // the entry page 2 is in
                    .append(row.getPaddingLeft() > list.getChildAt(0).getPaddingLeft() ? " indented" : "").append(';');
        }
        assertEquals("Part A@0;Part A.1@1 current indented;Part B@2;", rows.toString());
        ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick(); // the bookmarks tab
        assertTrue(Screen.waitFor(() -> Screen.shows(view, "Part B  100%") && !Screen.shows(view, "Part A")));
    }

    /** A new page of doc with an outline entry under parent that goes to it. */
    private static PDOutlineItem entry(PDDocument doc, PDOutlineNode parent, String title) {
        PDPage page = new PDPage();
        doc.addPage(page);
        PDPageFitDestination dest = new PDPageFitDestination();
        dest.setPage(page);
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        item.setDestination(dest);
        parent.addLast(item);
        return item;
    }
}

/*
 * Searches the text of the book that BookModel currently points at for a keyword and passes the
 * list of hits to the listener. searchBook finds the book file and its format, creates a parser
 * and opens it with a book-level password when one is stored. searchAllChapters then loads each
 * navigation point through loadChapter, and collectMatches scans the loaded chapter's paragraph
 * units and adds a TextSearchInfo for each hit. The parser and searchResults fields are shared by
 * these methods. The parser is released in a finally block, so the chapter methods only work
 * between the open and that release.
 */
package com.netease.service.pris;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.parser.BookExtType;
import com.netease.bookparser.parser.PrisCMReadParser;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.bookparser.ManagerBookParser;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.model.TextSearchInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrisContentSearchTransaction extends PRISBaseTransaction {

    private String keyword;
    private List<TextSearchInfo> searchResults;
    private IParser parser;

    protected PrisContentSearchTransaction(int type) {
        super(type);
    }

    /**
     * Builds a transaction of type 4019 that holds the keyword; nothing is searched until execute
     * runs.
     */
    public static PrisContentSearchTransaction applyConfigJson(String key) {
        PrisContentSearchTransaction fetch = new PrisContentSearchTransaction(4019);
        fetch.keyword = key;
        return fetch;
    }

    @Override
    public void execute() {
        // Only type 4019 does any work; for any other type execute returns without notifying the
        // listener.
        int type = getType();
        switch(type){
            case 4019:
                List<TextSearchInfo> infos = searchBook();
                // The listener gets code 0 in every case, with a null list when the keyword was
                // empty or when any step of the search threw.
                notifyListener(0, infos);
                break;
            default:
                break;
        }

    }

    @Override
    public void onComplete(int e, Object obj) {
    }

    /**
     * Returns null for a null or empty keyword and for any exception, and otherwise the hit list,
     * which may be empty; the parser is released either way.
     */
    private List<TextSearchInfo> searchBook() {
        List<TextSearchInfo> infos = null;
        boolean error = false;
        if (!TextUtils.isEmpty(keyword)) {
            try {
                //create parser (its format is the book file's suffix, as the reader opens it; a store book
                //not on the device is read from its catalogue's package in the book's folder, in the format its container
                //holds, as the reader reads it)
                String filePath = BookModel.getInstance().getSubscribeBookPath();
                // ext is the text after the last dot, for example "epub" for "dir/book.epub"; with
                // no dot, lastIndexOf gives -1, so the whole path is taken.
                String ext = filePath.substring(filePath.lastIndexOf('.') + 1);
                // When the file is missing, the path is swapped for the resolved text under the
                // book's hidden user directory, and the format is forced to ONLINE_EPUB.
                if (!new File(filePath).exists()) {
                    filePath = BookModel.getInstance().resolveText(BookModel.getInstance().getBookId(),
                            CacheManagerEx.getHiddenUserDir(BookModel.getInstance().getBookId()));
                    ext = BookExtType.ONLINE_EPUB;
                }
                // For ONLINE_EPUB the resource MIME type is passed as both content and resource
                // type, and the extension goes in as createParser's third argument.
                parser = createParser(ext.equals(BookExtType.ONLINE_EPUB) ? BookModel.getInstance().getResourceMimeType()
                        : BookModel.getInstance().getContentMimeType(), BookModel.getInstance().getResourceMimeType(), ext);

                //check if book encrypted
                String password = null;
                BookState state = ManagerBook.getBookState(
                        ContextUtil.getContext(),
                        PRISService.getInstance().getAccountId(),
                        BookModel.getInstance().getBookId());
                // The password stays null unless the stored state has both a cipher and a nonce.
                if (state != null && state.cipher != null
                        && state.nonce != null) {
                    password = ManagerBook.decryptWithKey(state.cipher,
                            BookModel.getInstance().getBookId(), state.nonce);
                }


                //open parser and load book
                parser.open(filePath, password, BookModel.getInstance()
                        .getBookId(), false, false, BookModel.getInstance()
                        .isSearchEnabled());

                // This runs only after open succeeds; an exception here drops any partial results,
                // because the method then returns null.
                infos = searchAllChapters(keyword);
            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            } finally {
                // A failure while releasing is only logged and does not change the returned
                // result.
                try {
                    if (parser != null) {
                        parser.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return error ? null : infos;
    }

    /**
     * searchResults is reused and cleared on each call, and the returned list is that same object,
     * so a later search empties a list handed out earlier.
     */
    private List<TextSearchInfo> searchAllChapters(String key) {
        if (searchResults == null) {
            searchResults = new ArrayList<TextSearchInfo>();
        } else {
            searchResults.clear();
        }

        // The nav point count is read from the parser on every pass, and an exception in one
        // chapter skips only that chapter.
        for (int i = 0; i < parser.getNavPointCount(); i++) {
            NavPoint pt = parser.getNavPoint(i);
            PrisTextChapter chapter = null;
            try {
                if (pt != null) {
                    chapter = loadChapter(pt, false);
                    // Only chapters in state -1000 are scanned, so single-paragraph chapters that
                    // loadChapter moved to -1002 are skipped.
                    if (chapter != null && chapter.getState() == -1000) {
                        // a hit's chapter index is the chapter's place in the contents, as the reader numbers them
                        // (the reader goes by an index >= 0 before the id; pt.index is the store NCX's <index>, which
                        // a book of the user's own lacks)
                        chapter.setIndex(i);
                        collectMatches(chapter, key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return searchResults;
    }

    /**
     * Loads one chapter with a per-chapter password, which comes from the stored catalogue cipher
     * and nonce when both exist; the search always passes preload as false, so no empty
     * placeholder is made on its behalf.
     */
    private PrisTextChapter loadChapter(NavPoint pt, boolean preload) throws IOException {
        String password = null;
        if (pt != null) {
            BookCatalog catalog = ManagerBook.getCatalogByChapter(
                    ContextUtil.getContext(),
                    PRISService.getInstance().getAccountId(),
                    BookModel.getInstance().getBookId(), pt.chapterId);
            if (catalog != null) {
                if (catalog.cipher != null && catalog.nonce != null) {
                    password = ManagerBook.decryptWithKey(catalog.cipher,
                            BookModel.getInstance().getBookId(), catalog.nonce);
                }
            }

            // For a PrisCMReadParser, the plugin's zip password replaces any password taken from
            // the catalogue.
            if (pt != null && parser instanceof PrisCMReadParser) {
                password = CmccPluginImpl.getInstance(ContextUtil
                        .getContext()).getZipFilePassword(BookModel
                        .getInstance().getBookId(), pt.chapterId);
            }
        }

        PrisTextChapter chapter = parser.loadChapter(pt, password,
                BookModel.getInstance().getTheme());

        if (chapter == null && preload) {
            chapter = createEmptyChapter(pt, false);
        }
        if (chapter != null) {
            // A chapter with one paragraph whose content style type is 6 to 11 is moved to state
            // -1002.
            if (chapter.getParagraphCount() == 1
                    && chapter.getState() == -1000) {
                byte kind = chapter.getParagraph(0).getContentStyle(false).getType();
                if (kind == 6
                        || kind == 7
                        || kind == 8
                        || kind == 9
                        || kind == 10
                        || kind == 11) {
                    chapter.setState(-1002);
                }
            }
            if (pt != null) {
                // a book file's nav points carry no chapter id: the reader names its chapters by href
                chapter.setTitle(pt.chapterId != null ? pt.chapterId : pt.href);
                // searchAllChapters later overwrites this index with the chapter's loop position.
                chapter.setIndex(pt.index);
            }
        }
        return chapter;
    }

    /**
     * Builds a one-paragraph placeholder of kind 31 that carries the nav point's link; its state
     * is -1001 when error is true and -1003 otherwise.
     */
    private PrisTextChapter createEmptyChapter(NavPoint pt, boolean error) {
        PrisTextChapter chapter = new PrisTextChapter();
        String chapterUrl = pt != null ? pt.link : null;
        PrisTextParagraph prisTextP = new PrisTextParagraph(chapterUrl);
        prisTextP.setKind((byte) 31);
        chapter.addParagraph(prisTextP);
        chapter.setState(error ? -1001
                : -1003);
        return chapter;
    }

    /**
     * Tries a match starting from each unit k. Non-textual units are skipped, and each key
     * character is compared exactly with unit.ch. For example, with key "ab" and the units a, a
     * non-textual unit, b, the match runs from 0 to 2.
     */
    public void collectMatches(PrisTextChapter chapter, String key) {
        for (int i = 0; i < chapter.getParagraphCount(); i++) {
            PrisTextParagraph para = chapter.getParagraph(i);
            // A paragraph without plain text is skipped; the matching itself works on units, not
            // on this string.
            String str = para.getPlainText();
            if (str != null) {
                PrisWordUnit unit = null;
                for (int k = 0; k < para.getUnitTotal(); k++) {
                    int count = 0, from = 0;
                    for (int j = k; count < key.length(); j++) {
                        while (j < para.getUnitTotal()) {
                            unit = para.getUnit(j);
                            if (unit != null && unit.computeTextual()) {
                                break;
                            }
                            j++;
                        }
                        // If the skip runs past the last unit, or the character differs, this
                        // start position is dropped.
                        if (j < para.getUnitTotal() && unit != null && key.charAt(count) == unit.ch) {
                            if (count == 0) {
                                from = j;
                            }
                            if (count == key.length() - 1) {
                                TextSearchInfo t = new TextSearchInfo();
                                t.chapterId = chapter.getTitle();
                                t.chapterIndex = chapter.getIndex();
                                t.paragraph = i;
                                t.startOffset = from;
                                t.endOffset = j;

                                int margin = 10;
                                // The snippet keeps up to 10 units before the match and 20 after
                                // it. For example, with startOffset 4, endOffset 7 and 50 units, it
                                // spans 0..27. With 25 units it is clamped to 0..24.
                                int begin = t.startOffset >= margin ? t.startOffset - margin : 0;
                                int end = para.getUnitTotal() - t.endOffset > 20 ? t.endOffset + 20
                                        : para.getUnitTotal() - 1;

                                // contentStart and contentEnd keep the snippet's unit range within
                                // the paragraph.
                                t.content = para.getTextRange(begin, end);
                                t.contentStart = begin;
                                t.contentEnd = end;

                                t.percent = getProgress(chapter, i, t.contentStart);
                                searchResults.add(t);
                                // After a hit, scanning resumes at k+1, so overlapping hits are
                                // also recorded.
                                break;
                            }
                            count++;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds the chapter's share of the book to the in-chapter progress scaled by the nav point
     * count. For example, index 2 of 10 with in-chapter progress 0.5 gives 0.2 + 0.05 = 0.25. It
     * is only reached from a scanned chapter, so total is at least 1.
     */
    public float getProgress(PrisTextChapter chapter, int p, int unit) {
        int total = parser.getNavPointCount();
        float progress = (float) chapter.getIndex() / total;
        progress += chapter.getProgress(p, unit) / total;
        return progress;
    }

    /**
     * The third argument is the file extension that searchBook chose, even though the parameter is
     * named encoding.
     */
    private IParser createParser(MimeType contentMimeType, MimeType resourceMimeType,
            String encoding) {
        return ManagerBookParser.findParser(contentMimeType, resourceMimeType,
                encoding);
    }

}

/*
 * Holds the state of the one book open in the reader: metadata copied from a Subscribe by
 * applySubscribe, the parsed Book and its navigation lists from setBook, the reading place, fonts,
 * search results and sharing data. Between books, reset returns the per-book fields to their
 * defaults, and applySubscribe then fills them again. The navigation lookups read either the
 * table-of-contents list or the spine list, depending on useNavPoints, which applySubscribe turns
 * off for local or uploaded books. The path resolvers answer from the parsed book when the id and
 * href match the open book; otherwise they read the paths through OEBReader.
 */
package com.netease.pris.book.model;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.formats.oeb.OEBReader;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.base.R;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.database.ManagerFonts;
import com.netease.pris.util.font.PrisFonts;
import com.cydanex.commonreader.book.model.TextSearchInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookModel {

    /**
     * The shared instance handed out by getInstance; applySubscribe always writes into this one,
     * even though the public constructor lets other instances exist.
     */
    private static BookModel instance = null;
    private String bookId;
    private String contentHref;
    private String contentHrefAlt;
    private String bookTitle;
    private String bookAuthor;
    private String subscribeTitle;
    private Book book = null;
    /**
     * Table-of-contents entries, filled by setBook or setNavPoints; spineNavPoints holds the
     * book's spine order, which is used instead when useNavPoints is false.
     */
    private List<NavPoint> navPoints = null;
    private List<NavPoint> spineNavPoints = null;
    /**
     * Starts true and is set back to true by reset, because applySubscribe can only turn it off.
     */
    private boolean useNavPoints = true;
    private Subscribe subscribe;
    private Object userData;
    private MimeType contentMimeType;
    private MimeType resourceMimeType;
    private String encoding;
    /**
     * Defaults to true here, in the constructor and in reset, so a book counts as subscribed until
     * a Subscribe says otherwise.
     */
    private boolean subscribed = true;
    private boolean finished = false;
    private boolean vip = false;
    private boolean pendingSync = false;
    private String buyLink = null;
    private String coverImage = null;
    private boolean localBook;
    private boolean autoBuy;
    private boolean bookUpload;
    private boolean hardCopyBuyable;
    private String baoyueId;
    private String baoyueFreeId;
    private String freeReadId;
    private boolean magazine = false;
    private BookState bookState = null;

    private int bookVip;
    private boolean cmRead;

    /**
     * A value of -1 for the reading index and offset means no reading place is known; the
     * constructor and reset both restore -1.
     */
    private int readingIndex = -1;
    private int readingOffset = -1;
    private boolean canRead;
    private boolean readable;
    private List<PrisFont> fonts;
    private Balance balance;
    private String shareUrl;
    private String shareTitle;
    private boolean needsRefresh;
    /**
     * Set by setBook from the parsed book's getPrisBook being non-zero, and cleared by reset.
     */
    private boolean verified;
    private boolean serialize;

    private boolean searchEnabled;
    private String searchKeyword;
    private List<TextSearchInfo> searchResults;
    private int pageCount;

    private String theme;
    private String extType;
    private String promotionType;
    private String promotionInfo;
    private boolean openComment;
    private BookStartPosition startPosition;
    private boolean followAuthorEnabled = true;
    private boolean authorDeleted;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static BookModel getInstance() {
        if (instance == null) {
            instance = new BookModel();
        }
        return instance;
    }

    /**
     * Sets the same defaults as reset for the fields listed here; every other field keeps its Java
     * default or its field initializer.
     */
    public BookModel() {
        subscribed = true;
        readable = false;
        localBook = false;
        canRead = false;
        readingIndex = -1;
        readingOffset = -1;
        balance = null;
        shareUrl = null;
        shareTitle = null;
        needsRefresh = false;
    }

    /**
     * Clears the state of the open book. Fields not named here keep their values across reset,
     * among them autoBuy, bookUpload, the baoyue and free-read ids, bookVip, cmRead, theme,
     * extType, the promotion fields, the search fields, pageCount and userData.
     */
    public void reset() {
        book = null;
        navPoints = null;
        subscribe = null;
        contentMimeType = null;
        resourceMimeType = null;
        encoding = null;
        spineNavPoints = null;
        bookTitle = null;
        bookAuthor = null;
        bookId = null;
        contentHref = null;
        contentHrefAlt = null;
        subscribeTitle = null;
        // Restored to true, because applySubscribe only ever sets it to false for local or
        // uploaded books.
        useNavPoints = true;
        bookState = null;
        finished = false;
        vip = false;
        pendingSync = false;
        buyLink = null;
        coverImage = null;
        subscribed = true;
        readable = false;
        localBook = false;
        hardCopyBuyable = false;
        magazine = false;
        canRead = false;
        // Drops the font list entirely, so getFonts returns null until loadFonts runs again.
        clearFonts();
        readingIndex = -1;
        readingOffset = -1;
        balance = null;
        shareUrl = null;
        shareTitle = null;
        needsRefresh = false;
        verified = false;
        startPosition = null;
    }

    /**
     * Rebuilds the list of usable fonts. When the HYQH font is downloaded, the default font comes
     * first (if its file exists), followed by every other downloaded font from the database whose
     * file exists. Otherwise the list holds only the downloaded database fonts.
     */
    public void loadFonts() {
        try {
            // Reuses the existing list when there is one, so an earlier getFonts copy is not
            // affected by the rebuild.
            if (fonts == null) {
                fonts = new LinkedList<PrisFont>();
            } else {
                fonts.clear();
            }
            if (PrisFonts.isHyqhFontDownloaded()) {
                PrisFont fzlthFont = PrisFont.getFzlthFont(
                        ContextUtil.getContext().getString(
                                R.string.fzlth_default_font_text), "HYQH");
                if (fzlthFont.isFontExist()) {
                    fonts.add(fzlthFont);
                }

                // Excludes the default font's name so the default font is not added a second time
                // after being placed first.
                List<PrisFont> fontColl = ManagerFonts.queryFontsExcluding(
                        ContextUtil.getContext(), ContextUtil.getContext()
                                .getString(R.string.fzlth_default_font_text));
                if (fontColl != null) {
                    for (int i = 0; i < fontColl.size(); i++) {
                        PrisFont font = fontColl.get(i);
                        if (font.isDownloaded() && font.isFontExist()) {
                            fonts.add(font);
                        }
                    }
                }
            } else {
                // A null exclusion asks ManagerFonts for every stored font, since no default font
                // was added in this branch.
                List<PrisFont> fontColl = ManagerFonts.queryFontsExcluding(
                        ContextUtil.getContext(), (String) null);
                if (fontColl != null) {
                    for (int i = 0; i < fontColl.size(); i++) {
                        PrisFont font = fontColl.get(i);
                        if (font.isDownloaded() && font.isFontExist()) {
                            fonts.add(font);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves the list holding whatever fonts were added before the failure;
            // it is not rethrown.
            e.printStackTrace();
        }
    }

    public void clearFonts() {
        if (fonts != null) {
            fonts.clear();
            fonts = null;
        }
    }

    /**
     * Returns a fresh LinkedList copy, so callers can change their list without touching the
     * model's own. Returns null when fonts were never loaded or clearFonts has run.
     */
    public List<PrisFont> getFonts() {
        if (fonts == null) {
            return null;
        }
        List<PrisFont> ret = new LinkedList<PrisFont>();
        ret.addAll(fonts);
        return ret;
    }

    public String resolvePath(final String bookId, final String path) {
        return resolvePathWithFallback(bookId, path, null);
    }

    public String resolveText(final String bookId, final String path) {
        return resolveTextWithFallback(bookId, path, null);
    }

    /**
     * Answers from the parsed book only when the id matches the open book's id and the path
     * matches either contentHref or contentHrefAlt, all ignoring case. For example, id "B1" and
     * path "x.opf" match a model holding "b1" and "X.OPF".
     */
    public String resolvePathWithFallback(final String bookId,
            final String path, final String fallback) {
        if ((this.bookId != null && this.bookId.equalsIgnoreCase(bookId))
                && ((contentHref != null && contentHref.equalsIgnoreCase(path)) || (contentHrefAlt != null && contentHrefAlt
                        .equalsIgnoreCase(path)))) {
            // With a match but no parsed book yet, the code falls through to reading the path from
            // the file, just as it does when there is no match.
            if (book != null) {
                return book.getTocPath();
            }
        }
        // The fallback goes to OEBReader unchanged; resolvePath passes null as the fallback.
        return OEBReader.readTocPath(path, fallback);
    }

    public String resolveTextWithFallback(final String bookId,
            final String path, final String fallback) {
        // Uses the same matching rule as resolvePathWithFallback, but returns the book's file
        // path, or otherwise the result of OEBReader.readOpfPath.
        if ((this.bookId != null && this.bookId.equalsIgnoreCase(bookId))
                && ((contentHref != null && contentHref.equalsIgnoreCase(path)) || (contentHrefAlt != null && contentHrefAlt
                        .equalsIgnoreCase(path)))) {
            if (book != null) {
                return book.getFilePath();
            }
        }
        return OEBReader.readOpfPath(path, fallback);
    }

    public void setLocalBook(boolean localBook) {
        this.localBook = localBook;
    }

    public boolean isLocalBook() {
        return localBook;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public void setBookUpload(boolean bookUpload) {
        this.bookUpload = bookUpload;
    }

    public boolean isBookUpload() {
        return bookUpload;
    }

    public void setHardCopyBuyable(boolean buyable) {
        this.hardCopyBuyable = buyable;
    }

    public String getBaoyueId() {
        return this.baoyueId;
    }

    public void setBaoyueId(String baoyueId) {
        this.baoyueId = baoyueId;
    }

    /**
     * True only for a non-null, non-empty id, so an empty string counts as no id; hasBaoyueFreeId
     * and hasFreeReadId follow the same rule.
     */
    public boolean hasBaoyueId() {
        return this.baoyueId != null && this.baoyueId.length() > 0;
    }

    public String getBaoyueFreeId() {
        return this.baoyueFreeId;
    }

    public void setBaoyueFreeId(String baoyueFreeId) {
        this.baoyueFreeId = baoyueFreeId;
    }

    public boolean hasBaoyueFreeId() {
        return this.baoyueFreeId != null && this.baoyueFreeId.length() > 0;
    }

    public boolean hasFreeReadId() {
        return this.freeReadId != null && this.freeReadId.length() > 0;
    }

    public String getFreeReadId() {
        return freeReadId;
    }

    public void setFreeReadId(String freeReadId) {
        this.freeReadId = freeReadId;
    }

    public void setUseNavPoints(boolean useNavPoints) {
        this.useNavPoints = useNavPoints;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isVip() {
        return this.vip;
    }

    public void setBuyLink(String buyLink) {
        this.buyLink = buyLink;
    }

    public String getCoverImage() {
        return this.coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Creates the BookState lazily on first use and then overwrites only its chapter id, chapter
     * index, paragraph and word. The pageIndex argument goes to paragraph and pageOffset goes to
     * word, while all other BookState fields keep their values.
     */
    public void updateBookState(String chapterName, int chapterIndex,
            int pageIndex, int pageOffset) {

        if (bookState == null) {
            bookState = new BookState();
        }

        bookState.chapterId = chapterName;
        bookState.chapterIndex = chapterIndex;
        bookState.paragraph = pageIndex;
        bookState.word = pageOffset;
    }

    public BookState getBookState() {
        return this.bookState;
    }

    public void clearBookState() {
        this.bookState = null;
    }

    public void setSubscribeTitle(String title) {
        this.subscribeTitle = title;
    }

    /**
     * Prefers a non-empty subscribe title, then the parsed book's own title, and returns null when
     * neither is available; an empty subscribe title counts as absent.
     */
    public String getTitle() {
        if (this.subscribeTitle != null && this.subscribeTitle.length() > 0) {
            return subscribeTitle;
        }
        if (this.book != null) {
            return this.book.getTitle();
        }
        return null;
    }

    /** The BookExtType the book was opened with. */
    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public void setPromotionInfo(String promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    public String getExtType() {
        return extType;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public String getTheme() {
        return this.theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setSubscribe(Subscribe subscribe) {
        this.subscribe = subscribe;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getSubscribeBookPath() {
        return this.subscribe == null ? null : this.subscribe.getBookPath();
    }

    public void setContentHrefAlt(String contentHrefAlt) {
        this.contentHrefAlt = contentHrefAlt;
    }

    /**
     * A null book only stores null and leaves the earlier navigation lists, title, author and
     * verified flag as they were. A non-null book replaces all of them.
     */
    public void setBook(Book book) {
        this.book = book;
        if (this.book != null) {
            navPoints = this.book.getNavPoints();
            spineNavPoints = this.book.getSpine();
            bookTitle = this.book.getTitle();
            // Authors are joined with single spaces, so the list ["A", "B"] gives "A B".
            bookAuthor = TextUtils.join(" ", this.book.getAuthors());
            verified = this.book.getPrisBook() != 0;
        }
    }

    /**
     * Copies the entries into the model's own list, reusing it when one exists, and also hands the
     * raw list to the parsed book. For that reason book must already be set when this is called.
     */
    public void setNavPoints(List<NavPoint> rawNavPoints) {
        if (navPoints == null) {
            navPoints = new ArrayList<NavPoint>();
        } else {
            navPoints.clear();
        }
        navPoints.addAll(rawNavPoints);
        book.setNavPoints(rawNavPoints);
    }

    public List<NavPoint> getNavPoints() {
        return navPoints;
    }

    /**
     * Always searches navPoints, whatever useNavPoints says. The match on href, or on id (the chapter id that the notes,
     * bookmarks and the reader give a catalogue's entry), ignores case.
     */
    public NavPoint findNavPoint(String htmlPath) {
        if (navPoints != null) {
            for (int i = 0; i < navPoints.size(); ++i) {
                NavPoint navPoint = navPoints.get(i);
                // Checks href first, then id; the id comparison only runs for a non-null htmlPath,
                // so a null path can match through href alone.
                if (navPoint.href.equalsIgnoreCase(htmlPath) || htmlPath != null && htmlPath.equalsIgnoreCase(navPoint.id)) {
                    return navPoint;
                }
            }
        }
        return null;
    }

    public String getBookAuthor() {
        return this.bookAuthor;
    }

    /**
     * Gives the number of entries in the list currently in use: navPoints when useNavPoints is
     * true, otherwise the spine, or navPoints if the spine is null. It returns 0 when neither list
     * exists, and addProgress relies on that to skip its division.
     */
    private int countNavPoints() {
        if (useNavPoints) {
            if (navPoints != null) {
                return navPoints.size();
            }
        } else {
            if (spineNavPoints != null) {
                return spineNavPoints.size();
            } else if (navPoints != null) {
                return navPoints.size();
            }
        }
        return 0;
    }

    /**
     * Despite its name, returns the entry's href, and returns null for an index outside the chosen
     * list or when no list has entries.
     */
    @Deprecated
    public String getNavPointTitle(int index) {
        if (useNavPoints) {
            if (navPoints != null && navPoints.size() > 0) {
                if (index >= 0 && index < navPoints.size()) {
                    return navPoints.get(index).href;
                }
            }
        } else {
            if (spineNavPoints != null && spineNavPoints.size() > 0) {
                if (index >= 0 && index < spineNavPoints.size()) {
                    return spineNavPoints.get(index).href;
                }
            } else if (navPoints != null && navPoints.size() > 0) {
                if (index >= 0 && index < navPoints.size()) {
                    return navPoints.get(index).href;
                }
            }
        }
        return null;
    }

    /**
     * Returns the position of the first entry whose href matches ignoring case, picking its list
     * the same way as getNavPointTitle, and returns -1 when nothing matches.
     */
    @Deprecated
    public int indexOfNavPoint(String htmlPath) {
        if (useNavPoints) {
            if (navPoints != null && navPoints.size() > 0) {
                for (int i = 0; i < navPoints.size(); ++i) {
                    if (navPoints.get(i).href.equalsIgnoreCase(htmlPath)) {
                        return i;
                    }
                }
            }
        } else {
            if (spineNavPoints != null && spineNavPoints.size() > 0) {
                for (int i = 0; i < spineNavPoints.size(); ++i) {
                    if (spineNavPoints.get(i).href.equalsIgnoreCase(htmlPath)) {
                        return i;
                    }
                }
            } else if (navPoints != null && navPoints.size() > 0) {
                for (int i = 0; i < navPoints.size(); ++i) {
                    if (navPoints.get(i).href.equalsIgnoreCase(htmlPath)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Adds the chapter's share of the whole book to a progress value. With 10 entries, index 3 and
     * progress 0.05, the result is 0.05 + 3/10 = 0.35. When the entry count is 0, the progress
     * comes back unchanged.
     */
    public float addProgress(int navPointIndex, String navPointPath,
            float progress) {
        if (countNavPoints() != 0) {
            if (navPointIndex < 0) {
                // A negative index means the position is taken from the path instead. If that path
                // is not found, indexOfNavPoint gives -1, so the result drops by 1/count.
                progress += (float) indexOfNavPoint(navPointPath)
                        / (float) countNavPoints();
            } else {
                progress += (float) navPointIndex
                        / (float) countNavPoints();
            }
        }
        return progress;
    }

    /**
     * Matches navTitle against each entry's href, not its title, ignoring case, in the same list
     * that indexOfNavPoint would use; returns null when navTitle is null or nothing matches.
     */
    @Deprecated
    public NavPoint findNavPointByTitle(String navTitle) {
        if (navTitle == null) {
            return null;
        }
        if (useNavPoints) {
            if (navPoints != null) {
                for (int i = 0; i < navPoints.size(); ++i) {
                    NavPoint navPoint = navPoints.get(i);
                    if (navTitle.equalsIgnoreCase(navPoint.href)) {
                        return navPoint;
                    }
                }
            }
        } else {
            if (spineNavPoints != null && spineNavPoints.size() > 0) {
                for (int i = 0; i < spineNavPoints.size(); ++i) {
                    NavPoint navPoint = spineNavPoints.get(i);
                    if (navTitle.equalsIgnoreCase(navPoint.href)) {
                        return navPoint;
                    }
                }
            } else if (navPoints != null && navPoints.size() > 0) {
                for (int i = 0; i < navPoints.size(); ++i) {
                    NavPoint navPoint = navPoints.get(i);
                    if (navTitle.equalsIgnoreCase(navPoint.href)) {
                        return navPoint;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a comma-separated chain of hrefs from the outermost enclosing entry down to the
     * matched one. With levels A0, B1, C2, D1, E2 and path E, walking back gives "D,E" and then
     * "A,D,E". It returns "" when nothing matches and null for a null path.
     */
    public String getNavBreadcrumb(String path) {
        if (path == null) {
            return null;
        }
        String result = "";
        if (navPoints != null) {
            for (int i = 0; i < navPoints.size(); ++i) {
                NavPoint nav1 = navPoints.get(i);
                if (path.equalsIgnoreCase(nav1.href)) {
                    result = nav1.href;
                    int level = nav1.level;
                    // walk backwards, prepending each enclosing (lower-level) entry
                    while (level > 0 && i > 0) {
                        NavPoint nav2 = navPoints.get(--i);
                        if (nav2.level < level) {
                            result = nav2.href + "," + result;
                            level = nav2.level;
                        }
                    }
                    // Only the first matching entry is used; later entries with the same href are
                    // never examined.
                    break;
                }
            }
        }
        return result;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isSubscribed() {
        return this.subscribed;
    }

    public void setUserData(Object obj) {
        this.userData = obj;
    }

    public Object getUserData() {
        return this.userData;
    }

    public void setContentMimeType(MimeType mime) {
        this.contentMimeType = mime;
    }

    public void setResourceMimeType(MimeType mime) {
        this.resourceMimeType = mime;
    }

    public MimeType getContentMimeType() {
        return this.contentMimeType;
    }

    public MimeType getResourceMimeType() {
        return this.resourceMimeType;
    }

    public void setEncoding(String enc) {
        this.encoding = enc;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setBookVip(int bookVip) {
        this.bookVip = bookVip;
    }

    public int getBookVip() {
        return this.bookVip;
    }

    public void setCmRead(boolean cmRead) {
        this.cmRead = cmRead;
    }

    public boolean isCmRead() {
        return this.cmRead;
    }

    public void setSerialize(boolean serialize) {
        this.serialize = serialize;
    }

    public void setMagazine(boolean magazine) {
        this.magazine = magazine;
    }

    public boolean isMagazine() {
        return this.magazine;
    }

    public void setOpenComment(boolean openComment) {
        this.openComment = openComment;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public int getReadingIndex() {
        return readingIndex;
    }

    public void setReadingIndex(int readingIndex) {
        this.readingIndex = readingIndex;
    }

    public int getReadingOffset() {
        return readingOffset;
    }

    public void setReadingOffset(int readingOffset) {
        this.readingOffset = readingOffset;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public List<TextSearchInfo> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(List<TextSearchInfo> searchResults) {
        this.searchResults = searchResults;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public Subscribe getSubscribe() {
        return subscribe;
    }

    /** The open book's price (its subscribe keeps it, where the buy screens read it). */
    public void setBookPrice(int price) {
        // Does nothing when no Subscribe is set; setBookNPrice behaves the same way.
        if (subscribe != null) {
            subscribe.setBookPrice(price);
        }
    }

    public void setBookNPrice(int nprice) {
        if (subscribe != null) {
            subscribe.setBookNPrice(nprice);
        }
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Copies a Subscribe's fields into the shared instance and does nothing for null. It does not
     * clear fields the Subscribe lacks, so reset is expected to come first when switching books.
     */
    public static void applySubscribe(Subscribe sub) {
        if (sub != null) {
            getInstance().setSubscribe(sub);
            getInstance().setBookId(sub.getId());
            getInstance().setSubscribeTitle(sub.getTitle());
            // A book that is not serialized counts as finished, so finished is always the inverse
            // of the serialize flag set below.
            getInstance().setFinished(!sub.isSerialize());
            getInstance().setVip(sub.isVip());
            getInstance().setBuyLink(sub.getLink_BookBuyHardCopy());
            getInstance().setCoverImage(sub.getSourceCoverImage());
            getInstance().setSubscribed(sub.isSubscribed());
            getInstance().setLocalBook(sub.isLocalBook());
            getInstance().setAutoBuy(sub.isAutoBuy());
            getInstance().setBookUpload(sub.isBookUpload());
            getInstance().setBookVip(sub.getBookVip());
            getInstance().setCmRead(sub.isBookCMRead());
            getInstance().setSerialize(sub.isSerialize());
            getInstance().setMagazine(sub.isMagazine());

            getInstance().setBaoyueId(sub.getBookBaoYueId());
            getInstance().setBaoyueFreeId(sub.getBookBaoYueFreeId());
            getInstance().setFreeReadId(sub.getBookFreeReadId());
            getInstance().setOpenComment(sub.isBookOpenComment());
            getInstance().setTheme(sub.getBookTheme());

            // Local or uploaded books read chapters in spine order; nothing in this method sets
            // useNavPoints back to true, which is left to reset.
            if (sub.isLocalBook() || sub.isBookUpload()) {
                getInstance().setUseNavPoints(false);
            }
        }
    }

    /** The place the reader was asked to open at (chapter, paragraph, word), or null. */
    public void setStartPosition(String chapterId, int chapterIndex, int paragraph, int word) {
        // Each call replaces the stored position with a new object; reset sets it back to null.
        startPosition = new BookStartPosition(chapterId, chapterIndex, paragraph, word);
    }

    public BookStartPosition getCurrentPosition() {
        return startPosition;
    }

    /** Whether the reader still offers to follow the book's author in this session. */
    public void setFollowAuthorEnabled(boolean enabled) {
        followAuthorEnabled = enabled;
    }

    public void setAuthorState(boolean deleted) {
        authorDeleted = deleted;
    }

    /**
     * True only with a Subscribe present and the book marked as either bought or paid.
     */
    public boolean isPurchased() {
        return subscribe != null && (subscribe.isBookBought() || subscribe.isPayment());
    }

    /** -1 for a book that is not charged, else 1 with auto-buy on and 0 with it off. */
    public int getAutoBuyStatus() {
        return !vip ? -1 : (autoBuy ? 1 : 0);
    }

    /** A local book not yet uploaded can be sent to the cloud shelf. */
    public boolean isCloudSyncable() {
        return localBook && !bookUpload;
    }

    /** The book was opened from the offline downloads. */
    public boolean isOfflineMode() {
        return subscribe != null && subscribe.isFromOffline();
    }

    /** The TOC's entry for the saved reading place ("unprocessed"), once taken, is a kept highlight ("update", to sync). */
    public void clearUnprocessed(BookTag entry) {
        entry.action = "update";
    }

    /** The TOC's entry for the saved reading place ("unprocessed"), once taken, is a kept bookmark ("update", to sync). */
    public void clearUnprocessed(BookMark entry) {
        entry.note = "update";
    }
}

package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetValidBookNamesCallback;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IShowBookNameHelp;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenationInfo;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.BookNameIndex;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.model.TextChapterBase;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.util.BookMarkCacher;
import com.cydanex.commonreader.book.util.CacheManager;
import com.cydanex.commonreader.log.NTLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NEBookPageFactory implements IBookPageFactory {
    private static final String TAG = "NEBookPageFactory";
    private Context context;
    private CacheManager<String, PrisTextChapter> chapterCache;

    private List<String> chapterIds;
    private Map<Integer, PrisTextChapter> chapterMap;
    private TextSearchInfo searchInfo;

    private float textSize;
    private float bodySpacing;
    private float lineHeight;
    private float defaultSpacing;
    private float borderSpace;
    private Paint textPaint;
    private Paint headerPaint;
    private Paint backgroundPaint;
    private Paint hyphenPaint;

    private String currentChapterId;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * Stays -1 until setTextSizeFor stores a progress.
     */
    private float cachedProgress = -1.0F;
    private BookTOCManager tocManager;

    private int chapterCount;

    private BookMarkCacher bookMarkCacher;
    private IBookReadHelp readHelp;
    private INoteAndMarkHelp noteMarkHelper;
    private IShowBookNameHelp bookNameHelper;

    private IRenderPage renderPage;
    private BaseRecycle recycler;
    /**
     * Percentage applied to line spacing in layoutParagraph; 100 leaves spacing unchanged.
     */
    private int fontScalePercent = 100;
    private float fontScaleFactor;
    private boolean useFontScale;

    private int lastPageIndex = -1;
    private boolean animateEnabled = true;
    private int adDrawMode = 0;

    boolean autoHyphenate = true;
    boolean drawRightHandle = true;
    boolean animating = false;
    boolean coverMode = false;
    private float contentHeight;
    int startIndex;
    int endIndex;
    private BookNote currentNote;
    private BookNote selectedNote;
    private float dpi;
    /**
     * Set by layoutPage; setTextSizeFor puts both back to -1 when it stores a progress instead.
     */
    private int bookmarkParagraphIndex = -1;
    private int bookmarkWordIndex = -1;

    private float fontScale = 1;
    private boolean fromScroll;
    private PrisDoublePageInfo currentDoublePage;
    private boolean useAltStyle;
    private boolean dirty;

    private IGetValidBookNamesCallback bookNamesCallback = new IGetValidBookNamesCallback() {
        @Override
        public void onValidBookNames(String chapterId, List<String> names) {
            // Names that arrive while pages are being counted are dropped, as is a null list. The
            // work runs on the thread pool so the callback returns at once.
            if (!isCountingPages) {
                if (names != null) {
                    new SetValidBookNamesTask(chapterId, names).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Void[0]);
                }
            }
        }
    };

    /**
     * Breaks a paragraph into lines at each '\n' unit, and the newline unit belongs to the line it
     * ends. Text after the last newline becomes a final line ending at totalChars - 1. An empty
     * paragraph adds no lines, and a trailing '\n' adds no empty line.
     */
    private void layoutParagraph(PrisTextParagraph paragraph, PrisTextChapter chapter, int paragraphIndex) {
        CssStyle style = paragraph.getContentStyle(useAltStyle);
        float lineHeight = style.hasLineHeight() ? style.getLineHeight() : 0.0F;
        float marginTop = style.hasMarginTop() ? style.getMarginTop() : 0.0F;
        if (style.hasMarginBottom()) {
            style.getMarginBottom();
        }
        float marginRight = style.hasRightMargin() ? style.getRightMargin() : 0.0F;
        if (style.hasLeftMargin()) {
            style.getLeftMargin();
        }
        float borderTop = style.hasBorderTop() ? style.getBorderTop() : 0.0F;
        if (style.hasBorderBottom()) {
            style.getBorderBottom();
        }

        int unitStart = 0;
        int totalChars = paragraph.getUnitTotal();
        float lineWidth = 0.0F;
        float maxUnitHeight = 0.0F;
        float maxBaseline = 0.0F;

        int textIndent = 0;
        // A tab widens the line's offset by four widths of "a" in the paragraph's paint, cut to an
        // int after each tab. With "a" at 9.7, one tab gives 38 and two give 76.
        float tabWidth = getCachedPaint(style, true).measureText("a");
        // Units that are not text keep the metrics of the last measured text unit.
        float unitBaseline = 0.0F;
        float unitHeight = 0.0F;

        for (int i = 0; i < totalChars; i++) {
            PrisWordUnit unit = paragraph.getUnit(i);
            if (unit.isTextual()) {
                Paint paint = getCachedPaint(unit.getStyle(useAltStyle), unit.isEnglish());
                unit.unitWidth = paint.measureText(String.valueOf(unit.ch));
                Paint.FontMetrics metrics = paint.getFontMetrics();
                unitBaseline = metrics.descent;
                unit.unitBaseline = metrics.descent;
                unit.unitSpacing = -metrics.ascent;
                unitHeight = metrics.descent - metrics.ascent;
                unit.unitHeight = unitHeight;
            }

            // Units that are not text are not measured here, so they add the width they already
            // hold.
            lineWidth += unit.unitWidth;
            if (unitHeight > maxUnitHeight) {
                maxUnitHeight = unitHeight;
            }
            if (unitBaseline > maxBaseline) {
                maxBaseline = unitBaseline;
            }

            if (unit.ch == '\n') {
                float topMargin, bottomMargin;
                // Extra CSS line height is split evenly above and below the line. Line height 30
                // with a tallest unit of 24 gives 3 and 3. Otherwise defaultSpacing goes on both
                // sides.
                if (lineHeight > maxUnitHeight) {
                    bottomMargin = topMargin = (lineHeight - maxUnitHeight) / 2.0F;
                } else {
                    topMargin = defaultSpacing;
                    bottomMargin = defaultSpacing;
                }
                // fontScalePercent 120 turns spacing 3 into 3.6.
                float scaledTopMargin = topMargin * (fontScalePercent / 100.0F);
                float scaledBottomMargin = bottomMargin * (fontScalePercent / 100.0F);

                // The constructor takes the bottom spacing before the top spacing.
                PrisTextLine line = new PrisTextLine(unitStart, i, paragraphIndex,
                        (float) textIndent + marginTop + marginRight + borderTop,
                        0.0F, lineWidth, maxUnitHeight, maxBaseline,
                        scaledBottomMargin, scaledTopMargin);
                line.setChapter(chapter);
                paragraph.addLine(line);

                // The per-line sums restart so that each line measures only its own units.
                unitStart = i + 1;
                lineWidth = 0.0F;
                maxUnitHeight = 0.0F;
                maxBaseline = 0.0F;
                textIndent = 0;
            } else {
                // textIndent holds the tab offset of the current line and is cleared when the line
                // is closed.
                textIndent = unit.ch == '\t' ? (int) ((float) textIndent + 4.0F * tabWidth) : textIndent;
            }
        }

        if (unitStart < totalChars) {
            float topMargin, bottomMargin;
            if (lineHeight > maxUnitHeight) {
                bottomMargin = topMargin = (lineHeight - maxUnitHeight) / 2.0F;
            } else {
                topMargin = defaultSpacing;
                bottomMargin = defaultSpacing;
            }
            float scaledTopMargin = topMargin * (fontScalePercent / 100.0F);
            float scaledBottomMargin = bottomMargin * (fontScalePercent / 100.0F);

            PrisTextLine line = new PrisTextLine(unitStart, totalChars - 1, paragraphIndex,
                    (float) textIndent + marginTop + marginRight + borderTop,
                    0.0F, lineWidth, maxUnitHeight, maxBaseline,
                    scaledBottomMargin, scaledTopMargin);
            line.setChapter(chapter);
            paragraph.addLine(line);
        }
    }

    /**
     * Kinds 33 to 36 share one set of factors, and kinds not listed keep their style as parsed.
     */
    private void applyParagraphStyle(PrisTextParagraph paragraph) {
        switch (paragraph.getKind()) {
            case 0:
            case 15:
            case 21:
            case 38:
            case 42:
            case 44:
                applyParagraphMargins(paragraph, FactoryConfig.scaleY, FactoryConfig.shadowRatio, 0.0F, FactoryConfig.strokeRatio);
                break;
            case 31:
                applyParagraphMargins(paragraph, FactoryConfig.lineSpacing, FactoryConfig.charSpacing,
                        FactoryConfig.paragraphSpacing, FactoryConfig.titleSpacing);
                break;
            case 32:
                applyParagraphMargins(paragraph, FactoryConfig.leadingRatio, FactoryConfig.baselineRatio,
                        FactoryConfig.marginTop, FactoryConfig.marginBottom);
                break;
            case 33:
                applyParagraphMargins(paragraph, FactoryConfig.marginLeft, FactoryConfig.marginRight,
                        FactoryConfig.indentWidth, FactoryConfig.scaleX);
                break;
            case 34:
                applyParagraphMargins(paragraph, FactoryConfig.marginLeft, FactoryConfig.marginRight,
                        FactoryConfig.indentWidth, FactoryConfig.scaleX);
                break;
            case 35:
                applyParagraphMargins(paragraph, FactoryConfig.marginLeft, FactoryConfig.marginRight,
                        FactoryConfig.indentWidth, FactoryConfig.scaleX);
                break;
            case 36:
                applyParagraphMargins(paragraph, FactoryConfig.marginLeft, FactoryConfig.marginRight,
                        FactoryConfig.indentWidth, FactoryConfig.scaleX);
                break;
            default:
                break;
        }
    }

    /**
     * The parameter names do not match their use here. The first scales the fallback font size,
     * the second the default line height, the third the default left border (kinds 31 to 33 only),
     * and the fourth the default bottom padding.
     */
    private void applyParagraphMargins(PrisTextParagraph paragraph, float marginBottom, float marginLeft,
                                       float marginRight, float marginTop) {
        CssStyle style = paragraph.getContentStyle(useAltStyle);
        float fontSize = 0.0F;

        // px is taken as is and em is multiplied by textSize. Other units and sizes of 0 or less
        // fall back to textSize times the first factor; with textSize 40, 1.5em gives 60.
        if (style.hasFontSize()) {
            Pair sizePair = style.getFontSizePair();
            if (sizePair != null && (Float) sizePair.first > 0.0F) {
                if (((String) sizePair.second).equals("px")) {
                    fontSize = (Float) sizePair.first;
                } else if (((String) sizePair.second).equals("em")) {
                    fontSize = (Float) sizePair.first * textSize;
                }
            }
        }

        if (fontSize <= 0.0F) {
            fontSize = textSize * marginBottom;
        }

        // Lengths are converted against this paragraph's font size, not textSize, and written back
        // into the style. With font size 60, margin-top 0.5em becomes 30. A length in any other
        // unit becomes 0.
        if (style.hasLineHeight()) {
            style.setLineHeight(toPixels(style.getLineHeightPair(), fontSize));
        }
        if (style.hasTextIndent()) {
            style.setTextIndent(toPixels(style.getTextIndentPair(), fontSize));
        }
        if (style.hasMarginTop()) {
            style.setMarginTop(toPixels(style.getMarginTopPair(), fontSize));
        }
        if (style.hasMarginBottom()) {
            style.setMarginBottom(toPixels(style.getMarginBottomPair(), fontSize));
        }
        if (style.hasPaddingTop()) {
            style.setPaddingTop(toPixels(style.getPaddingTopPair(), fontSize));
        }
        if (style.hasPaddingBottom()) {
            style.setPaddingBottom(toPixels(style.getPaddingBottomPair(), fontSize));
        }
        if (style.hasBorderTop()) {
            style.setBorderTop(toPixels(style.getBorderTopPair(), fontSize));
        }
        if (style.hasBorderBottom()) {
            style.setBorderBottom(toPixels(style.getBorderBottomPair(), fontSize));
        }
        if (style.hasBorderLeft()) {
            style.setBorderLeft(toPixels(style.getBorderLeftPair(), fontSize));
        }
        if (style.hasBorderRight()) {
            style.setBorderRight(toPixels(style.getBorderRightPair(), fontSize));
        }

        // The defaults below are filled in only for values the style does not set.
        if (!style.hasLineHeight()) {
            style.setLineHeight(fontSize * marginLeft);
        }

        byte kind = paragraph.getKind();
        if ((kind == 31 || kind == 32 || kind == 33) && !style.hasBorderLeft()) {
            style.setBorderLeft(fontSize * marginRight);
        }

        if (!style.hasPaddingBottom()) {
            style.setPaddingBottom(fontSize * marginTop);
        }
    }

    /**
     * Returns px values unchanged and em values times fontSize. A null pair, a value of 0 or less,
     * or any other unit gives 0.
     */
    private float toPixels(Pair<Float, String> pair, float fontSize) {
        if (pair != null && pair.first > 0.0F) {
            if (pair.second.equals("px")) {
                return pair.first;
            }
            if (pair.second.equals("em")) {
                return pair.first * fontSize;
            }
        }
        return 0.0F;
    }

    /**
     * Searches backwards from offset - 1 and stops before index 0. A result of 0 therefore means
     * no hyphen point was found, and index 0 itself is never tested.
     */
    private int findHyphenPosition(NETextHyphenationInfo hyphenInfo, int offset) {
        int i = offset - 1;
        do {
            if (i <= 0) {
                return 0;
            }
            if (hyphenInfo.isHyphenAt(i)) {
                return i;
            }
            i--;
        } while (true);
    }

    /**
     * True when the text starts with 图 or its first six characters are "figure" in any case. Null
     * and shorter text give false.
     */
    private boolean isFigureText(String text) {
        boolean result = false;
        if (text != null) {
            if (text.startsWith("图")) {
                result = true;
            } else if (text.length() >= 6) {
                String prefix = text.substring(0, 6);
                if (prefix.equalsIgnoreCase("figure")) {
                    result = true;
                }
            }
        }
        return result;
    }

    private PrisTextLine createParagraphLine(PrisTextParagraph paragraph, float width, float height) {
        // The prefix is measured once and kept on the paragraph. A zero in either offset causes it
        // to be measured again.
        if (paragraph.getOffsetX() == 0.0F || paragraph.getOffsetY() == 0.0F) {
            float[] offset = measureString(paragraph.getPrefix());
            paragraph.setOffset(offset[0], offset[1]);
        }

        float[] scaledSize = scaleToFit(paragraph.getOffsetX(), paragraph.getOffsetY(), width, height);
        float topPadding = 0.0F;

        CssStyle style = paragraph.getContentStyle(useAltStyle);

        if (style.hasPaddingTop()) {
            topPadding = 0.0F + style.getPaddingTop();
        }

        float bottomPadding;
        if (style.hasPaddingBottom()) {
            bottomPadding = 0.0F + style.getPaddingBottom();
        } else {
            bottomPadding = 0.0F + bodySpacing;
        }

        // A padding-bottom of exactly 0 in the style is also replaced by defaultSpacing.
        if (bottomPadding == 0.0F) {
            bottomPadding = defaultSpacing;
        }

        // No bottom padding when the line fills the whole content height.
        if (Math.abs(scaledSize[1] + borderSpace * 2.0F - contentHeight) < 1.0E-7D) {
            bottomPadding = 0.0F;
        }

        return new PrisTextLine(0, 0, 0, 0.0F, 0.0F,
                scaledSize[0] + borderSpace * 2.0F,
                scaledSize[1] + borderSpace * 2.0F,
                0.0F, topPadding, bottomPadding);
    }

    private float[] measureString(String str) {
        return readHelp.measureText(str);
    }

    // Scales a size given at 240 dpi to the screen density and fits it into the given bounds.
    private float[] scaleToFit(float width, float height, float maxWidth, float maxHeight) {
        float scaleFactor = dpi * 1.0F / 240.0F;
        float scaledWidth = width * scaleFactor;
        float scaledHeight = scaleFactor * height;
        float widthRatio = scaledWidth / maxWidth;
        float heightRatio = scaledHeight / maxHeight;

        if (!(widthRatio > 1.0F) && !(heightRatio > 1.0F)) {
            maxHeight = scaledHeight;
            maxWidth = scaledWidth;
        } else if (widthRatio > heightRatio) {
            maxHeight = scaledHeight / widthRatio;
        } else {
            maxWidth = scaledWidth / heightRatio;
        }

        return new float[]{maxWidth, maxHeight};
    }

    /**
     * Bitmaps are cached by path. A recycled one is rendered again and replaces the entry. A null
     * render is not cached, so it is retried on the next call. An empty or null path gives null.
     */
    private Bitmap loadImage(String path, float width, float height) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            bitmap = bitmapCache.get(path);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = readHelp.renderText(path, width, height);
                if (bitmap != null) {
                    bitmapCache.put(path, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * An explicit px or em size is multiplied by fontScale when useFontScale is set; the size
     * codes below are not.
     */
    private float resolveFontSize(CssStyle style) {
        float fontSize = 0.0F;
        Pair<Float, String> fontSizePair = null;

        if (style.hasFontSize()) {
            fontSizePair = style.getFontSizePair();
            if (fontSizePair != null && fontSizePair.first > 0.0F) {
                if (fontSizePair.second.equals("px")) {
                    fontSize = fontSizePair.first;
                } else if (fontSizePair.second.equals("em")) {
                    fontSize = fontSizePair.first * textSize;
                }

                if (useFontScale) {
                    fontSize *= fontScale;
                }
            } else {
                // Codes 1, 2 and 4 shrink textSize by 6, 4 and 2, but never below 1; textSize 5
                // with code 1 gives 1. Codes 16 to 64 enlarge it by 2, 4 and 6. Any other code
                // falls through to the style-type default.
                int sizeType = style.getFontSizeType();
                switch (sizeType) {
                    case 1:
                        fontSize = textSize - 6.0F;
                        if (fontSize <= 0.0F) {
                            fontSize = 1.0F;
                        }
                        break;
                    case 2:
                        fontSize = textSize - 4.0F;
                        if (fontSize <= 0.0F) {
                            fontSize = 1.0F;
                        }
                        break;
                    case 4:
                        fontSize = textSize - 2.0F;
                        if (fontSize <= 0.0F) {
                            fontSize = 1.0F;
                        }
                        break;
                    case 8:
                        fontSize = textSize;
                        break;
                    case 16:
                        fontSize = textSize + 2.0F;
                        break;
                    case 32:
                        fontSize = textSize + 4.0F;
                        break;
                    case 64:
                        fontSize = textSize + 6.0F;
                        break;
                    default:
                        fontSize = 0.0F;
                        break;
                }
            }
        }

        if (fontSize <= 0.0F) {
            switch (style.getType()) {
                case 6:
                    fontSize = textSize * FactoryConfig.lineSpacing;
                    break;
                case 7:
                    fontSize = textSize * FactoryConfig.leadingRatio;
                    break;
                case 8:
                    fontSize = textSize * FactoryConfig.marginLeft;
                    break;
                case 9:
                case 10:
                case 11:
                    fontSize = textSize * FactoryConfig.marginLeft;
                    break;
                default:
                    fontSize = textSize * FactoryConfig.scaleY;
                    break;
            }
        }

        return fontSize;
    }

    private void notifyBookNames(PrisTextChapter chapter) {
        // A request is made only with a helper set and at least one name index; the answer arrives
        // later through bookNamesCallback.
        if (bookNameHelper != null) {
            List<BookNameIndex> nameIndexes = chapter.getNameIndexes();
            if (nameIndexes.size() > 0) {
                List<String> nameList = new ArrayList();

                for (BookNameIndex idx : nameIndexes) {
                    nameList.add(idx.name);
                }

                bookNameHelper.requestValidBookNames(chapter.getTitle(), nameList, bookNamesCallback);
            }
        }
    }

    @Override
    public void saveState() {
        lastPageIndex = 2;
        adDrawMode = 2;
    }

    @Override
    public void setSearchInfo(TextSearchInfo info) {
        // info must not be null. The chapter count is reset before the jump to the found position.
        searchInfo = info;
        chapterCount = 0;
        layoutPage(searchInfo.chapterId, searchInfo.chapterIndex, searchInfo.paragraphIndex, searchInfo.wordIndex,
                false, false);
    }

    /**
     * Body kinds get an indent only while animating: the CSS indent if set, else twice the first
     * unit's font size. A first unit of 36 gives 72. Title kinds use the CSS indent at any time.
     */
    private float getParagraphIndent(PrisTextParagraph paragraph) {
        float indent = 0.0F;

        switch (paragraph.getKind()) {
            case 0:
            case 15:
            case 44:
                CssStyle style = paragraph.getContentStyle(useAltStyle);
                if (style.hasTextIndent() && animating) {
                    indent = style.getTextIndent();
                } else if (animating) {
                    PrisWordUnit firstUnit = paragraph.getUnit(0);
                    if (firstUnit != null && firstUnit.getStyle(useAltStyle) != null) {
                        indent = resolveFontSize(firstUnit.getStyle(useAltStyle)) * 2.0F;
                    } else {
                        indent = textSize * 2.0F;
                    }
                }
                break;

            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                CssStyle titleStyle = paragraph.getContentStyle(useAltStyle);
                if (titleStyle.hasTextIndent()) {
                    indent = titleStyle.getTextIndent();
                }
                break;

            default:
                break;
        }

        return indent;
    }

    /**
     * The selected note is added before the helper's notes, and notes are not checked for
     * duplicates here.
     */
    private void attachNotes(PrisTextChapter chapter) {
        if (selectedNote != null) {
            chapter.addNote(selectedNote);
        }

        if (noteMarkHelper != null) {
            List<BookNote> notes = noteMarkHelper.getNotes(chapter.getTitle(), chapter.getIndex());
            if (notes != null) {
                for (BookNote note : notes) {
                    chapter.addNote(note);
                }
            }
        }
    }

    /**
     * Notes are rebuilt for every cached chapter, and then currentNote is pointed at the matching
     * note on the left page. That second step requires currentDoublePage whenever currentNote is
     * set.
     */
    @Override
    public void prepareNextPage() {
        for (int i = 0; i < chapterIds.size(); i++) {
            String chapterId = chapterIds.get(i);
            PrisTextChapter chapter = chapterCache.get(chapterId);
            if (chapter != null) {
                chapter.clearNotes();
                attachNotes(chapter);
            }
        }

        if (currentNote != null) {
            // If no note on the left page contains it, the old reference is kept.
            BookNote updatedNote = currentDoublePage.leftPage.findNoteContaining(currentNote);
            if (updatedNote != null) {
                currentNote = updatedNote;
            }
        }
    }

    @Override
    public void resetState() {
        // The cacher is created once and cleared on later calls. Marks are loaded only when a note
        // helper is set.
        if (bookMarkCacher == null) {
            bookMarkCacher = new BookMarkCacher();
        } else {
            bookMarkCacher.clear();
        }

        for (int i = 0; i < chapterIds.size(); i++) {
            String chapterId = chapterIds.get(i);
            if (noteMarkHelper != null) {
                bookMarkCacher.refreshMarks(noteMarkHelper, chapterId);
            }
        }
    }

    /**
     * When the last line's paragraph is of kind 43, the left page goes back to the front of the
     * recycler. Otherwise the chapter is reloaded and shown from its start when it is a
     * placeholder, or when its state differs from the page's first chapter kind and is not a
     * special id.
     */
    @Override
    public void setLoading(boolean force) {
        if (currentDoublePage.hasLeft()) {
            if (currentDoublePage.leftPage.getLastLine().chapter
                    .getParagraph(currentDoublePage.leftPage.getLastLine().chapterStart).getKind() == 43) {
                PrisPageInfo lastPage = (PrisPageInfo) currentDoublePage.leftPage.getFirstChapter().getPages()
                        .get(currentDoublePage.leftPage.pageIndex);
                recycler.insertPageAt(lastPage, 0);
            } else {
                String chapterId = currentDoublePage.getChapterName();
                int chapterIndex = currentDoublePage.getChapterIndex();
                try {
                    PrisTextChapter chapter = loadChapter(
                            chapterIndex < 0 ? tocManager.getCatalog(chapterId) : tocManager.getCatalog(chapterIndex),
                            false);
                    if (chapter != null && (chapter.isPlaceholder()
                            || chapter.getState() != currentDoublePage.leftPage.getFirstChapterKind()
                            && !TextChapterBase.isSpecialId(chapter.getState()))) {
                        showChapterAt(chapter, 0, 0, false);
                        if (force) {
                            renderPage.redraw();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void startAnimation() {
        if (currentDoublePage.hasLeft()) {
            String chapterId = currentDoublePage.getChapterName();
            int chapterIndex = currentDoublePage.getChapterIndex();
            // These locals hide the fields of the same names, so the fields stay unchanged.
            int startIndex = currentDoublePage.leftPage.getFirstLine().chapterStart;
            int endIndex = currentDoublePage.leftPage.getFirstLine().paragraphIndex;

            try {
                BookCatalog catalog = chapterIndex >= 0 ? tocManager.getCatalog(chapterIndex) : tocManager.getCatalog(chapterId);
                PrisTextChapter chapter = loadChapter(catalog, true);
                if (chapter != null) {
                    // The page's own position is kept only for placeholder chapters; a loaded
                    // chapter opens at 0, 0.
                    if (!chapter.isPlaceholder()) {
                        startIndex = 0;
                        endIndex = 0;
                    }

                    showChapterAt(chapter, startIndex, endIndex, false);
                    renderPage.redraw();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setAuthor(String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            NTLog.warn(TAG, "reloadChapter,failed by chapterId is empty!");
        } else {
            try {
                BookCatalog catalog = tocManager.getCatalog(chapterId);
                PrisTextChapter chapter = loadChapter(catalog, false);
                if (chapter != null) {
                    if (!chapter.isPlaceholder()) {}
                    boolean needRefresh = false;
                    String currentChapterId = currentDoublePage.getChapterName();
                    NTLog.warn(TAG, "reloadChapter,chapterId = " + chapterId + ",currentChapter = " + currentChapterId);

                    // The chapter on screen is shown again from its start. For any other chapter,
                    // loadAdjacentPage decides whether a refresh is needed.
                    if (chapterId.equals(currentChapterId)) {
                        showChapterAt(chapter, 0, 0, false);
                        needRefresh = true;
                    } else {
                        PrisPageInfo currentPage = getCurrentPageInfo();
                        needRefresh = loadAdjacentPage(chapterId, chapter, currentPage);
                    }

                    if (needRefresh) {
                        renderPage.refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestRender() {
        // Chapters already in chapterMap are preferred. The catalog is used only when no next
        // chapter is found there.
        if (!chapterMap.isEmpty()) {
            PrisTextChapter nextChapter = findAdjacentChapter(currentDoublePage.leftPage.getLastChapter(), 1);
            if (nextChapter != null) {
                showChapter(nextChapter, false);
                return;
            }
        }

        BookCatalog currentCatalog = tocManager.getCatalog(currentDoublePage.getLastChapterEnd());
        if (currentCatalog != null) {
            layoutPage(currentCatalog.chapterId, currentCatalog.index, 0, 0, false, false);
        }
    }

    @Override
    public void onBookOpened() {
        if (!chapterMap.isEmpty()) {
            // Same fallback as requestRender, towards the previous chapter.
            PrisTextChapter prevChapter = findAdjacentChapter(currentDoublePage.leftPage.getLastChapter(), -1);
            if (prevChapter != null) {
                showChapter(prevChapter, false);
                return;
            }
        }

        BookCatalog catalog = tocManager.getCatalog(currentDoublePage.getChapterOffset());
        if (catalog != null) {
            layoutPage(catalog.chapterId, catalog.index, 0, 0, false, false);
        }
    }

    @Override
    public void setOption(String chapterId, boolean forceReload) {
        try {
            BookCatalog catalog = tocManager.getCatalog(chapterId);
            // An unknown chapter id skips everything, including the page-change notification.
            if (catalog != null) {
                notifyPagesChanged();
                clearTurnOverQueue();

                PrisTextChapter chapter = loadChapter(catalog, forceReload);
                if (chapter != null) {
                    if (forceReload) {
                        clearHighlights((List) null);
                    }

                    if (chapter.getState() != -1000) {}

                    showChapterAt(chapter, 0, 0, forceReload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.error(TAG, "goToChapter error:" + e.getMessage());
        }
    }

    public void showChapter(PrisTextChapter chapter, boolean forceReload) {
        if (chapter != null) {
            try {
                notifyPagesChanged();
                clearTurnOverQueue();
                if (forceReload) {
                    clearHighlights((List) null);
                }

                if (chapter.getState() != -1000) {}

                showChapterAt(chapter, 0, 0, forceReload);
            } catch (Exception e) {
                e.printStackTrace();
                NTLog.error(TAG, "goToChapter error:" + e.getMessage());
            }
        }
    }

    /**
     * Looks the catalog up by index when chapterIndex is 0 or more, otherwise by id. updateContent
     * reloads the chapter and clears highlights. forceReload only changes how the word index is
     * read.
     */
    @Override
    public void layoutPage(final String chapterId, final int chapterIndex, final int paragraphIndex,
                           final int wordIndex, final boolean forceReload, final boolean updateContent) {
        try {
            final BookCatalog catalog = chapterIndex >= 0 ? tocManager.getCatalog(chapterIndex) : tocManager.getCatalog(chapterId);
            currentChapterId = chapterId;
            bookmarkParagraphIndex = paragraphIndex;
            bookmarkWordIndex = wordIndex;
            final PrisTextChapter chapter = loadChapter(catalog, updateContent);

            if (chapter != null) {
                if (updateContent) {
                    clearHighlights((List) null);
                }

                int startParagraph = 0;
                int startWord = 0;
                // The stored paragraph and word are used only for state -1000; any other state
                // opens at 0, 0.
                if (chapter.getState() == -1000) {
                    startParagraph = paragraphIndex;
                    startWord = wordIndex;
                }

                int wordStart = 0;
                if (forceReload) {
                    // Find the unit whose word index matches the bookmark.
                    PrisTextParagraph textParagraph = chapter.getParagraph(startParagraph);
                    int nextWord = 0;

                    while (true) {
                        if (nextWord >= textParagraph.getUnitTotal()) {
                            wordStart = -1;
                            break;
                        }

                        PrisWordUnit wordUnit = textParagraph.getUnit(nextWord);
                        if (wordUnit.isTextual() && wordUnit.unitIndex == startWord) {
                            wordStart = nextWord;
                            break;
                        }
                        nextWord++;
                    }

                    // When no text unit carries the bookmark's word index, the raw word index is
                    // used as the unit position.
                    if (wordStart == -1) {
                        wordStart = startWord;
                    }
                } else {
                    wordStart = startWord;
                }

                showChapterAt(chapter, startParagraph, wordStart, updateContent);
            }
        } catch (Exception e) {
            NTLog.error(TAG, "goToBookMark error : " + e.getMessage());
        }
    }

    /**
     * progress is the position inside the chapter. It is honoured only when above 0; at 0 or below
     * the chapter opens at its start.
     */
    @Override
    public void setTextSizeFor(String chapterId, float progress) {
        try {
            BookCatalog catalog = tocManager.getCatalog(chapterId);
            PrisTextChapter chapter = loadChapter(catalog, false);
            if (chapter != null) {
                notifyPagesChanged();
                clearTurnOverQueue();

                int startIndex = 0;
                int endIndex = 0;

                if (progress > 0.0F) {
                    if (chapter.getState() == -1000) {
                        int[] position = locatePosition(chapterId, progress, chapter);
                        if (position != null) {
                            // position[0] goes in as the paragraph argument of showChapterAt and
                            // position[1] as the word argument, the same order layoutPage uses.
                            endIndex = position[0];
                            startIndex = position[1];
                        }
                    } else {
                        // For a chapter whose state is not -1000, the chapter is shown from its
                        // start here. The progress is kept with the chapter id, and the bookmark
                        // indexes are cleared so they do not compete with it.
                        currentChapterId = chapterId;
                        cachedProgress = progress;
                        bookmarkParagraphIndex = -1;
                        bookmarkWordIndex = -1;
                    }
                }

                showChapterAt(chapter, endIndex, startIndex, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBrightness(float percentage, boolean loadAdjacent) {
        try {
            // Splits a whole-book fraction into a catalog index and a fraction within that
            // chapter. With 10 catalogs and 0.37 this gives chapter 3 with progress 0.7. At 1.0
            // the index 10 is pulled back to 9, and progress becomes 1.0.
            int chapterOffset = (int) (tocManager.getCatalogCount() * percentage);
            if (chapterOffset == tocManager.getCatalogCount()) {
                chapterOffset--;
            }

            float progress = tocManager.getCatalogCount() * percentage - chapterOffset;
            BookCatalog catalog = tocManager.getCatalog(chapterOffset);

            notifyPagesChanged();
            clearTurnOverQueue();
            setTextSizeFor(catalog.chapterId, progress);

            // After the jump, the chapters after and before the left page are loaded as well.
            if (loadAdjacent) {
                loadChapter(tocManager.getCatalog(currentDoublePage.leftPage.getLastChapter().getNextIndex()), false);
                loadChapter(tocManager.getCatalog(currentDoublePage.leftPage.getFirstChapter().getPrevIndex()), false);
            }
        } catch (Exception e) {
            NTLog.error(TAG, "goToPercentage error : " + e.getMessage());
        }
    }
}

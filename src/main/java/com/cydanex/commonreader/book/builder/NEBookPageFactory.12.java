package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.ConfigSet;
import com.cydanex.commonreader.book.model.PageCountEntity;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.TextChapterBase;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.model.TurnPageProbe;
import com.cydanex.commonreader.book.util.CacheManager;
import com.cydanex.commonreader.book.util.PageCountManager;
import com.cydanex.commonreader.view.Recycle;
import com.cydanex.commonreader.view.ViewHolder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NEBookPageFactory implements IBookPageFactory {
    private float borderSpace;
    private int layoutTop;
    private int selectionColor;
    private int clientWidth;
    private int clientHeight;
    private int textColor;
    private boolean probeBackward;
    /**
     * 是否往下拖
     */
    private boolean endHandleDrag;
    private boolean layoutPending;
    private int fontColor;
    private PageCountManager pageCountManager;
    private BookNote selectedNote;//选择的笔记
    private float maxLineHeight;
    private IBookReadHelp readHelp;
    private IPageCountHelp pageCountHelp;
    private IRenderPage renderPage;
    int startIndex;
    int endIndex;
    TagBeginPosition tagBeginPosition;
    private Paint textPaint;
    private int density;
    private boolean isLoaded = false;
    private boolean animateEnabled = true;
    private int overrideColor = 0;
    boolean autoHyphenate = true;
    boolean drawRightHandle = true;
    boolean animating = false;
    boolean coverMode = false;
    private int highlightedParagraph = -1;
    private int columnIndex = 0;
    HashMap<String, String> anchorMap = new HashMap<>();
    private Context context;
    private BookTOCManager tocManager;
    private Bitmap backgroundBitmap;
    private int pageWidth;
    private int pageHeight;
    private float leftMargin;
    private float rightMargin;
    private float paragraphSpacing;
    private float bottomMargin;
    private float contentWidth;
    private float contentHeight;
    private Paint borderPaint;
    private Paint linePaint;
    private TextSearchInfo searchInfo;
    private Paint hyphenPaint;
    private Paint backgroundPaint;
    private Paint backgroundPaint2;
    private Paint bookmarkPaint;
    private Paint headerPaint;
    private Paint backgroundPaint3;
    private boolean displayNote;
    private Drawable background;
    private Drawable bottomHandle;
    private Drawable backgroundDrawable;
    private CacheManager<String, PrisTextChapter> chapterCache;
    private Map<Integer, PrisTextChapter> chapterMap;
    private List<String> chapterIds;
    private int alignMode;
    public PrisDoublePageInfo currentDoublePage;//保存 由currentDoublePage 左右两页组成的显示页信息
    public PrisDoublePageInfo nextDoublePage;
    public PrisDoublePageInfo nextDoublePage2;
    private ConfigSet configSet;
    private LruCache<String, Bitmap> bitmapCache;
    private BaseRecycle recycler;

    @Override
    public List<PageCountEntity> getPageCountEntries() {
        return this.pageCountHelp != null ? this.pageCountHelp.getPageCountEntities(this.configSet) : null;
    }

    @Override
    public void applyZoom(float density, float x, float y) {
        // getOffsetY returns columnIndex, so 0 means horizontal mode. There the highlighted
        // paragraph's lines on the current left page move without clamping; vertical mode goes
        // through scrollLines.
        if (getOffsetY() == 0) {
            if (this.currentDoublePage.left.hasLines()) {
                List<PrisTextLine> lines = this.currentDoublePage.left.getLines();
                PrisTextLine line=null;
                for (int i = 0; i < lines.size(); i++) {
                    line=lines.get(i);
                    if(line.chapterStart == this.highlightedParagraph) {
                        line.left += density;
                    }
                }
            }
        } else {
            scrollLines(density, x, y);
        }
    }

    @Override
    public void setBookNote(BookNote note) {
        selectedNote = note;
    }

    /**
     * 绘图页面
     *
     * @param canvas
     * @param drawHandle  绘制句柄
     * @param forceRedraw 强制重绘
     */
    private void drawPages(Canvas canvas, boolean drawHandle, boolean forceRedraw) {
        // Both drawables start the pass with empty bounds. Only the page matching the current left
        // range is force-redrawn.
        this.background.setBounds(0, 0, 0, 0);
        this.bottomHandle.setBounds(0, 0, 0, 0);
        PrisDoublePageInfo doublePageInfo = this.currentDoublePage;
        for (PrisPageInfo pageInfo : this.recycler.pages) {
            drawPageContent(canvas, pageInfo, 0, this.leftMargin, this.contentWidth,
                    doublePageInfo, drawHandle, forceRedraw && pageInfo.isSameRange(this.currentDoublePage.left), false);
        }
    }

    private void notifyPagesChanged() {
        if (this.recycler != null && this.recycler.size2() > 0) {
            this.renderPage.invalidateRange(0, this.recycler.size2());
        }
    }

    private BaseRecycle createRecycle(int type) {
        return type == 0 ? new HorizontalRecycle() : type == 1 ? new VerticalRecycle() : null;
    }

    /**
     * 索引不同的在重新生成
     *
     * @param type
     */
    @Override
    public void setTimeout(int type) {
        // Type 0 is horizontal and 1 is vertical; any other type leaves recycler null. The old
        // recycler's range is invalidated before it is replaced, while its size is still known.
        if (this.columnIndex != type) {
            this.columnIndex = type;
            notifyPagesChanged();
            this.recycler = createRecycle(type);
            removePage();
            this.configSet.setFlipVertical(type == 1);
            nextPage();
        }

    }

    @Override
    public int getOffsetY() {
        return this.columnIndex;
    }

    @Override
    public void setPageInfoOffset(PrisPageInfo paramInfo, float offsetY) {
        // Sets the page's height (startCount) and width (endPosition). Displayable pages use the
        // full pageHeight, and the last page while loading uses contentHeight. Otherwise the
        // stored height is kept, with pageHeight as fallback for a dirty chapter whose height is
        // not positive. When lines is null the height becomes 0.
        if (paramInfo != null) {
            float f1 = 0;
            if (isPageDisplayable(paramInfo)) {
                f1 = pageHeight;
            } else if (paramInfo.isLastPage() && this.readHelp.isLoading()) {
                f1 = contentHeight;
            } else {
                if (paramInfo.getLines() != null) {
                    f1 = 0;
                    if (paramInfo.getLine(0).chapter.isDirty()) {
                        f1 = paramInfo.getStartCount();
                        if (!(f1 > 0)) {
                            f1 = pageHeight;
                        }
                    } else {
                        f1 = paramInfo.getStartCount();
                    }
                    // The cap comes before the last-page spacing is added, so a last page can end
                    // up one line spacing taller than contentHeight.
                    if (f1 > contentHeight) {
                        f1 = contentHeight;
                    }
                    boolean isLastPage = paramInfo.isLastPage();
                    if (isLastPage) {
                        f1 += getLineSpacing();
                    }
                    if (this.readHelp.isLoading()) {
                        if ((isLastPage) || (paramInfo.isFirstPage())) {
                            f1 = Math.max(f1, contentHeight);
                        }
                    }
                }
            }
            // The fractional part is dropped.
            paramInfo.setStartCount((int) f1);
            paramInfo.setEndPosition(pageWidth);
            return;
        }
    }

    @Override
    public Recycle getRecycler() {
        return this.recycler;
    }

    @Override
    public void setDensity(int paramInt) {
        this.density = paramInt;
    }

    @Override
    public void setOpacity(int paramInt) {
        this.overrideColor = paramInt;
    }

    @Override
    public void onPageSettled() {
        refreshPages((List) null);
    }

    @Override
    public int quantize(float progress) {
        int i = -1;
        int j = 0;
        if (this.pageCountManager != null && this.pageCountManager.isCountComplete()) {
            j = (int) (this.tocManager.getCatalogCount() * progress);
            // Progress 1.0 would index one past the last entry, so it is pulled back to the last
            // entry.
            if (j == this.tocManager.getCatalogCount()) {
                j--;
            }
            progress = this.tocManager.getCatalogCount() * progress - j;
            BookCatalog catalog = this.tocManager.getCatalog(j);
            j = (int) Math.ceil(progress * this.pageCountManager.getPageCount(catalog.chapterId));
            i = this.pageCountManager.getAbsolutePage(catalog.chapterId, j);
        }
        return i;
    }

    @Override
    public int indexOfChapter(String paramString) {
        int i = -1;
        if (this.pageCountManager != null) {
            if (this.pageCountManager.isCountComplete()) {
                i = this.pageCountManager.getAbsolutePage(paramString, 1);
            }
        }

        return i;
    }

    @Override
    public void onPageDetached() {
        // Chapters no longer in the cache are skipped.
        for (int i = 0; i < this.chapterIds.size(); i++) {
            String str = this.chapterIds.get(i);
            PrisTextChapter localTextChapter = this.chapterCache.get(str);
            if (localTextChapter != null) {
                for (PrisPageInfo pageInfo : localTextChapter.getPages()) {
                    pageInfo.setTitle((String) null);
                }
            }
        }
    }

    /**
     * Lays out lines from index paramInt1 up to, but not including, paramInt2, starting at y =
     * paramInt3. Null entries are skipped and take up no space.
     */
    private void layoutLines(List<PrisTextLine> paramList, int paramInt1, int paramInt2, int paramInt3) {
        int j = paramList.size();
        float f1 = paramInt3;
        boolean k = isVerticalMode();
        int i;
        for (i = paramInt1; (i < j) && (i < paramInt2); i++) {
            PrisTextLine localTextLine = paramList.get(i);
            if (localTextLine == null) {
                continue;
            }

            if (localTextLine.styleKind == 0x29) {
                // Lines of style 0x29 sit at the current y and only advance it when something is
                // already above them on the page.
                localTextLine.top = f1;
                if (f1 - paramInt3 > 0.0F) {
                    f1 = f1 + 0.0F + localTextLine.bottom;
                }
            } else {
                // The first laid-out line is offset by its bottom Y. In vertical mode, lines whose
                // paragraphIndex is not 0 use the line height instead.
                if (f1 - paramInt3 == 0.0F) {
                    if ((!k) || (localTextLine.paragraphIndex == 0)) {
                        f1 += localTextLine.getBottomY();
                    } else {
                        f1 += localTextLine.getLineHeight();
                    }
                } else {
                    f1 += localTextLine.getLineHeight();
                }
                localTextLine.top = f1;
                f1 = f1 + localTextLine.bottom + localTextLine.getBaseY() + 0.0F;
                // The widest style 0x15 line seen so far. scrollLines uses it to bound horizontal
                // shifting.
                if (localTextLine.styleKind == 0x15) {
                    maxLineHeight = Math.max(localTextLine.right, maxLineHeight);
                }
            }
        }
    }

    @Override
    public void rebuildLayout() {
        PrisPageInfo startPageInfo = null;
        PrisPageInfo endPageInfo = null;
        PrisTextChapter firstTextChapter = this.currentDoublePage.left.getFirstChapter();
        PrisTextChapter prisTextChapter1;
        PrisTextChapter prisTextChapter2;
        // Neighbouring pages are looked at only in an adjacent chapter that loadChapter reports as
        // a placeholder. Within the chapter, the pages at pageIndex - 1 and + 1 are used.
        if (this.currentDoublePage.left.startsAtOrigin()) {
            prisTextChapter1 = this.loadChapter(this.tocManager.getCatalog(firstTextChapter.getPrevIndex()), false);
            if ((prisTextChapter1 != null) && (prisTextChapter1.isPlaceholder())) {
                if (prisTextChapter1.getPageCount() >= 1) {
                    startPageInfo = prisTextChapter1.getPages().get(-1 + prisTextChapter1.getPageCount());
                }
            }
        } else {
            startPageInfo = firstTextChapter.getPages().get(-1 + this.currentDoublePage.left.pageIndex);
        }
        prisTextChapter2 = this.currentDoublePage.left.getLastChapter();
        if (this.currentDoublePage.left.endsAtChapterEnd()) {
            prisTextChapter1 = this.loadChapter(
                    this.tocManager.getCatalog(prisTextChapter2.getNextIndex()), false);
            if ((prisTextChapter1 != null) && (prisTextChapter1.isPlaceholder())) {
                endPageInfo = prisTextChapter1.getPages().get(0);
            }

        } else if (1 + this.currentDoublePage.left.pageIndex < prisTextChapter2.getPageCount()) {
            endPageInfo = prisTextChapter2.getPages().get(1 + this.currentDoublePage.left.pageIndex);
        }
        if (startPageInfo != null) {
            PrisTextParagraph prisTextParagraph = null;
            for (PrisTextLine localTextLine2 : startPageInfo.getLines()) {
                prisTextParagraph = localTextLine2.chapter.getParagraph(localTextLine2.chapterStart);
                // Image paragraphs without a page break before them get a bitmap load started when
                // none is cached under their prefix. The requested size is the line box minus
                // borderSpace on each side.
                if ((prisTextParagraph.getKind() == 10) && (!prisTextParagraph.isPageBreakBefore())) {
                    if (this.bitmapCache.get(prisTextParagraph.getPrefix()) == null) {
                        LoadImage localLoadImage = new LoadImage(prisTextParagraph.getPrefix(), false,
                                localTextLine2.right - 2.0F * this.borderSpace, localTextLine2.bottom - 2.0F * this.borderSpace, localTextLine2.chapter.getTitle(), startPageInfo.pageIndex);
                        try {
                            // Failures to start the task are only logged, and the next line is
                            // still processed.
                            localLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }
            }
        }

        if (endPageInfo != null) {
            Iterator<PrisTextLine> localIterator2 = endPageInfo.getLines().iterator();
            while (true) {
                if (!localIterator2.hasNext())
                    return;
                PrisTextLine localTextLine2 = localIterator2.next();
                PrisTextParagraph localTextParagraph2 = localTextLine2.chapter
                        .getParagraph(localTextLine2.chapterStart);
                if ((localTextParagraph2.getKind() != 10)
                        || (localTextParagraph2.isPageBreakBefore())) {
                    continue;
                }
                if (this.bitmapCache.get(localTextParagraph2.getPrefix()) == null) {
                    LoadImage localLoadImage = new LoadImage(localTextParagraph2.getPrefix(), false,
                            localTextLine2.right - 2.0F * this.borderSpace, localTextLine2.bottom - 2.0F * this.borderSpace, localTextLine2.chapter.getTitle(), endPageInfo.pageIndex);
                    try {
                        localLoadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new Void[0]);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int getOffsetAt(float x, float y) {
        int i = this.findPageIndex(x, y);
        PrisPageInfo pageInfo = this.recycler.getPageAt(i);
        // Returns the index of the page under the point, or -1. Image-only pages and pages whose
        // computeWidth is -1 accept any y; other pages must be hit strictly inside the band from
        // paragraphSpacing to paragraphSpacing + contentHeight.
        return ((pageInfo == null) || ((!isImageOnlyPage(pageInfo))
                && (readHelp.computeWidth(pageInfo.getFirstChapterKind()) != -1) && (!((y > paragraphSpacing) && (y < (paragraphSpacing + contentHeight)))))) ? -1 : i;
    }

    /**
     * 根据章节索引号获得章节
     *
     * @param index
     * @return
     */
    private PrisTextChapter getChapter(int index) {
        PrisTextChapter abstractTextChapter = null;
        // Null when the map is empty or holds no chapter for index.
        if (!chapterMap.isEmpty()) {
            abstractTextChapter = chapterMap.get(index);
        }
        return abstractTextChapter;
    }

    @Override
    public void setPageInfoFlag(PrisPageInfo info, byte chapterKind) {
        PrisTextLine localTextLine = info.getLastLine();
        appendLines(info.getFirstChapter(), localTextLine.chapterStart + 1, 1, chapterKind);
    }

    /**
     * Inserts len single-line pages of paragraph kind 0x2b. position is used both as the paragraph
     * index and as the page index, so both lists must line up there. Returns the paragraph count
     * before insertion, or -1 for a null chapter.
     */
    private int appendLines(PrisTextChapter chapter, int position, int len, byte start) {
        int i = -1;
        int j = 0;
        if (chapter != null) {
            i = chapter.getParagraphCount();
            int k = position;
            PrisTextLine line;
            PrisPageInfo info;
            PrisPageInfo pageInfo;
            int l;

            for (j = 0; j < len; j = l) {
                k = position + j;
                line = appendLine(chapter, appendParagraph(chapter, (byte) 0x2b, start, k));
                info = new PrisPageInfo();
                info.addLine(line);
                chapter.insertPage(info, k);
                l = j + 1;
            }
            int m = 0;

            for (Iterator<PrisPageInfo> iterator = chapter.getPages().iterator(); iterator.hasNext(); m++) {
                pageInfo = iterator.next();
                // If the current left page is the one just before the insertion point, the page
                // after it (the new one) is copied into nextDoublePage2.left.
                if ((this.currentDoublePage.left.isSameRange(pageInfo)) && (pageInfo.pageIndex == -1 + position)) {
                    this.nextDoublePage2.left.copyFrom(chapter.getPages().get(1 + m));
                    break;
                }
            }
        }
        return i;
    }

    /**
     * 加载上一页
     *
     * @return
     */
    private boolean loadPrevPage() {
        // Returns false only at a chapter start with no earlier chapter holding pages. Any
        // exception is logged and true is still returned.
        boolean result = false;
        PrisPageInfo pageCache = null;
        PrisTextChapter prisTextChapter = this.currentDoublePage.left.getFirstChapter();
        try {
            if (this.currentDoublePage.left.startsAtOrigin()) {
                prisTextChapter = findAdjacentChapter(prisTextChapter, -1);
                if (prisTextChapter == null || prisTextChapter.getPageCount() < 1) {
                    return result;
                }
                pageCache = prisTextChapter.getPages().get(prisTextChapter.getPageCount() - 1);
                this.nextDoublePage.left.copyFrom(pageCache);
            } else {
                pageCache = prisTextChapter.getPages().get(this.currentDoublePage.left.pageIndex - 1);
                this.nextDoublePage.left.copyFrom(pageCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 加载下一页
     *
     * @return
     */
    private boolean loadNextPage() {
        boolean result = false;
        PrisTextChapter prisTextChapter = this.currentDoublePage.left.getLastChapter();
        PrisPageInfo pageCache = null;
        // Returns false when no next chapter exists or the current page is already the chapter's
        // last. The next chapter's first page is read without checking its page count.
        if (this.currentDoublePage.left.endsAtChapterEnd()) {
            prisTextChapter = findAdjacentChapter(prisTextChapter, 1);
            if (prisTextChapter == null) {
                result = false;
            } else {
                result = true;
                pageCache = prisTextChapter.getPages().get(0);
                this.nextDoublePage2.left.copyFrom(pageCache);
            }

        } else {
            if (1 + this.currentDoublePage.left.pageIndex >= prisTextChapter.getPageCount()) {
                result = false;
            } else {
                result = true;
                pageCache = prisTextChapter.getPages().get(1 + this.currentDoublePage.left.pageIndex);
                this.nextDoublePage2.left.copyFrom(pageCache);
            }
        }
        return result;
    }

    /**
     * 是否是图片页
     *
     * @param currentPage
     * @return
     */
    private boolean isImageOnlyPage(PrisPageInfo currentPage) {
        int flag = 0;
        // Image-only means exactly one line whose paragraph is kind 10 with a page break before
        // it. rebuildLayout loads the other kind 10 case.
        if ((currentPage != null) && (currentPage.lines != null) && (currentPage.lines.size() == 1)) {
            PrisTextParagraph localTextParagraph2 = currentPage.lines.get(0).chapter.getParagraph(currentPage.lines.get(0).chapterStart);
            if ((localTextParagraph2.getKind() == 10) && (localTextParagraph2.isPageBreakBefore())) {
                flag = 1;
                return (boolean) (flag == 1);
            }
        }
        return (boolean) (flag == 1);
    }

    /**
     * 是否显示当前页面
     *
     * @param currentPage
     * @return
     */
    private boolean isPageDisplayable(PrisPageInfo currentPage) {
        boolean flag = false;
        if ((currentPage != null) && (currentPage.hasLines())) {

            // Kind -1000 pages count as displayable only when image-only. Other pages need a clean
            // last chapter or a hit from readHelp.
            if (currentPage.getFirstChapterKind() == -1000) {
                flag = isImageOnlyPage(currentPage);
            } else {
                int i = getPageChapterIndex(currentPage);
                int j = currentPage.getFirstLine().chapterStart;
                if ((!currentPage.getLastChapter().isDirty())
                        || (readHelp.isHit(currentPage.getFirstChapterKind(), i, j))) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private boolean isPageFixed(PrisPageInfo currentPage) {
        return (currentPage != null) && (currentPage.hasLines()) ? currentPage.isCoverPage() : false;
    }

    private boolean isPageTurnable(PrisPageInfo currentPage) {
        boolean flag = false;
        if (currentPage != null) {
            int kind = currentPage.getFirstChapterKind();
            // For non-special kinds, computeWidth -1 forbids turning and 1 allows it. Any other
            // width falls through to the image-only rule.
            if (!TextChapterBase.isSpecialId(kind)) {
                int width = readHelp.computeWidth(kind);
                if (width == -1) {
                    flag = false;
                    return flag;
                }
                if (width == 1) {
                    flag = true;
                    return flag;
                }
            }
            flag = (kind != -1000) || (!this.isImageOnlyPage(currentPage));
        }
        return flag;
    }

    /**
     * 是否为竖向滚动模式
     *
     * @return
     */
    private boolean isVerticalMode() {
        return this.columnIndex == 1;
    }

    private PrisPageInfo getPageAt2(float paramFloat1, float paramFloat2) {
        return this.recycler.getPageAt(this.findPageIndex(paramFloat1, paramFloat2));
    }

    /**
     * A page's hit box takes endLine as its left x and startLine as its top y. endPosition is the
     * width and startCount the height, as set in setPageInfoOffset and prepare. Pages without a
     * range are skipped without advancing the index. Returns -1 when no page contains the point.
     */
    private int findPageIndex(float paramFloat1, float paramFloat2) {
        RectF localRectF = new RectF();
        int i = 0;
        Iterator<PrisPageInfo> localIterator = this.recycler.pages.iterator();
        while (true) {
            if (!localIterator.hasNext()) {
                i = -1;
                break;
            }
            PrisPageInfo localPrisPageInfo = localIterator.next();
            if (!localPrisPageInfo.hasRange()) {
                continue;
            }
            float f1 = localPrisPageInfo.getEndLine();
            float f2 = localPrisPageInfo.getStartLine();
            float f3 = f1 + localPrisPageInfo.getEndPosition();
            float f4 = localPrisPageInfo.getStartLine();
            localRectF.set(f1, f2, f3,
                    f4 + localPrisPageInfo.getStartCount());
            if (localRectF.contains(paramFloat1, paramFloat2)) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * 竖向滚动模式下将超出内容区域的部分滚动到可见
     *
     * @param paramFloat1
     * @param paramFloat2
     */
    private void scrollToVisible(float paramFloat1, float paramFloat2) {
        // Vertical mode only. A top above paragraphSpacing scrolls up by the shortfall, for
        // example 25 against 40 gives -15. The top check wins when both ends are outside.
        float f = 0.0F;
        if (this.isVerticalMode()) {
            if (paramFloat1 < this.paragraphSpacing) {
                f = paramFloat1 - this.paragraphSpacing;
            } else if (paramFloat2 > this.contentHeight + this.bottomMargin) {
                f = paramFloat2 - this.contentHeight - this.bottomMargin;
            }
            if ((f != 0.0F) && (this.renderPage != null)) {
                this.renderPage.scrollBy(0, (int) f);
            }
        }
    }

    /**
     * @param paramFloat1 当前触摸的坐标x
     * @param paramFloat2 触摸的坐标y
     * @param probe       手指拖动给一个Probe
     * @param paramInfo   当前页指向
     * @param paramInt    页面索引
     */
    private void probeTurn(float paramFloat1, float paramFloat2,
                          TurnPageProbe probe, PrisPageInfo paramInfo, int paramInt) {
        float f2 = leftMargin;
        if (paramInfo != null) {
            //全量的显示行
            List<PrisTextLine> localList1 = paramInfo.getLines();
            int localObject2 = localList1.size();
            if (probeBackward) {
                float topPosition = -pageHeight;
                int i = -1;
                float topLimit = this.paragraphSpacing;
                int n = localObject2 - 1;
                while (true) {
                    // Scans from the last line upward and skips lines whose paragraph has no
                    // units. topPosition ends as the bottom edge of the topmost line that starts
                    // at or below paragraphSpacing, and i is that line's index.
                    if (n >= 0) {
                        PrisTextLine localPrisTextLine = localList1.get(n);
                        if (localPrisTextLine.chapter.getParagraph(
                                localPrisTextLine.chapterStart).getUnitTotal() <= 0) {
                            n--;
                            continue;
                        }
                        if (localPrisTextLine.top >= topLimit) {
                            topPosition = localPrisTextLine.top + localPrisTextLine.bottom;
                            i = n;
                            n--;
                            continue;
                        }
                    }
                    // No qualifying line was found, since topPosition is still -pageHeight. When
                    // paramInt is -1, the first line of the current left page becomes the boundary
                    // instead.
                    if ((Math.abs(pageHeight + topPosition) < 1.0E-07D) && (paramInt == -1)) {
                        i = -1;
                        PrisTextLine firstLine = currentDoublePage.left.getLine(0);
                        topPosition = firstLine.top + firstLine.bottom;
                    }
                    boolean startsAtOrigin = paramInfo.startsAtOrigin();
                    // At the start of a chapter, with no usable line or with the first line
                    // reaching above topLimit once the background's intrinsic height is taken off,
                    // the probe is handed direction -1 and nothing more is set.
                    if (startsAtOrigin && (i <= 0)) {
                        if (i != 0) {
                            probe.setDirection(-1);
                            break;
                        }
                        float top = localList1.get(i).top;
                        if (!(localList1.get(i).bottom + top
                                - this.background.getIntrinsicHeight() < topLimit)) {
                            probe.setDirection(-1);
                            break;
                        }
                    }
                    if (paramFloat2 < topPosition) {
                        probe.turnable = true;
                        probe.forward = false;
                        // A backward turn is refused on the first line of the first recycled page
                        // when there is nothing before it, either because the page starts the
                        // chapter or because no earlier chapter page is found.
                        if ((i <= 0) && (paramInt <= 0)
                                && (startsAtOrigin || findPrevChapterPage(recycler.getPageAt(paramInt)) == null)) {
                            probe.turnable = false;
                            return;
                        }
                    }
                    break;
                }
            }
            if (endHandleDrag) {
                int i = -1;
                float bottomPosition = pageHeight;
                // A line counts as fully visible only if its bottom edge fits within both the
                // content band and this page's own top plus height. bottomPosition becomes the top
                // of the last such line.
                float min = Math.min(contentHeight + paragraphSpacing,
                        paramInfo.getStartLine() + paramInfo.getStartCount());
                for (int m = 0; m < localObject2; m++) {
                    PrisTextLine localPrisTextLine = localList1.get(m);
                    if (localPrisTextLine.chapter.getParagraph(
                            localPrisTextLine.chapterStart).getUnitTotal() > 0) {
                        if (!(localPrisTextLine.top + localPrisTextLine.bottom <= min)) {
                            break;
                        }
                        bottomPosition = localPrisTextLine.top;
                        i = m;
                    }
                }
                // If no line fits on the last recycled page, the last line of the page before it
                // sets the boundary.
                if ((bottomPosition == pageHeight) && (localObject2 > 0)
                        && (paramInt == recycler.size2() - 1)) {
                    i = -1;
                    PrisPageInfo previousPage = recycler.getPageAt(paramInt - 1);
                    if ((previousPage != null) && (previousPage.hasLines())) {
                        bottomPosition = previousPage.getLastLine().top;
                    }
                }
                boolean isEndsAtChapterEnd = paramInfo.endsAtChapterEnd();
                // Pages ending at a chapter end only get direction 1. Otherwise a touch below the
                // boundary turns forward, unless this is the last line of the last page and no
                // next chapter page exists.
                if (!isEndsAtChapterEnd) {
                    if (paramFloat2 > bottomPosition) {
                        probe.turnable = true;
                        probe.forward = true;
                        if ((i >= localObject2 - 1)
                                && (paramInt >= recycler.size2() - 1)
                                && (isEndsAtChapterEnd || findNextChapterPage(recycler.getPageAt(paramInt)) == null)) {
                            probe.turnable = false;
                            return;
                        }
                    }
                    return;
                }
                probe.setDirection(1);
                return;
            }
        }
    }

    /**
     * 横向滑动高亮段落的行
     *
     * @param paramFloat1
     * @param paramFloat2
     * @param paramFloat3
     */
    private void scrollLines(float paramFloat1, float paramFloat2, float paramFloat3) {
        int i = 0;
        PrisPageInfo localPrisPageInfo = getPageAt2(paramFloat2, paramFloat3);

        if ((localPrisPageInfo == null) || (!localPrisPageInfo.hasLines()))
            return;
        float f1 = this.leftMargin;
        RectF localRectF = new RectF();
        List<PrisTextLine> localList = localPrisPageInfo.getLines();
        int k = 0;
        while (true) {
            if (k >= localList.size()) {
                k = -1;
                break;
            }
            PrisTextLine localPrisTextLine2 = localList.get(k);
            float top = localPrisTextLine2.top;
            // A line's hit box runs from leftMargin plus its current offset to the page's right
            // edge. Its height is bottom plus baseline.
            localRectF.set(f1 + localPrisTextLine2.left, top,
                    this.pageWidth, top
                    + localPrisTextLine2.bottom + localPrisTextLine2.getBaseY());
            if (localRectF.contains(paramFloat2, paramFloat3))
                break;
            k++;
        }
        if (k <= -1)
            return;
        List<PrisTextLine> localArrayList = new ArrayList<>();
        int j = findPageIndex(paramFloat2, paramFloat3);
        // Flattens the lines of every recycled page into one list. k is shifted by the sizes of
        // the pages before page j, so it becomes an index into that combined list.
        for (int m = recycler.size2(); i < m; i++) {
            List<PrisTextLine> localList2 = recycler.getPageAt(i).getLines();
            localArrayList.addAll(localList2);
            k = i < j ? localList2.size() + k : k;
        }
        int size = localArrayList.size();
        // Lower clamp for a line's horizontal shift, so the widest line cannot slide past the
        // right margin. For example, pageWidth 1080, both margins 40 and maxLineHeight 1500 give
        // 1080 - 40 - 1500 - 40 = -500, so left stays within [-500, 0]. maxLineHeight comes from
        // layoutLines.
        float f2 = this.pageWidth - this.rightMargin - this.maxLineHeight - f1;
        // Walks back from the touched line and then forward from the next one. Only the unbroken
        // run of lines in the highlighted paragraph moves; the first line of another paragraph
        // ends each walk.
        for (int n = k; n >= 0; n--) {
            PrisTextLine line = localArrayList.get(n);
            if (line.chapterStart != this.highlightedParagraph)
                break;
            line.left += paramFloat1;
            if (line.left > 0.0F)
                line.left = 0.0F;
            else if (line.left < f2)
                line.left = f2;
        }
        for (int n = k + 1; n < size; n++) {
            PrisTextLine line = localArrayList.get(n);
            if (line.chapterStart != this.highlightedParagraph)
                return;
            line.left += paramFloat1;
            if (line.left > 0.0F)
                line.left = 0.0F;
            else if (line.left < f2)
                line.left = f2;
        }
    }

    /**
     * 返回当前页
     *
     * @return
     */
    public PrisPageInfo getCurrentPage2() {
        // Returns the entry from the first chapter's page list, not currentDoublePage.left itself.
        // Null when the left page has no lines.
        return currentDoublePage.left.hasLines() ? this.currentDoublePage.left
                .getFirstChapter().getPages()
                .get(this.currentDoublePage.left.pageIndex) : null;
    }

    @Override
    public PointF getTouchPoint() {
        PointF localPointF = null;
        if ((this.currentDoublePage != null)
                && (this.currentDoublePage.hasLeft()))
            localPointF = new PointF(getChapterAt(
                    this.currentDoublePage.left.getFirstLine().chapterStart,
                    this.currentDoublePage.left.getFirstLine().paragraphIndex),
                    getChapterAt(this.currentDoublePage.left.getLastLine().chapterStart,
                            this.currentDoublePage.left.getLastLine().startUnit));
        return localPointF;
    }

    public abstract class BaseRecycle implements Recycle {
        protected LinkedList<PrisPageInfo> pages = new LinkedList<>();

        @Override
        public int getChapterIndex(Object o) {
            return getPageChapterIndex((PrisPageInfo) o);
        }

        @Override
        public int indexOf(Object o) {
            return indexOfPage((PrisPageInfo) o);
        }

        @Override
        public Object remove(int i) {
            return removeAt(i);
        }

        @Override
        public Object get(int i) {
            return getPageAt(i);
        }

        @Override
        public Object getLast() {
            return getLastPage();
        }

        @Override
        public Object getFirst() {
            return getFirstPage();
        }

        @Override
        public Object getNext() {
            return getNextPage();
        }

        @Override
        public Object getCurrent() {
            return getCurrentPage();
        }

        @Override
        public Iterator<PrisPageInfo> iterator() {
            return pages.iterator();
        }

        /**
         * Pages added here always lose their view holder, and null pages are ignored.
         */
        public void addFirst(PrisPageInfo info) {
            if (info != null) {
                info.setViewHolder((ViewHolder) null);
                pages.addFirst(info);
            }
        }

        public void addLast(PrisPageInfo info) {
            if (info != null) {
                info.setViewHolder((ViewHolder) null);
                pages.addLast(info);
            }
        }

        public void add(PrisPageInfo info) {
            if (info != null) {
                info.setViewHolder((ViewHolder) null);
                pages.add(info);
            }
        }

        /**
         * 标记页面并补全未设置的起始位置
         */
        public boolean prepare(PrisPageInfo info) {
            // Integer.MIN_VALUE marks an unset start or end line. Cover pages start at
            // paragraphSpacing, all others at 0.
            boolean result = false;
            if (info != null) {
                info.setAttached(true);
                if (info.getStartLine() == Integer.MIN_VALUE) {
                    info.setStartLine(NEBookPageFactory.this.isPageFixed(info) ? (int) NEBookPageFactory.this.paragraphSpacing : 0);
                }
                if (info.getEndLine() == Integer.MIN_VALUE) {
                    info.setEndLine(0);
                }
                result = true;
            }
            return result;
        }

        /**
         * direction 为 0 时重置为单页, -1 时插到头部, 否则插到尾部
         */
        public void replace(int index, PrisPageInfo info, int direction) {
            int start = 0;
            int size = size2();
            // The whole range is invalidated and info is appended. Pages already in the list are
            // left in place.
            if (direction == 0) {
                NEBookPageFactory.this.renderPage.invalidateRange(0, size);
                prepare(info);
                add(info);
            } else if (getPageAt(index) != null) {
                int end;
                if (direction == -1) {
                    end = index + 1;
                } else {
                    end = size;
                    start = index;
                }
                int target = index - direction;
                // The page next to index, on the side opposite to direction, gets prepared. Where
                // that falls outside the list, index itself is used. For example, size 3, index 2,
                // direction -1 gives target 3, which equals size, so page 2 is used. The inserted
                // info itself is not prepared on this path.
                int position = target < 0 || target == size ? target + direction : target;
                prepare(pages.get(position));
                NEBookPageFactory.this.renderPage.invalidateRange(start, end);
                if (direction == -1) {
                    addFirst(info);
                } else {
                    addLast(info);
                }
            }
        }

        @Override
        public void clear() {
            for (PrisPageInfo info : pages) {
                info.setViewHolder((ViewHolder) null);
            }
            pages.clear();
        }

        public PrisPageInfo getCurrentPage() {
            return NEBookPageFactory.this.getCurrentPage2();
        }

        public PrisPageInfo getNextPage() {
            int index = indexOfPage(getCurrentPage());
            return index > -1 ? (PrisPageInfo) getNextOf(index) : null;
        }

        /**
         * Out-of-range indices give null instead of throwing.
         */
        public PrisPageInfo getPageAt(int i) {
            return i > -1 && i < size2() ? pages.get(i) : null;
        }

        public PrisPageInfo getFirstPage() {
            return pages.isEmpty() ? null : pages.getFirst();
        }

        public PrisPageInfo getLastPage() {
            return pages.isEmpty() ? null : pages.getLast();
        }

        public PrisPageInfo removeAt(int i) {
            // The ends are removed directly. An empty list or an out-of-range index throws.
            return i == 0 ? pages.removeFirst() : i == pages.size() - 1 ? pages.removeLast() : pages.remove(i);
        }

        @Override
        public boolean isEmpty() {
            return pages.isEmpty();
        }

        @Override
        public int size2() {
            return pages.size();
        }

        /**
         * Matches by range, not identity, and returns the first match.
         */
        public int indexOfPage(PrisPageInfo info) {
            if (info != null) {
                int i = 0;
                for (PrisPageInfo pageInfo : pages) {
                    if (pageInfo.isSameRange(info)) {
                        return i;
                    }
                    i++;
                }
            }
            return -1;
        }

        public int getPageChapterIndex(PrisPageInfo info) {
            return NEBookPageFactory.this.getPageChapterIndex(info);
        }

        public abstract void place(PrisPageInfo info, int direction);
    }
}

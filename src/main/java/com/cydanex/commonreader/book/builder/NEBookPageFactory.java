package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;

import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetChapterContentListener;
import com.cydanex.commonreader.IGetValidBookNamesCallback;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.IShowBookNameHelp;
import com.cydanex.commonreader.ITypefaceHelp;
import com.cydanex.commonreader.ImageInfo;
import com.cydanex.commonreader.R;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenator;
import com.cydanex.commonreader.book.model.Book;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.ConfigSet;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.util.BookMarkCacher;
import com.cydanex.commonreader.book.util.BookUtils;
import com.cydanex.commonreader.book.util.CacheManager;
import com.cydanex.commonreader.book.util.ContextUtil;
import com.cydanex.commonreader.book.util.PageCountManager;
import com.cydanex.commonreader.log.NTLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class NEBookPageFactory implements IBookPageFactory {

    private static final String TAG = "NEBookPageFactory";

    static class BookNotePoint {
        int endOffset;
        int charOffset;
        int chapterIndex;
    }

    static class TagBeginPosition {
        String tagName;
        int beginLine;
        int beginParagraph;
        int beginWord;
        int beginOffset;
    }

    private float centerOffset;
    private float contentTop;
    private float contentBottom;
    private float lineSpacing;
    private float touchX;
    private float touchY;
    private int currentParagraphLength;
    private float maxLineHeight;
    private float defaultLineHeight;
    private float lineHeight;
    private float fontScaleFactor;
    private float bodySpacing;
    private int textColor;
    private float textSize;
    private int highlightColor;
    private int noteColor;
    private int columnIndex;
    private float headingSpacing;
    private float availableLeftSpace;
    private int currentSectionIndex;
    private int currentPageNum;
    private float availableRightSpace;
    private int backgroundColor2;
    private Bitmap backgroundBitmap;
    private int backgroundBitmapWidth;
    private Bitmap commentBitmap;
    private String pageInfo;
    private String searchKeyword;
    private Rect fromRect;
    private Bitmap highlightBitmap;
    private Rect visibleRect;
    private String textSearchStr;
    private int textColor2;
    private int selectionColor;
    private int altTextColor;
    private int layoutMode;
    private boolean hasImages;
    private boolean encrypted;
    private boolean imageHidden;
    private boolean imageOnly;
    private int bitmapConfig;
    private float hyphenWidth;
    private PageCountManager pageCountManager;
    private BookNote pendingNote;
    private String bookId;
    private int adDrawMode;
    private CssStyle defaultStyle;
    private boolean useFontScale;
    private float fontScaleFactor2;
    private BookNote highlightNote;
    private BookNote selectedNote;
    private boolean isShowBookName;
    private List<ImageInfo> imageInfos;
    private ImageInfo currentImage;
    private BookNotePoint notePoint;
    private Book book;
    private IBookReadHelp readHelp;
    private INoteAndMarkHelp noteAndMarkHelp;
    private ITypefaceHelp typefaceHelp;
    private IPageCountHelp pageCountHelp;
    private IRenderPage renderPage;
    private ICurrentPageLoadFinishListener pageLoadListener;
    private IShowBookNameHelp bookNameHelper;
    private String currentChapterId;
    private String currentChapterId2;
    private int contentOffsetX;
    private int spaceY;
    int endParagraphIndex;
    int endWordIndex;
    TagBeginPosition tagBeginPosition;
    private Paint linkIndicatorPaint;
    private int horizontalSpacing;
    private boolean isLoaded = false;
    private int pageCapacity = 100;
    private boolean dirty = false;
    private int lastPageIndex = -1;
    private boolean animateEnabled = true;
    private int indentMode = 0;
    private boolean magnifierEnabled = false;
    private Path clipPath = new Path();
    private Matrix magnifierMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private Object[] chapterLoadLock = new Object[0];
    private int pageImageCount = 0;
    private int maxStyleCacheSize = 5;
    private LinkedList<CssStyle> recentStyles = new LinkedList<>();
    private Map<CssStyle, Paint> stylePaintCache = new ConcurrentHashMap<>();
    private LinkedList<CssStyle> recentTitleStyles = new LinkedList<>();
    private Map<CssStyle, Paint> historyPaintCache = new ConcurrentHashMap<>();
    private Object[] styleLock = new Object[0];
    boolean autoHyphenate = true;
    boolean drawRightHandle = true;
    boolean animating = false;
    boolean coverMode = false;
    private int currentChapterRef = -1;
    private int currentChapterIndex = -1;
    private float lastProgress = -1.0F;
    // 已释放标记，释放后异步回调不再处理
    private boolean isCountingPages = false;
    private int pendingPageIndex = -1;
    private Map<RectF, String> linkRegions = new HashMap<>();
    private Queue<String> pendingChapters = new LinkedList<>();
    private int loadingCount = 0;
    private float fontScale = 1.0F;
    private int recycleMode = 0;
    private Rect contentRect = new Rect();
    /**
     * Book-name results are handed to a thread-pool task. Once release() has run they are dropped,
     * and a null list is ignored.
     */
    private IGetValidBookNamesCallback bookNamesCallback = new IGetValidBookNamesCallback() {
        @Override
        public void onGetValidBookNames(String chapterId, List<String> names) {
            if (!isCountingPages && names != null) {
                new SetValidBookNamesTask(chapterId, names).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    };
    // 章节内容获取回调
    private IGetChapterContentListener chapterContentListener = new IGetChapterContentListener() {
        // Runs when content for a chapter arrives and does nothing after release(). An empty id is
        // only logged. Null content marks the chapter with state -1001 and reports a load error,
        // but only when it is the chapter on screen.
        @Override
        public void onGetChapterContent(String chapterId, PrisTextChapter chapter) {
            if (!isCountingPages) {
                try {
                    if (TextUtils.isEmpty(chapterId)) {
                        NTLog.d(TAG,
                                ContextUtil.getContext().getString(R.string.log_get_book_content_chapter_id_is_null));
                    } else if (chapter == null) {
                        NTLog.d(TAG,
                                context.getString(R.string.log_get_book_content_is_null_and_chapter_id_is)
                                + chapterId);
                        if (chapterId.equals(getDisplayedChapterId())) {
                            markChapterState(chapterId, -1001);
                            renderPage.onLoadError();
                        }
                        // Cached state is reset whenever the failed chapter is the current one,
                        // whether or not it is displayed.
                        if (currentChapterId != null && currentChapterId.equals(chapterId)) {
                            resetCachedState();
                        }
                    } else {
                        // The check and the put into loadingTasks happen under one lock, so two
                        // deliveries of the same chapter cannot both start a task. A chapter
                        // already in chapterCache is not parsed again.
                        synchronized (chapterLoadLock) {
                            // 同一章节只启动一个加载任务
                            if (!loadingTasks.containsKey(chapterId) && chapterCache.get(chapterId) == null) {
                                LoadChapterTask task = new LoadChapterTask(chapterId, chapter);
                                // The task lays out against the page height and the content height
                                // truncated to whole pixels.
                                task.configure(pageHeight, (int) contentHeight, 0.0F);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                loadingTasks.put(chapterId, task);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onGetChapterContentError(String chapterId, int code) {
            boolean result = false;
            if (!isCountingPages) {
                try {
                    if (chapterId.equals(getDisplayedChapterId())) {
                        markChapterState(chapterId, code);
                        renderPage.refreshPage();
                        pageLoadListener.onCurrentPageLoadFinish();
                        result = true;
                    } else if (recycleMode == 1) {}
                    if (currentChapterId != null && currentChapterId.equals(chapterId)) {
                        resetCachedState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    };
    HashMap<String, String> anchorMap = new HashMap<>();
    private int pendingPageOffset = 0;
    private int lastChapterIndex = -1;
    private int lastParagraphIndex = -1;
    private Context context;
    private BookTOCManager tocManager;
    private Bitmap backgroundBitmap2;
    private Paint textPaint;
    private int pageWidth;
    private int pageHeight;
    private float leftMargin;
    private float rightMargin;
    private float paragraphSpacing;
    private float bottomMargin;
    private float contentWidth;
    private float contentHeight;
    private Paint backgroundPaint;
    private Paint hyphenPaint;
    private BookNote currentNote;
    private TextSearchInfo searchInfo;
    private Paint highlightPaint;
    private Paint bookmarkPaint;
    private Paint linePaint;
    private Paint backgroundPaint2;
    private Paint borderPaint;
    private Paint headerPaint;
    private Paint backgroundPaint3;
    private boolean fromScroll;
    private String bookName;
    private List<TextSearchInfo> searchResults;
    private Drawable background;
    private Drawable bottomHandle;
    private List<RectF> selectionRects;
    private Drawable backgroundDrawable;
    private List<Rect> highlightRects;
    private Drawable adDrawable;
    private RectF bounds;
    private boolean isReading;
    private boolean isLocked;
    private CacheManager<String, PrisTextChapter> chapterCache;
    private Map<Integer, PrisTextChapter> chapterMap;
    private List<String> chapterIds;
    private Map<String, LoadChapterTask> loadingTasks;
    private int chapterCount;
    private PrisDoublePageInfo currentDoublePage;
    private PrisDoublePageInfo nextDoublePage;
    private PrisDoublePageInfo nextDoublePage2;
    private BookMarkCacher bookMarkCacher;
    private ConfigSet configSet;
    private float dpi;
    private LruCache<String, Bitmap> bitmapCache;
    private Map<String, float[]> imageSizeCache;
    private BaseRecycle recycler;

    /**
     * Page and content sizes start at zero and only become usable once setSelection supplies a
     * real page size.
     */
    public NEBookPageFactory(Context context) {
        this.context = context;
        tocManager = new BookTOCManager();
        backgroundBitmap2 = null;
        textPaint = new Paint();
        pageWidth = 0;
        pageHeight = 0;
        leftMargin = 0.0F;
        rightMargin = 0.0F;
        paragraphSpacing = 0.0F;
        bottomMargin = 0.0F;
        contentWidth = pageWidth - leftMargin - rightMargin;
        contentHeight = pageHeight - paragraphSpacing - bottomMargin;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setTextAlign(Paint.Align.LEFT);
        hyphenPaint = new Paint();
        hyphenPaint.setAntiAlias(true);
        hyphenPaint.setTextAlign(Paint.Align.LEFT);

        currentNote = null;
        searchInfo = null;

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);

        bookmarkPaint = new Paint();
        bookmarkPaint.setAntiAlias(true);
        linePaint = new Paint();
        backgroundPaint2 = new Paint();
        borderPaint = new Paint();
        headerPaint = new Paint();
        backgroundPaint3 = new Paint();

        fromScroll = true;
        bookName = null;
        searchResults = null;
        background = null;
        bottomHandle = null;
        selectionRects = new ArrayList<>();
        backgroundDrawable = null;
        highlightRects = new ArrayList<>();
        adDrawable = null;
        bounds = new RectF();
        isReading = false;
        isLocked = false;
        chapterCache = new CacheManager<>();
        chapterMap = new HashMap<>();
        chapterIds = new ArrayList<>();
        loadingTasks = new HashMap<>();
        chapterCount = 0;
        currentDoublePage = new PrisDoublePageInfo();
        nextDoublePage = new PrisDoublePageInfo();
        nextDoublePage2 = new PrisDoublePageInfo();
        bookmarkPaint.setTypeface(Typeface.DEFAULT);
        NETextHyphenator.getInstance().loadLanguage("en");
        bookMarkCacher = new BookMarkCacher();
        configSet = new ConfigSet();
        dpi = this.context.getResources().getDisplayMetrics().densityDpi;

        // Heap limit in KB; the bitmap cache is sized in KB too. Example: a 256 MB heap is 262144
        // KB, which is above 200, so the cache gets 262144 / 16 = 16384 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() >> 10);
        int cacheSize = maxMemory > 200 ? (maxMemory / 16) : (maxMemory / 12);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return computeSize(key, value);
            }

            protected int computeSize(String key, Bitmap value) {
                // Size in KB to match the cache limit. Example: a 1080 x 1920 ARGB_8888 bitmap has
                // 4320 row bytes, and 4320 * 1920 = 8294400 bytes, which >> 10 gives 8100. Bitmaps
                // under 1 KB count as 0.
                return value.getRowBytes() * value.getHeight() >> 10;
            }

            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // A bitmap leaving the cache is recycled unless it is being replaced by itself. No
                // caller may keep drawing a bitmap after it has been evicted, removed or cleared
                // by evictAll.
                if (oldValue != newValue && oldValue != null && !oldValue.isRecycled()) {
                    try {
                        oldValue.recycle();
                    } catch (Exception ignored) {
                        // recycle 失败时忽略
                    }
                }
            }
        };

        imageSizeCache = new HashMap<>();
        recycler = createRecycle(recycleMode);
    }

    /**
     * Keeps two small paint caches, one for isStartEnd styles and one for the rest, each holding
     * at most maxStyleCacheSize entries. New styles go to the front and the last one is dropped,
     * so eviction follows insertion order; a cache hit does not move a style forward. Lookup
     * relies on CssStyle's equals and hashCode.
     */
    private Paint getCachedPaint(CssStyle baseAttrKey, boolean isStartEnd) {
        synchronized (styleLock) {
            // 选择正确的缓存和列表
            Map<CssStyle, Paint> paintCache = isStartEnd ? historyPaintCache : stylePaintCache;
            LinkedList<CssStyle> recentStyles = isStartEnd ? recentTitleStyles : this.recentStyles;

            // 检查缓存中是否已存在
            Paint paint = paintCache.get(baseAttrKey);
            if (paint == null) {
                // 不存在则创建新Paint
                paint = createPaint(baseAttrKey, isStartEnd);
                // 更新缓存
                if (recentStyles.size() >= maxStyleCacheSize) {
                    try {
                        CssStyle oldest = recentStyles.getLast();
                        paintCache.remove(oldest);
                        recentStyles.remove(oldest);
                    } catch (NoSuchElementException e) {
                        e.printStackTrace();
                    }
                }
                // The list and the map must change together. A style only in the map would never
                // be evicted, and one only in the list would be rebuilt on every lookup.
                recentStyles.addFirst(baseAttrKey);
                paintCache.put(baseAttrKey, paint);
            }
            return paint;
        }
    }

    /**
     * Builds the Paint for one style. Title paints start from the title typeface; all others go
     * through resolveTypeface.
     */
    private Paint createPaint(CssStyle attrs, boolean isTitle) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
        Typeface typeface;

        try {
            // 1. 配置 Typeface（字体样式：粗体/斜体）
            Typeface baseTypeface;

            if (isTitle) {
                baseTypeface = getTitleTypeface();
            } else {
                baseTypeface = resolveTypeface(attrs);
            }

            // 根据样式组合设置 Typeface
            if (attrs.isBold() && attrs.isItalic()) {
                typeface = Typeface.create(baseTypeface, Typeface.BOLD_ITALIC);
                // Fake bold and the -0.3 skew are applied on top of the styled typeface, so the
                // text is emboldened or slanted whatever faces the typeface provides.
                paint.setFakeBoldText(true);
                paint.setTextSkewX(-0.3f); // 斜体倾斜度
            } else if (attrs.isBold()) {
                typeface = Typeface.create(baseTypeface, Typeface.BOLD);
                paint.setFakeBoldText(true);
            } else if (attrs.isItalic()) {
                typeface = Typeface.create(baseTypeface, Typeface.ITALIC);
                paint.setTextSkewX(-0.3f);
            } else {
                typeface = Typeface.create(baseTypeface, Typeface.NORMAL);
            }
            paint.setTypeface(typeface);
            // 有明确颜色时使用之，类型 6-11 使用 altTextColor，其余使用 textColor
            if (attrs.hasColor()) {
                paint.setColor(attrs.getColor());
            } else {
                byte type = attrs.getType();
                if (type != 6 && type != 7 && type != 8 && type != 9 && type != 10 && type != 11) {
                    paint.setColor(textColor);
                } else {
                    paint.setColor(altTextColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 2. 配置字体大小
        paint.setTextSize(resolveFontSize(attrs));

        // 3. 配置边框相关 Paint
        if (attrs.hasBorder() && attrs.getBorderStyle() == 2) {
            // 虚线边框样式
            paint.setPathEffect(new DashPathEffect(attrs.getDashPattern(), 0.0F));
        }

        return paint;
    }

    /**
     * Generic family names map to the platform typefaces. Any other name is asked of typefaceHelp,
     * falling back to the bold or default typeface when there is no helper or it returns null. For
     * generic names, bold is left to createPaint.
     */
    private Typeface resolveTypeface(CssStyle attrs) {
        Typeface typeface;
        if (!attrs.hasFontFamily()) {
            if (attrs.isBold()) {
                typeface = getBoldTypeface();
            } else {
                typeface = getDefaultTypeface();
            }
        } else {
            String fontFamily = attrs.getFontFamilyName();
            if (fontFamily.equals("monospace")) {
                typeface = Typeface.MONOSPACE;
            } else if (fontFamily.equals("sans-serif")) {
                typeface = Typeface.SANS_SERIF;
            } else if (fontFamily.equals("serif")) {
                typeface = Typeface.SERIF;
            } else {
                typeface = null;
                if (typefaceHelp != null) {
                    typeface = typefaceHelp.getTypeface(fontFamily);
                }
                if (typeface == null) {
                    if (attrs.isBold()) {
                        typeface = getBoldTypeface();
                    } else {
                        typeface = getDefaultTypeface();
                    }
                }
            }
        }
        return typeface;
    }

    /**
     * Never returns null: falls back to Typeface.DEFAULT when there is no helper or the helper
     * gives null.
     */
    private Typeface getTitleTypeface() {
        Typeface tf = null;
        if (typefaceHelp != null) {
            tf = typefaceHelp.getTitleTypeface();
        }
        return tf == null ? Typeface.DEFAULT : tf;
    }

    private Typeface getDefaultTypeface() {
        Typeface tf = null;
        if (typefaceHelp != null) {
            tf = typefaceHelp.getDefaultTypeface();
        }
        return tf == null ? Typeface.DEFAULT : tf;
    }

    /**
     * Same fallback rule, but with Typeface.DEFAULT_BOLD.
     */
    private Typeface getBoldTypeface() {
        Typeface tf = null;
        if (typefaceHelp != null) {
            tf = typefaceHelp.getBoldTypeface();
        }
        return tf == null ? Typeface.DEFAULT_BOLD : tf;
    }

    /**
     * Tear-down order matters here. isCountingPages is raised first so chapter and book-name
     * callbacks arriving from other threads return early. clearCache runs before the caches it
     * clears are set to null. Afterwards tocManager, the paints and most caches are null, so the
     * instance is not to be used again after this call.
     */
    @Override
    public void release() {
        // 标记正在销毁，防止异步回调继续访问已回收的资源
        isCountingPages = true;
        clearCache();
        contentRect.setEmpty();
        tocManager = null;
        pageWidth = 0;
        pageHeight = 0;
        leftMargin = 0.0F;
        rightMargin = 0.0F;
        paragraphSpacing = 0.0F;
        bottomMargin = 0.0F;
        notifyPagesChanged();
        clearTurnOverQueue();
        // All sizes were zeroed above, so this leaves both content sizes at zero.
        contentWidth = pageWidth - leftMargin - rightMargin;
        contentHeight = pageHeight - paragraphSpacing - bottomMargin;
        currentDoublePage = null;
        nextDoublePage = null;
        nextDoublePage2 = null;
        currentNote = null;
        searchInfo = null;
        bookName = null;
        searchResults = null;
        fromScroll = true;
        background = null;
        bottomHandle = null;
        selectionRects = null;
        backgroundDrawable = null;
        adDrawable = null;
        bounds = null;
        isReading = false;
        isLocked = false;
        chapterCache = null;
        // chapterMap is cleared but kept, unlike most fields here.
        chapterMap.clear();
        chapterIds = null;
        loadingTasks = null;
        backgroundPaint = null;
        hyphenPaint = null;
        bookmarkPaint = null;
        highlightPaint = null;
        textPaint = null;
        linePaint = null;
        backgroundPaint2 = null;
        context = null;
        backgroundBitmap = null;
        anchorMap.clear();
        anchorMap = null;
        highlightRects.clear();
        highlightRects = null;
        recentStyles.clear();
        recentStyles = null;
        stylePaintCache.clear();
        stylePaintCache = null;
        recentTitleStyles.clear();
        recentTitleStyles = null;
        historyPaintCache.clear();
        historyPaintCache = null;
        bookMarkCacher = null;
        configSet = null;
        pageCountManager = null;
        linkRegions.clear();
        linkRegions = null;
        recycleBuffer();
        // Undoes the language loaded into the hyphenator in the constructor.
        NETextHyphenator.getInstance().clear();
    }

    /**
     * Drops the book and all per-book state. evictAll recycles every cached bitmap through
     * entryRemoved. The double-page objects are cleared rather than replaced, so they must still
     * be non-null here; release() calls this before nulling them.
     */
    private void resetPageState() {
        currentNote = null;
        searchInfo = null;
        bookName = null;
        notifyPagesChanged();
        if (searchResults != null) {
            searchResults.clear();
        }
        clearTurnOverQueue();
        chapterCache.clear();
        chapterMap.clear();
        chapterIds.clear();
        loadingTasks.clear();
        if (bookMarkCacher != null) {
            bookMarkCacher.clear();
        }
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        if (imageSizeCache != null) {
            imageSizeCache.clear();
        }
        currentDoublePage.clear();
        nextDoublePage.clear();
        nextDoublePage2.clear();
        book = null;
    }

    private void recycleBuffer() {
        if (backgroundBitmap2 != null) {
            backgroundBitmap2.recycle();
            backgroundBitmap2 = null;
        }
    }

    @Override
    public void setAutoPaging(boolean autoMode) {
        fromScroll = autoMode;
    }

    /**
     * Content width is recomputed only when a page width is known. Before that, setSelection
     * computes it from the stored value.
     */
    @Override
    public void setLineSpacing(float lineSpace) {
        leftMargin = lineSpace;
        if (pageWidth > 0) {
            contentWidth = pageWidth - leftMargin - rightMargin;
        }
    }

    @Override
    public void setVerticalSpacing(float verticalSpace) {
        rightMargin = verticalSpace;
        if (pageWidth > 0) {
            contentWidth = pageWidth - leftMargin - rightMargin;
        }
    }

    /**
     * contentRect spans the full width and runs from paragraphSpacing down to pageHeight -
     * bottomMargin, both truncated to int. Example: a page 1920 high with values 60 and 80 gives
     * top 60, bottom 1840 and contentHeight 1780.
     */
    @Override
    public void setLetterSpacing(float letterSpace) {
        paragraphSpacing = letterSpace;
        if (pageHeight > 0) {
            contentHeight = pageHeight - paragraphSpacing - bottomMargin;
            contentRect.set(0, (int) paragraphSpacing, pageWidth, (int) (pageHeight - bottomMargin));
        }
    }

    @Override
    public void setParagraphSpacing(float parSetting) {
        bottomMargin = parSetting;
        if (pageHeight > 0) {
            contentHeight = pageHeight - paragraphSpacing - bottomMargin;
            contentRect.set(0, (int) paragraphSpacing, pageWidth, (int) (pageHeight - bottomMargin));
        }
    }

    @Override
    public float getTextScale() {
        return this.paragraphSpacing;
    }

    @Override
    public float getLineSpacing() {
        return this.bottomMargin;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        backgroundPaint.setColor(this.textColor);
        hyphenPaint.setColor(this.textColor);
        // 已缓存的 Paint 同步新颜色
        onBookOpened(historyPaintCache);
        onBookOpened(stylePaintCache);
    }

    @Override
    public void setTopMargin(float TopMargin) {
        backgroundPaint.setTextSize(TopMargin);
        hyphenPaint.setTextSize(TopMargin);
        // The hyphen is measured after the paint's size changes, so the width matches the new text
        // size.
        hyphenWidth = hyphenPaint.measureText("-");
        textSize = TopMargin;
        configSet.setTextSize(TopMargin);
    }

    @Override
    public void setTextScale(float spacingMult2) {
        bookmarkPaint.setTextSize(spacingMult2);
        // 计算行高
        Paint.FontMetrics fm = bookmarkPaint.getFontMetrics();
        // ascent is negative, so this gives the full height. Example: ascent -28 and descent 7
        // give 35.
        lineHeight = fm.descent - fm.ascent;
    }

    @Override
    public void setWordSpacing(float wordSpacing) {
        this.fontScaleFactor = wordSpacing;
    }

    @Override
    public void setSpeed(int speed) {
        this.bitmapConfig = speed;
    }

    @Override
    public void setMaxLines(int maxLines) {
        bookmarkPaint.setColor(maxLines);
    }

    @Override
    public void setBottomMargin(int bottomMargin) {
        this.highlightColor = bottomMargin;
    }

    @Override
    public void setPageStyle(int pageStyle) {
        columnIndex = pageStyle;
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        noteColor = layoutMode;
    }

    @Override
    public void setIndent(int indent) {
        this.layoutMode = indent;
    }

    @Override
    public void setHorizontalScale(float scale) {
        centerOffset = scale / 2.0F;
    }

    @Override
    public void setPageIndex(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        // pageCapacity is forwarded to configSet as the line space.
        configSet.setLineSpace(this.pageCapacity);
    }

    @Override
    public void setTextIndent(float textIndent) {
        this.fontScale = textIndent;
    }

    @Override
    public void setUseTypeface(boolean serif) {
        useFontScale = serif;
    }

    /**
     * Re-lays out the current position after a size or style change, and does nothing after
     * release(). The style caches are emptied so paints are rebuilt with current settings on next
     * use.
     */
    @Override
    public void nextPage() {
        int offset = 0;
        if (isCountingPages) return;

        recentStyles.clear();
        stylePaintCache.clear();
        recentTitleStyles.clear();
        historyPaintCache.clear();

        // 重新计算布局参数
        contentWidth = pageWidth - leftMargin - rightMargin;
        contentHeight = pageHeight - paragraphSpacing - bottomMargin;
        contentRect.set(0, (int) paragraphSpacing, pageWidth, (int) (pageHeight - bottomMargin));

        if (currentDoublePage != null && currentDoublePage.hasLeft()) {
            setPageImages(new ArrayList<>());
            currentChapterId = currentDoublePage.getChapterName();
            currentChapterRef = currentDoublePage.leftPage.getPosition().paragraphIndex;
            currentChapterIndex = currentDoublePage.leftPage.getPosition().charOffset;
            try {
                BookCatalog entry = tocManager.findCatalog(currentChapterId);
                PrisTextChapter textChapter = null;
                if (entry == null) {
                    // Without a catalog entry the chapter is looked up by index, and pages marked
                    // as end use the chapter length as that index. The chapter then reopens at the
                    // left page's start paragraph.
                    int index = currentDoublePage.isLeftEndMarked() ? currentDoublePage.getChapterLength() : currentDoublePage.getChapterIndex();
                    textChapter = getChapter(index);
                    if (textChapter != null) {
                        offset = currentDoublePage.leftPage.startParagraph;
                        markChapterState(currentChapterId, currentDoublePage.leftPage.getPageIndex());
                    }
                }
                // Falls back to requesting the catalog entry's chapter when no chapter was found
                // by index.
                openChapter(textChapter == null ? requestChapter(entry, true) : textChapter, offset, 0, true);
                renderPage.refreshPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fg must be non-null, because its width is read at once.
     */
    @Override
    public void setForeground(Bitmap fg) {
        this.backgroundBitmap = fg;
        this.backgroundBitmapWidth = this.backgroundBitmap.getWidth();
    }

    @Override
    public void setStrokeWidth(int borderWidth) {
        this.backgroundColor2 = borderWidth;
        backgroundPaint2.setColor(this.backgroundColor2);
    }

    @Override
    public void setOverlay(Drawable overlay) {
        this.adDrawable = overlay;
    }

    @Override
    public void setAntiAlias(boolean value) {
        this.animateEnabled = value;
    }

    @Override
    public void setBackground(Bitmap bitmap) {
        this.commentBitmap = bitmap;
    }

    @Override
    public void setItalic(boolean value) {
        this.magnifierEnabled = value;
    }

    @Override
    public void setPageDrawable(Drawable pageDrawable) {
        this.background = pageDrawable;
    }

    @Override
    public void setWatermark(Drawable bottomHandle) {
        this.bottomHandle = bottomHandle;
    }

    @Override
    public void setCover(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    @Override
    public void setSelection(int pageWidth, int pageHeight) {
        // Only a real size change reallocates the page bitmap and re-lays out. The old bitmap is
        // recycled first, so if allocation runs out of memory backgroundBitmap2 stays null and
        // isLoaded keeps its earlier value; nextPage still runs.
        if (this.pageWidth != pageWidth || this.pageHeight != pageHeight) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            contentWidth = this.pageWidth - leftMargin - rightMargin;
            contentHeight = this.pageHeight - paragraphSpacing - bottomMargin;
            contentRect.set(0, (int) paragraphSpacing, this.pageWidth, (int) (this.pageHeight - bottomMargin));

            try {
                recycleBuffer();
                backgroundBitmap2 = BookUtils.createBitmap(this.pageWidth, this.pageHeight, bitmapConfig);
                isLoaded = true;
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            nextPage();
        }
    }

    @Override
    public BookProgress getReadProgress() {
        // Returns null until a left page has been laid out.
        if (!currentDoublePage.hasLeft()) {
            return null;
        }
        int pageNum = currentDoublePage.leftPage.getChapterInfo().getIndex();
        String chapterId;
        // Pages marked as end report the chapter index as the chapter id string.
        if (currentDoublePage.isLeftEndMarked()) {
            chapterId = String.valueOf(pageNum);
        } else {
            chapterId = currentDoublePage.getChapterName();
        }
        int scrollX = currentDoublePage.leftPage.getPosition().paragraphIndex;
        int scrollY = currentDoublePage.leftPage.getPosition().charOffset;
        float scrollYPercent = getScrollOffset();
        float readProgress = computeReadProgress(currentDoublePage.leftPage);
        return new BookProgress(chapterId, pageNum, scrollX, scrollY, scrollYPercent, readProgress);
    }

    @Override
    public void clearCache() {
        resetPageState();
    }

    @Override
    public void setBook(Book book) {
        this.book = book;
        tocManager.setBook(book);
        if (pageCountManager != null) {
            pageCountManager.setBook(this.book);
        }
    }

    /**
     * Returns 1 when a chapter was opened and -1 otherwise, including on any exception. If the
     * saved chapter id has no catalog entry and its index finds nothing, the first catalog entry
     * is used.
     */
    @Override
    public int getMode(boolean entryChapter) {
        int i = -1;
        try {
            currentChapterId = book.getChapterId();
            currentChapterRef = book.getParagraphIndex();
            currentChapterIndex = book.getCharOffset();
            BookCatalog entry = tocManager.findCatalog(currentChapterId);
            PrisTextChapter need = null;
            if (entry == null) {
                need = getChapter(book.getChapterIndex());
                if (need == null) {
                    entry = tocManager.getCatalog(0);
                }
            }
            if (need == null) {
                need = requestChapter(entry, entryChapter);
            }
            if (need != null) {
                // Only a placeholder chapter whose title matches the saved id reopens at the saved
                // paragraph and character offset. Any other chapter opens at its start.
                if (need.isPlaceholder() && currentChapterId != null && currentChapterId.equals(need.getTitle())) {
                    openChapter(need, currentChapterRef, currentChapterIndex, entryChapter);
                    resetCachedState();
                } else {
                    openChapter(need, 0, 0, entryChapter);
                }
                i = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String logOpenBookException = "";
            // context is null after release(), so the log message then has an empty prefix.
            if (context != null) {
                logOpenBookException = context.getString(R.string.log_open_book_exception);
            }
            NTLog.e(TAG, logOpenBookException + e.getMessage());
        }
        return i;
    }
}

package com.cydanex.commonreader.book.builder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import com.cydanex.commonreader.BookProgress;
import com.cydanex.commonreader.IBookReadHelp;
import com.cydanex.commonreader.IGetChapterContentListener;
import com.cydanex.commonreader.IGetPageCountCallback;
import com.cydanex.commonreader.IGetValidBookNamesCallback;
import com.cydanex.commonreader.INoteAndMarkHelp;
import com.cydanex.commonreader.IPageCountHelp;
import com.cydanex.commonreader.IShowBookNameHelp;
import com.cydanex.commonreader.ITypefaceHelp;
import com.cydanex.commonreader.ImageInfo;
import com.cydanex.commonreader.R;
import com.cydanex.commonreader.book.formats.html.CssStyle;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenationInfo;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenator;
import com.cydanex.commonreader.book.model.Book;
import com.cydanex.commonreader.book.model.BookCatalog;
import com.cydanex.commonreader.book.model.BookNameIndex;
import com.cydanex.commonreader.book.model.BookNote;
import com.cydanex.commonreader.book.model.ConfigSet;
import com.cydanex.commonreader.book.model.Mark;
import com.cydanex.commonreader.book.model.PageCountEntity;
import com.cydanex.commonreader.book.model.PositionInfo;
import com.cydanex.commonreader.book.model.PrisDoublePageInfo;
import com.cydanex.commonreader.book.model.PrisPageInfo;
import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.cydanex.commonreader.book.model.PrisTextLine;
import com.cydanex.commonreader.book.model.PrisTextParagraph;
import com.cydanex.commonreader.book.model.PrisWordBlock;
import com.cydanex.commonreader.book.model.PrisWordUnit;
import com.cydanex.commonreader.book.model.TextChapterBase;
import com.cydanex.commonreader.book.model.TextSearchInfo;
import com.cydanex.commonreader.book.model.TurnPageProbe;
import com.cydanex.commonreader.book.util.BookMarkCacher;
import com.cydanex.commonreader.book.util.BookUtils;
import com.cydanex.commonreader.book.util.CacheManager;
import com.cydanex.commonreader.book.util.ContextUtil;
import com.cydanex.commonreader.book.util.PageCountManager;
import com.cydanex.commonreader.log.NTLog;
import com.cydanex.commonreader.view.Recycle;
import com.cydanex.commonreader.view.ViewHolder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lays out paragraph text into PrisTextLine objects: it measures units, groups them into
 * unbreakable blocks, breaks lines, hyphenates English words and justifies the free space.
 *
 * Renders one reader page onto a Canvas: text lines, note highlights and selection handles,
 * name-index hit rects, footer title and paragraph backgrounds. The mode argument picks the left x
 * origin: 0 and 1 start at marginLeft, 2 starts at half the width plus centerOffset.
 *
 * Hit-tests touches and draws paragraph decorations for reader pages. The touch methods share
 * selection state (selectionRects, the handles, currentNote, notePoint, lastPageIndex), so the
 * order they are called in matters.
 *
 * Page factory that hit-tests touches against laid-out lines to grow or move the current note
 * selection, saves or deletes notes through noteMarkHelper, and draws loading, failure and
 * chapter-state pages. lastPageIndex picks the note mode: 0 adds currentNote as a new note, 2
 * updates it after merging, 1 only sets the remark and updates, and -1 follows invalidateAll.
 *
 * Page factory that lays out chapters and feeds pages to the renderer. The nested recyclers keep a
 * window of pages: the vertical one tracks each page's start line and the horizontal one each
 * page's horizontal offset.
 */
public class NEBookPageFactory implements IBookPageFactory {

    private static final String TAG = "NEBookPageFactory";

    /**
     * Anchor of the word where a new note began; canStartNote compares later touches against it.
     * getPageAt stores the paragraph index in endOffset.
     */
    static class BookNotePoint {
        int endOffset;
        // 字符序号
        int charOffset;
        int chapterIndex;
    }

    /**
     * Snapshot of currentNote's start, taken when a drag begins in cover mode. probeTurnPage
     * stores the chapter index in beginOffset, the paragraph index in beginLine, the char offset
     * in beginParagraph and the word index in beginWord.
     */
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
                        NTLog.debug(TAG,
                                ContextUtil.getContext().getString(R.string.log_get_book_content_chapter_id_is_null));
                    } else if (chapter == null) {
                        NTLog.debug(TAG,
                                context.getString(R.string.log_get_book_content_is_null_and_chapter_id_is)
                                + chapterId);
                        if (chapterId.equals(currentDoublePage.getChapterName())) {
                            setChapterState(chapterId, -1001);
                            renderPage.onLoadError();
                        }
                        // Cached state is reset whenever the failed chapter is the current one,
                        // whether or not it is displayed.
                        if (currentChapterId != null && currentChapterId.equals(chapterId)) {
                            resetBookmarkState();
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
                                task.setLayoutParams(pageHeight, (int) contentHeight, 0.0F);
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
                    if (chapterId.equals(currentDoublePage.getChapterName())) {
                        setChapterState(chapterId, code);
                        renderPage.refreshPage();
                        pageLoadListener.onCurrentPageLoadFinish();
                        result = true;
                    } else if (recycleMode == 1) {}
                    if (currentChapterId != null && currentChapterId.equals(chapterId)) {
                        resetBookmarkState();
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
    private float borderSpace;

    private float defaultSpacing;

    private float letterSpacing;
    private float marginBottom;
    int startIndex;
    int endIndex;

    private boolean useAltStyle;

    // percentage applied to the vertical spacing of lines
    private int fontScalePercent = 100;
    /**
     * Stays -1 until setTextSizeFor stores a progress.
     */
    private float cachedProgress = -1.0F;
    private INoteAndMarkHelp noteMarkHelper;
    /**
     * Set by layoutPage; setTextSizeFor puts both back to -1 when it stores a progress instead.
     */
    private int bookmarkParagraphIndex = -1;
    private int bookmarkWordIndex = -1;
	private String fontFamilyName;
	private String highlightedElement;
	private Rect selectionRect;
	private int rowSpacePercent;
	private int bookMarkState;
	int realDrawBottomPosY;
	int realDrawTopPositionY;
	private int overrideColor = 0;
	private int highlightedParagraph = -1;
	HashMap<String, String> propertyMap = new HashMap<>();
	private Bitmap pageBitmap;
	private Paint textPaint2;
	protected float topMargin;
	private Paint footerPaint;
	private Drawable defaultImageDrawable;
    private boolean enabled;
    int markStart;
    int markEnd;
	private int backgroundColor;
	private int alignMode;
	private int bottomInset;
	boolean featureEnabled = false;
	boolean secondFeatureEnabled = false;

    private float scrollTextLeft;
    private Bitmap borderBitmap;
    private boolean altStyle;
    private BookNote mNote;
    int state;
    private boolean isBusy = false;
    private int showAd = 0;
    boolean drawStartHandle = true;
    boolean canChangePage = true;
    boolean speakBook = false;
    boolean auxFlag = false;
    private Map<RectF, String> highlightMap = new HashMap<>();
    private int Code = 0;
    private int mWidth;
    private int mHeight;
    private float marginLeft;
    private float marginRight;
    private float paddingTop;
    private float paddingBottom;

	private boolean probeBackward;

	private boolean endHandleDrag;

	boolean showEndHandle = true;

	boolean animPageOnly = false;

	private Paint titlePaint;

	private Paint selectionPaint;

    private int x;
    private int noteColor2;

	private int chapterIndex;

	private int pageMode;

	private int chapterLoadCount = 0;
    private int layoutTop;
    private int clientWidth;
    private int clientHeight;
    private boolean layoutPending;
    private int fontColor;
    private int density;
    private boolean displayNote;
    private String loadingText;
    private int loadingTextColor;
    int selectionStart;
    int selectionEnd;
    boolean drawLeftHandle = true;
    boolean selectMode = false;
    boolean noteMode = false;
    HashMap<String, String> attributeMap = new HashMap<>();
    private boolean nightMode;
    private Drawable bookmarkDrawable;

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
        NETextHyphenator.getInstance().loadPatterns("en");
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
        if (attrs.hasBorderLeftStyle() && attrs.getBorderLeftStyle() == 2) {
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
            String fontFamily = attrs.getFontFamily();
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
        resetTurnOver();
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
        resetTurnOver();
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
        applyStyleColors(historyPaintCache);
        applyStyleColors(stylePaintCache);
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
            imageInfos = new ArrayList<>();
            currentChapterId = currentDoublePage.getChapterName();
            currentChapterRef = currentDoublePage.leftPage.getFirstLine().chapterStart;
            currentChapterIndex = currentDoublePage.leftPage.getFirstLine().paragraphIndex;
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
                        offset = currentDoublePage.leftPage.getFirstLine().chapterStart;
                        setChapterState(currentChapterId, currentDoublePage.leftPage.pageIndex);
                    }
                }
                // Falls back to requesting the catalog entry's chapter when no chapter was found
                // by index.
                jumpToChapter(textChapter == null ? loadChapter(entry, true) : textChapter, offset, 0, true);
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
        int pageNum = currentDoublePage.leftPage.getFirstChapter().getIndex();
        String chapterId;
        // Pages marked as end report the chapter index as the chapter id string.
        if (currentDoublePage.isLeftEndMarked()) {
            chapterId = String.valueOf(pageNum);
        } else {
            chapterId = currentDoublePage.getChapterName();
        }
        int scrollX = currentDoublePage.leftPage.getFirstLine().chapterStart;
        int scrollY = currentDoublePage.leftPage.getFirstLine().paragraphIndex;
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
                need = loadChapter(entry, entryChapter);
            }
            if (need != null) {
                // A laid-out chapter whose title matches the saved id reopens at the saved paragraph
                // and character offset; one still loading keeps them for when it is laid out.
                if (need.isPlaceholder() && currentChapterId != null && currentChapterId.equals(need.getTitle())) {
                    jumpToChapter(need, currentChapterRef, currentChapterIndex, entryChapter);
                    resetBookmarkState();
                } else {
                    bookmarkParagraphIndex = currentChapterRef;
                    bookmarkWordIndex = currentChapterIndex;
                    jumpToChapter(need, 0, 0, entryChapter);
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
            NTLog.error(TAG, logOpenBookException + e.getMessage());
        }
        return i;
    }



    /**
     * Explicit CSS colors take priority. Otherwise style types 6 to 11 use altTextColor and all
     * others use textColor. A null or empty map is a no-op.
     */
    private void applyStyleColors(Map<CssStyle, Paint> stylePaints) {

        if (stylePaints != null && !stylePaints.isEmpty()) {
            for (Map.Entry<CssStyle, Paint> sp : stylePaints.entrySet()) {
                CssStyle style = sp.getKey();
                Paint paint = sp.getValue();

                if (style.hasColor()) {
                    paint.setColor(style.getColor());
                } else {
                    byte styleType = style.getType();
                    if (styleType == 6
                            || styleType == 7
                            || styleType == 8
                            || styleType == 9
                            || styleType == 10
                            || styleType == 11) {
                        paint.setColor(altTextColor);
                    } else {
                        paint.setColor(textColor);
                    }
                }
            }
        }
    }


    /**
     * Sets each page's height. Displayable pages get defaultEndOffset, filled full pages get
     * defaultStartOffset, and the rest are measured from their lines.
     */
    private void layoutPageOffsets(PrisTextChapter textChapter, int defaultEndOffset, int defaultStartOffset, float pageOffset) {
        if (textChapter == null) {
            return;
        }

        List<PrisPageInfo> pages = textChapter.getPages();
        for (PrisPageInfo page : pages) {
            if (isPageDisplayable(page)) {
                page.setStartCount(defaultEndOffset);
            } else if (page.isFullPage() && readHelp.isHelperReady()) {
                page.setStartCount(defaultStartOffset);
            } else {
                List<PrisTextLine> lines = page.getLines();
                if (lines != null) {
                    PrisTextLine firstLine = page.getLine(0);
                    float offset = 0;
                    int count = lines.size();
                    for (int i = 0; i < count; i++) {
                        PrisTextLine line = lines.get(i);
                        if (i > 0) {
                            offset += line.getLineGap();
                        }
                        // pageOffset is added once per line, not once per page. Line bottom is
                        // treated as the line's height: two lines with bottom 20, gap 5, bottom
                        // gap 3 and pageOffset 0 end at 51, and a top gap of 4 gives a height of
                        // 55.
                        float end = offset + line.bottom + pageOffset;
                        if (i == (count - 1) && !isVerticalMode()) {
                            offset = end + line.getLastBottomGap();
                        } else {
                            offset = end + line.getBottomGap();
                        }
                    }

                    float offsetEnd = 0;
                    if (isVerticalMode() && firstLine.lineIndex != 0) {
                        offsetEnd = offset + firstLine.getLineGap();
                    } else {
                        offsetEnd = offset + firstLine.getTopGap();
                    }

                    // The measured height is capped at defaultStartOffset. Stretch pages are then
                    // raised to exactly that value when filling is on.
                    if (offsetEnd > defaultStartOffset) {
                        offsetEnd = defaultStartOffset;
                    }
                    if (page.isLastPage() && readHelp.isHelperReady()) {
                        offsetEnd = (int) Math.max(offsetEnd, defaultStartOffset);
                    }
                    page.setStartCount((int) offsetEnd);
                } else {
                    // A page without a line list gets height 0.
                    page.setStartCount(0);
                }
            }
        }
    }

    /**
     * Rebuilds the chapter's page list from its paragraph lines, fitting each line into
     * contentHeight.
     */
    private void paginate(PrisTextChapter textChapter) {
        if (textChapter == null) {
            return;
        }
        textChapter.clearPages();
        float lengthNow = 0;
        float pageLength = contentHeight;
        PrisPageInfo currentPage = new PrisPageInfo();
        boolean isVertical = isVerticalMode();
        int parasCount = textChapter.getParagraphCount();
        for (int i = 0; i < parasCount; i++) {
            PrisTextParagraph para = textChapter.getParagraph(i);
            // A type 40 paragraph ends a non-empty page and contributes no lines of its own. On an
            // empty page it is laid out like any other paragraph.
            if (currentPage.getLines().size() > 0 && para.getKind() == 40) {
                textChapter.addPage(currentPage);
                currentPage = new PrisPageInfo();
                lengthNow = 0;
                continue;
            }

            int lineSize = para.getLineCount();
            for (int j = 0; j < lineSize; j++) {
                PrisTextLine line = para.getLine(j);
                // A full-page image always sits alone on a page. Any partly filled page is closed
                // first.
                if (para.getKind() == 10 && para.isPageBreakAfter()) {
                    if (lengthNow == 0) {
                        currentPage.addLine(line);
                        textChapter.addPage(currentPage);
                        currentPage = new PrisPageInfo();
                        lengthNow = 0;
                    } else {
                        textChapter.addPage(currentPage);
                        currentPage = new PrisPageInfo();
                        currentPage.addLine(line);
                        textChapter.addPage(currentPage);

                        currentPage = new PrisPageInfo();
                        lengthNow = 0;
                    }
                } else if (para.getKind() == 41) {
                    float lastIncrease = lengthNow > 0 ? line.bottom : 0;
                    if (lengthNow + lastIncrease > pageLength) {
                        // the line does not fit: start a new page and retry it there
                        textChapter.addPage(currentPage);
                        currentPage = new PrisPageInfo();
                        // Stepping j back makes the loop take the same line again on the fresh
                        // page, where lengthNow is 0.
                        j -= 1;
                        lengthNow = 0;
                    } else {
                        float increase = lengthNow > 0 ? line.bottom : 0;
                        lengthNow += increase;
                        currentPage.addLine(line);
                    }

                } else if (line.hasTopSpace && para.getMaxHeight() > 0
                        && lengthNow + para.getMaxHeight() > pageLength) {
                    textChapter.addPage(currentPage);
                    currentPage = new PrisPageInfo();
                    j -= 1;
                    lengthNow = 0;
                } else {
                    float lastIncrease = lengthNow > 0 ? line.getLineGap() : line.getTopGap();
                    float lastLine = lengthNow + lastIncrease + line.bottom;
                    float lineDiff = isVertical ? line.getBottomGap() : line.getLastBottomGap();
                    if (lastLine + lineDiff > pageLength) {
                        if (para.getKind() == 10) {
                            // An image line that overflows stays on the current page if the space
                            // left is more than two thirds of its height: with pageLength 800,
                            // lengthNow 600 and bottom 270, 200 > 180, so the line is kept and the
                            // page is closed.
                            if (pageLength - lengthNow > 2 * line.bottom / 3) {
                                currentPage.addLine(line);
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                lengthNow = 0;

                            } else {
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                j -= 1;
                                lengthNow = 0;
                            }
                        } else {
                            // On an empty page an oversized line is placed alone on its own page,
                            // because sending it back to a new page would leave it just as
                            // oversized.
                            if (lengthNow == 0) {
                                currentPage.addLine(line);
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                lengthNow = 0;
                            } else {
                                textChapter.addPage(currentPage);
                                currentPage = new PrisPageInfo();
                                j -= 1;
                                lengthNow = 0;
                            }
                        }
                    } else {
                        float increase = lengthNow > 0 ? line.getLineGap() : line.getTopGap();
                        lengthNow += increase + line.bottom + line.getBottomGap();
                        currentPage.addLine(line);
                    }
                }
            }
        }

        // Keeps the last partly filled page. An empty trailing page is dropped.
        if (currentPage.getLines().size() > 0) {
            textChapter.addPage(currentPage);
        }
    }

    private void formatChapter(PrisTextChapter textChapter) {
        // Type -1002 chapters lay out only paragraph 0, with alignment 1 and a width of pageWidth
        // less letterSpacing and marginBottom.
        if (textChapter.getState() != -1002) {
            float parseWidth = contentWidth;
            // A chapter with no paragraphs gets a single-space paragraph, so layout always has
            // something to place.
            if (textChapter.getParagraphCount() <= 0) {
                PrisTextParagraph para = new PrisTextParagraph(null);
                para.appendText(" ", new CssStyle((byte) 0), new CssStyle((byte) 0));
                textChapter.addParagraph(para);
            }
            // Only text and image paragraphs change this flag. Types 21, 41 and 39 leave it as it
            // was.
            boolean lastParaIsImg = false;
            for (int i = 0; i < textChapter.getParagraphCount(); i++) {
                PrisTextParagraph para = textChapter.getParagraph(i);
                para.clearLines();
                applyParagraphStyle(para);
                switch (para.getKind()) {
                    case 0:
                    case 15:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 38:
                    case 42:
                    case 44:
                        if (para.getUnitCount() <= 0) {
                            // An empty text paragraph still gets one zero-size line, so every such
                            // paragraph has a line to paginate.
                            PrisTextLine line = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                            line.setChapter(textChapter);
                            para.addLine(line);
                        } else if (isFigureText(para.getPlainText())
                                && lastParaIsImg
                                && textChapter.getState() == -1000) {
                            layoutParagraph(1, para, textChapter, i, parseWidth);
                        } else {
                            layoutParagraph(para.getStyle(useAltStyle).getTextAlign(), para, textChapter, i, parseWidth);
                        }
                        lastParaIsImg = false;

                        break;
                    case 10:
                        PrisTextLine line;

                        if (para.getPrefix() == null) {
                            line = new PrisTextLine(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
                            line.setChapter(textChapter);
                            para.addLine(line);
                            lastParaIsImg = false;
                            break;
                        }
                        lastParaIsImg = true;
                        if (para.isPageBreakAfter()) {
                            line = new PrisTextLine(0, 0, 0, 0, 0, contentWidth, contentHeight, 0, 0, 0);
                        } else {
                            // A non-full image is fitted inside borderSpace on every side.
                            line = createParagraphLine(para, parseWidth - 2 * borderSpace,
                                    contentHeight - 2 * borderSpace);
                        }

                        line.chapterStart = i;
                        line.setChapter(textChapter);
                        para.addLine(line);
                        break;
                    case 21:
                        layoutParagraph(para, textChapter, i);
                        break;
                    case 41:
                        Paint paint = new Paint();
                        paint.setTextSize(textSize);
                        Paint.FontMetrics fm = paint.getFontMetrics();
                        // Type 41 lines are one font line high at textSize, from descent minus
                        // ascent.
                        float height = fm.descent - fm.ascent;
                        line = new PrisTextLine(0, 0, i, 0, 0, 0, height, 0, 0, 0);
                        line.setChapter(textChapter);
                        para.addLine(line);
                        break;
                    case 39:
                        addStyledLine(para, textChapter, parseWidth, i);
                        break;
                }
            }
        } else {
            float maxLineWidth = pageWidth - letterSpacing - marginBottom;
            PrisTextParagraph para = textChapter.getParagraph(0);
            para.clearLines();
            layoutParagraph(1, para, textChapter, 0, maxLineWidth);
        }
    }

    /**
     * Builds one fixed-size, unbreakable line for a type 39 paragraph.
     */
    private void addStyledLine(PrisTextParagraph para, PrisTextChapter textChapter, float parseWidth, int i) {
        float lineWidth = 0, lineHeight = 0;
        CssStyle style = para.getStyle(useAltStyle);
        if (style.hasMarginLeftValue()) {
            lineWidth = style.getMarginLeftValue();
            if (lineWidth == 0) {
                // A zero width falls back to a percentage of parseWidth: 0.5 of 600 gives 300.
                // With no width at all, the full parseWidth is used.
                lineWidth = style.getMarginRightValue() * parseWidth;
            }
        }
        if (lineWidth == 0) {
            lineWidth = parseWidth;
        }

        if (style.hasMarginTopPx()) {
            lineHeight = style.getMarginTopPx();
            if (lineHeight == 0) {
                lineHeight = style.getMarginBottomPx() * contentHeight;
            }
        }
        if (lineHeight == 0) {
            // Height falls back to 1, so the line is never zero high.
            lineHeight = 1;
        }

        PrisTextLine line = new PrisTextLine(0, 0, i, 0, 0, lineWidth, lineHeight, 0, 0, defaultSpacing);
        line.setFixedSize(true);
        line.setNoBreak(true);
        if (style.hasLineHeight()) {
            line.lineSpacing = style.getLineHeightPx();
        }

        if (style.hasLineHeight()) {
            line.extraSpacing = style.getLineHeightValue();
        } else {
            // Without its own extra spacing the line takes bodySpacing.
            line.extraSpacing = bodySpacing;
        }

        if (style.hasPaddingTop()) {
            line.topPadding = style.getPaddingTopPx();
        }

        if (style.hasMarginTop()) {
            line.spaceBefore = style.getMarginTopValue();
        }

        if (style.hasPaddingBottom()) {
            line.bottomPadding = style.getPaddingBottomPx();
        }

        if (style.hasMarginBottom()) {
            line.spaceAfter = style.getMarginBottomValue();
        }

        // horizontal placement of the line inside the content width
        switch (style.getTextAlign()) {
            case 4:
                // Centering and right alignment measure against contentWidth, not parseWidth:
                // contentWidth 600 and lineWidth 300 shift left by 150. Alignment 1 resets left to
                // 0, and other values leave it unchanged.
                line.left += (contentWidth - lineWidth) / 2;
                break;
            case 1:
                line.left = 0;
                break;
            case 2:
                line.left += contentWidth - lineWidth;
                break;
        }
        line.setChapter(textChapter);
        para.addLine(line);
    }

    /**
     * Lay out the text of a paragraph.
     * @param alignment alignment
     * @param paragraph paragraph
     * @param chapter chapter
     * @param paraIndex paragraph index
     * @param contentWidth available width
     */
    private void layoutParagraph(int alignment, PrisTextParagraph paragraph, PrisTextChapter chapter, int paraIndex, float contentWidth) {
        //-------------------- left indent --------------------
        float paraLeftIndent = getParagraphIndent(paragraph);
        // Indent is dropped for alignments 1 and 4 and for any chapter state other than -1000.
        if (chapter.getState() != -1000 || alignment == 1 || alignment == 4) {
            paraLeftIndent = 0.0F;
        }
        // accumulated height of the lines placed beside the image so far
        float lineHeightSoFar = 0.0F;

        // image floated beside the text
        String src = paragraph.getTag();
        int imageAlign;
        float imageBoxHeight;
        float imageBoxWidth;
        float imageWidth;
        if (src != null) {
            CssStyle style = paragraph.getStyle(useAltStyle);
            imageAlign = (int) style.getMarginBottomPx();
            float scale = style.getFontSizeType();
            float[] wh = readHelp.measureText(src);
            // Image width uses the contentWidth field, not the parameter, scaled by the style's
            // font scale. Height keeps the aspect ratio: a 400x300 source at width 200 gives 150,
            // plus paddings and borders.
            imageWidth = this.contentWidth * scale;
            imageBoxWidth = style.getLineHeightPx() + imageWidth + style.getTextDecoration() + style.getBorderLeftWidth() + style.getBorderRightWidth();
            float imageHeight = wh[1] * imageWidth / wh[0] + style.getPaddingBottomValue() + style.getPaddingTopValue() + style.getBorderBottomWidth();
            imageBoxHeight = style.getPaddingRightValue() + imageHeight;
        } else {
            imageAlign = 0;
            imageBoxHeight = 0.0F;
            imageBoxWidth = 0.0F;
            imageWidth = 0.0F;
        }

        CssStyle style = paragraph.getContentStyle(useAltStyle);

        // minimum line height
        float minLineHeight = 0;
        if (style.hasMarginTop()) {
            minLineHeight = style.getLineHeightPx();
        }

        // padding left
        float paddingLeft = 0;
        if (style.hasTextDecoration()) {
            paddingLeft = style.getTextDecoration();
        }

        // line height
        float lineHeight = 0;
        if (style.hasLineHeight()) {
            lineHeight = style.getLineHeightPx();
        }

        // border color left
        float borderColorLeft = 0;
        if (style.hasBorderLeftWidth()) {
            borderColorLeft = style.getBorderLeftWidth();
        }

        // border color right
        float borderColorRight = 0;
        if (style.hasBorderRightWidth()) {
            borderColorRight = style.getBorderRightWidth();
        }

        // border width bottom
        float borderWidthBottom = 0;
        if (style.hasPaddingRightValue()) {
            borderWidthBottom = style.getBorderBottomWidth();
        }

        // indent
        float indent = 0;
        if (style.hasTextIndent()) {
            indent = toPixels(style.getTextIndent(), textSize);
        }

        //-------- compute line width --------
        float line_width;   // line width
        // Every horizontal inset of the content style is taken off the line width once.
        line_width = contentWidth;
        line_width -= paddingLeft;
        line_width -= lineHeight;
        line_width -= borderColorLeft;
        line_width -= borderColorRight;
        line_width -= borderWidthBottom;
        line_width -= indent;

        // Without a bitmap, comment units take no space.
        int commentWidth = commentBitmap == null ? 0 : commentBitmap.getWidth();
        int commentHeight = commentBitmap == null ? 0 : commentBitmap.getHeight();

        int record_size = paragraph.getUnitTotal();  // word units
        float contentLineH = 0.0F;    // highest unit of the current line
        float baseLineH = 0.0F;    // largest descent of the current line
        Vector<PrisWordBlock> blocks = new Vector<PrisWordBlock>();
        PrisWordBlock block = null;
        // default paint, used to measure punctuation that is too narrow in its own font
        Paint textPaint = new Paint();
        float lastUnitTextSize = textPaint.getTextSize();
        // calculate width, height, baseline and group the units into blocks
        for (int idx = 0; idx < record_size; ++idx) {
            PrisWordUnit unit = paragraph.getUnit(idx);
            // Indent and line end are written later in this method, so values from an earlier
            // layout of the same units are cleared first.
            unit.unitIndent = 0.0F;    // reset indent
            unit.lineEnd = false;       // reset line end
            float tmpH = 0.0F;     // descent
            float charH = 0.0F;     // height

            if (unit.computeTextual()) {
                CssStyle charStyle = unit.getStyle(useAltStyle);
                Paint charPaint = getCachedPaint(charStyle, unit.isEnglish());
                String c = String.valueOf(unit.ch);
                unit.unitWidth = charPaint.measureText(c);
                // Punctuation under 2 px wide in its own font is measured again with a default
                // Paint at the same text size, and the larger width is kept.
                if (unit.unitWidth < 2.0F
                        && (unit.type == PrisWordUnit.Type.PUNCTUATION || unit.type == PrisWordUnit.Type.LEFT_PUNCTUATION)) {
                    float textSize = charPaint.getTextSize();
                    // The text size is set only when it changes between such units.
                    if (lastUnitTextSize != textSize) {
                        textPaint.setTextSize(textSize);
                    } else {
                        textSize = lastUnitTextSize;
                    }
                    unit.unitWidth = Math.max(unit.unitWidth, textPaint.measureText(c));
                    lastUnitTextSize = textSize;
                }

                //-------- baseline --------
                Paint.FontMetrics metrics = charPaint.getFontMetrics();
                tmpH = metrics.descent;
                unit.unitBaseline = metrics.descent;
                unit.unitSpacing = -metrics.ascent;
                charH = metrics.descent - metrics.ascent;
                unit.unitHeight = charH;
            } else if (unit.type == PrisWordUnit.Type.COMMENT) {
                unit.unitWidth = commentWidth;
                charH = commentHeight;
                unit.unitHeight = charH;
            } else if (unit.type == PrisWordUnit.Type.IMAGE) {
                float[] imgScale = measureString(unit.imageSrc);    // original size
                // An inline image is scaled to fit the width left after the indent, and the
                // content height minus two default spacings.
                float[] imgWH = scaleToFit(imgScale[0], imgScale[1], contentWidth - paraLeftIndent, contentHeight - 2.0F * defaultSpacing);
                unit.unitWidth = imgWH[0];
                unit.unitHeight = imgWH[1];
                charH = imgWH[1];
            }

            // block handle
            {
                if (unit.type == PrisWordUnit.Type.ENGLISH) {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        // blockTop keeps the largest descent and blockBottom the largest height
                        // among the block's units.
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.LEFT_PUNCTUATION) {
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type != PrisWordBlock.Type.ENGLISH) { // block type is not english, start new
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.width + unit.unitWidth
                            > (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {  // not enough width
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.ENGLISH;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else {    // english block, append this unit
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    }
                } else if (unit.type == PrisWordUnit.Type.DIGIT) {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.LEFT_PUNCTUATION) {
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type != PrisWordBlock.Type.DIGIT) { // block type is not digit, start new
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.width + unit.unitWidth
                            > (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {  // not enough width
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.DIGIT;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else {    // digit block, append this unit
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    }
                } else if (unit.type == PrisWordUnit.Type.PUNCTUATION) {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.DIGIT
                            && (unit.ch == 0xFF0C || unit.ch == ',' || unit.ch == '.')
                            && idx < record_size - 1
                            && paragraph.getUnit(idx + 1).isDigit()
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.DIGIT
                            && (idx == record_size - 1 || (idx < record_size - 1)
                            && !paragraph.getUnit(idx + 1).isDigit())
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.ENGLISH
                            && (unit.ch == '\u2019' || unit.ch == '.')
                            && idx < record_size - 1
                            && paragraph.getUnit(idx + 1).isEnglish()
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.ENGLISH
                            && (idx == record_size - 1 || (idx < record_size - 1)
                            && !paragraph.getUnit(idx + 1).isEnglish())
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.NORMAL
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else {    // start a new punctuation block
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    }
                } else if (unit.type == PrisWordUnit.Type.LEFT_PUNCTUATION) {
                    // Opening punctuation always starts its own block, so it never trails the
                    // previous word.
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.LEFT_PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else {    // start a new left punctuation block
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.LEFT_PUNCTUATION;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    }
                } else {
                    if (block == null) { // block is null, start new
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.NORMAL;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.ENGLISH
                            && (unit.ch == '\'' || unit.ch == '-')
                            && idx < record_size - 1
                            && paragraph.getUnit(idx + 1).isEnglish()
                            && block.width + unit.unitWidth
                            <= (blocks.size() == 0 ? line_width - paraLeftIndent : line_width)) {
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else if (block.type == PrisWordBlock.Type.LEFT_PUNCTUATION) {
                        block.type = PrisWordBlock.Type.NORMAL;
                        block.append(unit, idx);
                        if (tmpH > block.blockTop) block.blockTop = tmpH;
                        if (charH > block.blockBottom) block.blockBottom = charH;
                    } else {
                        blocks.add(block);
                        block = new PrisWordBlock();
                        block.type = PrisWordBlock.Type.NORMAL;
                        block.append(unit, idx);
                        block.blockTop = tmpH;
                        block.blockBottom = charH;
                    }
                }
            }
        }
        // handle last block, add to array
        if (block != null) blocks.add(block);

        //-------- loop through and split blocks on different lines --------
        int block_size = blocks.size();
        int lineFirstBlock = 0;      // index of the first block of the current line

        boolean hasVertical = isVerticalMode();

        boolean firstChapter = chapter.getState() == -1000;
        int block_start_idx = 0;     // first unit of the current line
        // The first line starts with paraLeftIndent already used. Later lines start at zero.
        float usedWidth = paraLeftIndent;   // width used on the current line
        for (int i = 0; i < block_size; i++) {
            block = blocks.get(i);

            // While an image is present and the lines beside it are still shorter than
            // imageBoxHeight, the available width shrinks by imageBoxWidth. The same rule is used
            // for remaining_space below.
            if (usedWidth + block.width > (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width)) {
                // A line must not start with punctuation, so up to three preceding punctuation
                // blocks and the word before them are moved down with it. Example: width 300,
                // usedWidth 295, a word of 40 and then a comma of 10: 40 + 10 fits, so the line
                // ends before the word and usedWidth becomes 255.
                if (block.type == PrisWordBlock.Type.PUNCTUATION) {
                    // a line must not start with punctuation: move the preceding word down as well
                    int punctuationCount = 0;
                    int last_index = i - 1;
                    float punctuationWidth = 0.0F;
                    while (true) {
                        boolean moveBack;
                        float newUsedWidth;
                        if (last_index >= 0 && punctuationCount < 3) {
                            PrisWordBlock lastBlock = blocks.get(last_index);
                            punctuationWidth += lastBlock.width;
                            if (lastBlock.type != PrisWordBlock.Type.PUNCTUATION) {
                                // With only one block before the punctuation, moving it would
                                // leave the line empty, so the punctuation alone goes down.
                                if (i == 1) {
                                    moveBack = false;
                                    newUsedWidth = usedWidth;
                                } else if (punctuationWidth + block.width > (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width)) {
                                    moveBack = false;
                                    newUsedWidth = usedWidth;
                                } else {
                                    newUsedWidth = usedWidth - punctuationWidth;
                                    moveBack = newUsedWidth > 0.0F;
                                }
                            } else {
                                if (punctuationCount != 2) {
                                    punctuationCount++;
                                    last_index--;
                                    continue;
                                }
                                newUsedWidth = usedWidth - punctuationWidth;
                                moveBack = newUsedWidth > 0.0F;
                            }
                        } else {
                            moveBack = false;
                            newUsedWidth = usedWidth;
                        }
                        if (moveBack) {
                            // The line now ends at the block before the moved word, and the loop
                            // resumes with that word on the next line.
                            i = last_index - 1;
                            usedWidth = newUsedWidth;
                        } else {
                            i--;
                        }
                        break;
                    }
                } else if (block.type == PrisWordBlock.Type.ENGLISH) {
                    int english_block_allowed_end_number = 0; // unit index to break at
                    // Room for a hyphen is reserved before counting how many letters still fit.
                    float tempLineFirstPart = usedWidth + hyphenWidth;
                    int start = block.startIndex;
                    int end = block.endIndex;

                    for (int j = 0; j < end - start + 1; j++) {
                        PrisWordUnit temp = paragraph.getUnit(start + j);
                        if (tempLineFirstPart + temp.unitWidth > (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width)) {
                            english_block_allowed_end_number = j;
                            break;
                        }
                        tempLineFirstPart += temp.unitWidth;
                    }

                    // Zero means not even the first letter fits beside the hyphen.
                    if (english_block_allowed_end_number == 0) {
                        i--; // not even one letter fits, move the whole word to the next line
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        for (int ii = 0; ii < end - start + 1; ii++) {
                            buffer.append(paragraph.getUnit(start + ii).ch);
                        }
                        // try to hyphenate the buffer
                        NETextHyphenationInfo info = NETextHyphenator.getInstance().hyphenate(buffer.toString());
                        // The word may be split exactly where the width runs out. lineEnd is set
                        // only when the part does not already end with '-'.
                        if (info.isHyphenAt(english_block_allowed_end_number)) {
                            PrisWordBlock firstSplitBlock = new PrisWordBlock();
                            firstSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                            for (int j = 0; j < english_block_allowed_end_number; j++) {
                                PrisWordUnit unit = paragraph.getUnit(start + j);
                                firstSplitBlock.append(unit, start + j);
                                if (unit.unitBaseline > firstSplitBlock.blockTop) {
                                    firstSplitBlock.blockTop = unit.unitBaseline;
                                }
                                if (unit.unitHeight > firstSplitBlock.blockBottom) {
                                    firstSplitBlock.blockBottom = unit.unitHeight;
                                }
                                if (j == english_block_allowed_end_number - 1) {
                                    if (unit.ch == '-') {
                                        // the part already ends with '-', no extra hyphen is drawn
                                        tempLineFirstPart -= hyphenWidth;
                                    } else {
                                        unit.lineEnd = true;
                                    }
                                }
                            }
                            if (firstSplitBlock.blockTop > baseLineH) baseLineH = firstSplitBlock.blockTop;
                            if (firstSplitBlock.blockBottom > contentLineH)
                                contentLineH = firstSplitBlock.blockBottom;

                            PrisWordBlock secondSplitBlock = new PrisWordBlock();
                            secondSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                            for (int j = english_block_allowed_end_number; j < end - start + 1; j++) {
                                PrisWordUnit unit = paragraph.getUnit(start + j);
                                secondSplitBlock.append(unit, start + j);
                                if (unit.unitBaseline > secondSplitBlock.blockTop) {
                                    secondSplitBlock.blockTop = unit.unitBaseline;
                                }
                                if (unit.unitHeight > secondSplitBlock.blockBottom) {
                                    secondSplitBlock.blockBottom = unit.unitHeight;
                                }
                            }
                            // The list grows by one, so block_size is raised to let the loop reach
                            // the second part. Index i stays on the first part, which ends this
                            // line.
                            blocks.remove(i); // replace the word by its two parts
                            blocks.add(i, firstSplitBlock);
                            blocks.add(i + 1, secondSplitBlock);
                            block_size++;

                            // usedWidth includes hyphenWidth unless the part already ends with
                            // '-'.
                            usedWidth = tempLineFirstPart;
                        } else { // no hyphen allowed here, look for an earlier position
                            // Otherwise the split moves back to an earlier allowed point. Example:
                            // 6 letters fit and the hyphen point is 4, so the widths of letters 4
                            // and 5 are taken off the used width.
                            int hyphenPosition = findHyphenPosition(info, english_block_allowed_end_number);
                            if (hyphenPosition > 0) {
                                for (int j = hyphenPosition; j < english_block_allowed_end_number; j++) {
                                    tempLineFirstPart -= paragraph.getUnit(start + j).unitWidth;
                                }
                                PrisWordBlock firstSplitBlock = new PrisWordBlock();
                                firstSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                                for (int j = 0; j < hyphenPosition; j++) {
                                    PrisWordUnit unit = paragraph.getUnit(start + j);
                                    firstSplitBlock.append(unit, start + j);
                                    if (unit.unitBaseline > firstSplitBlock.blockTop) {
                                        firstSplitBlock.blockTop = unit.unitBaseline;
                                    }
                                    if (unit.unitHeight > firstSplitBlock.blockBottom) {
                                        firstSplitBlock.blockBottom = unit.unitHeight;
                                    }
                                    if (j == hyphenPosition - 1) {
                                        if (unit.ch == '-') {
                                            // the part already ends with '-', no extra hyphen is drawn
                                            tempLineFirstPart -= hyphenWidth;
                                        } else {
                                            unit.lineEnd = true;
                                        }
                                    }
                                }
                                if (firstSplitBlock.blockTop > baseLineH) baseLineH = firstSplitBlock.blockTop;
                                if (firstSplitBlock.blockBottom > contentLineH)
                                    contentLineH = firstSplitBlock.blockBottom;

                                PrisWordBlock secondSplitBlock = new PrisWordBlock();
                                secondSplitBlock.type = PrisWordBlock.Type.ENGLISH;
                                for (int j = hyphenPosition; j < end - start + 1; j++) {
                                    PrisWordUnit unit = paragraph.getUnit(start + j);
                                    secondSplitBlock.append(unit, start + j);
                                    if (unit.unitBaseline > secondSplitBlock.blockTop) {
                                        secondSplitBlock.blockTop = unit.unitBaseline;
                                    }
                                    if (unit.unitHeight > secondSplitBlock.blockBottom) {
                                        secondSplitBlock.blockBottom = unit.unitHeight;
                                    }
                                }
                                blocks.remove(i); // replace the word by its two parts
                                blocks.add(i, firstSplitBlock);
                                blocks.add(i + 1, secondSplitBlock);
                                block_size++;

                                usedWidth = tempLineFirstPart;
                            } else {
                                // the word cannot be split, move it to the next line
                                i--;
                            }
                        }
                    }
                } else {
                    i--;
                }

                // spacing above and below the line
                float realMinHeight;
                // When the minimum line height exceeds the content height, half the difference
                // goes above and half below. Example: 40 and 30 give 5 each, or 7.5 at
                // fontScalePercent 150.
                if (minLineHeight > contentLineH) {
                    realMinHeight = (minLineHeight - contentLineH) / 2.0F;
                } else {
                    realMinHeight = defaultSpacing;
                }

                float paddingTop = realMinHeight * (fontScalePercent / 100.0F);
                float paddingBottom = realMinHeight * (fontScalePercent / 100.0F);

                PrisTextLine textLine = new PrisTextLine(
                        block_start_idx,
                        blocks.get(i).endIndex,
                        paraIndex,
                        paddingLeft + borderColorLeft + borderWidthBottom,
                        0.0F,
                        usedWidth,
                        contentLineH,
                        baseLineH,
                        paddingBottom,
                        paddingTop
                );
                // startIndex 0 marks the paragraph's first line, the only one that carries
                // paraLeftIndent and the top spacing, padding and border.
                if (block_start_idx == 0) {
                    textLine.setHasTopSpace(true);
                    textLine.left += paraLeftIndent;
                    textLine.right -= paraLeftIndent;
                    if (style.hasPaddingBottom())
                        textLine.spaceBefore = style.getPaddingBottomValue();
                    if (style.hasBorderBottomWidth())
                        textLine.topPadding = style.getPaddingTopPx();
                    if (style.hasPaddingBottom())
                        textLine.borderTop = toPixels(style.getPaddingBottom(), textSize);
                    // In vertical mode, with chapter state -1000, a paragraph after one that
                    // breaks the page before it gets paragraphSpacing on its first line.
                    if (hasVertical && firstChapter && !paragraph.isPageBreakBefore() && paragraph.chapterIndex > 0) {
                        PrisTextParagraph preparagraph = chapter.getParagraph(paragraph.chapterIndex - 1);
                        if (preparagraph != null && preparagraph.isPageBreakBefore()) {
                            textLine.lineSpacing = paragraphSpacing;
                        }
                    }
                }
                float remaining_space = (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width) - usedWidth;
                PrisWordUnit start_space = paragraph.getUnit(textLine.paragraphIndex);
                PrisWordUnit end_space = paragraph.getUnit(textLine.startUnit);
                // leading and trailing spaces take no width, their width is distributed too
                float distributed_space = remaining_space;
                // A leading or trailing space (ASCII or ideographic U+3000) gets zero width. Its
                // width joins the free space, and the gap after it is not stretched.
                if (start_space.ch == 0x20 || start_space.ch == (char) 12288) {
                    // Skipping the leading space's block keeps it out of the gap count for this
                    // line only, since lineFirstBlock is reset after each line.
                    lineFirstBlock++;
                    distributed_space = start_space.unitWidth + remaining_space;
                    start_space.unitWidth = 0.0F;
                }
                int space_slot_end = i;
                if (end_space.ch == 0x20 || end_space.ch == (char) 12288) {
                    space_slot_end = i - 1;
                    distributed_space += end_space.unitWidth;
                    end_space.unitWidth = 0.0F;
                }
                // Gaps are counted between the line's blocks. Example: blocks 5 to 9 give 4 gaps,
                // so 12 free pixels add 3 to the last unit of blocks 5 to 8.
                int space_slot = space_slot_end - lineFirstBlock;
                // evenly distribute the free space among the gaps between blocks
                if (space_slot > 0) {
                    float indentDist = distributed_space / space_slot;
                    for (int j = 0; j < space_slot; j++) {
                        paragraph.getUnit(blocks.get(j + lineFirstBlock).endIndex).unitIndent = indentDist;
                    }
                    // lineWidth still holds the zeroed space widths, so adding only
                    // remaining_space makes it equal the available width.
                    textLine.right += remaining_space;
                }
                textLine.setChapter(chapter);
                paragraph.addLine(textLine);

                // Lines are counted beside the image until their heights reach imageBoxHeight.
                // When imageAlign is 1, these lines are shifted right by imageBoxWidth.
                if (lineHeightSoFar < imageBoxHeight) {
                    if (imageAlign == 1) {
                        textLine.left += imageBoxWidth;
                    }
                    float newY = textLine.getBaseY() + textLine.bottom;
                    lineHeightSoFar = textLine.getTextBottom() + newY + lineHeightSoFar;
                }

                // start the next line
                usedWidth = 0.0F;
                contentLineH = 0.0F;
                baseLineH = 0.0F;
                // i + 1 always exists here, because every branch above either stepped i back or
                // inserted the second half of a split word.
                block_start_idx = blocks.get(i + 1).startIndex;
                lineFirstBlock = i + 1;
            } else {
                if (block.blockTop > baseLineH) {
                    baseLineH = block.blockTop;
                }
                if (block.blockBottom > contentLineH) {
                    contentLineH = block.blockBottom;
                }
                usedWidth += block.width;
            }
        }

        // handle last segment
        if (usedWidth > 0.0F) {
            float realMinHeight;
            if (minLineHeight > contentLineH) {
                realMinHeight = (minLineHeight - contentLineH) / 2.0F;
            } else {
                realMinHeight = defaultSpacing;
            }

            float paddingTop = realMinHeight * (fontScalePercent / 100.0F);
            float paddingBottom = realMinHeight * (fontScalePercent / 100.0F);

            PrisTextLine textLine = new PrisTextLine(
                    block_start_idx,
                    record_size - 1,
                    paraIndex,
                    paddingLeft + borderColorLeft + borderWidthBottom,
                    0.0F,
                    usedWidth,
                    contentLineH,
                    baseLineH,
                    paddingBottom,
                    paddingTop);
            textLine.setHasBottomSpace(true);
            if (style.hasMarginTop()) {
                textLine.spaceAfter = style.getPaddingTopValue();
            } else {
                byte paragraph_kind = paragraph.getKind();
                // Kinds 31 to 36 end with headingSpacing, all others with bodySpacing, unless the
                // style sets its own value.
                if (paragraph_kind != 31 && paragraph_kind != 32 && paragraph_kind != 33 && paragraph_kind != 34 && paragraph_kind != 35 && paragraph_kind != 36) {
                    textLine.spaceAfter = bodySpacing;
                } else {
                    textLine.spaceAfter = headingSpacing;
                }
            }
            if (style.hasPaddingBottom()) {
                textLine.bottomPadding = style.getPaddingBottomPx();
            }
            if ((style.getDashPattern() != null)) {
                textLine.borderBottom = style.getPaddingRightValue();
            }
            // the paragraph fits in one line, it is the first line too
            if (block_start_idx == 0) {
                textLine.setHasTopSpace(true);
                textLine.left += paraLeftIndent;
                textLine.right -= paraLeftIndent;

                if (style.hasPaddingBottom()) {
                    textLine.spaceBefore = style.getPaddingBottomValue();
                }
                if (style.hasBorderBottomWidth()) {
                    textLine.topPadding = style.getPaddingTopPx();
                }
                if (style.hasPaddingBottom()) {
                    textLine.borderTop = toPixels(style.getPaddingBottom(), textSize);
                }
            }
            float remaining_space = (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight ? line_width - imageBoxWidth : line_width) - usedWidth;
            PrisWordUnit start_space = paragraph.getUnit(textLine.paragraphIndex);
            PrisWordUnit end_space = paragraph.getUnit(textLine.startUnit);
            if (start_space.ch == 0x20 || start_space.ch == (char) 12288) {
                remaining_space += start_space.unitWidth;
                start_space.unitWidth = 0.0F;
            }
            if (end_space.ch == 0x20 || end_space.ch == (char) 12288) {
                remaining_space += end_space.unitWidth;
                end_space.unitWidth = 0.0F;
            }

            // Alignment 4 shifts the line by all the free space, and alignment 1 by half of it,
            // which centres the line.
            if (alignment == 4) {
                textLine.left = remaining_space + textLine.left;
            } else if (alignment == 1) {
                textLine.left = remaining_space / 2.0F + textLine.left;
            }

            textLine.setChapter(chapter);
            paragraph.addLine(textLine);

            if (lineHeightSoFar < imageBoxHeight) {
                if (imageAlign == 1) {
                    textLine.left += imageBoxWidth;
                }
                float newY = textLine.getBaseY() + textLine.bottom;
                lineHeightSoFar += textLine.getTextBottom() + newY;
            }
        }
        // the lines are shorter than the image, extend the last one to the image height
        if (imageWidth > 0.0F && lineHeightSoFar < imageBoxHeight) {
            PrisTextLine bottomLine = paragraph.getLine(paragraph.getLineCount() - 1);
            bottomLine.spaceAfter += bottomLine.spaceAfter + (imageBoxHeight - lineHeightSoFar);
        }
        // The image box size and the height of the text beside it are stored with the paragraph.
        paragraph.setMetrics(imageBoxWidth, imageBoxHeight, lineHeightSoFar);
    }

    /**
     * Breaks a paragraph into lines at each '\n' unit, and the newline unit belongs to the line it
     * ends. Text after the last newline becomes a final line ending at totalChars - 1. An empty
     * paragraph adds no lines, and a trailing '\n' adds no empty line.
     */
    private void layoutParagraph(PrisTextParagraph paragraph, PrisTextChapter chapter, int paragraphIndex) {
        CssStyle style = paragraph.getContentStyle(useAltStyle);
        float lineHeight = style.hasLineHeight() ? toPixels(style.getLineHeight(), textSize) : 0.0F;
        float marginTop = style.hasMarginTop() ? toPixels(style.getMarginTop(), textSize) : 0.0F;
        if (style.hasMarginBottom()) {
            style.getMarginBottom();
        }
        float marginRight = style.hasMarginRight() ? toPixels(style.getMarginRight(), textSize) : 0.0F;
        if (style.hasMarginLeft()) {
            toPixels(style.getMarginLeft(), textSize);
        }
        float borderTop = style.hasBorderBottomWidth() ? style.getBorderBottomWidth() : 0.0F;
        if (style.hasPaddingRightValue()) {
            style.getPaddingRightValue();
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
            Pair sizePair = style.getFontSize();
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
            style.setLineHeight(new Pair<>(toPixels(style.getLineHeight(), fontSize), "px"));
        }
        if (style.hasTextIndent()) {
            style.setTextIndent(new Pair<>(toPixels(style.getTextIndent(), fontSize), "px"));
        }
        if (style.hasMarginTop()) {
            style.setMarginTop(new Pair<>(toPixels(style.getMarginTop(), fontSize), "px"));
        }
        if (style.hasMarginBottom()) {
            style.setMarginBottom(new Pair<>(toPixels(style.getMarginBottom(), fontSize), "px"));
        }
        if (style.hasPaddingTop()) {
            style.setPaddingTop(new Pair<>(toPixels(style.getPaddingTop(), fontSize), "px"));
        }
        if (style.hasPaddingBottom()) {
            style.setPaddingBottom(new Pair<>(toPixels(style.getPaddingBottom(), fontSize), "px"));
        }
        if (style.hasBorderBottomWidth()) {
            style.setBorderBottomWidth(toPixels(style.getBorderBottomWidth(), fontSize));
        }
        if (style.hasPaddingRightValue()) {
            style.setPaddingRightValue(toPixels(style.getPaddingRightValue(), fontSize));
        }
        if (style.hasBorderLeftWidth()) {
            style.setBorderLeftWidth(toPixels(style.getBorderLeftWidth(), fontSize));
        }
        if (style.hasBorderRightWidth()) {
            style.setBorderRightWidth(toPixels(style.getBorderRightWidth(), fontSize));
        }

        // The defaults below are filled in only for values the style does not set.
        if (!style.hasLineHeight()) {
            style.setLineHeightPx(fontSize * marginLeft);
        }

        byte kind = paragraph.getKind();
        if ((kind == 31 || kind == 32 || kind == 33) && !style.hasBorderLeftWidth()) {
            style.setBorderLeftWidth(fontSize * marginRight);
        }

        if (!style.hasPaddingBottom()) {
            style.setPaddingBottomPx(fontSize * marginTop);
        }
    }

    /**
     * Returns px values unchanged and em values times fontSize. A null pair, a value of 0 or less,
     * or any other unit gives 0.
     */
    /**
     * Border widths are kept in pixels already.
     */
    private float toPixels(float pixels, float fontSize) {
        return pixels;
    }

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
            topPadding = 0.0F + toPixels(style.getPaddingTop(), textSize);
        }

        float bottomPadding;
        if (style.hasPaddingBottom()) {
            bottomPadding = 0.0F + toPixels(style.getPaddingBottom(), textSize);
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
            fontSizePair = style.getFontSize();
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
        layoutPage(searchInfo.chapterId, searchInfo.chapterIndex, searchInfo.paragraph, searchInfo.startOffset,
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
                    indent = toPixels(style.getTextIndent(), textSize);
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
                    indent = toPixels(titleStyle.getTextIndent(), textSize);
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
                PrisPageInfo lastPage = currentDoublePage.leftPage.getFirstChapter().getPages()
                        .get(currentDoublePage.leftPage.pageIndex);
                recycler.insertPageAt(lastPage, 0);
            } else {
                String chapterId = currentDoublePage.getChapterName();
                int chapterIndex = currentDoublePage.getChapterIndex();
                try {
                    PrisTextChapter chapter = loadChapter(
                            chapterIndex < 0 ? tocManager.findCatalog(chapterId) : tocManager.getCatalog(chapterIndex),
                            false);
                    if (chapter != null && (chapter.isPlaceholder()
                            || chapter.getState() != currentDoublePage.leftPage.getFirstChapterKind()
                            && !TextChapterBase.isSpecialId(chapter.getState()))) {
                        jumpToChapter(chapter, 0, 0, false);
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
                BookCatalog catalog = chapterIndex >= 0 ? tocManager.getCatalog(chapterIndex) : tocManager.findCatalog(chapterId);
                PrisTextChapter chapter = loadChapter(catalog, true);
                if (chapter != null) {
                    // The page's own position is kept only for placeholder chapters; a loaded
                    // chapter opens at 0, 0.
                    if (!chapter.isPlaceholder()) {
                        startIndex = 0;
                        endIndex = 0;
                    }

                    jumpToChapter(chapter, startIndex, endIndex, false);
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
                BookCatalog catalog = tocManager.findCatalog(chapterId);
                PrisTextChapter chapter = loadChapter(catalog, false);
                if (chapter != null) {
                    if (!chapter.isPlaceholder()) {}
                    boolean needRefresh = false;
                    String currentChapterId = currentDoublePage.getChapterName();
                    NTLog.warn(TAG, "reloadChapter,chapterId = " + chapterId + ",currentChapter = " + currentChapterId);

                    // The chapter on screen is shown again from its start. For any other chapter,
                    // loadAdjacentPage decides whether a refresh is needed.
                    if (chapterId.equals(currentChapterId)) {
                        jumpToChapter(chapter, 0, 0, false);
                        needRefresh = true;
                    } else {
                        PrisPageInfo currentPage = getCurrentPage2();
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
            PrisTextChapter nextChapter = getAdjacentChapter(currentDoublePage.leftPage.getLastChapter(), 1);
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
            PrisTextChapter prevChapter = getAdjacentChapter(currentDoublePage.leftPage.getLastChapter(), -1);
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
            BookCatalog catalog = tocManager.findCatalog(chapterId);
            // An unknown chapter id skips everything, including the page-change notification.
            if (catalog != null) {
                notifyPagesChanged();
                resetTurnOver();

                PrisTextChapter chapter = loadChapter(catalog, forceReload);
                if (chapter != null) {
                    if (forceReload) {
                        clearSelection();
                    }

                    if (chapter.getState() != -1000) {}

                    jumpToChapter(chapter, 0, 0, forceReload);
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
                resetTurnOver();
                if (forceReload) {
                    clearSelection();
                }

                if (chapter.getState() != -1000) {}

                jumpToChapter(chapter, 0, 0, forceReload);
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
            final BookCatalog catalog = chapterIndex >= 0 ? tocManager.getCatalog(chapterIndex) : tocManager.findCatalog(chapterId);
            currentChapterId = chapterId;
            bookmarkParagraphIndex = paragraphIndex;
            bookmarkWordIndex = wordIndex;
            final PrisTextChapter chapter = loadChapter(catalog, updateContent);

            if (chapter != null) {
                if (updateContent) {
                    clearSelection();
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

                jumpToChapter(chapter, startParagraph, wordStart, updateContent);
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
            BookCatalog catalog = tocManager.findCatalog(chapterId);
            PrisTextChapter chapter = loadChapter(catalog, false);
            if (chapter != null) {
                notifyPagesChanged();
                resetTurnOver();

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

                jumpToChapter(chapter, endIndex, startIndex, false);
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
            int chapterOffset = (int) (tocManager.getCount() * percentage);
            if (chapterOffset == tocManager.getCount()) {
                chapterOffset--;
            }

            float progress = tocManager.getCount() * percentage - chapterOffset;
            BookCatalog catalog = tocManager.getCatalog(chapterOffset);

            notifyPagesChanged();
            resetTurnOver();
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

	/** 绘制搜索结果的高亮区域, column为0/1时从左边距开始, 为2时从页面中间开始*/
	private void drawSearchHighlight(Canvas canvas, PrisPageInfo info, int column) {
		if (searchInfo != null) {
			if (Math.abs(chapterCount) >= 2) {
				searchInfo = null;
				chapterCount = 0;
			} else {
				List<PrisTextLine> lines = info.getLinesForSearch(searchInfo);
				if (lines != null) {
					float offsetX;
					switch (column) {
					case 0:
						offsetX = leftMargin;
						break;
					case 1:
						offsetX = leftMargin;
						break;
					case 2:
						offsetX = pageWidth / 2.0F + centerOffset;
						break;
					default:
						offsetX = 0.0F;
						break;
					}
					Path path = new Path();
					for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
						PrisTextLine line = lines.get(lineIndex);
						// Word units come from the searched paragraph, not from
						// line.paragraphIndex, so every line from findSearchLines is expected to
						// lie in that paragraph.
						PrisTextParagraph paragraph = line.chapter.getParagraph(searchInfo.paragraph);
						float left = offsetX + line.left;
						float right = left + line.right;
						// The rectangle is inset by 1 px at the top and bottom, so highlights on
						// adjacent lines do not touch.
						float top = 1.0F + line.top;
						float bottom = line.bottom + top - 1.0F;
						// This moves the left edge past the units in front of the match. For
						// example, with line startIndex 5 and search startIndex 8, units 5, 6 and
						// 7 are skipped, each by its width plus spacing.
						if (searchInfo.startOffset > line.paragraphIndex) {
							for (int k = 0; k < searchInfo.startOffset - line.paragraphIndex; k++) {
								PrisWordUnit unit = paragraph.getUnit(line.paragraphIndex + k);
								left = left + unit.unitWidth + unit.unitSpacing;
							}
						}
						if (searchInfo.endOffset < line.startUnit) {
							// Every unit from endIndex to the end of the line loses its spacing.
							// Every unit after endIndex also loses its width, so the last matched
							// unit keeps its own width. A hyphen drawn at the line end is taken
							// off too.
							for (int k = searchInfo.endOffset - line.paragraphIndex; k <= line.startUnit - line.paragraphIndex; k++) {
								PrisWordUnit unit = paragraph.getUnit(line.paragraphIndex + k);
								right -= unit.unitSpacing;
								if (k != searchInfo.endOffset - line.paragraphIndex) {
									right -= unit.unitWidth;
								}
								if (k == line.startUnit - line.paragraphIndex && unit.lineEnd) {
									right -= hyphenWidth;
								}
							}
						}
						path.moveTo(left, top);
						path.lineTo(right, top);
						path.lineTo(right, bottom);
						path.lineTo(left, bottom);
						path.close();
						highlightPaint.setColor(highlightColor);
						canvas.drawPath(path, highlightPaint);
						// The path is reset after each line, so each line's rectangle is drawn on
						// its own.
						path.reset();
					}
				}
			}
		}
	}

	@Override
	public boolean hasPrevPage() {
		if (currentDoublePage.hasLeft()) {
			List<Mark> highlightList = bookMarkCacher.getMarksInRange(currentDoublePage.leftPage.getFirstChapter().getTitle(), currentDoublePage.leftPage.getFirstChapter().getIndex(),
					currentDoublePage.leftPage.getFirstLine().paragraphIndex, currentDoublePage.leftPage.getFirstLine().paragraphIndex,
					currentDoublePage.leftPage.getLastLine().paragraphIndex, currentDoublePage.leftPage.getLastLine().startUnit);

			if (highlightList != null && noteMarkHelper != null) {
				noteMarkHelper.onPageMarks(highlightList);
			}
		}

		return true;
	}

	@Override
	public boolean hasNextPage() {
		boolean result = false;
		boolean canLoad = false;

		if(this.isCountingPages){
			return result;
		}

		if (currentDoublePage.hasLeft()
				&& currentDoublePage.leftPage.getFirstChapterKind() == -1000) {
			Mark info = new Mark();
			info.chapterId = currentDoublePage.leftPage.getFirstChapter()
					.getTitle();
			info.chapterIndex = currentDoublePage.leftPage.getFirstChapter()
					.getIndex();
			info.paragraphIndex = currentDoublePage.leftPage.getFirstLine().paragraphIndex;
			info.elementIndex = currentDoublePage.leftPage.getFirstLine().paragraphIndex;
			PrisTextParagraph txtp = currentDoublePage.leftPage.getFirstChapter()
					.getParagraph(currentDoublePage.leftPage.getFirstLine().chapterStart);
			if (txtp.getKind() != 10 && txtp.getPlainText() != null){
				StringBuilder buf = new StringBuilder();
				// The mark text joins the text units of the first getMarkLineCount() lines, at
				// least 1. endIndex is inclusive.
				int numberOfLine = 1;
				if (noteMarkHelper != null) {
					numberOfLine = Math.max(noteMarkHelper.getMarkLineCount(), 1);
				}
				List<PrisTextLine> lines = currentDoublePage.leftPage.getLines();
				int i = 0;
				for (PrisTextLine tmp : lines){
					if (i >= numberOfLine) {
						break;
					}
					PrisTextParagraph txtp2 = currentDoublePage.leftPage.getFirstChapter().getParagraph(tmp.chapterStart);
					for (int j = tmp.paragraphIndex; j < (tmp.startUnit + 1); j++){
						PrisWordUnit w = txtp2.getUnit(j);
						if (w != null && w.isTextual()){
							buf.append(w.ch);
						}
					}
					i++;
				}
				info.content = buf.toString();
			}else{
				info.content = "";
			}
			// Progress is the chapter progress divided by the number of chapters.
			info.progress = currentDoublePage.leftPage.getFirstLineY()
					/ tocManager.getCount();
			if (bookMarkCacher != null) {
				bookMarkCacher.addMark(info);
			}
			if (noteMarkHelper != null) {
				noteMarkHelper.onMarkAdded(info);
			}
		    canLoad = true;
		}
		if (canLoad){
			result = true;
		}
		return result;
	}

	@Override
	public boolean isLoading() {
		return hasBookmark(currentDoublePage);
	}

	private boolean hasBookmark(PrisDoublePageInfo info) {
		boolean result = false;
		if (info.hasLeft()) {
			result = bookMarkCacher.containsMark(info.leftPage.getFirstChapter().getTitle(),
					info.leftPage.getFirstChapter().getIndex(),
					info.leftPage.getFirstLine().paragraphIndex,
					info.leftPage.getFirstLine().paragraphIndex,
					info.leftPage.getLastLine().paragraphIndex,
					info.leftPage.getLastLine().startUnit);
		}
		return result;
	}

	/** 查找坐标(xPos, yPos)处点中的内容类型*/
	@Override
	public int getCharIndexAt(float xPos, float yPos){
		int result = -1;
		List<PrisTextLine> lines = null;
		float activeX = this.leftMargin;
		final float maxWidth = this.contentWidth;

		// In column 0 the current page is laid out first. Any other column looks up the page under
		// the point.
		if (columnIndex == 0){
			if (currentDoublePage.leftPage.hasLines()) {
				lines = currentDoublePage.leftPage.getLines();
				layoutLines(lines);
			}else{
				return result;
			}
		}else{
			PrisPageInfo obj = getPageAt2(xPos, yPos);
			if (obj == null){
				return result;
			}
			if (obj.hasLines()){
				lines = obj.getLines();
			}else{
				return result;
			}
		}

		for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++){
			PrisTextLine line = lines.get(lineIndex);
			PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
			//图片
			if (paragraph.getKind() == 10){
				RectF clickArea = new RectF();
				// A hidden tag-10 paragraph ends the whole scan with -1, even if the tap is not
				// inside it.
				if (paragraph.isFlagged()) {
					return -1;
				}
				float left = activeX + line.left;
				// The image is centred in the content width. For example, a width of 600 and an
				// image width of 400 move it right by 100. Its bottom is clipped at the bottom
				// margin.
				left = left + (maxWidth - line.right) / 2;
				float right = left + line.right;
				float top = line.top;
				float bottom = top + line.bottom;
				if (line.top + line.bottom > pageHeight - bottomMargin) {
					bottom = pageHeight - bottomMargin;
				}
				clickArea.set(left, top, right, bottom);
				if (clickArea.contains(xPos, yPos)) {
					String url = paragraph.getPrefix();
					BookProgress info = new BookProgress(line.chapter.getTitle(), paragraph.chapterIndex, 0);
					this.currentImage = new ImageInfo(url,info);
					this.highlightBitmap = readHelp.loadImage(paragraph.getPrefix());
					this.selectionRect = new Rect(
							(int) left,
							(int) (top + borderSpace),
							(int) right,
							(int) (bottom - borderSpace));

					this.searchKeyword = paragraph.getSourceText();
					this.hasImages = paragraph.isFlagged();

					if (imageInfos == null){
						imageInfos = new ArrayList<ImageInfo>();
					}else{
						imageInfos.clear();
					}

					// 添加同一章节下其他的图片
					int s2 = line.chapter.getParagraphCount();
					for(int i=0; i<s2; i++){
						PrisTextParagraph tmp = line.chapter.getParagraph(i);
						if (tmp.getKind() == 10 && !tmp.isFlagged()){
							ImageInfo tmpImg = new ImageInfo(tmp.getPrefix(),new BookProgress(line.chapter.getTitle(), tmp.chapterIndex, 0));
							imageInfos.add(tmpImg);
						}
					}

					return 1;
				}
			}
			//浮动图片
			if (paragraph.getPrefix() != null && line.hasTopSpace) {
				RectF clickArea = new RectF();
				float fL = 0;
				float fT = 0;
				float fR = 0;
				float fB = 0;
				CssStyle style = paragraph.getStyle(useAltStyle);
                // These locals hide the contentWidth and contentHeight fields. Each is the float
                // box minus margins and paddings. For example, 200 − 10 − 10 − 5 − 5 = 170.
                float contentWidth = paragraph.getOffsetX()
						- toPixels(style.getMarginLeft(), textSize)
						- toPixels(style.getMarginRight(), textSize)
						- toPixels(style.getPaddingLeft(), textSize)
						- toPixels(style.getPaddingRight(), textSize);
                float contentHeight = paragraph.getOffsetY()
						- toPixels(style.getMarginTop(), textSize)
						- toPixels(style.getMarginBottom(), textSize)
						- toPixels(style.getPaddingTop(), textSize)
						- toPixels(style.getPaddingBottom(), textSize);
				// Float type 1 sits at the left edge. Type 2 sits right after the line's text. Any
				// other type leaves the box at the origin.
				switch (style.getCssFloat()) {
				case 1:
					fL = activeX
							+ toPixels(style.getMarginLeft(), textSize)
							+ toPixels(style.getPaddingLeft(), textSize);
					fT = line.top
							+ toPixels(style.getMarginTop(), textSize)
							+ toPixels(style.getPaddingTop(), textSize);
					break;
				case 2:
					fL = activeX
							+ line.left
							+ line.right
							+ toPixels(style.getMarginLeft(), textSize)
							+ toPixels(style.getPaddingLeft(), textSize);
					fT = line.top
							+ toPixels(style.getMarginTop(), textSize)
							+ toPixels(style.getPaddingTop(), textSize);
					break;
				default:
					break;
				}
				fR = fL + contentWidth;
				fB = fT + contentHeight;
				clickArea.set(fL, fT, fR, fB);
				if (clickArea.contains(xPos, yPos)) {
					this.highlightBitmap = readHelp.loadImage(paragraph.getPrefix());
					this.selectionRect = new Rect((int) fL, (int) fT, (int) fR, (int) fB);
					this.searchKeyword = "";
					this.hasImages = false;
					return 1;
				}
			}

			if (paragraph.getKind() == 42){
				RectF clickArea = new RectF();
				float left = activeX + line.left;
				float right = left + line.right;
				float top = line.top;
				float bottom = top + line.bottom;
				clickArea.set(left, top, right, bottom);
				if (clickArea.contains(xPos, yPos)) {
					return 3;
				}
			}

			if (paragraph.getKind() == 21){
				RectF clickArea = new RectF();
				float left = activeX + line.left;
				float right = 0;
				// When getOffsetY() is not 0, the hit area stretches to the full page width.
				if (getOffsetY() == 0){
					right = left + line.right;
				}else{
					right = pageWidth;
				}
				float top = line.top;
				float bottom = top + line.bottom;
				clickArea.set(left, top, right, bottom);
				if (clickArea.contains(xPos, yPos)) {
					this.highlightedParagraph = paragraph.chapterIndex;
					return 4;
				}
			}

			float unitLeft = activeX + line.left;
			int paraCount = paragraph.getUnitTotal();
			// The scan stops at paraCount in case the line's endIndex runs past the paragraph.
			for (int wordIndex = line.paragraphIndex; wordIndex <= line.startUnit && wordIndex < paraCount; wordIndex++){
				PrisWordUnit w = paragraph.getUnit(wordIndex);
				if (w.isTextual()){//是字或者word
					if (w.linked){//是否是可点击的链接
						RectF clickArea = new RectF();
						float left = unitLeft;
						float right = left + w.unitWidth;
						float top = line.top;
						float bottom = top + line.bottom;
						clickArea.set(left, top, right, bottom);
						if (clickArea.contains(xPos, yPos)){
							highlightedElement = paragraph.getLink(w.refIndex);
							return 2;
						}
					}
					// 向下一个字或word偏移
					unitLeft += w.unitWidth;
					unitLeft += w.unitSpacing; //宽度 + 下一个的间距
				}else if(w.type == PrisWordUnit.Type.COMMENT){
					RectF clickArea = new RectF();
					Resources res = context.getResources();
					// The comment hit area is grown on every side by this dimension, so a small
					// icon is easier to tap.
					float tmp = res.getDimension(R.dimen.reader_sdk_book_click_area_add);
					float left = unitLeft - tmp;
					float right = unitLeft + w.unitWidth + tmp;
					float top = line.top - tmp;
					float bottom = line.top + line.bottom + tmp;
					clickArea.set(left, top, right, bottom);
					if (clickArea.contains(xPos, yPos)) {
						this.fontFamilyName = paragraph.getComment(w.commentIndex);
						this.visibleRect = new Rect();
						int bmHeight = 0;
						if (this.commentBitmap != null)
							bmHeight = this.commentBitmap.getHeight();
						// The icon rectangle is centred vertically in the line. For example, a
						// height of 40 and a bitmap height of 24 give top + 8. The bitmap height
						// is 0 when there is no bitmap.
						int y = (int) (line.top + ((line.bottom - bmHeight) / 2));
						this.visibleRect.set(
								(int) unitLeft,
								y,
								(int) (unitLeft + w.unitWidth),
								y + bmHeight);
							return 0;
					}
					// 向下一个字或word偏移
					unitLeft += w.unitWidth;
					unitLeft += w.unitSpacing; //宽度 + 下一个的间距
				}else if(w.type == PrisWordUnit.Type.IMAGE){
					unitLeft += w.unitWidth;
					unitLeft += w.unitSpacing; //宽度 + 下一个的间距
				}
			}
		}
		return result;
	}

	@Override
	public boolean isOnLink(float x, float y) {
		boolean result = false;
		// A hit is checked only while the current page has a mark. bounds is grown by the
		// dimension on the left, right and bottom, but by only 2 px at the top.
		if (isLoading()) {
			RectF boundRect = new RectF();
			boundRect.top = bounds.top - 2;// top是top-2
			boundRect.bottom = bounds.bottom + this.context.getResources().getDimension(R.dimen.reader_sdk_book_book_mark_click_add);
			boundRect.left = bounds.left - this.context.getResources().getDimension(R.dimen.reader_sdk_book_book_mark_click_add);
			boundRect.right = bounds.right + this.context.getResources().getDimension(R.dimen.reader_sdk_book_book_mark_click_add);
			if (boundRect.contains(x, y)) {
				return true;
			}else{
				return false;
			}
		}
		return result;
	}

	@Override
	public String getWordAt(float xPos, float yPos) {
		String str = null;
		// Returns the first region that holds the point and has a text. HashMap order is
		// unspecified, so where regions overlap, any one of them may win.
		for(RectF rect : linkRegions.keySet()){
			if(rect.contains(xPos, yPos)){
				str = linkRegions.get(rect);
				if(str != null){
					break;
				}
			}
		}

		return str;
	}

	/** 获取点击的注释*/
	@Override
	public String getFontName(){
		return fontFamilyName;
	}

	@Override
	public String getSearchKeyword(){
		return highlightedElement;
	}

	/**点中的注释图标区域*/
	@Override
	public Rect getBounds() {
		return visibleRect;
	}

	@Override
	public void recycleBitmaps(){
		// Clears only the comment state set by getCharIndexAt.
		this.fontFamilyName = null;
		this.visibleRect = null;
	}

	@Override
	public Bitmap getBackgroundBitmap() {
		return this.highlightBitmap;
	}

	@Override
	public void clearSelection(){
		this.currentImage = null;
		this.highlightBitmap = null;
		this.selectionRect = null;
		this.searchKeyword = null;
		this.hasImages = false;
		this.imageInfos.clear();
	}

	@Override
	public Rect getHeaderRect(){
		return this.selectionRect;
	}

	@Override
	public String getChapterTitle(){
		return this.searchKeyword;
	}

	@Override
	public boolean isNightMode(){
		return this.hasImages;
	}

	@Override
	public ImageInfo getCurrentImage(){
		return currentImage;
	}

	@Override
	public List<ImageInfo> getImageList(){
		return this.imageInfos;
	}

	/**获取当前页的进度*/
    /**
     * The progress of the left page within its chapter, from 0 to 1.
     */
    @Override
    public float getScrollOffset() {
        return currentDoublePage != null && currentDoublePage.hasLeft() ? getPageProgress(currentDoublePage.leftPage) : 0f;
    }

    @Override
    public boolean isInsidePage(float x, float y) {
        return contentRect.contains((int) x, (int) y);
    }

    /**
     * Whether a chapter follows the last chapter of the page.
     */
    private boolean hasNextChapter(PrisPageInfo page) {
        PrisTextChapter chapter = page.getLastChapter();
        return chapter != null && tocManager.getCatalog(chapter.getNextIndex()) != null;
    }

    public float getPageProgress(PrisPageInfo pi){
		float progress;
		if(pi == null){
			pi = currentDoublePage.leftPage;
		}
		if(!pi.hasLines()){
			return 0f;
		}

		// The last page of the last chapter reports exactly 1. Otherwise, with 10 chapters, index
		// 3 and half the chapter read, the result is 0.3 + 0.05 = 0.35.
		if(pi.getFirstChapter().getIndex() == tocManager.getCount() - 1 && pi.isLastPage()){
			return 1f;
		}
		progress = (float) pi.getFirstChapter().getIndex() / tocManager.getCount();

    	progress += computeReadProgress(pi) / tocManager.getCount();
    	
        return progress;
    }

	@Override
	public float getProgressRatio() {
		return getPageProgress(null);
	}

	@Override
	public boolean isPaused(){
		return isCoverChapter(currentDoublePage.leftPage);
	}

	private boolean isCoverChapter(PrisPageInfo currentPage){
		if(currentPage == null){
			return false;
		}
		// A page with no content counts as the cover. When chapter 0 is cached, the page must also
		// belong to that same instance.
		if(!currentPage.hasLines()){
			return true;
		}

		boolean ret = currentPage.getFirstChapter().getIndex() == 0 && currentPage.isFirstPage();
		if(ret){
			PrisTextChapter chapter = getChapter(0);
			if(chapter != null){
				return currentPage.getFirstChapter() == chapter;
			}
		}

		return ret;
    }

    /**是否可以翻章了*/
	@Override
	public boolean isReady(){
		boolean result = false;
		PrisPageInfo curPageObj = currentDoublePage.leftPage;
		if(isLastPageOf(curPageObj)){
			result = true;
		}else if(isVerticalMode() && !readHelp.isLoading()){
			result = isLastPageOf(recycler.getCurrentPage());
		}

		return result;
	}

	public boolean isLastPageOf(PrisPageInfo currentPage){
		boolean ret = false;
		if(currentPage == null){
			return ret;
		}

		if(!currentPage.hasLines()){
			ret = true;
		}else if(currentPage.isLastPage()){
			int curInChapter = currentPage.getLastChapter().getIndex();
			// A trailing page is compared with the chapter count rather than count − 1.
			ret = curInChapter == tocManager.getCount() - (currentPage.endsAtChapterEnd() ? 0 : 1);
		}
		return ret;
	}

	@Override
	public boolean isDirty(){
		if(currentDoublePage == null){
			return false;
		}

		boolean ret = true;
		// True when there is no page. Otherwise it is true only for a page in chapter 0 while
		// chapter 0 is not cached.
		if(currentDoublePage.hasLeft()){
			if(currentDoublePage.getChapterIndex() == 0){
				ret &= getChapter(0) == null;
			}else{
				ret &= false;
			}
		}
		return ret;
	}

    @Override
    public boolean isDrawing(){
    	if(currentDoublePage == null){
    		return false;
    	}
    	
    	boolean ret = true;
    	// True when there is no page, or when the page ends in the last chapter.
    	if(currentDoublePage.hasLeft()){
    		if(currentDoublePage.leftPage.getLastChapter().getIndex() == tocManager.getCount() - 1){
    			ret &= true;
    		}else{
    			ret &= false;
    		}
    	}
    	return ret;
    }
    
    @Override
    public int getWidth(){
    	// Gives -1004 when there is no page, and otherwise the start chapter's load state.
    	return !currentDoublePage.hasLeft() ? -1004 :
			currentDoublePage.leftPage.getFirstChapter().getState();
    }

	/** 排版章节并跳转到指定位置, 同时预加载前后章节*/
	private boolean jumpToChapter(PrisTextChapter chapter, int paragraphIndex, int wordIndex, boolean reload) throws IOException {
		boolean changed = findPageOfLine(chapter, currentDoublePage.leftPage, paragraphIndex, wordIndex, this.contentHeight);
		if (changed) {
			renderPage.onPageChanged();
		}
		if (columnIndex == 0) {
			nextDoublePage.leftPage.copyFrom(currentDoublePage.leftPage);
			nextDoublePage2.leftPage.copyFrom(currentDoublePage.leftPage);
			recycler.insertPageAt(currentDoublePage.leftPage.getFirstChapter().getPages().get(currentDoublePage.leftPage.pageIndex), 0);
		} else {
			recycler.insertPageAt(currentDoublePage.leftPage.getFirstChapter().getPages().get(currentDoublePage.leftPage.pageIndex), 0);
			loadNextPage();
			loadPrevPage();
		}
		loadChapter(tocManager.getCatalog(currentDoublePage.leftPage.getLastChapter().getNextIndex()), reload);
		loadChapter(tocManager.getCatalog(currentDoublePage.leftPage.getFirstChapter().getPrevIndex()), reload);
		return changed;
	}

    @Override
    public boolean drawBookmarks(Canvas canvas){
      // nextDoublePage holds the page before the current one. If it already differs from the
      // current page, it is ready. Otherwise it is rebuilt from the previous page in this chapter,
      // or from the last page of the previous chapter.
      if(!nextDoublePage.leftPage.equals(currentDoublePage.leftPage)){
          if(canvas != null){
            PrisTextChapter chapter = nextDoublePage.leftPage.getFirstChapter();
			if(chapter != null){
				// A chapter that is neither loaded nor laid out is marked -1003 before it is
				// drawn.
				if(!chapter.isPlaceholder()
                    && chapter.getPageCount() == 0){
				  chapter.setState(-1003);
				}
            }
            drawPageLayer(canvas, nextDoublePage.leftPage, nextDoublePage);
          }
        }else{
          PrisTextChapter chapter = currentDoublePage.leftPage.getFirstChapter();
          try{
            if(!currentDoublePage.leftPage.isFirstPage() && currentDoublePage.leftPage.pageIndex > 0){
              nextDoublePage.leftPage.copyFrom(
            		  chapter.getPages()
            		  .get(currentDoublePage.leftPage.pageIndex - 1));
            }else{
              chapter = getAdjacentChapter(chapter, -1);
              if(chapter != null && chapter.getPageCount() >= 1){
                nextDoublePage.leftPage.copyFrom(
                		chapter.getPages()
                		.get(chapter.getPageCount() - 1));
              }else{
                // Returns false when there is no earlier chapter with pages. The slot is then left
                // equal to the current page.
                return false;
              }
            }
          }catch(Exception e){
            e.printStackTrace();
          }
          if(canvas != null){
        	if(chapter != null){
                if(!chapter.isPlaceholder()
                    && chapter.getPageCount() == 0){
                  chapter.setState(-1003);
                }
        	}
            drawPageLayer(canvas, nextDoublePage.leftPage, nextDoublePage);
          }
        }
		// With a null canvas this only prepares the slot and preloads the chapter before it.
		loadChapter(tocManager.getCatalog(nextDoublePage.leftPage.getFirstChapter().getPrevIndex()), false);
        return true;
    }

	public PrisPageInfo getPrevPageOf(PrisPageInfo info) {
		PrisPageInfo prevPage = null;
		if (info != null) {
			PrisTextChapter chapter = info.getFirstChapter();
			// a host's special page (a pay page) is its chapter's only page
			if (info.isFirstPage() || info.pageIndex == 0) {
				PrisTextChapter prevChapter = getAdjacentChapter(chapter, -1);
				// Returns null at the start of the book. Chapters with no pages are treated as
				// having no previous page.
				if (prevChapter == null || prevChapter.getPageCount() < 1) {
					return prevPage;
				}
				prevPage = prevChapter.getPages().get(prevChapter.getPageCount() - 1);
			} else {
				prevPage = chapter.getPages().get(info.pageIndex - 1);
			}
			loadChapter(tocManager.getCatalog(prevPage.getFirstChapter().getPrevIndex()), false);
		}
		return prevPage;
	}
    
    @Override
    public int getHeight(){
        // This turns one page backward. It returns 0 when there is no previous page.
        int ret;

        if(currentDoublePage.leftPage.equals(nextDoublePage.leftPage) && !drawBookmarks(null)){
        	ret = 0;
        }else{
        	int chapterIndexBefore = getPageChapterIndex(currentDoublePage.leftPage);//翻页前
        	String nameFromGui = getCurrentChapterName();
        	
        	nextDoublePage2.leftPage.copyFrom(currentDoublePage.leftPage);
        	currentDoublePage.leftPage.copyFrom(nextDoublePage.leftPage);
        	
        	{
        		// A chapter that was marked -1003 and is not cached is queued once for loading.
        		// contains() keeps out repeats.
        		PrisTextChapter tmpCurrent = currentDoublePage.leftPage.getFirstChapter();
        		if(tmpCurrent != null && tmpCurrent.getState() == -1003){
        			String tmpChapterName = tmpCurrent.getTitle();
        			if(getCachedChapter(tmpChapterName) == null && !pendingChapters.contains(tmpChapterName)){
        				pendingChapters.offer(tmpChapterName);
        			}
        		}
        	}
        	
        	if(searchInfo != null){
        		chapterCount--;
        	}
        	
        	int chapterIndexAfter = getPageChapterIndex(currentDoublePage.leftPage);//翻页后
        	String nameFromGui2 = getCurrentChapterName();
        	
            // Returns 1 when both the chapter index and the chapter name are unchanged, and 2
            // otherwise. getCurrentChapterName must not return null here.
            ret = chapterIndexAfter == chapterIndexBefore
            		&& nameFromGui.equals(nameFromGui2) ? 1 : 2;
            
            // Refills the previous-page slot for the new current page, without drawing.
            drawBookmarks(null);
            // loadingCount grows while chapters wait in the queue and drops back to 0 once the
            // queue is empty.
            if(!pendingChapters.isEmpty()){
            	loadingCount++;
            }else{
            	loadingCount = 0;
            }

        }
		return ret;
    }

	@Override
	public boolean drawSelection(Canvas canvas) {
    	// nextDoublePage2 holds the page after the current one. It is built the same way as the
    	// previous slot, going forward, and the method returns false at the last page of the book.
    	if(!nextDoublePage2.leftPage.equals(currentDoublePage.leftPage)){
            if(canvas != null){
              PrisTextChapter chapter = nextDoublePage2.leftPage.getFirstChapter();
				if(chapter != null){
					if(!chapter.isPlaceholder() && chapter.getPageCount() == 0){
						chapter.setState(-1003);
					}
				}

              drawPageLayer(canvas, nextDoublePage2.leftPage, nextDoublePage2);
            }
          }else{
            PrisTextChapter chapter = currentDoublePage.leftPage.getLastChapter();
            if(!currentDoublePage.leftPage.isLastPage()){
              if(currentDoublePage.leftPage.pageIndex + 1 < chapter.getPageCount()){
            	  nextDoublePage2.leftPage.copyFrom(chapter.getPages().get(currentDoublePage.leftPage.pageIndex + 1));
              }else{
                return false;
              }
            }else{
              chapter = getAdjacentChapter(chapter, 1);
              if(chapter == null){
                return false;
              }else{
            	  nextDoublePage2.leftPage.copyFrom(chapter.getPages().get(0));
              }
            }
            if(canvas != null){
            	if(chapter != null){
                if(!chapter.isPlaceholder()
                    && chapter.getPageCount() == 0){
                  chapter.setState(-1003);
                }
            	}
              drawPageLayer(canvas, nextDoublePage2.leftPage, nextDoublePage2);
            }
          }
		loadChapter(tocManager.getCatalog(nextDoublePage2.leftPage.getLastChapter().getNextIndex()), false);
        return true;
    }

	public PrisPageInfo getNextPageOf(PrisPageInfo info) {
		PrisPageInfo nextPage = null;
		if (info != null) {
			PrisTextChapter chapter = info.getLastChapter();
			if (info.isLastPage()) {
				PrisTextChapter nextChapter = getAdjacentChapter(chapter, 1);
				// Returns null at the end of the book or when pageIndex + 1 is past the chapter's
				// pages.
				if (nextChapter == null) {
					return nextPage;
				}
				nextPage = nextChapter.getPages().get(0);
			} else {
				if (info.pageIndex + 1 >= chapter.getPageCount()) {
					return nextPage;
				}
				nextPage = chapter.getPages().get(info.pageIndex + 1);
			}
			loadChapter(tocManager.getCatalog(nextPage.getLastChapter().getNextIndex()), false);
		}
		return nextPage;
	}

    @Override
    public int getCurrentPage(){
    	
        // This turns one page forward, mirroring getHeight. It returns 0 at the end, 1 within the
        // same chapter and 2 when the chapter changes.
        int ret;
        
        if(currentDoublePage.leftPage.equals(nextDoublePage2.leftPage) && !drawSelection(null)){
        	ret = 0;
        }else{
        	int chapterIndexBefore = 0;//翻页前
        	int chapterIndexAfter = 0;//翻页后
        	chapterIndexBefore = getPageChapterIndex(currentDoublePage.leftPage);
        	String nameFromGui = getCurrentChapterName();
        	
        	nextDoublePage.leftPage.copyFrom(currentDoublePage.leftPage);
        	currentDoublePage.leftPage.copyFrom(nextDoublePage2.leftPage);
        	
        	if(searchInfo != null){
        		chapterCount++;
        	}
    		// This lowers the counter only while it is positive and chapters are still queued, so
    		// it never goes below 0.
    		if(loadingCount > 0){
    			if(!pendingChapters.isEmpty()){
    				loadingCount--;
    			}
    		}
        	chapterIndexAfter = getPageChapterIndex(currentDoublePage.leftPage);//翻页后
        	
        	String nameFromGui2 = getCurrentChapterName();
            ret = chapterIndexAfter == chapterIndexBefore
            		&& nameFromGui.equals(nameFromGui2) ? 1 : 2;
            
            drawSelection(null);
        }
        return ret;
    }


    private void cacheChapter(PrisTextChapter originalChapter) {
        if (originalChapter != null) {
            chapterCache.put(originalChapter.getTitle(),
					originalChapter);
            // chapterIds is appended with no duplicate check, so it keeps insert order, repeats
            // included.
            chapterIds.add(originalChapter.getTitle());
        }
    }
    
    private PrisTextChapter getCachedChapter(String id){
    	PrisTextChapter result = null;
    	if(id != null && chapterCache != null){
    		result = chapterCache
    				.get(id);
    	}
    	return result;
    }

    private void replaceChapterCache(List<PrisTextChapter> results) {
        // Both stores are cleared first, so a null list leaves them empty.
        chapterCache.clear();
        chapterIds.clear();
        if (results == null) {
            return;
        }
        for (PrisTextChapter chapter : results) {
            cacheChapter(chapter);
        }
    }

	private PrisTextChapter resolveChapter(int index, int defaultIndex, boolean isToEnd){
		PrisTextChapter currentChapter;
		if (index > -1)
			currentChapter = getChapter(index);
		else
			currentChapter = null;

		// An index below 0, or a chapter that is not cached, falls back to loading defaultIndex,
		// and isToEnd is then ignored. With isToEnd set, a chapter in several parts resolves to
		// its last part.
		if (currentChapter == null){
			currentChapter = loadChapter(tocManager.getCatalog(defaultIndex),false);
		}else if (isToEnd && currentChapter.getLineCount() > 1){
			currentChapter = getChapter(TextChapterBase.packFlags(currentChapter.getIndex(), currentChapter.getLineCount() - 1));
			return currentChapter;
		}

		return currentChapter;
	}

    private PrisTextChapter getAdjacentChapter(PrisTextChapter chapter, int direction) {
        PrisTextChapter target;
        if (chapter == null) {
            target = null;
        } else {
            boolean backward;
            // Only -1 means backward. Every other value moves forward.
            if (direction == -1) {
                backward = true;
            } else {
                backward = false;
            }
            int index;
            if (backward) {
                index = chapter.findPrevIndex(true);
            } else {
                index = chapter.findNextIndex(true);
            }
            // Split chapters are looked up by the stored previous or next position. Whole chapters
            // are looked up by chapter index, or the next chapter index when moving forward.
            target = chapter.isDirty()
                    ? resolveChapter(index, backward ? chapter.prevBoundary() : chapter.nextBoundary(), false)
                    : resolveChapter(backward ? chapter.getIndex() : chapter.getIndex() + 1, index, backward);
        }
        return target;
    }

    private PrisTextChapter loadChapter(BookCatalog catalog, boolean reload) {
        PrisTextChapter chapter = null;
        if (catalog != null) {
            // A reload drops the cached chapter and always loads again instead of reading the
            // cache.
            if (reload) {
                chapterCache.remove(catalog.chapterId);
            } else {
                chapter = getCachedChapter(catalog.chapterId);
            }
            if (chapter == null) {
                synchronized (chapterLoadLock) {
                    LoadChapterTask task = loadingTasks.get(catalog.chapterId);
                    // If a load for this chapter name is already running, its result is used and
                    // no second load is started.
                    if (task != null) {
                        return createChapter(task.getChapterOffset(), catalog.chapterId, catalog.index);
                    }
                }
                int result = readHelp.loadChapter(catalog.chapterId, chapterContentListener);
                // A load result of 0 is passed on as -1003.
                chapter = createChapter(result == 0 ? -1003 : result, catalog.chapterId, catalog.index);
            }
        }
        return chapter;
    }

    private void resetTurnOver() {
        // Clears the queue and the page count together, so a later computeTurnOver starts fresh.
        pendingChapters.clear();
        loadingCount = 0;
    }

    /**
     * Advances a turn-over across queued chapters: pendingChapters holds chapter ids in reading
     * order and loadingCount the pages still to move back from the end. With 10 pages and
     * loadingCount 3 the target is page 7. With loadingCount 12 it becomes 2 and the search
     * continues in the next queued chapter.
     */
    private TurnOverInfo computeTurnOver(String chapterId, PrisTextChapter chapter) {
        TurnOverInfo info = new TurnOverInfo();
        info.chapterId = chapterId;
        // A chapter that is not at the head of the queue leaves the state untouched and gets the
        // defaults of TurnOverInfo. chapterId must not be null.
        if (chapterId.equals(pendingChapters.peek())) {
            pendingChapters.poll();
            if (loadingCount > 0) {
                int pageIndex = chapter.getPageCount() - loadingCount;
                if (pageIndex >= 0) {
                    loadingCount = 0;
                    pendingChapters.clear();
                    info.chapterIndex = chapter.getPages().get(pageIndex).getFirstLine().chapterStart;
                    info.offset = chapter.getPages().get(pageIndex).getFirstLine().paragraphIndex;
                } else {
                    // The target page lies in a following chapter: continue with the next queued one.
                    loadingCount -= chapter.getPageCount();
                    String nextChapterId = pendingChapters.peek();
                    // The next chapter is only taken from the cache. If it is not cached, info
                    // keeps chapterIndex -1 and the remaining count stays for a later call.
                    PrisTextChapter nextChapter = chapterCache.get(nextChapterId);
                    if (nextChapter != null) {
                        info = computeTurnOver(nextChapterId, nextChapter);
                    }
                }
            } else {
                pendingChapters.clear();
            }
        }
        return info;
    }

    private String getCatalogTitle(PrisTextChapter chapter) {
        String title = "";
        try {
            title = tocManager.getCatalog(chapter.getIndex()).title;
        } catch (Exception e) {}
        return title;
    }

    private void resetBookmarkState() {
        currentChapterId = null;
        bookmarkParagraphIndex = -1;
        bookmarkWordIndex = -1;
        cachedProgress = -1.0F;
    }

    // Assigns each line its vertical position, starting at the top spacing.
    private void layoutLines(List<PrisTextLine> lines) {
        int i = 0;
        int size = lines.size();
        float total = 0.0F;
        for (int index = 0; index < size; index++) {
            PrisTextLine line = lines.get(index);
            if (line.chapter.getParagraph(line.chapterStart).getKind() == 41) {
                total = (total > 0.0F ? line.bottom : 0.0F) + total;
            } else {
                float lineHeight = (total > 0.0F ? line.getSpacingBefore() : line.getFirstSpacingBefore()) + line.bottom;
                total = (index < size - 1 ? line.getSpacingAfter() : line.getLastSpacingAfter()) + lineHeight + total;
            }
        }
        float y = paragraphSpacing;
        for (; i < size; i++) {
            PrisTextLine line = lines.get(i);
            // A type 41 line gets no spacing. It only advances y once something has been placed
            // below the top spacing, so at the top of the page it takes no height.
            if (line.chapter.getParagraph(line.chapterStart).getKind() == 41) {
                line.top = y;
                y = y - paragraphSpacing > 0.0F ? line.bottom + 0.0F + y : y;
            } else {
                float top;
                // The first line on the page uses its first spacing-before, and every later line
                // uses the normal one. Example: top spacing 20, spacing-before 0, height 30,
                // spacing-after 10 gives y 20, and the next line starts at 60.
                if (y - paragraphSpacing == 0.0F) {
                    top = y + line.getFirstSpacingBefore();
                } else {
                    top = y + line.getSpacingBefore();
                }
                line.top = top;
                float bottom = top + line.bottom;
                y = line.getSpacingAfter() + bottom + 0.0F;
            }
        }
    }

    @Override
    public boolean hitTestLink(float x, float y) {
        boolean found = false;
        try {
            // In the first column x and y are ignored and only the first page counts. A status of
            // -1000 means no hit.
            if (columnIndex == 0) {
                if (currentDoublePage != null && currentDoublePage.hasLeft()) {
                    found = (currentDoublePage.leftPage.getFirstChapterKind() != -1000);
                }
            } else {
                PrisPageInfo pageInfo = getPageAt2(x, y);
                if (pageInfo != null && pageInfo.hasLines()) {
                    found = pageInfo.getFirstChapterKind() != -1000;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    @Override
    public PrisTextChapter getChapterAt(float x, float y) {
        if (columnIndex == 0) {
            if (currentDoublePage != null && currentDoublePage.hasLeft()) {
                return currentDoublePage.leftPage.getFirstChapter();
            } else {
                return null;
            }
        } else {
            PrisPageInfo pageInfo = getPageAt2(x, y);
            if (pageInfo != null && pageInfo.hasLines()) {
                return pageInfo.getFirstChapter();
            } else {
                return null;
            }
        }
    }

    @Override
    public int getMaxWidth() {
        if (currentDoublePage != null && currentDoublePage.hasLeft()) {
            return currentDoublePage.leftPage.getFirstChapterKind();
        } else {
            // Without a first page this returns -1004 instead of a page status.
            return -1004;
        }
    }

    private String getCurrentChapterName() {
        String chapterName = null;
        try {
            int chapterIndex = currentDoublePage.getChapterIndex();
            // A custom page whose chapter exists has an empty name. Any failure leaves null, while
            // getChapterTitle returns "".
            if (currentDoublePage.isLeftEndMarked() && getChapter(chapterIndex) != null) {
                chapterName = "";
            } else {
                BookCatalog catalog = tocManager.getCatalog(chapterIndex);
                chapterName = catalog.chapterId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chapterName;
    }

    private String getChapterTitle(int index) {
        String title = "";
        try {
            BookCatalog catalog = tocManager.getCatalog(index);
            title = catalog.chapterId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public String getBookTitle() {
        String title = "";
        try {
            int chapterIndex = currentDoublePage.getChapterIndex();
            if (currentDoublePage.isLeftEndMarked() && getChapter(chapterIndex) != null) {
                // For custom pages the title is the chapter index as text.
                title = String.valueOf(chapterIndex);
            } else {
                BookCatalog catalog = tocManager.getCatalog(chapterIndex);
                if (readHelp.isSupported()) {
                    title = readHelp.getResString(catalog.chapterId, new Object[]{currentDoublePage.leftPage.getFirstChapter(), currentDoublePage.leftPage.getFirstLine().chapterStart});
                } else {
                    title = catalog.chapterId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public int getCurrentIndex() {
        // Stays -1 when the catalog or current page cannot be read.
        int index = -1;
        try {
            BookCatalog catalog = tocManager.getCatalog(currentDoublePage.getChapterIndex());
            if (readHelp.isSupported()) {
                index = readHelp.getResId(catalog.chapterId, currentDoublePage.leftPage.getFirstChapter(), currentDoublePage.leftPage.getFirstLine().chapterStart);
            } else {
                index = catalog.index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    public int getPageChapterIndex(PrisPageInfo pageInfo) {
        try {
            if (pageInfo.hasLines()) {
                BookCatalog catalog = tocManager.getCatalog(pageInfo.getFirstChapter().getIndex());
                if (readHelp.isSupported()) {
                    return readHelp.getResId(catalog.chapterId, pageInfo.getFirstChapter(), pageInfo.getFirstLine().chapterStart);
                }
                // The custom-chapter path returns before this null check. A null catalog there
                // throws and ends as -1.
                if (catalog != null) {
                    return catalog.index;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    private static class TurnOverInfo {
        /**
         * -1 marks a turn-over that did not find its target page. A chapterIndex of -1 means there
         * is nothing to turn to, and callers test for > -1. Callers pass this value where
         * showChapterAt takes the paragraph position.
         */
        private int chapterIndex = -1;
        private int offset = 0;
        private String chapterId = "";
    }

    @Override
    public void drawPage(Canvas canvas) {
        try {
            Canvas canvas2 = canvas;
            if (magnifierEnabled && isLoaded) {
                // With the magnifier on, the page is first rendered into backgroundBitmap2, so the
                // full view and the enlarged lens come from the same image.
                canvas2 = new Canvas(backgroundBitmap2);
                canvas2.setDrawFilter(canvas.getDrawFilter());
            }
            linkRegions.clear();
            drawPagePlainLayer(canvas2, currentDoublePage.leftPage, currentDoublePage);
            if (magnifierEnabled && isLoaded && !backgroundBitmap2.isRecycled()) {
                int radius = BookUtils.dip2px(context, 56f);
                clipPath.addCircle(radius, radius, radius, Path.Direction.CW);
                magnifierMatrix.setScale(1.1f, 1.1f);
                textPaint.setColor(context.getResources().getColor(R.color.reader_sdk_book_magnify_edge_color));
                textPaint.setAntiAlias(true);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(3);
                textPaint.setAlpha(80);
                canvas.drawBitmap(backgroundBitmap2, 0, 0, null);
                float topY = touchY - radius - context.getResources().getDimension(R.dimen.reader_sdk_book_magnify_margin_top);
                // When the lens would start at or above the top edge, it is moved down by the
                // margin instead of up.
                if (topY <= 0f) {
                    topY = touchY - radius + context.getResources().getDimension(R.dimen.reader_sdk_book_magnify_margin_top);
                }
                canvas.translate(touchX - radius - context.getResources().getDimension(R.dimen.reader_sdk_book_magnify_margin_left), topY);
                canvas.drawCircle(radius, radius, radius + 2, textPaint);
                canvas.clipPath(clipPath);
                // After moving to the lens origin, this shift maps the touch point, scaled by 1.1,
                // onto the lens centre (radius, radius). With touchX 100 the scaled point is 110
                // and the shift is radius - 110.
                canvas.translate(radius - touchX * 1.1f, radius - touchY * 1.1f);
                canvas.drawBitmap(backgroundBitmap2, magnifierMatrix, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            NTLog.error("NEBookPageFactory", "onDraw err = " + e.getMessage());
        }
    }

    private void drawPageLayer(Canvas canvas, PrisPageInfo pageInfo, PrisDoublePageInfo doublePageInfo) {
        drawPageWithOptions(canvas, pageInfo, doublePageInfo, false, true);
    }


    private void drawPagePlainLayer(Canvas canvas, PrisPageInfo pageInfo, PrisDoublePageInfo doublePageInfo) {
        drawPageWithOptions(canvas, pageInfo, doublePageInfo, false, false);
    }

    private void drawPageWithOptions(Canvas canvas, PrisPageInfo pageInfo, PrisDoublePageInfo doublePageInfo, boolean paintOnly, boolean trackLinks) {
        PrisPageInfo pageInfo2;
        PrisDoublePageInfo doublePageInfo2;
        PrisPageInfo pageInfo3;
        if (canvas != null) {
            if (pageInfo == null) {
                // A null page falls back to the current first page and its double page.
                pageInfo2 = currentDoublePage.leftPage;
                doublePageInfo2 = currentDoublePage;
            } else {
                pageInfo2 = pageInfo;
                doublePageInfo2 = doublePageInfo;
            }
            fillBackground(canvas);
            if (isVerticalMode()) {
                drawPages(canvas, paintOnly, true);
                int snapshot = 0;
                if (isPageTurnable(currentDoublePage.leftPage)) {
                    snapshot = canvas.save();
                    canvas.clipRect(0, paragraphSpacing, pageWidth, paragraphSpacing + contentHeight);
                }
                renderPage.draw(canvas);
                // save() returns at least 1, so 0 means the content clip was not applied yet. The
                // handles are always drawn inside the content band. Only turnable pages also clip
                // renderPage.
                if (snapshot == 0) {
                    snapshot = canvas.save();
                    canvas.clipRect(0, paragraphSpacing, pageWidth, paragraphSpacing + contentHeight);
                }
                drawHandles(canvas);
                if (snapshot > 0) {
                    canvas.restoreToCount(snapshot);
                    return;
                }
                return;
            }
            // The recycler's instance of the page is drawn when it holds one.
            int pageIndex = recycler.indexOfPage(pageInfo2);
            if (pageIndex > -1) {
                pageInfo3 = recycler.getPageAt(pageIndex);
            } else {
                pageInfo3 = pageInfo2;
            }
            if (trackLinks) {
                drawPageContent(canvas, pageInfo3, 0, leftMargin, contentWidth, doublePageInfo2, paintOnly, true, true);
            } else {
                drawPage(canvas, pageInfo3, 0, leftMargin, contentWidth, doublePageInfo2, paintOnly);
                renderPage.draw(canvas);
            }
            drawHandles(canvas);
        }
    }


    private void fillBackground(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(backgroundColor2);
        }
    }


    private float drawLines(Canvas canvas, List<PrisTextLine> lines, int start, float left, float top, boolean isVertical) {
        // A null list draws an empty range.
        return drawLineRange(canvas, lines, start, 0, lines == null ? 0 : lines.size(), left, top, isVertical);
    }

    private float drawLineRange(Canvas canvas, List<PrisTextLine> lines, int start, int from, int end, float left, float top, boolean isVertical) {
        // paragraphSpacing is passed as the top spacing of the range.
        float height = paragraphSpacing;
        return drawTextLines(canvas, lines, start, from, end, left, top, isVertical, height);
    }


    private float drawVisibleLines(Canvas canvas, List<PrisTextLine> lines, int start, float left, float top, boolean isVertical, float offset, float visibleHeight, int startLine, boolean fillScreen) {
        float drawn = 0f;
        if (lines != null && !lines.isEmpty()) {
            int rendered = 0;
            int visibleStart;
            // A negative startLine walks back from the last line and counts every line whose
            // bottom still reaches the offset. It stops at the first line that ends above it.
            if (startLine < 0) {
                // Count the lines at the end of the list whose bottom reaches the offset.
                visibleStart = lines.size();
                for (int i = lines.size() - 1; i >= 0; i--) {
                    PrisTextLine candidate = lines.get(i);
                    PrisTextParagraph paragraph = candidate.chapter.getParagraph(candidate.chapterStart);
                    float advance = candidate.bottom;
                    // A standalone paragraph of type 10 is counted as a full page high.
                    if (paragraph.isPageBreakBefore() && paragraph.getKind() == 10) {
                        advance = pageHeight;
                    }
                    float lineBottom = candidate.top + advance + candidate.getSpacingAfter();
                    if (lineBottom < offset) {
                        break;
                    }
                    rendered++;
                    visibleStart--;
                }
            } else {
                // Find the first line below the offset and count the lines that fit the visible height.
                visibleStart = -1;
                float baseline = Math.abs(offset);
                int passed = 0;
                for (PrisTextLine line : lines) {
                    float lineBottom = line.top + line.bottom + line.getSpacingAfter();
                    if (visibleStart == -1) {
                        if (!(lineBottom >= baseline)) {
                            passed++;
                            continue;
                        }
                        visibleStart = passed;
                    }
                    rendered++;
                    // Once a line ends past the visible height it is the last one. With fillScreen
                    // it is dropped, so only whole lines are drawn. Example: baseline 100,
                    // visibleHeight 500, bottom 620 gives remaining 20. A bottom exactly at the
                    // edge stays included.
                    float remaining = lineBottom - baseline - visibleHeight;
                    if (remaining > 1.0E-7f) {
                        if (fillScreen) {
                            rendered--;
                        }
                        break;
                    }
                    if (Math.abs(remaining) < 1.0E-7f) {
                        break;
                    }
                }
            }
            // If no line reaches the baseline, visibleStart stays -1 and rendered stays 0.
            drawn = drawTextLines(canvas, lines, start, visibleStart, rendered, left, top, isVertical, offset);
        }
        return drawn;
    }

	/**
	 * Draws at most lineCount lines, starting at startIndex. Returns 0 unless a full-page image
	 * was drawn, in which case it returns pageHeight.
	 */
	private float drawTextLines(Canvas canvas, List<PrisTextLine> lines,
			final int pageIndex, int startIndex, int lineCount, float x,
			float width, boolean drawHighlight, float snapLineHeight) {
		float drawnHeight = 0.0f;
		if (canvas != null && lines != null && !lines.isEmpty()) {
			int size = lines.size();
			int linesRead = 0;
			for(int index = startIndex;index < size && linesRead < lineCount;index++, linesRead++) {
				PrisTextLine textLine = lines.get(index);
				PrisTextParagraph paragraph = textLine.chapter.getParagraph(textLine.chapterStart);
				switch(paragraph.getKind()) {
					case 0:
					case 15:
					case 21:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 38:
					case 42:
					case 44:
						if (textLine.bottom > 0.0f) {
							float tx = x + textLine.left;
							float bottom = textLine.top + textLine.bottom;
							if (paragraph.getTag() != null && textLine.hasTopSpace) {
								drawParagraphImage(canvas, x, paragraph, textLine);
							}
							boolean bordered = false;
							// start of the current run of linked units, -1 when no run is open
							float decorationStart = -1.0f;
							// The unit range is inclusive, so the count is endIndex - startIndex +
							// 1.
							for (int n1 = 0; n1 < textLine.startUnit - textLine.paragraphIndex + 1; n1++) {
								PrisWordUnit unit = paragraph.getUnit(textLine.paragraphIndex + n1);
								CssStyle css = unit.getStyle(useAltStyle);
								if (unit.isTextual() && unit.unitWidth != 0.0f) {
									if (unit.linked) {
										Paint textPaint2 = getCachedPaint(css, unit.isEnglish());
										// Cached paints are shared, so the original colour is
										// saved here and restored at the end of this branch.
										int color2 = textPaint2.getColor();
										if (css.hasColor()) {
											textPaint2.setColor(css.getColor());
										}
										canvas.drawText(String.valueOf(unit.ch), tx, bottom - textLine.ascent, textPaint2);
										if (unit.lineEnd) {
											hyphenPaint.setColor(0xFF0000FF);
											canvas.drawText("-", tx + unit.unitWidth, bottom - textLine.ascent, hyphenPaint);
											hyphenPaint.setColor(textColor);
										}
										float uy1 = textLine.top + textLine.bottom;
										float ux3;
										// This is null past the last word of the paragraph, and
										// that ends a run of linked units.
										PrisWordUnit nextUnit = paragraph.getUnit(textLine.paragraphIndex + n1 + 1);
										if (overrideColor != 0) {
											textPaint2.setColor(overrideColor);
										} else {
											textPaint2.setColor(css.getColor());
										}
										if (decorationStart == -1.0f) {
											decorationStart = tx;
										}
										// While the next unit is also linked, the run reaches
										// across this unit's indent, so the decoration stays
										// continuous between characters.
										if (nextUnit != null && nextUnit.linked) {
											ux3 = tx + unit.unitWidth + unit.unitIndent;
										} else {
											ux3 = tx + unit.unitWidth;
											bordered = true;
										}
										// The last unit on the line always closes the run, so one
										// decoration never spans two lines.
										if (n1 == textLine.startUnit - textLine.paragraphIndex) {
											bordered = true;
										}
										int textDecoration = css.getTextDecoration();
										// Value 4 places the line at the top of the line box and 8
										// at its middle. Otherwise it stays at the bottom.
										if (textDecoration == 4) {
											uy1 = textLine.top;
										} else if (textDecoration == 8) {
											uy1 = textLine.top + textLine.bottom / 2.0f;
										}
										if (textDecoration == 4 || textDecoration == 8) {
											Paint _textPaint = new Paint();
											_textPaint.setColor(0xFF000000);
											// A segment extends over the indent only when the next
											// unit has the same decoration, so adjacent segments
											// join without a gap.
											PrisWordUnit nextUnit1 = paragraph.getUnit(textLine.paragraphIndex + n1 + 1);
											if (nextUnit1 != null && nextUnit1.getStyle(useAltStyle) != null
													&& nextUnit1.getStyle(useAltStyle).getTextDecoration() == textDecoration) {
												canvas.drawLine(tx, uy1, tx + unit.unitWidth + unit.unitIndent, uy1, _textPaint);
											} else {
												canvas.drawLine(tx, uy1, tx + unit.unitWidth, uy1, _textPaint);
											}
										}
										// The decoration is drawn once per run, from
										// decorationStart to ux3, and the run is reset so the next
										// linked unit opens a new one.
										if (bordered) {
											drawTextDecoration(canvas, textPaint2, css, decorationStart, ux3, uy1);
											bordered = false;
											decorationStart = -1.0f;
										}
										// Restores the colour saved above, undoing both the CSS
										// colour and the override colour.
										textPaint2.setColor(color2);
									}	else {
										Paint paint = getCachedPaint(css, unit.isEnglish());
										int originalColor = paint.getColor();
										if (unit.english) {
											paint.setColor(alignMode);
										}
										float charY = bottom - textLine.ascent;
										// Bottom-aligned units use their own height and baseline
										// instead of the line's descent.
										if (css.hasVerticalAlign()) {
											charY = textLine.top + unit.unitHeight - unit.unitBaseline;
										} else if (css.isSuperscript()) {
											// Adds a tenth of the unit height to the baseline y.
											// Example: a unitHeight of 30 moves the glyph 3 px
											// down.
											charY += unit.unitHeight * 0.1f;
										}
										canvas.drawText(String.valueOf(unit.ch), tx, charY, paint);
										if (unit.lineEnd) {
											canvas.drawText("-", tx + unit.unitWidth, charY, hyphenPaint);
										}
										if (unit.english) {
											paint.setColor(originalColor);
										}
										int textDecoration = css.getTextDecoration();
										float lineY = 0.0f;
										if (textDecoration == 2) {
											lineY = textLine.top + textLine.bottom;
										} else if (textDecoration == 4) {
											lineY = textLine.top;
										} else if (textDecoration == 8) {
											lineY = textLine.top + textLine.bottom / 2.0f;
										}
										if (textDecoration == 2 || textDecoration == 4 || textDecoration == 8) {
											Paint _textPaint = new Paint();
											_textPaint.setColor(0xFF000000);
											PrisWordUnit nextUnit = paragraph.getUnit(textLine.paragraphIndex + n1 + 1);
											if (nextUnit != null && nextUnit.getStyle(useAltStyle) != null
													&& nextUnit.getStyle(useAltStyle).getTextDecoration() == textDecoration) {
												canvas.drawLine(tx, lineY, tx + unit.unitWidth + unit.unitIndent, lineY, _textPaint);
											} else {
												canvas.drawLine(tx, lineY, tx + unit.unitWidth, lineY, _textPaint);
											}
										}
									}
								} else if (unit.type == PrisWordUnit.Type.COMMENT) {
									if (commentBitmap != null && !commentBitmap.isRecycled()) {
										float t2 = textLine.top + (textLine.bottom - commentBitmap.getHeight()) / 2.0f;
										canvas.drawBitmap(commentBitmap, tx, t2, null);
									}
								} else if (unit.type == PrisWordUnit.Type.IMAGE) {
									Bitmap image = loadImage(unit.imageSrc, unit.unitWidth, unit.unitHeight);
									CssStyle unitStyle = unit.getStyle(false);
									float imageX = (unitStyle != null ? toPixels(unitStyle.getMarginLeft(), textSize) : 0.0f) + tx;
									boolean autoCenter = false;
									// Centering applies only when the paragraph is a single line.
									if (unitStyle != null && unitStyle.getTextAlign() == 1 && paragraph.getLineCount() == 1) {
										autoCenter = true;
									}
									if (autoCenter) {
										imageX = (pageWidth - unit.unitWidth) / 2.0f;
									}
									// Puts the bottom of the image on the bottom of the line.
									float imageY = textLine.top + textLine.bottom - unit.unitHeight;
									if (image != null && !image.isRecycled()) {
										drawMatrix.reset();
										// The bitmap is scaled to the line height. Example: line
										// height 40 and bitmap height 80 give 0.5, and the unit
										// width scaled by it is used for centering.
										float scale = textLine.bottom / image.getHeight();
										float left = unit.unitWidth * scale;
										if (autoCenter) {
											imageX = (pageWidth - left) / 2.0f;
										}
										drawMatrix.postScale(scale, scale);
										drawMatrix.postTranslate(imageX, imageY);
										canvas.drawBitmap(image, drawMatrix, null);
										if (dirty) {
											RectF rect = new RectF(imageX, imageY, image.getWidth() * scale + imageX, image.getHeight() * scale + imageY);
											canvas.drawRect(rect, linePaint);
										}
									}
								}
								// Every unit advances x by its width plus indent, whether or not
								// anything was drawn for it.
								tx += unit.unitWidth;
								tx += unit.unitIndent;
							}
							// Kind 38 needs backgroundBitmap to be set. It is drawn left of the
							// first line, two bitmap widths out.
							if (paragraph.getKind() == 38 && textLine.hasTopSpace) {
								float bitmapX = textLine.left + x - backgroundBitmapWidth * 2;
								float bitmapY = textLine.top + (textLine.bottom - backgroundBitmap.getHeight()) / 2.0f;
								canvas.drawBitmap(backgroundBitmap, bitmapX, bitmapY, null);
							}
						}
						break;
					case 10:
						if (textLine.bottom > 0.0f) {
							if (!paragraph.isPageBreakBefore()) {
								float offsetY = textLine.top;
								float imageX = x + textLine.left;
								float imageW2 = textLine.bottom;
								// The height is clipped so the image stops at the bottom margin.
								// In later columns the position is measured from the first line of
								// the list.
								if (columnIndex == 0) {
									if (offsetY + imageW2 > pageHeight - bottomMargin) {
										imageW2 = pageHeight - bottomMargin - offsetY;
									}
								} else {
									PrisTextLine firstLine = lines.get(0);
									float baseY = offsetY - firstLine.top + paragraphSpacing;
									float endY = (firstLine.paragraphIndex == 0 ? firstLine.getFirstLineOffset() : firstLine.getLineOffset()) + baseY;
									if (endY + imageW2 > pageHeight - bottomMargin) {
										imageW2 = pageHeight - bottomMargin - endY;
									}
								}
								String imagePath2 = paragraph.getPrefix();
								Bitmap imageBitmap = bitmapCache.get(imagePath2);
								int imageWidth2, imageHeight2;
								if (imageBitmap == null) {
									float[] size2;
									// The async load starts only on the first miss for a path.
									// Later draws reuse the estimated size from imageSizeCache
									// until the bitmap shows up in bitmapCache.
									if (!imageSizeCache.containsKey(imagePath2)) {
										LoadImage loadImage = new LoadImage(imagePath2, false, textLine.right - 2.0f * borderSpace,
												textLine.bottom - 2.0f * borderSpace, textLine.chapter.getTitle(), pageIndex);
										try {
											loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} catch (Exception e) {
											e.printStackTrace();
										}
										size2 = scaleToFit(paragraph.getOffsetX(), paragraph.getOffsetY(),
												textLine.right - 2.0f * borderSpace, textLine.bottom - 2.0f * borderSpace);
										imageSizeCache.put(imagePath2, size2);
									} else {
										size2 = imageSizeCache.get(imagePath2);
									}
									imageWidth2 = (int) size2[0];
									imageHeight2 = (int) size2[1];
								} else {
									imageWidth2 = imageBitmap.getWidth();
									imageHeight2 = imageBitmap.getHeight();
								}
								float innerHeight = imageW2 - 2.0f * borderSpace;
								// The image is scaled to the inner height, and its width follows.
								// Example: imageW2 200 and borderSpace 5 give 190; an image height
								// of 95 gives r = 2, and a width of 100 becomes 200.
								float r = innerHeight / imageHeight2;
								textLine.left = imageWidth2 * r;
								drawMatrix.reset();
								drawMatrix.postScale(r, r);
								float imageStartX = imageX + (width - textLine.left) / 2.0f;
								drawMatrix.postTranslate(imageStartX, borderSpace + offsetY);
								// Until the bitmap is cached, only the border below is drawn,
								// sized from the estimate.
								if (imageBitmap != null) {
									canvas.drawBitmap(imageBitmap, drawMatrix, null);
								}
								if (dirty) {
									canvas.drawRect(imageStartX, offsetY + borderSpace, 1.0f + (textLine.left + imageStartX),
											1.0f + (borderSpace + offsetY + innerHeight), linePaint);
								}
								drawBorder(canvas, imageStartX - borderSpace, offsetY, textLine.left + 2.0f * borderSpace,
										innerHeight + 2.0f * borderSpace, borderSpace + 1.0f);
								// Leaving the switch here skips the drawnHeight assignment, so an
								// inline image does not report a full page.
								break;
							}
							if (paragraph.isPageBreakBefore()) {
								Bitmap bitmap = paragraph.getFrontImage();
								if (bitmap == null || bitmap.isRecycled()) {
									Bitmap bitmap2 = readHelp.loadImage(paragraph.getPrefix());
									if (bitmap2 != null) {
										bitmap = cropBitmapToRatio(bitmap2, pageWidth, pageHeight, true);
										if (bitmap != null) {
											paragraph.setFrontImage(bitmap);
											textLine.left = bitmap.getWidth();
											textLine.top = bitmap.getHeight();
										}
									}
								}
								if (bitmap != null) {
									textLine.left = bitmap.getWidth();
									textLine.top = bitmap.getHeight();
									drawMatrix.reset();
									// Independent x and y scales stretch the cropped cover to fill
									// the whole page.
									float _x1 = pageWidth * 1.0f / textLine.left;
									float _y1 = pageHeight * 1.0f / textLine.top;
									int verticalOffset;
									if (isVerticalMode()) {
										verticalOffset = (int) textLine.top;
									} else {
										verticalOffset = 0;
									}
									drawMatrix.postScale(_x1, _y1);
									drawMatrix.postTranslate(0.0f, verticalOffset);
									canvas.drawBitmap(bitmap, drawMatrix, null);
									if (dirty) {
										RectF rect = new RectF(0.0f, verticalOffset, pageWidth + 1, pageHeight + 1);
										canvas.drawRect(rect, linePaint);
									}
								}
							} else {
								Bitmap bitmap = paragraph.getFrontImage();
								if (bitmap == null || bitmap.isRecycled()) {
									Bitmap bitmap2 = readHelp.loadImage(paragraph.getPrefix());
									if (bitmap2 != null) {
										// Fit to the page width first, and fall back to the page
										// height if that is too tall. Example: a 1000×2000 bitmap
										// on a 500×800 page gives 1000 > 800, so it is drawn at
										// 400×800.
										int scaledHeight = (int) (bitmap2.getHeight() * pageWidth * 1.0f / bitmap2.getWidth());
										float imageWidth;
										float imageHeight;
										if (scaledHeight == pageHeight) {
											imageWidth = pageWidth;
											imageHeight = scaledHeight;
										} else if (scaledHeight > pageHeight) {
											imageWidth = bitmap2.getWidth() * pageHeight * 1.0f / bitmap2.getHeight();
											imageHeight = pageHeight;
										} else {
											imageWidth = pageWidth;
											imageHeight = scaledHeight;
										}
										bitmap = scaleBitmapToFit(bitmap2, (int) imageWidth, (int) imageHeight);
										if (bitmap != null) {
											paragraph.setFrontImage(bitmap);
											textLine.left = imageWidth;
											textLine.top = imageHeight;
										}
									}
								}
								if (bitmap != null) {
									float paintX = (pageWidth - textLine.left) / 2.0f;
									float paintY = (pageHeight - textLine.top) / 2.0f;
									if (isVerticalMode()) {
										paintY += textLine.top - paragraphSpacing;
									}
									drawMatrix.reset();
									drawMatrix.postTranslate(paintX, paintY);
									canvas.drawBitmap(bitmap, drawMatrix, null);
									if (dirty) {
										RectF rect = new RectF(paintX, paintY, textLine.left + paintX + 1.0f, textLine.top + paintY + 1.0f);
										canvas.drawRect(rect, linePaint);
									}
								}
							}
							// A full-page image reports the whole page height as drawn.
							drawnHeight = pageHeight;
						}
						break;
					default:
						break;
				}
			}
		}
		return drawnHeight;
	}

	private void drawTextDecoration(final Canvas canvas,
			final Paint textPaint, final CssStyle css, float startX, float stopX,
			float y) {
		if (css.getBorderLeftStyle() == 2) {
			float[] dashArray = css.getDashPattern();
			// Dash lengths alternate on and off, starting with on. Every entry must be positive,
			// or startX never reaches stopX and this loop does not end. Example: [4, 2] from 0 to
			// 11 draws 0–4 and 6–10, then stops at 11.
			while (startX < stopX) {
				for (int i = 0, l = dashArray.length; i < l; i ++) {
					float stopX2 = Math.min(startX + dashArray[i], stopX);
					if ((i % 2) == 0) {
						canvas.drawLine(startX, y, stopX2, y, textPaint);
					}
					startX = stopX2;
					if (stopX2 >= stopX) {
						break;
					}
				}
			}
		} else {
			canvas.drawLine(startX, y, stopX, y, textPaint);
		}
	}

	/**
	 * A full page always gets a footer and is never a segment.
	 */
	private float drawPage(final Canvas c, final PrisPageInfo p, final int index,
			final float x, final float y, final PrisDoublePageInfo pp, final boolean slide) {
		return drawPageContent(c, p, index, x, y, pp, slide, true, false);
	}

	private float drawPageContent(final Canvas c, final PrisPageInfo p, final int index,
			final float x, final float y, final PrisDoublePageInfo pp, final boolean slide, final boolean drawFooter, final boolean segment) {
		float contentHeight = this.contentHeight;
		if (p.hasLines()) {
			int conCount = 0;
			boolean verticalReading = isVerticalMode();
			int kind = p.getFirstChapterKind();
			boolean imageContentPage = isPageDisplayable(p) || p.endsWithMarker();
			float startLine = p.getStartLine();
			int lineOffset = (int) startLine;
			// A save is taken only for turnable pages in vertical mode. A conCount above 0 means
			// there is something to restore.
			if (verticalReading && isPageTurnable(p)) {
				conCount = c.save();
				if (kind == -1000) {
					boolean empty = isEmptyPage(p);
					float left = getLeftBound(empty);
					float right = getRightBound(empty);
					// Pages with a link or a page break get the full width, with no side margins.
					c.clipRect(left, paragraphSpacing, right, this.contentHeight + paragraphSpacing);
				} else if (kind == -1002) {
					c.clipRect(0.0f, Math.max(paragraphSpacing + startLine, 0.0f), pageWidth, pageHeight + startLine - bottomMargin);
				} else {
					c.clipRect(0.0f, paragraphSpacing, pageWidth, this.contentHeight + paragraphSpacing);
				}
			}
			if (kind == -1000) {
				List<PrisTextLine> lines = p.getLines();
				if (lines != null && lines.size() > 0) {
					if (verticalReading) {
						layoutLines(lines, 0, lines.size(), p.getStartLine());
					} else {
						layoutLines(lines);
					}
					drawParagraphs(c, lines, index);
					drawLineDecorations(c, lines, index, y, x);
					drawNotes(c, p, index);
					drawHighlight(c, p, index);
					drawNameIndexes(c, p, index);
					drawSearchHighlight(c, p, index);
					if (verticalReading) {
						// Image pages may start at startLine itself. Text pages never start above
						// paragraphSpacing.
						float minY = imageContentPage ? startLine : (startLine > paragraphSpacing ? startLine : paragraphSpacing);
						float maxY = pageHeight - Math.abs(startLine) - bottomInset;
						drawVisibleLines(c, lines, p.pageIndex, x, y, slide, minY, maxY, 0, bottomInset > 0);
					} else {
						if (bottomInset > 0) {
							drawVisibleLines(c, lines, p.pageIndex, x, y, slide, 0.0f, pageHeight - bottomInset, 0, true);
						} else {
							drawLines(c, lines, p.pageIndex, x, y, slide);
						}
						drawPageEdges(c, lines);
					}
					drawOverlays(c);
					// The clip is restored before the footer is drawn, so the footer is not cut
					// off. It is reset to 0 so the restore at the end does not run twice.
					if (conCount > 0) {
						c.restoreToCount(conCount);
						conCount = 0;
					}

					PrisTextLine firstLine = lines.get(0);
					String readingProgress = "";
					// Any failure in the catalog lookup leaves the progress empty, and the footer
					// is still drawn.
					try {
						BookCatalog lineCatalog = tocManager.findCatalog(firstLine.chapter.getTitle());
						if(lineCatalog != null){
							if (readHelp.isHelperReady()) {
								String resString = readHelp.getResString(lineCatalog.chapterId, firstLine.chapter, firstLine.paragraphIndex);
								readingProgress = resString == null ? "" : resString;
							} else if (lineCatalog.title != null) {
								readingProgress = lineCatalog.title;
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					// Pages that open with a page break get no footer.
					if (!firstLine.chapter.getParagraph(firstLine.chapterStart).isPageBreakBefore() && drawFooter) {
						drawPageFooter(c, readingProgress, p, index, pp);
					}
				}
			} else if (p.getFirstChapterKind() == -1002){
				drawPageLines(c, p, index);
			} else {
				contentHeight = drawSpecialPage(c, p, index, drawFooter, conCount, segment);
			}
			if (conCount > 0) {
				c.restoreToCount(conCount);
			}
		}
		return contentHeight;
	}

	private float getLeftBound(boolean empty) {
		return empty ? 0 : leftMargin;
	}

	private float getRightBound(boolean empty) {
		return empty ? pageWidth : pageWidth - rightMargin;
	}

	/**
	 * A null page or null line list counts as empty, and so does any paragraph with an href or a
	 * page break before it.
	 */
	private boolean isEmptyPage(PrisPageInfo pageInfo) {
		if (pageInfo != null && pageInfo.getLines() != null) {
			for (PrisTextLine line : pageInfo.getLines()) {
				PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
				if (paragraph != null) {
					if (!TextUtils.isEmpty(paragraph.getHref())) {
						return true;
					}
					if (paragraph.isPageBreakBefore()) {
						return true;
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fills both side margins between the first line's top and the last line's bottom, covering
	 * anything drawn past them. Pages that isEmptyPage would treat as empty are left alone.
	 */
	private void drawPageEdges(final Canvas canvas, final List<PrisTextLine> lines) {
		try {
			for (PrisTextLine line : lines) {
				PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
				if (paragraph != null) {
					if (!TextUtils.isEmpty(paragraph.getHref()) || paragraph.isPageBreakBefore()) {
						return;
					}
				}
			}
			float top = 0;
			float bottom = 0;
			PrisTextLine firstLine = lines.get(0);
			if(firstLine != null){
				top = firstLine.top;
				PrisTextLine lastLine = lines.get(lines.size() -1);
				bottom = lastLine.top + lastLine.bottom;
				canvas.drawRect(0, top, leftMargin, bottom, backgroundPaint2);
				canvas.drawRect(pageWidth - rightMargin, top, pageWidth, bottom, backgroundPaint2);
			}
		} catch (Exception ignore) {}
	}

	private void drawParagraphImage(Canvas canvas, float x,
			PrisTextParagraph paragraph, PrisTextLine line) {
		String tag = paragraph.getTag();
		CssStyle style = paragraph.getStyle(useAltStyle);
		// The box is the content width and ascent height, less margins, padding and borders. The
		// bitmap is scaled to that height.
		float width = paragraph.getContentWidth() - toPixels(style.getMarginLeft(), textSize) - toPixels(style.getMarginRight(), textSize) - style.getBorderLeftWidth() - style.getBorderRightWidth();
		float height =  paragraph.getAscentHeight() - toPixels(style.getPaddingTop(), textSize) - toPixels(style.getPaddingBottom(), textSize) - style.getBorderTopWidth() - style.getBorderBottomWidth();
		Bitmap bitmap = paragraph.getFrontImage();
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = loadImage(tag, width, height);
			if (bitmap != null) {
				paragraph.setFrontImage(bitmap);
			}
		}
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			float scale = height / bitmap.getHeight();
			matrix.postScale(scale, scale);
			int floatMode = style.getCssFloat();
			float transX;
			float transY;
			// Float mode 1 puts the image at the left edge and 2 after the end of the line. Any
			// other value draws it at the canvas origin.
			if (floatMode == 1) {
				transX = x + toPixels(style.getMarginLeft(), textSize);
				transX += style.getBorderLeftWidth();
				transY = line.top + toPixels(style.getPaddingTop(), textSize) + style.getBorderTopWidth();
			} else if (floatMode == 2) {
				transX = x + line.left + line.right + toPixels(style.getMarginLeft(), textSize);
				transX += style.getBorderLeftWidth();
				transY = line.top + toPixels(style.getPaddingTop(), textSize) + style.getBorderTopWidth();
			} else {
				transY = 0;
				transX = 0;
			}
			matrix.postTranslate(transX, transY);
			canvas.drawBitmap(bitmap, matrix, null);
			if (dirty) {
				canvas.drawRect(new RectF(transX, transY, transX + width + 1, transY + height + 1), linePaint);
			}
			float borderWidth = style.getBorderTopWidth();
			// With no top border, borderSpace is used for the frame instead.
			if (borderWidth == 0) {
				borderWidth = borderSpace;
			}
			drawBorder(canvas, transX - borderWidth, transY - borderWidth, width + 2 * borderWidth, height + 2 * borderWidth, borderWidth + 1);
		}
	}

	/**
	 * highlightRects must be set whenever backgroundDrawable is.
	 */
	private void drawOverlays(Canvas canvas) {
		if (backgroundDrawable != null) {
			int count = highlightRects.size();
			Rect rect;
			for(int index  = 0;index < count;index ++) {
				rect = highlightRects.get(index);
				backgroundDrawable.setBounds(rect);
				backgroundDrawable.draw(canvas);
			}
		}
	}

	/**
	 * Draws the frame as four filled strips. Example: a 100×50 box with stroke 3 has strips at y
	 * 0–3 and 47–50, and side strips between y 3 and 47.
	 */
	private void drawBorder(Canvas canvas, float left, float top, float width, float height, float strokeWidth) {
		// The paint is created once and keeps the backgroundColor of its first use.
		if(textPaint2 == null) {
			textPaint2 = new Paint();
			textPaint2.setColor(backgroundColor);
		}
		Paint paint = textPaint2;
		canvas.drawRect(left, top, left + width, top + strokeWidth, paint);
		canvas.drawRect(left, top + strokeWidth, left + strokeWidth, top + height - strokeWidth, paint);
		canvas.drawRect(left, top + height - strokeWidth, left + width, top + height, paint);
		canvas.drawRect(left + width - strokeWidth, top + strokeWidth, left + width, top + height - strokeWidth, paint);
	}


    /**
     * Lines with a non-positive bottom are skipped and do not move the baseline. Every other line
     * sits lineSpacing below the one before it.
     */
    private void drawPageLines(Canvas canvas, PrisPageInfo page, int mode) {
        List<PrisTextLine> lines = page.getLines();
        // 页面整体下移四分之一屏高
        float verticalPadding = mHeight / 4.0F;
        float top = page.getStartLine() + verticalPadding;
        float right = mWidth;
        // Background height is contentTop + (n-1)*lineSpacing + contentBottom plus the sum of line
        // bottoms. With 3 lines, spacing 10, top and bottom 20 and bottoms of 30, that is
        // 20+20+20+90 = 150.
        float height = contentTop + (lines.size() - 1) * lineSpacing + contentBottom;
        for (PrisTextLine line : lines) {
            height = line.bottom + height;
        }
        // 画页面背景
        canvas.drawRect(0.0F, top, right + 0.0F, height + top, backgroundPaint3);
        float cy = contentTop + top;
        for (PrisTextLine line : lines) {
            PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
            if (line.bottom > 0.0F) {
                float x = scrollTextLeft + line.left;
                float y = line.bottom + cy;
                // startUnit is inclusive, so a line covers startUnit - paragraphIndex + 1 units.
                for (int i = 0; i < line.startUnit - line.paragraphIndex + 1; i++) {
                    PrisWordUnit unit = chapter.getUnit(line.paragraphIndex + i);
                    if (unit.computeTextual()) {
                        Paint paint = getCachedPaint(unit.getStyle(altStyle), unit.isEnglish());
                        canvas.drawText(String.valueOf(unit.ch), x, y - line.ascent, paint);
                        if (unit.lineEnd) {
                            // The hyphen starts right after the unit's own width, on the same
                            // baseline.
                            canvas.drawText("-", unit.unitWidth + x, y - line.ascent, hyphenPaint);
                        }
                    } else if (unit.type == PrisWordUnit.Type.COMMENT) {
                        if (borderBitmap != null && !borderBitmap.isRecycled()) {
                            // Centers the bitmap vertically in the line: line top plus half the
                            // spare height. With a 40 px line and a 20 px bitmap it starts 10 px
                            // below the top.
                            float d = y - line.bottom + (line.bottom - borderBitmap.getHeight()) / 2.0F;
                            canvas.drawBitmap(borderBitmap, x, d, null);
                        }
                    } else if (unit.type == PrisWordUnit.Type.IMAGE) {
                        Bitmap bitmap = loadImage(unit.imageSrc, unit.unitWidth, unit.unitHeight);
                        // Images hang from the baseline, so their bottom edge sits on y.
                        float d = y - unit.unitHeight;
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, x, d, null);
                        }
                    }
                    // x advances for every unit, including ones that draw nothing, so later units
                    // keep their measured positions.
                    x = x + unit.unitWidth + unit.unitIndent;
                }
                cy = lineSpacing + y;
            }
        }
    }

    private void drawPageFooter(Canvas canvas, String name, PrisPageInfo page, int mode, PrisDoublePageInfo mPageInfo1) {
        boolean calPage = true;
        String title = page.getTitle();
        // The title is computed once and cached on the page. Later calls reuse it.
        if (TextUtils.isEmpty(title)) {
            if (pageCountManager != null && pageCountManager.isCountComplete()) {
                // pageIndex is zero-based, so 1 is added. A result of 0 or less falls back to the
                // percentage.
                int page1 = pageCountManager.getAbsolutePage(page.getFirstChapter().getTitle(),
                        page.pageIndex + 1);
                if (page1 > 0) {
                    // For example "12/340".
                    title = String.format("%d/%d", page1, pageCountManager.getTotalPages());
                    calPage = false;
                }
            }
            if (calPage) {
                // Progress fraction as a percentage with two decimals, e.g. 0.375 becomes
                // "37.50%".
                title = String.format("%.2f%%", computeReadProgress(page) * 100.0F);
            }
            page.setTitle(title);
        }

        if (animateEnabled && adDrawable != null && mPageInfo1.hasLeft()) {
            int adWidth = adDrawable.getIntrinsicWidth();
            int adHeight = adDrawable.getIntrinsicHeight();
            int adPadding = (int) context.getResources()
                    .getDimension(R.dimen.reader_sdk_book_mark_ad_little_draw_right_padding);
            // Pins the ad drawable to the top-right corner, inset by the padding dimension.
            // bounds receives the same rectangle.
            int adLeft = mWidth - adWidth - adPadding;
            int adTop = 0;
            adDrawable.setBounds(adLeft, 0, adLeft + adWidth, adTop + adHeight);
            bounds.set(adLeft, adTop, adWidth + adLeft, adHeight + adTop);
            adDrawable.draw(canvas);
        }
        readHelp.drawParagraph(canvas, bookmarkPaint,
                lineHeight, mWidth,
                mHeight, marginLeft,
                marginRight, paddingTop,
                paddingBottom,
                mode,
                name,
                title,
                page.startsAtOrigin());
    }


    private List<BookNote> drawNotes(Canvas canvas, PrisPageInfo page, int mode) {
        // Cleared on every call, so remark icon rects only describe the page being drawn.
        highlightRects.clear();
        List<BookNote> deleted = new ArrayList<>();
        List<BookNote> notes = page.getNotes();
        if (notes != null) {
            for (BookNote nt : notes) {
                // The current note is left out here and drawn after the loop, so it lands on top
                // of the others.
                if (nt != this.currentNote && nt.isPending()) {
                    drawNote(canvas, page, nt, false, false, mode);
                }
                if (nt.isDeleted()) {
                    deleted.add(nt);
                }
            }
        }
        if (this.currentNote != null) {
            if (this.currentNote.isDeleted()) {
                // Avoids listing the current note twice when it is also in the page's own note
                // list.
                if (!deleted.contains(this.currentNote)) {
                    deleted.add(this.currentNote);
                }
            } else if (lastPageIndex == 1) {
                drawNote(canvas, page, this.currentNote, false, true, mode);
                // For lastPageIndex 1 the current note is drawn unfilled and the method returns at
                // once.
                return deleted;
            } else if (lastPageIndex == 0 || lastPageIndex == 2) {
                if (showAd == 1) {
                    drawNote(canvas, page, this.currentNote, false, true, mode);
                } else if (showAd == 2 || showAd == 0) {
                    // Filled drawing, which also places the selection handles, happens only when
                    // showAd is 0 or 2.
                    drawNote(canvas, page, this.currentNote, true, true, mode);
                }
            }
        }
        return deleted;
    }

    private void drawNameIndexes(Canvas canvas, PrisPageInfo mPageInfo, int pageN) {
        List<BookNameIndex> nameIndexes = mPageInfo.getNameIndexes();
        if (nameIndexes != null) {
            for (BookNameIndex index : nameIndexes) {
                if (index.visible) {
                    drawNameIndex(canvas, mPageInfo, index, pageN);
                }
            }
        }
    }

    private void drawNameIndex(Canvas canvas, PrisPageInfo page, BookNameIndex nameIndex, int mode) {
        float startX;
        switch (mode) {
            case 0:
                startX = this.marginLeft;
                break;
            case 1:
                startX = this.marginLeft;
                break;
            case 2:
                // Integer division here, so an odd width drops the half pixel before centerOffset
                // is added.
                startX = mWidth / 2 + centerOffset;
                break;
            default:
                startX = 0.0F;
                break;
        }
        List<PrisTextLine> lines = page.getLinesForIndex(nameIndex);
        if (lines != null) {
            boolean query = true;
            for (int i = 0; i < lines.size(); i++) {
                PrisTextLine line = lines.get(i);
                PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
                if (chapter.getKind() != 10) {
                    float startx = startX + line.left;
                    float endx = startx + line.right;
                    // The rect is inset by one pixel at the top. line.bottom is used as a height,
                    // so the bottom is top + height - 1.
                    float top = 1.0F + line.top;
                    float bottom = line.bottom + top - 1.0F;
                    if (nameIndex.startOffset > line.paragraphIndex) {
                        // Moves the left edge past the units that come before the index start on
                        // this line.
                        for (int j = 0; j < nameIndex.startOffset - line.paragraphIndex; j++) {
                            PrisWordUnit un = chapter.getUnit(line.paragraphIndex + j);
                            startx = startx + un.unitWidth + un.unitIndent;
                        }
                    }
                    if (nameIndex.endOffset < line.startUnit) {
                        // Walks from the index end to the line's last unit. Each unit's indent is
                        // removed, and the width is removed for every unit after the end one. The
                        // hyphen is removed only if the line's last unit carries one.
                        for (int j = nameIndex.endOffset - line.paragraphIndex; j <= line.startUnit
                                - line.paragraphIndex; j++) {
                            PrisWordUnit curElement = chapter.getUnit(line.paragraphIndex + j);
                            endx -= curElement.unitIndent;
                            if (j != nameIndex.endOffset - line.paragraphIndex) {
                                endx -= curElement.unitWidth;
                            }
                            if (j == line.startUnit - line.paragraphIndex && curElement.lineEnd) {
                                endx -= hyphenWidth;
                            }
                        }
                    }

                    // 只在第一行标记索引范围内的字
                    if (query) {
                        query = false;
                        for (int j = nameIndex.startOffset; j <= nameIndex.endOffset; j++) {
                            PrisWordUnit curElement = chapter.getUnit(j);
                            if (curElement != null) {
                                curElement.english = true;
                            }
                        }
                    }
                    RectF temp = new RectF(startx, top, endx, bottom);
                    // RectF defines equals and hashCode, so an identical rectangle replaces the
                    // earlier name.
                    highlightMap.put(temp, nameIndex.name);
                }

            }
        }
    }

    private void drawNote(Canvas canvas, PrisPageInfo mp, BookNote note, boolean filled, boolean calBounds, int mode) {
        if (note == null || mp == null) {
            return;
        }

        float startX;
        int drawableX;
        int drawableWidth, drawableHeight;
        drawableWidth = backgroundDrawable == null ? 0
                : backgroundDrawable.getIntrinsicWidth();
        drawableHeight = backgroundDrawable == null ? 0
                : backgroundDrawable.getIntrinsicHeight();
        switch (mode) {
            case 2:
                startX = pageWidth / 2.0F + centerOffset;
                drawableX = pageWidth - (int) rightMargin / 2 - drawableHeight / 2;
                break;
            case 0:
                // In modes 0 and 1 a filled draw restarts the selection rects unless vertical mode
                // is on and the start handle already has bounds.
                if (filled && (!isVerticalMode()
                        || background.getBounds().isEmpty())) {
                    selectionRects.clear();
                }
                startX = leftMargin;
                drawableX = (int) (pageWidth - rightMargin * 1F / 2 - drawableWidth * 1F / 2);
                break;
            case 1:
                if (filled && (!isVerticalMode()
                        || background.getBounds().isEmpty())) {
                    selectionRects.clear();
                }
                startX = leftMargin;
                drawableX = pageWidth / 2 - (int) centerOffset / 2 - drawableWidth / 2;
                break;
            default:
                startX = 0.0F;
                break;
        }
        List<PrisTextLine> lines = mp.getLinesInNote(note);
        if (lines != null && lines.size() > 0) {
            Path path = new Path();
            for (int i = 0; i < lines.size(); i++) {
                PrisTextLine line = lines.get(i);
                PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
                if (chapter.getKind() != 10) {
                    float startx = startX + line.left;
                    float endx = startx + line.right;
                    float top = line.top + 1.0F;
                    float bottom = line.bottom + top - 1.0F;
                    // The start offset is applied only on the paragraph where the note begins.
                    if (note.startLine == line.chapterStart) {
                        if (note.startRawOffset > line.paragraphIndex) {
                            for (int j = 0; j < note.startRawOffset - line.paragraphIndex; j++) {
                                PrisWordUnit curElement = chapter.getUnit(line.paragraphIndex
                                        + j);
                                if (curElement != null) {
                                    startx = startx + curElement.unitWidth
                                            + curElement.unitIndent;
                                }
                            }
                        }
                    }
                    // The end trim applies only on the note's end paragraph, and only when the
                    // note ends before the line's last unit.
                    if (note.endLine == line.chapterStart
                            && note.endRawOffset < line.startUnit) {
                        for (int j = note.endRawOffset - line.paragraphIndex; j <= line.startUnit
                                - line.paragraphIndex; j++) {
                            PrisWordUnit curElement = chapter.getUnit(line.paragraphIndex
                                    + j);
                            if (curElement != null) {
                                endx -= curElement.unitIndent;
                                if (j != note.endRawOffset - line.paragraphIndex) {
                                    endx -= curElement.unitWidth;
                                }
                                if (j == line.startUnit - line.paragraphIndex
                                        && curElement.lineEnd) {
                                    endx -= hyphenWidth;
                                }
                            }
                        }
                    }

                    // Both edges are clamped into [leftMargin, pageWidth - rightMargin].
                    if (startx < leftMargin) {
                        startx = leftMargin;
                    } else if (startx > pageWidth - rightMargin) {
                        startx = pageWidth - rightMargin;
                    }
                    if (endx < leftMargin) {
                        endx = leftMargin;
                    } else if (endx > pageWidth - rightMargin) {
                        endx = pageWidth - rightMargin;
                    }
                    if (filled) {
                        highlightPaint.setColor(noteColor);
                        path.moveTo(startx, top);
                        path.lineTo(endx, top);
                        path.lineTo(endx, bottom);
                        path.lineTo(startx, bottom);
                        path.close();
                        canvas.drawPath(path, highlightPaint);
                        // The path is reset after each line so the next fill does not repaint
                        // earlier lines.
                        path.reset();
                    } else {
                        byte k = chapter.getKind();
                        if (k != 41 && k != 39) {
                            if (mNote != null && mNote == note) {
                                // mNote gets the indentMode color, while every other note gets
                                // highlightColor.
                                highlightPaint.setColor(indentMode);
                            } else {
                                highlightPaint.setColor(highlightColor);
                            }
                            if (!isBusy) {
                                canvas.drawRect(startx, top, endx,
                                        bottom, highlightPaint);
                            } else {
                                // When busy, only a strip fontScale tall under the line is drawn,
                                // not the full line box.
                                canvas.drawRect(startx, bottom, endx,
                                        bottom + fontScale, highlightPaint);
                            }
                        }
                    }

                    if (calBounds) {
                        RectF temp = new RectF(startx, top, endx, bottom);
                        selectionRects.add(temp);
                    }
                    if (mNote == null || mNote != note) {
                        // The remark icon goes only on the last line, and only if that line
                        // reaches the note's end offset. The rect starts at endx and is centered
                        // vertically on the line bottom.
                        if (i == lines.size() - 1) {
                            if (line.chapterStart == note.endLine) {
                                if (line.startUnit >= note.endRawOffset) {
                                    if (note.hasRemark()) {
                                        Rect r = new Rect((int) endx,
                                                (int) (fontScale / 2.0F + bottom - drawableHeight / 2.0F),
                                                (int) (endx + drawableWidth),
                                                (int) bottom + 2 + drawableHeight / 2);
                                        highlightRects.add(r);
                                    }
                                }
                            }
                        }
                    }

                }

            }
            if (filled && selectionRects.size() > 0) {
                RectF first = selectionRects.get(0);
                RectF last = selectionRects.get(selectionRects.size() - 1);
                // Handles are placed only when the first and last rects differ in left/right edge
                // or in top. The start handle sits above the first rect's bottom-left corner, the
                // end handle hangs below the last rect's top-right corner, and each is centered on
                // its x.
                if (first.left != last.right || first.top != last.top) {
                    int b_width = background.getIntrinsicWidth();
                    int b_height = background.getIntrinsicHeight();
                    background.setBounds((int) first.left - b_width / 2,
                            (int) first.bottom - b_height, (int) first.left
                                    + b_width / 2, (int) first.bottom);
                    bottomHandle.setBounds((int) last.right - b_width / 2,
                            (int) last.top, (int) last.right + b_width / 2,
                            (int) last.top + b_height);
                }
            }
        } else if (Code == 0) {
            // 没画坐标的标注直接不显示手柄
            background.setBounds(0, 0, 0, 0);
            // Zero bounds make both handles draw nothing. They also count as empty for the check
            // in modes 0 and 1.
            bottomHandle.setBounds(0, 0, 0, 0);
        }
    }


    private void drawHandles(Canvas canvas) {

        // Handles show only for a current note on page index 0 or 2 when showAd is not 1.
        if (currentNote != null
                && (lastPageIndex == 0 || lastPageIndex == 2)
                && showAd != 1) {
            if (drawStartHandle) {
                background.draw(canvas);
            }
            if (canChangePage) {
                bottomHandle.draw(canvas);
            }
        }
    }


    private void drawParagraphs(Canvas canvas, List<PrisTextLine> lines, int mode) {
        float startX = 0.0F;

        switch (mode) {
            case 0:
                startX = marginLeft;
                break;
            case 1:
                startX = marginLeft;
                break;
            case 2:
                startX = centerOffset + mWidth / 2.0F;
                break;
            default:
                break;
        }

        Paint tPaint = headerPaint;
        List<PrisTextLine> cssLines = new ArrayList<>();
        PrisTextParagraph cs = null;
        Bitmap c_bg = null;// 背景图
        for (int i = 0; i < lines.size(); i++) {
            PrisTextLine line = lines.get(i);
            PrisTextParagraph chapter = line.chapter.getParagraph(line.chapterStart);
            /**
             * 获取背景图
             */
            if (c_bg == null) {
                if (!TextUtils.isEmpty(chapter.getHref())) {
                    c_bg = chapter.getBackImage();
                    if (c_bg == null || c_bg.isRecycled()) {
                        int w = mWidth;
                        int h = mHeight;

                        Bitmap bmp = loadImage(chapter.getHref(), w, h);
                        if (bmp != null) {
                            c_bg = cropBitmapToRatio(bmp, w, h, true);
                        }
                        if (c_bg != null) {
                            chapter.setBackImage(c_bg);
                        }
                    }
                }
            }

            /**
             * 绘制背景
             */
            switch (chapter.getKind()) {
                // Only these paragraph kinds get background colors. Lines with a non-positive
                // bottom are skipped.
                case 0:
                case 15:
                case 21:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                    if (line.bottom > 0.0F) {
                        CssStyle style = chapter.getContentStyle(altStyle);
                        // Lines of the same paragraph with a non-zero background color are
                        // collected into one run. The run is drawn as a block first, then each
                        // line's inline colors are drawn on top.
                        if (cs == null) {
                            if (style.hasBackgroundColor() && style.getBackgroundColor() != 0) {
                                cssLines.add(line);
                                cs = chapter;
                            } else {
                                drawInlineBackground(startX, chapter, line, canvas, tPaint);
                            }
                        } else if (chapter == cs) {
                            cssLines.add(line);
                        } else {
                            // A new paragraph closes the open run before the current line is
                            // handled.
                            drawBlockBackground(startX, cs, lines, cssLines, canvas, tPaint);
                            for (int j = 0; j < cssLines.size(); j++) {
                                drawInlineBackground(startX, cs, cssLines.get(j), canvas, tPaint);
                            }
                            cs = null;
                            cssLines.clear();
                            if (style.hasBackgroundColor() && style.getBackgroundColor() != 0) {
                                cssLines.add(line);
                                cs = chapter;
                            } else {
                                drawInlineBackground(startX, chapter, line, canvas, tPaint);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
        // Flushes a run still open at the end of the lines.
        if (cs != null) {
            drawBlockBackground(startX, cs, lines, cssLines, canvas, tPaint);
            for (int j = 0; j < cssLines.size(); j++) {
                drawInlineBackground(startX, cs, cssLines.get(j), canvas, tPaint);
            }
            cssLines.clear();
        }

        /**
         * 绘制背景
         */
        if (c_bg != null && !isVerticalMode()) {
            Matrix mat = new Matrix();
            int baseWidth = c_bg.getWidth();
            int baseHeight = c_bg.getHeight();
            if (baseWidth > 0 && baseHeight > 0) {
                float scaleWidth = (mWidth * 1.0f / baseWidth);
                float scaleHeight = (mHeight * 1.0f / baseHeight);
                mat.postScale(scaleWidth, scaleHeight);
                canvas.drawBitmap(c_bg, mat, null);
            }
        }

    }

    private void drawInlineBackground(float startX, PrisTextParagraph chapter, PrisTextLine line, Canvas canvas, Paint tPaint) {
        float x = startX + line.left;

        // Same inclusive unit range as the text drawing, so the x positions line up.
        for (int i = 0; i < line.startUnit - line.paragraphIndex + 1; i++) {
            PrisWordUnit unit = chapter.getUnit(line.paragraphIndex + i);
            if (unit.isTextual()) {
                int bg = unit.getStyle(altStyle).getBackgroundColor();
                // Color 0, fully transparent, counts as no background.
                if (bg != 0) {
                    tPaint.setColor(bg);
                    PrisWordUnit next = chapter.getUnit(line.paragraphIndex + i + 1);
                    float margin = 0.0F;// 下一个字也有背景色时连同间距一起填充
                    if (next != null) {
                        CssStyle style = next.getStyle(altStyle);
                        if (style != null && style.getBackgroundColor() != 0) {
                            // The indent gap is filled only when the next unit also has a
                            // background, so adjacent colored units join up. With width 20 and
                            // indent 4 the rect is 24 wide.
                            margin = unit.unitIndent;
                        }
                    }
                    canvas.drawRect(x, line.top, unit.unitWidth + x + margin, line.bottom + line.top, tPaint);
                }
            }
            x = x + unit.unitWidth + unit.unitIndent;
        }
    }

    private void drawBlockBackground(float startX, PrisTextParagraph chapter, List<PrisTextLine> lines, List<PrisTextLine> cssLines,
                                     Canvas canvas, Paint tPaint) {
        // An empty run draws nothing.
        if (!cssLines.isEmpty()) {
            // 绘制背景色
            PrisTextLine fl = cssLines.get(0);
            PrisTextLine ll = cssLines.get(cssLines.size() - 1);
            CssStyle style = chapter.getContentStyle(altStyle);
            // Left edge is inset by the style's left margin and left padding.
            float x = startX + (style.hasMarginLeft() ? toPixels(style.getMarginLeft(), textSize) : 0.0F);
            x = (style.hasPaddingLeft() ? toPixels(style.getPaddingLeft(), textSize) : 0.0F) + x;
            // Every branch gives the same value: fl.top - fl.bottom, less spaceBefore when fl
            // starts the paragraph.
            float top = fl.hasTopSpace
                    ? lines.indexOf(fl) == 0
                    ? style.hasLineHeight()
                    ? fl.top - fl.bottom - fl.spaceBefore
                    : fl.top - fl.bottom - fl.spaceBefore
                    : fl.top - fl.bottom - fl.spaceBefore
                    : lines.indexOf(fl) == 0
                    ? fl.top - fl.bottom
                    : fl.top - fl.bottom;
            // For example startX 40, contentWidth 600, right margin 10 and right padding 6 give an
            // end of 624.
            float end = startX + contentWidth
                    - (style.hasMarginRight() ? toPixels(style.getMarginRight(), textSize) : 0.0F)
                    - (style.hasPaddingRight() ? toPixels(style.getPaddingRight(), textSize) : 0.0F);
            float bottom;
            // Every branch gives ll.top + ll.bottom + ll.baseY, plus spaceAfter when ll ends the
            // paragraph.
            if (ll.hasBottomSpace) {
                if (lines.indexOf(ll) == lines.size() - 1) {
                    if (style.hasLineHeight()) {
                        bottom = ll.spaceAfter + (ll.top + ll.bottom + ll.baseY);
                    } else {
                        bottom = ll.spaceAfter + (ll.top + ll.bottom + ll.baseY);
                    }
                } else {
                    bottom = ll.spaceAfter + (ll.top + ll.bottom + ll.baseY);
                }
            } else if (lines.indexOf(ll) == lines.size() - 1) {
                bottom = ll.baseY + (ll.top + ll.bottom);
            } else {
                bottom = ll.baseY + (ll.top + ll.bottom);
            }
            tPaint.setColor(style.getBackgroundColor());
            canvas.drawRect(x, top, end, bottom, tPaint);
        }
    }

	/**
	 * charIndex holds a unit's unitIndex and lineStart its unit index within the paragraph.
	 */
	static class RelatedPosition {
		int charIndex;
		int lineStart;
	}

	/**
	 * Draws paragraph borders for one column's lines. Left and right borders are drawn once per
	 * run of consecutive lines from the same paragraph, so a bordered paragraph gets one
	 * continuous bar rather than one per line.
	 */
	private void drawLineDecorations(Canvas canvas, List<PrisTextLine> lines,
			int columnIdx, float contentW, float contentH) {
		float base_x = 0;
		PrisTextParagraph leftBorderParagraph = null;
		PrisTextLine leftBorderFirstLine = null, leftBorderLastLine = null;
		PrisTextParagraph rightBorderParagraph = null;
		PrisTextLine rightBorderFirstLine = null, rightBorderLastLine = null;
		// Column origin. Example: pageWidth 1080 and centerOffset 20 put the right column at 560;
		// any other columnIdx leaves it at 0.
		switch (columnIdx) {
		case 0: // one column
			base_x = leftMargin;
			break;
		case 1: // left column
			base_x = leftMargin;
			break;
		case 2: // right column
			base_x = pageWidth / 2f + centerOffset;
			break;
		}
		for (int i = 0; i < lines.size(); i++) {
			PrisTextLine line = lines.get(i);
			PrisTextParagraph para = line.chapter.getParagraph(line.chapterStart);
			CssStyle style = para.getStyle(useAltStyle);
			switch (para.getKind()) {
			case 0:
			case 15:
			case 21:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 38:
				// This continue moves on to the next line, so a zero-height line neither draws nor
				// extends or closes a side-border run.
				if (line.bottom <= 0)
					continue;
				float leftMargin = 0;
				float rightMargin = 0;
				if (style.hasMarginLeft()) {
					leftMargin = toPixels(style.getMarginLeft(), textSize);
				}
				if (style.hasMarginRight()) {
					rightMargin = toPixels(style.getMarginRight(), textSize);
				}

				// Top border only on a paragraph's first line, placed above its padding and
				// margin; bottom border only on its last line, below them.
				if (line.hasTopSpace && style.hasBorderBottomWidth()) {
					float left = base_x + leftMargin;
					float top = line.top - line.topPadding - line.spaceBefore - line.borderTop;
					float bottom = line.borderTop;
					borderPaint.setColor(style.getBorderTopColor());
					RectF rect = new RectF(left, top, left + contentW - leftMargin
							- rightMargin, top + bottom);
					int borderStyle = style.getBorderTopWidth();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				if (line.hasBottomSpace && style.hasPaddingRightValue()) {
					float left = base_x + leftMargin;
					float top = line.top + line.bottom + line.bottomPadding + line.spaceAfter;
					float bottom = line.borderBottom;
					borderPaint.setColor(style.getBorderBottomColor());
					RectF rect = new RectF(left, top, left
							+ contentW - leftMargin - rightMargin, top
							+ bottom);
					int borderStyle = style.getBorderLeftStyle();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				// A run closes when a line from another paragraph arrives, and that paragraph may
				// open a new run at once.
				if (leftBorderParagraph == null) {
					if (style.hasBorderLeftWidth()) {
						leftBorderLastLine = line;
						leftBorderFirstLine = line;
						leftBorderParagraph = para;
					}
				} else if (para == leftBorderParagraph) {
					leftBorderLastLine = line;
				} else {
					drawUnderline(leftBorderParagraph, leftBorderFirstLine, leftBorderLastLine, canvas, borderPaint, base_x);
					borderPaint.reset();
					leftBorderParagraph = null;
					leftBorderFirstLine = null;
					leftBorderLastLine = null;
					if (style.hasBorderLeftWidth()) {
						leftBorderLastLine = line;
						leftBorderFirstLine = line;
						leftBorderParagraph = para;
					}
				}
				if (rightBorderParagraph == null) {
					if (style.hasBorderRightWidth()) {
						rightBorderLastLine = line;
						rightBorderFirstLine = line;
						rightBorderParagraph = para;
					}
				} else if (para == rightBorderParagraph) {
					rightBorderLastLine = line;
				} else {
					drawSideLine(rightBorderParagraph, rightBorderFirstLine, rightBorderLastLine, canvas, borderPaint, base_x, contentW);
					borderPaint.reset();
					rightBorderParagraph = null;
					rightBorderFirstLine = null;
					rightBorderLastLine = null;
					if (style.hasBorderRightWidth()) {
						rightBorderLastLine = line;
						rightBorderFirstLine = line;
						rightBorderParagraph = para;
					}
				}
				break;
			// Type 39 lines get top and bottom borders on every line, sized to the line's own
			// width rather than the column.
			case 39:
				if (line.bottom <= 0)
					continue;
				if (style.hasBorderBottomWidth()) {
					float left = line.left + contentH;
					float top = line.top - line.topPadding - line.spaceBefore - line.borderTop;
					float right = line.right;
					float bottom = line.borderTop;
					borderPaint.setColor(style.getBorderTopColor());
					RectF rect = new RectF(left, top, left + right, top + bottom);
					int borderStyle = style.getBorderTopWidth();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				if (style.hasPaddingRightValue()) {
					float left = line.left + contentH;
					float top = line.top + line.bottom + line.bottomPadding + line.spaceAfter;
					float right = line.right;
					float bottom = line.borderBottom;
					borderPaint.setColor(style.getBorderBottomColor());
					RectF rect = new RectF(left, top, left + right, top + bottom);
					int borderStyle = style.getBorderLeftStyle();
					drawBorder(canvas, borderPaint, rect, 0, borderStyle);
					borderPaint.reset();
				}
				break;
			}
		}
		// Close runs still open after the last line, or the page's final bordered paragraph would
		// get no side bars.
		if (leftBorderParagraph != null) {
			drawUnderline(leftBorderParagraph, leftBorderFirstLine, leftBorderLastLine, canvas, borderPaint, base_x);
			borderPaint.reset();
		}
		if (rightBorderParagraph != null) {
			drawSideLine(rightBorderParagraph, rightBorderFirstLine, rightBorderLastLine, canvas, borderPaint, base_x, contentW);
			borderPaint.reset();
		}
	}

	/**
	 * Draws a paragraph's left border as one vertical bar from firstLine to lastLine. It covers
	 * the border, margin and padding area only where the run holds the paragraph's real first or
	 * last line; across a page break it stops at the line edge.
	 */
	private void drawUnderline(PrisTextParagraph paragraph, PrisTextLine firstLine,
			PrisTextLine lastLine, Canvas canvas, Paint paint, float base_x) {
		CssStyle style = paragraph.getStyle(useAltStyle);
		float left = base_x
				+ (style.hasMarginLeft() ? toPixels(style.getMarginLeft(), textSize) : 0);
		float top = (firstLine.hasTopSpace) ? (firstLine.top - firstLine.topPadding - firstLine.spaceBefore - firstLine.borderTop)
				: firstLine.top;
		float right = paragraph.getStyle(useAltStyle).getBorderLeftWidth();
		float bottom = (lastLine.hasBottomSpace) ? (lastLine.top + lastLine.bottom + lastLine.bottomPadding
				+ lastLine.spaceAfter + lastLine.borderBottom) : lastLine.top + lastLine.bottom;
		paint.setColor(paragraph.getStyle(useAltStyle).getBorderLeftColor());
		RectF rect = new RectF(left, top, left + right, bottom);
		drawBorder(canvas, paint, rect, 1, paragraph.getStyle(useAltStyle)
				.getBorderLeftStyle());
	}

	/**
	 * Mirror of drawUnderline for the right border: the bar's right edge sits at base_x + c minus
	 * the right margin, and its width extends inward from there.
	 */
	private void drawSideLine(PrisTextParagraph paragraph, PrisTextLine firstLine,
			PrisTextLine lastLine, Canvas canvas, Paint paint, float base_x, float c) {
		CssStyle style = paragraph.getStyle(useAltStyle);
		float right = paragraph.getStyle(useAltStyle).getBorderRightWidth();
		float left = base_x
				+ c
				- (style.hasMarginRight() ? toPixels(style.getMarginRight(), textSize)
						: 0) - right;
		float top = (firstLine.hasTopSpace) ? (firstLine.top - firstLine.topPadding - firstLine.spaceBefore - firstLine.borderTop)
				: firstLine.top;
		float bottom = (lastLine.hasBottomSpace) ? (lastLine.top + lastLine.bottom + lastLine.bottomPadding
				+ lastLine.spaceAfter + lastLine.borderBottom) : lastLine.top + lastLine.bottom;
		paint.setColor(paragraph.getStyle(useAltStyle).getBorderRightColor());
		RectF rect = new RectF(left, top, left + right, bottom);
		drawBorder(canvas, paint, rect, 1, paragraph.getStyle(useAltStyle)
				.getBorderRightStyle());
	}

	/**
	 * ll picks the edge: 0 draws along a horizontal edge, 1 along a vertical one. tt picks the
	 * style; values other than 16, 8 and 32 draw nothing. The paint is left modified, so callers
	 * reset it afterwards.
	 */
	private void drawBorder(Canvas canvas, Paint paint, RectF rectF, int ll,
			int tt) {
		switch (tt) {
		case 16: // solid
			canvas.drawRect(rectF, paint);
			break;
		case 8: // dashed
			paint.setStyle(Paint.Style.STROKE);
			// Pattern of 10 on and 5 off, started 1 pixel into the pattern; the stroke width
			// equals the border thickness.
			paint.setPathEffect(new DashPathEffect(new float[] {10, 5, 10, 5}, 1));
			if (ll == 0) {
				paint.setStrokeWidth(rectF.bottom - rectF.top);
				canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, paint);
			} else if (ll == 1) {
				paint.setStrokeWidth(rectF.right - rectF.left);
				canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, paint);
			}

			break;
		case 32: // two bars, each a third of the border thickness
			if (ll == 0) {
				// Example: a 9-pixel border gives two 3-pixel bars with a 3-pixel gap between
				// them.
				float tttemp = (rectF.bottom - rectF.top)/3;
				canvas.drawRect(rectF.left, rectF.top,
						rectF.right, rectF.top + tttemp, paint);
				canvas.drawRect(rectF.left, rectF.bottom - tttemp,
						rectF.right, rectF.bottom, paint);
			} else if (ll == 1) {
				float ttttemp = (rectF.right - rectF.left)/3;
				canvas.drawRect(rectF.left, rectF.top,
						rectF.left + ttttemp, rectF.bottom, paint);
				canvas.drawRect(rectF.right - ttttemp, rectF.top,
						rectF.right, rectF.bottom, paint);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * True when the touch hits the start handle, the end handle or a selected rectangle, and
	 * records which one: the start handle sets probeBackward, the end handle sets endHandleDrag, a
	 * rectangle clears both. Expects selectionRects to be non-null.
	 */
	@Override
    public boolean isTouchOnSelection(float x, float y) {


		if (selectionRects.size() > 0) {
			Rect rect = new Rect();
			if (autoHyphenate) {
				rect.set(background.getBounds().left,
						background.getBounds().top,
						background.getBounds().right,
						background.getBounds().bottom);
				int width = rect.width();
				int height = rect.height();
				// The hit zone grows mostly away from the text: four widths left, half a width
				// right, one height up. Example: a 40x40 handle at (100,200)-(140,240) accepts
				// (-60,160)-(160,240).
				rect.left -= width * 4;
				rect.right += width / 2;
				rect.top -= height;
				if (rect.contains((int) x, (int) y)) {
					probeBackward = true;
					endHandleDrag = false;

					return true;
				}
			}
			if (showEndHandle) {
				rect.set(bottomHandle.getBounds().left,
						bottomHandle.getBounds().top,
						bottomHandle.getBounds().right,
						bottomHandle.getBounds().bottom);
				int width = rect.width();
				int height = rect.height();
				// The end handle's zone is the mirror image: four widths right, half a width left,
				// one height down.
				rect.left -= width / 2;
				rect.right += width * 4;
				rect.bottom += height;
				if (rect.contains((int) x, (int) y)) {
					probeBackward = false;
					endHandleDrag = true;

					return true;
				}
			}

			RectF ae = new RectF();

			for (RectF b : selectionRects) {
				ae.set(b.left, b.top, b.right, b.bottom);
                //上下调整两个像素
                ae.top -= 2;
                ae.bottom += 2;
                // defaultSpacing is added below so touches in the gap between lines still count.
                ae.bottom += defaultSpacing;
				if (ae.contains(x, y)) {
					probeBackward = false;
					endHandleDrag = false;

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Bounding box of all selection rectangles, truncated to int. Top and bottom are taken only
	 * from values of at least paragraphSpacing. An empty selection gives an empty Rect.
	 */
	@Override
    public Rect getFooterRect() {
		Rect r = new Rect();

		if (selectionRects.size() > 0) {

			for (int i = 0; i < selectionRects.size(); i++) {
				RectF selection = selectionRects.get(i);
				if (i == 0) {
					r.left = (int) selection.left;
					r.top = (int) selection.top;
					r.right = (int) selection.right;
					r.bottom = (int) selection.bottom;
				} else {
					if (r.top > selection.top || r.top < 0) {
						if (selection.top >= paragraphSpacing) {
							r.top = (int) selection.top;
						}
					}
					if (r.left > selection.left) {
						r.left = (int) selection.left;
					}
					if (r.right < selection.right) {
						r.right = (int) selection.right;
					}
					if (r.bottom < selection.bottom || r.bottom < 0) {
						if (selection.bottom >= paragraphSpacing) {
							r.bottom = (int) selection.bottom;
						}
					}
				}
			}

			// While a fresh selection shows its handles (lastPageIndex 0, adDrawMode not 1), the
			// box also covers both handle drawables.
			if (adDrawMode != 1 && lastPageIndex == 0) {

				if (background.getBounds().top < r.top) {
					if (background.getBounds().top >= paragraphSpacing) {
						r.top = background.getBounds().top;
					}
				}
				if (bottomHandle.getBounds().bottom > r.bottom) {
					if (bottomHandle.getBounds().bottom >= paragraphSpacing) {
						r.bottom = bottomHandle.getBounds().bottom;
					}
				}
			}

		}

		return r;

	}

	/**
	 * Rect for the icon placed after the selection. It is empty when there is no icon or no
	 * selection, and only the last rectangle affects it.
	 */
	@Override
    public Rect getContentRect() {
		Rect r = new Rect();
		if (backgroundDrawable != null) {
			int size = selectionRects.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (i == size - 1) {
						// icon placed right after the end of the last selection rectangle
						RectF selection = selectionRects.get(i);
						r.left = (int) selection.right;
						// Centred vertically 2 pixels below the last rectangle's bottom. Example:
						// bottom 300 and a 24x24 icon give top 290 and bottom 314.
						r.top = (int) (selection.bottom + 2 - backgroundDrawable.getIntrinsicHeight() / 2f);
						r.right = (int) (selection.right + backgroundDrawable.getIntrinsicWidth());
						r.bottom = (int) selection.bottom + 2 + backgroundDrawable.getIntrinsicHeight() / 2;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Hit-tests existing notes and returns 3 for a note's comment icon, 2 for a note's text, 0
	 * otherwise. On a hit, currentNote is set and lastPageIndex becomes 1.
	 */
	@Override
    public int getLineAt(float x, float y) {
		int result = 0;
		PrisPageInfo pageData;
		if (columnIndex == 0) {
			pageData = currentDoublePage.leftPage;
		} else {
			pageData = getPageAt2(x, y);
			if (pageData == null || !pageData.hasLines()) {
				return result;
			}
		}

		if (pageData != null && pageData.hasLines()) {
			float base_x = leftMargin;
			RectF selectionRect = new RectF();
			RectF rect = new RectF();

			List<BookNote> bookNotes = pageData.getNotes();
			List<PrisTextLine> lines = pageData.getLines();

			if (columnIndex == 0) {
				layoutLines(lines);
			}

			int rightIconW = backgroundDrawable == null ? 0
					: backgroundDrawable.getIntrinsicWidth();
			int rightIconH = backgroundDrawable == null ? 0
					: backgroundDrawable.getIntrinsicHeight();

			for (BookNote bookNote : bookNotes) {
				// Notes with both offsets at 0, and the note already selected, are not hit-tested.
				if (bookNote.startOffset == 0 && bookNote.endOffset == 0) {
					continue;
				}
				if (selectedNote != null && bookNote == selectedNote) {
					continue;
				}
				List<PrisTextLine> bookNoteLines = pageData
						.getLinesInNote(bookNote);

				for (int i = 0; i < bookNoteLines.size(); i++) {
					PrisTextLine line = bookNoteLines.get(i);
					PrisTextParagraph paragraph = line.chapter
							.getParagraph(line.chapterStart);

					selectionRect.left = line.left + base_x;
					selectionRect.right = selectionRect.left + line.right;
					selectionRect.top = line.top;
					selectionRect.bottom = selectionRect.top + line.bottom
							+ defaultSpacing;

					// On the note's first line, move the left edge past the words that come before
					// the start word.
					if (bookNote.startLine == line.paragraphIndex && bookNote.startOffset > line.paragraphIndex) {
						for (int j = 0; j < bookNote.startOffset
								- line.paragraphIndex; j++) {
							PrisWordUnit wordUnit = paragraph
									.getUnit(line.paragraphIndex + j);
							selectionRect.left += wordUnit.unitWidth;
							selectionRect.left += wordUnit.unitSpacing;
						}
					}

					// On the note's last line, pull the right edge back over the words after
					// endWordIndex, the end word's spacing, and any hyphen drawn at line end.
					if (bookNote.endLine == line.paragraphIndex && bookNote.endOffset < line.startUnit) {
						for (int j = bookNote.endOffset
								- line.paragraphIndex; j <= line.startUnit
								- line.paragraphIndex; j++) {
							PrisWordUnit wordUnit = paragraph
									.getUnit(line.paragraphIndex + j);
							selectionRect.right -= wordUnit.unitSpacing;
							if (j != bookNote.endOffset
									- line.paragraphIndex) {
								selectionRect.right -= wordUnit.unitWidth;
							}
							if (j == line.startUnit
									- line.paragraphIndex) {
								if (wordUnit.lineEnd) {
									selectionRect.right -= hyphenWidth;
								}
							}
						}
					}

					// The comment icon is tested before the text so it wins where the two overlap.
					// Its zone spans 1.5 icon sizes before the note's end corner and 2 after; a
					// 20-pixel icon gives right-30 to right+40.
					if (i == bookNoteLines.size() - 1 && bookNote.hasRemark()) {
						rect.set(selectionRect.right - rightIconW * 3 / 2f,
								selectionRect.bottom - rightIconH * 3 / 2f,
								selectionRect.right + 2f * rightIconW,
								selectionRect.bottom + rightIconH * 2f);
						if (rect.contains(x, y)) {
							currentNote = bookNote;
							lastPageIndex = 1;
							result = 3;
							break;
						}
					}

					if (selectionRect.contains(x, y)) {
						currentNote = bookNote;
						lastPageIndex = 1;
						result = 2;
						break;
					}

				}
				// The break above only leaves the line loop; this return stops at the first note
				// that was hit.
				if (result != 0) {
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Long-press hit test: finds the text word under the touch and either starts a one-word note
	 * around it or returns an existing note containing it. Returns 1 for a new note, 2 for an
	 * existing one, 0 when no text word is hit.
	 */
	@Override
    public int getPageAt(float x, float y) {

		RelatedPosition tmp = null;
		RelatedPosition tmp2 = null;

		PrisPageInfo pageData = null;
		List<PrisTextLine> lines = new ArrayList<PrisTextLine>();

		if (columnIndex == 0) {
			pageData = currentDoublePage.leftPage;
			lines.addAll(pageData.getLines());
		} else {
			int index = findPageIndex(x, y);

			pageData = recycler.getPageAt(index);
			if (pageData == null || !pageData.hasLines()) {
				return 0;
			}
			// Neighbouring pages' lines are added in reading order so findPrevPosition and
			// findNextPosition can extend the word range across page boundaries.
			PrisPageInfo pageData2 = recycler.getPageAt(index - 1);
			if (pageData2 != null && pageData2.hasLines()) {
				lines.addAll(pageData2.getLines());
			}

			lines.addAll(pageData.getLines());

			PrisPageInfo pageData3 = recycler.getPageAt(index + 1);
			if (pageData3 != null && pageData3.hasLines()) {
				lines.addAll(pageData3.getLines());
			}
		}

		if (pageData == null || !pageData.hasLines()) {
			return 0;
		}

		float base_x = leftMargin;
		RectF rect = new RectF();

		if (columnIndex == 0) {
			layoutLines(lines);
		}
		int li = 0;
		for (li = 0; li < lines.size(); li++) {

			PrisTextLine line = lines.get(li);
			PrisTextParagraph paragraph = line.chapter
					.getParagraph(line.chapterStart);

			// Graphic paragraph types have no selectable words.
			boolean is_graphic = paragraph.getKind() == 10
					|| paragraph.getKind() == 39
					|| paragraph.getKind() == 41
					|| paragraph.getKind() == 42
					|| paragraph.getKind() == 44;
			if (is_graphic) {
				continue;
			}

			rect.set(line.left + base_x, line.top - line.topPadding,
					line.left + base_x + line.right, line.top
							+ line.bottom + line.bottomPadding);

			if (rect.contains(x, y)) {

				float left = base_x + line.left;

				int k = 0;
				PrisWordUnit wordUnit = null;

				// Stops at the first word whose right edge, spacing included, lies past x; a touch
				// beyond the last word falls through and is clamped to that word.
				for (k = 0; k < line.startUnit - line.paragraphIndex
						+ 1; k++) {
					wordUnit = paragraph.getUnit(line.paragraphIndex
							+ k);
					if (x < left + wordUnit.unitWidth + wordUnit.unitSpacing) {
						break;
					}
					left += wordUnit.unitWidth + wordUnit.unitSpacing;
				}

				if (k == line.startUnit - line.paragraphIndex
						+ 1) {
					k = line.startUnit - line.paragraphIndex;
					wordUnit = paragraph
							.getUnit(line.startUnit);
				}

				if (wordUnit.isTextual()) {
					int beginOffset = wordUnit.unitIndex;
					int endOffset = wordUnit.unitIndex;
					int begin = k + line.paragraphIndex;
					int end = k + line.paragraphIndex;

					tmp = findRelatedStart(lines, li, k, line.chapter.getIndex(), line.paragraphIndex);
					tmp2 = findRelatedEnd(lines, li, k, line.chapter.getIndex(), line.paragraphIndex);
					if (tmp != null && tmp2 == null) {
						beginOffset = tmp.charIndex;
						begin = tmp.lineStart;
					} else if (tmp == null && tmp2 != null) {
						endOffset = tmp2.charIndex;
						end = tmp2.lineStart;
					} else if (tmp != null && tmp2 != null) {
						beginOffset = tmp.charIndex;
						begin = tmp.lineStart;

						endOffset = tmp2.charIndex;
						end = tmp2.lineStart;
					}

					currentNote = new BookNote();
					currentNote.label = line.chapter.getTitle();// 起始元素名
					currentNote.startChapter = line.chapter
							.getIndex();// 起始章节索引

					currentNote.bookId = currentNote.chapterId = currentNote.label;
					currentNote.endChapter = currentNote.startChapter;

					currentNote.startLine = line.chapterStart;
					currentNote.startOffset = beginOffset;
					currentNote.endLine = line.chapterStart;
					currentNote.endOffset = endOffset;
					currentNote.startRawOffset = begin;
					currentNote.endRawOffset = end;

					currentNote.startPosition = line.chapter.getParagraphPosition(currentNote.startLine);
					currentNote.endPosition = currentNote.startPosition;

					notePoint = new BookNotePoint();
					notePoint.chapterIndex = currentNote.startChapter;
					notePoint.endOffset = line.paragraphIndex;
					notePoint.charOffset = wordUnit.unitIndex;

					// Scroll so that both handles around the line stay visible.
					scrollToVisible(line.top + line.bottom - 1
							- background.getIntrinsicHeight(), line.top
							+ bottomHandle.getIntrinsicHeight() + 1);

					PrisPageInfo thisNotePage = pageData;

					BookNote existingNote = thisNotePage
							.findNoteContaining(currentNote);
					// A tap inside a note other than the selected one picks that note; otherwise
					// the new note stays current with both handle flags set.
					if (existingNote != null && existingNote != selectedNote) {
						currentNote = existingNote;
						lastPageIndex = 1;
						return 2;
					} else {
						lastPageIndex = 0;
						probeBackward = true;
						endHandleDrag = true;
						return 1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Outside cover mode every touch goes to probeTouchPage. In cover mode adDrawMode works as a
	 * state machine: 0 waits until the touch leaves the start word, 1 extends the note range on
	 * each move, 2 hands touches back to probeTouchPage.
	 */
	@Override
    public void probeTurnPage(float x, float y, TurnPageProbe probe) {

		touchX = x;
		touchY = y;

		if (!coverMode) {
			probeTouchPage(x, y, probe);
		} else {
			if (adDrawMode == 0 && canStartNote(x, y)) {
				adDrawMode = 1;
				tagBeginPosition = new TagBeginPosition();
				tagBeginPosition.tagName = currentNote.label;
				tagBeginPosition.beginOffset = currentNote.startChapter;
				tagBeginPosition.beginLine = currentNote.startLine;
				tagBeginPosition.beginParagraph = currentNote.startOffset;
				tagBeginPosition.beginWord = currentNote.startOffset;
			}
			if (adDrawMode == 1) {
				updateNoteRange(x, y);
			} else if (adDrawMode == 2) {
				probeTouchPage(x, y, probe);
			}
		}

	}

	/**
	 * True only for a touch on a text word of the left page that differs from notePoint. Returns
	 * false while an existing note is picked (lastPageIndex 1). Needs notePoint to have been set
	 * by getPageAt.
	 */
	private boolean canStartNote(float x, float y) {
		if (lastPageIndex == 1) {
			return false;
		}
		if (!currentDoublePage.leftPage.hasLines()) {
			return false;
		}

		float base_x = leftMargin;

		List<PrisTextLine> lines = currentDoublePage.leftPage.getLines();

		for (int i = 0; i < lines.size(); i++) {

			PrisTextLine line = lines.get(i);
			PrisTextParagraph paragraph = line.chapter
					.getParagraph(line.chapterStart);

			boolean is_graphic = paragraph.getKind() == 10
					|| paragraph.getKind() == 39
					|| paragraph.getKind() == 41
					|| paragraph.getKind() == 42
					|| paragraph.getKind() == 44;
			if (is_graphic) {
				continue;
			}

			// Only the line whose vertical span contains y counts, with the top inclusive and the
			// bottom exclusive.
			if (y < line.top || !(y < line.top + line.bottom)) {
				continue;
			}

			float left = base_x + line.left;

			int k = 0;
			int begin = line.paragraphIndex;
			int tmp = line.chapter.getIndex();
			int tmp2 = line.paragraphIndex;
			PrisWordUnit wordUnit = null;

			for (k = 0; k < line.startUnit - line.paragraphIndex + 1; k++) {
				wordUnit = paragraph.getUnit(line.paragraphIndex + k);
				if (x < left + wordUnit.unitWidth + wordUnit.unitSpacing) {
					begin = line.paragraphIndex + k;
					break;
				}
				left += wordUnit.unitWidth + wordUnit.unitSpacing;
			}

			if (k == line.startUnit - line.paragraphIndex + 1) {
				wordUnit = paragraph.getUnit(line.startUnit);
			}

			if (wordUnit.isTextual()) {

				int beginOffset = wordUnit.unitIndex;

				// One character of tolerance keeps jitter from starting a drag. With
				// notePoint.charOffset 57, a touch on offset 58 in the same paragraph counts as
				// the same place.
				if (tmp == notePoint.chapterIndex
						&& tmp2 == notePoint.endOffset
						&& Math.abs(beginOffset - notePoint.charOffset) <= 1) {
					// 放入了相同的位置
				} else {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Stretches currentNote between the fixed anchor in tagBeginPosition and the touch point on
     * the left page. Every line whose band contains y is processed, so the last such line wins.
     * Does nothing in mode 1 or when the left page has no lines. currentNote and tagBeginPosition
     * must be non-null.
     */
    private void updateNoteRange(float x, float y) {

        if (lastPageIndex == 1) {
            return;
        }

        if (!currentDoublePage.leftPage.hasLines()) {
            return;
        }

        float offsetX = leftMargin;

        List<PrisTextLine> lines = currentDoublePage.leftPage.getLines();
        for (int i = 0; i < lines.size(); ++i) {
            PrisTextLine line = lines.get(i);
            PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
            // Lines of these paragraph kinds are never hit-tested. The same set is skipped in
            // probeTouchPage and findPrevVisibleLine.
            if (paragraph.getKind() == 10 || paragraph.getKind() == 39 || paragraph.getKind() == 41 || paragraph.getKind() == 42 || paragraph.getKind() == 44) {
                continue;
            }

            // line.bottom is used as the line height, so the hit band is [top, top + bottom).
            if (!(y >= line.top && y < (line.top + line.bottom))) {
                continue;
            }

            PrisWordUnit unit = null;
            int pos = 0;
            int index = line.paragraphIndex;
            int rawOffset = line.paragraphIndex;
            float px = offsetX + line.left;
            // Units paragraphIndex..startUnit inclusive belong to this line. For example,
            // paragraphIndex 5 and startUnit 9 walk five units. The hit is the first unit whose
            // right edge (width plus indent) passes x.
            while (pos < line.startUnit - line.paragraphIndex + 1) {
                unit = paragraph.getUnit(line.paragraphIndex + pos);
                if (x < px + unit.unitWidth + unit.unitIndent) {
                    index = line.paragraphIndex + pos;
                    break;
                }
                px = px + unit.unitWidth + unit.unitIndent;
                ++pos;
            }

            // 如果触点超出该行所有文字, 则用该行最后的文字
            if (pos == line.startUnit - line.paragraphIndex + 1) {
                index = line.startUnit;
                unit = paragraph.getUnit(index);
            }

            // A touch on a non-textual unit leaves the note unchanged for this line.
            if (!unit.computeTextual()) {
                continue;
            }

            int charIndex = unit.unitIndex;

            int pageLeftIndex = line.chapter.getIndex();
            int pageLeftParaIdx = line.chapterStart;


            // Positions compare as (chapter index, paragraph, char) tuples. Here
            // tagBeginPosition.beginOffset holds the chapter, beginLine the paragraph and
            // beginParagraph the char. This branch covers a touch at or before the anchor, and the
            // outer else covers a touch after it.
            if (pageLeftIndex <= this.tagBeginPosition.beginOffset && (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx <= this.tagBeginPosition.beginLine) &&
                    (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx != this.tagBeginPosition.beginLine || charIndex <= this.tagBeginPosition.beginParagraph)) {
                // A touch that passes both this test and the one above equals the anchor. The
                // inner check below cannot hold then, so an exact hit leaves the range fields
                // unchanged.
                if (pageLeftIndex >= this.tagBeginPosition.beginOffset && (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx >= this.tagBeginPosition.beginLine) &&
                        (pageLeftIndex != this.tagBeginPosition.beginOffset || pageLeftParaIdx != this.tagBeginPosition.beginLine || charIndex >= this.tagBeginPosition.beginParagraph)) {
                    if (pageLeftIndex == this.tagBeginPosition.beginOffset && pageLeftParaIdx == this.tagBeginPosition.beginLine && charIndex > this.tagBeginPosition.beginParagraph) {
                        currentNote.bookId = this.tagBeginPosition.tagName;
                        currentNote.startChapter = this.tagBeginPosition.beginOffset;
                        currentNote.startLine = this.tagBeginPosition.beginLine;
                        currentNote.startOffset = this.tagBeginPosition.beginParagraph;
                        currentNote.startRawOffset = this.tagBeginPosition.beginWord;
                        currentNote.chapterId = this.tagBeginPosition.tagName;
                        currentNote.endChapter = this.tagBeginPosition.beginOffset;
                        currentNote.endLine = this.tagBeginPosition.beginLine;
                        currentNote.endOffset = this.tagBeginPosition.beginParagraph;
                        currentNote.endRawOffset = this.tagBeginPosition.beginWord;
                    }
                } else {
                    // 触点在起始位置之前
                    currentNote.bookId = line.chapter.getTitle();
                    // The touch is before the anchor, so the touch becomes the start and the
                    // anchor the end, and start never sorts after end.
                    currentNote.startChapter = pageLeftIndex;
                    currentNote.startLine = pageLeftParaIdx;
                    currentNote.startOffset = charIndex;
                    currentNote.startRawOffset = index;
                    currentNote.chapterId = this.tagBeginPosition.tagName;
                    currentNote.endChapter = this.tagBeginPosition.beginOffset;
                    currentNote.endLine = this.tagBeginPosition.beginLine;
                    currentNote.endOffset = this.tagBeginPosition.beginParagraph;
                    currentNote.endRawOffset = this.tagBeginPosition.beginWord;
                }
            } else {
                // 触点在起始位置之后
                currentNote.bookId = this.tagBeginPosition.tagName;
                // The touch is after the anchor, so the anchor stays the start and the touch
                // becomes the end.
                currentNote.startChapter = this.tagBeginPosition.beginOffset;
                currentNote.startLine = this.tagBeginPosition.beginLine;
                currentNote.startOffset = this.tagBeginPosition.beginParagraph;
                currentNote.startRawOffset = this.tagBeginPosition.beginWord;
                currentNote.chapterId = line.chapter.getTitle();
                currentNote.endChapter = pageLeftIndex;
                currentNote.endLine = pageLeftParaIdx;
                currentNote.endOffset = charIndex;
                currentNote.endRawOffset = index;
            }

            currentNote.extraInfo = line.chapter.getParagraphText(currentNote.startLine);
            currentNote.label = currentNote.extraInfo;

        }
    }

    /**
     * Moves the start or end of currentNote while a selection handle is dragged. It also fills
     * info when the touch lies past the page text, so the caller can turn the page. With no drag
     * it only passes the truncated point to isInsidePage. Mode 1 does nothing.
     */
    public void probeTouchPage(float x, float y, TurnPageProbe info) {

        if (lastPageIndex == 1) {
            return;
        }

        if (!probeBackward && !endHandleDrag) {
            isInsidePage((float) (int) x, (float) (int) y);
            return;
        }

        // The touch point is shifted by a quarter of the handle height so it lands on the text the
        // handle marks rather than on the handle image. For example, an 80 px tall drawable moves
        // y by 20. The start handle shifts down and the end handle up.
        if (probeBackward) {
            y += background.getIntrinsicHeight() / 4.0f;
        }

        if (endHandleDrag) {
            y -= bottomHandle.getIntrinsicHeight() / 4.0f;
        }

        float offsetX = leftMargin;

        PrisPageInfo page = null;
        int pageIndex = 0;
        if (columnIndex == 0){
            page = currentDoublePage.leftPage;
        }
        else {
            pageIndex = findPageIndex(x, y);
            page = recycler.getPageAt(pageIndex);
        }

        if (page == null || !page.hasLines()) {
            return;
        }

        List<PrisTextLine> lines = page.getLines();
        final int LEN = lines.size();

        int lastIndex = 0;
        int index = 0;
        while (true) {
            if (index < LEN) {
                PrisTextLine line = lines.get(index);
                byte kind = line.chapter.getParagraph(line.chapterStart).getKind();
                if (kind == 10 || kind == 39 || kind == 41 || kind == 42 || kind == 44) {
                    ++index;
                    continue;
                }

                // Both flags set means the drag direction is still open. x0 is the left edge of
                // the note's first unit and x1 the right edge of its last unit. A touch before x0
                // on or above the first line drags the start, a touch past x1 on or below the last
                // line drags the end, and a touch inside the note is ignored. If the note has no
                // lines on this page, the end is dragged.
                if (probeBackward && endHandleDrag) {
                    List<PrisTextLine> related = page.getLinesInNote(currentNote);
                    if (related != null && related.size() > 0) {
                        PrisTextLine firstLine = related.get(0);
                        PrisTextParagraph firstPara = firstLine.chapter.getParagraph(firstLine.chapterStart);
                        PrisWordUnit unit0 = firstPara.getUnit(currentNote.startOffset);
                        float x0 = offsetX + firstLine.left;

                        for (int i0 = 0; i0 < firstLine.startUnit - firstLine.paragraphIndex + 1; ++i0) {
                            PrisWordUnit unit = firstPara.getUnit(firstLine.paragraphIndex + i0);
                            if (unit != unit0) {
                                x0 = x0 + unit.unitWidth + unit.unitIndent;
                            } else {
                                break;
                            }
                        }

                        PrisTextLine lastLine = related.get(related.size() - 1);
                        PrisTextParagraph lastPara = lastLine.chapter.getParagraph(lastLine.chapterStart);
                        PrisWordUnit unit1 = lastPara.getUnit(currentNote.endOffset);
                        float x1 = offsetX + lastLine.left;

                        for (int i1 = 0; i1 < lastLine.startUnit - lastLine.paragraphIndex + 1; ++i1) {
                            PrisWordUnit unit = lastPara.getUnit(lastLine.paragraphIndex + i1);
                            x1 = x1 + unit.unitWidth + unit.unitIndent;
                            if (unit == unit1) {
                                break;
                            }
                        }

                        if (y < firstLine.top || (y < firstLine.top + firstLine.bottom && x <= x0)) {
                            endHandleDrag = false;
                        } else if (y > lastLine.top + lastLine.bottom || (y > lastLine.top && x >= x1)) {
                            probeBackward = false;
                        } else {
                            return;
                        }
                    } else {
                        probeBackward = false;
                    }
                }

                // For the start handle, stop at the first line whose band reaches below y, or at
                // the last line. In column mode other than 0, the line must also start below
                // paragraphSpacing.
                if (!endHandleDrag) {
                    if (probeBackward) {
                        boolean stopCondition = columnIndex == 0 ? true : line.top > paragraphSpacing;
                        if (y < line.top + line.bottom && stopCondition || index == LEN - 1) {
                            break;
                        }
                    }
                    ++index;
                    continue;
                }

                // For the end handle, keep advancing while y is below the line top. Once y is
                // above a line, the previous visible line is used. If the first line is reached
                // with none before it, a page turn is probed and the method returns with index -1.
                boolean stopCondition = columnIndex == 0 ? true : line.top + line.bottom < contentHeight + paragraphSpacing;
                if (y > line.top && stopCondition) {
                    if (index == LEN - 1) {
                        break;
                    }
                    lastIndex = index;
                    ++index;
                    continue;
                }

                // 寻找上一行
                lastIndex = findPrevVisibleLine(lines, index - 1);
                if (lastIndex == -1 && index == 0) {
                    probeTurn(x, y, info, page, pageIndex);
                    index = lastIndex;
                    break;
                }
            }
            index = lastIndex;
            break;
        }

        if (index < 0) {
            return;
        }

        PrisTextLine line = lines.get(index);
        PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);

        {
            PrisWordUnit unit = null;
            int pos = 0;
            int cursor = line.paragraphIndex;
            int rawOffset = line.paragraphIndex;
            float px = offsetX + line.left;
            while (pos < line.startUnit - line.paragraphIndex + 1) {
                unit = paragraph.getUnit(line.paragraphIndex + pos);
                if (x < px + unit.unitWidth + unit.unitIndent) {
                    cursor = line.paragraphIndex + pos;
                    break;
                }
                px = px + unit.unitWidth + unit.unitIndent;
                ++pos;
            }

            // 如果触点超出该行所有文字, 则用该行最后的文字
            if (pos == line.startUnit - line.paragraphIndex + 1) {
                cursor = line.startUnit;
                unit = paragraph.getUnit(cursor);
            }

            if (!unit.computeTextual()) {
                return;
            }

            int charIndex = unit.unitIndex;

            int pageRightIndex = line.chapter.getIndex();
            int pageRightParaIndex = line.chapterStart;

            // A new start is accepted only if it does not pass the current end, and a new end only
            // if it does not precede the start, so the range never inverts.
            if (probeBackward) {
                if (pageRightIndex < currentNote.endChapter || (pageRightIndex == currentNote.endChapter && pageRightParaIndex < currentNote.endLine) ||
                        (pageRightIndex == currentNote.endChapter && pageRightParaIndex == currentNote.endLine
                                 && charIndex <= currentNote.endOffset)) {
                    currentNote.bookId = line.chapter.getTitle();
                    currentNote.startChapter = pageRightIndex;
                    currentNote.startLine = pageRightParaIndex;
                    currentNote.startOffset = charIndex;
                    currentNote.startRawOffset = cursor;
                }

            } else if (endHandleDrag) {

                if (pageRightIndex > currentNote.startChapter || (pageRightIndex == currentNote.startChapter && pageRightParaIndex > currentNote.startLine) ||
                        (pageRightIndex == currentNote.startChapter && pageRightParaIndex == currentNote.startLine
                                && charIndex >= currentNote.startOffset)) {
                    currentNote.chapterId = line.chapter.getTitle();
                    currentNote.endChapter = pageRightIndex;
                    currentNote.endLine = pageRightParaIndex;
                    currentNote.endOffset = charIndex;
                    currentNote.endRawOffset = cursor;
                }

            }

            // extraInfo takes the start paragraph's text and label the end paragraph's text.
            currentNote.extraInfo = line.chapter.getParagraphText(currentNote.startLine);
            currentNote.label = line.chapter.getParagraphText(currentNote.endLine);
        }

        // In column mode 0, a turn back is requested when the touch is above the first line that
        // has units and left of its text, unless the page starts at the origin. A turn forward is
        // requested when the touch is below the last such line and past its right end, unless the
        // page ends the chapter. line.right is used as a width added to line.left.
        if (columnIndex == 0) {
            PrisTextLine startLine = null;
            int startOffset = 0;
            if (probeBackward || endHandleDrag) {
                for (int i = 0; i < LEN; ++i) {
                    PrisTextLine candidate = lines.get(i);
                    PrisTextParagraph startPara = candidate.chapter.getParagraph(candidate.chapterStart);
                    startOffset = startPara.getUnitTotal();
                    if (startOffset > 0) {
                        startLine = candidate;
                        break;
                    }
                }
            }

            if (startLine != null && !currentDoublePage.leftPage.startsAtOrigin() && y < startLine.top + startLine.bottom
                    && x < offsetX + startLine.left) {
                info.needTurn = true;
                info.nextPage = false;
            }

            if (probeBackward || endHandleDrag) {
                PrisTextLine endLine = null;
                int endOffset = 0;
                for (int i = LEN - 1; i >= 0; --i) {
                    PrisTextLine candidate = lines.get(i);
                    PrisTextParagraph endPara = candidate.chapter.getParagraph(candidate.chapterStart);
                    endOffset = endPara.getUnitTotal();
                    if (endOffset > 0) {
                        endLine = candidate;
                        break;
                    }
                }

                if (endLine != null && !currentDoublePage.leftPage.endsAtChapterEnd() && y > endLine.top && x > offsetX + endLine.left + endLine.right) {
                    info.needTurn = true;
                    info.nextPage = true;
                }
            }

        } else {
            probeTurn(x, y, info, page, pageIndex);
        }
    }

    /**
     * Returns the nearest index at or before index whose line styleKind is outside the skipped
     * set, or -1 when there is none.
     */
    private int findPrevVisibleLine(List<PrisTextLine> lines, int index) {
        while (index >= 0) {
            PrisTextLine line = lines.get(index);
            byte styleKind = line.styleKind;
            if (styleKind != 10 && styleKind != 39 && styleKind != 41 && styleKind != 42 && styleKind != 44) {
                break;
            }
            --index;
        }

        return index;
    }


    /**
     * dx and dy are ignored. In modes 0 and 2 the selected text is rebuilt from the current range.
     */
    @Override
    public void scrollBy(float dx, float dy) {
        if (lastPageIndex == 0 || lastPageIndex == 2) {
            if (currentNote != null) {
                currentNote.text = getNoteContent(currentNote);
            }
        }
    }

    /**
     * Finds the chapter by matching each cached page's first chapter title against note.bookId,
     * which holds the start chapter title. All paragraphs are read from that one chapter. A
     * chapter not in the cache, or any exception, yields an empty string.
     */
    public String getNoteContent(BookNote note) {
        try {
            StringBuilder noteText = new StringBuilder();
            // the page on screen first: turning pages (columnIndex 0) keeps none in the recycler
            PrisTextChapter chapter = currentDoublePage.leftPage.getFirstChapter().getTitle().equals(note.bookId) ? currentDoublePage.leftPage.getFirstChapter() : null;
            for (PrisPageInfo page : recycler.pages) {
                if (page.getFirstChapter().getTitle().equals(note.bookId)) {
                    chapter = page.getFirstChapter();
                    break;
                }
            }

            if (chapter == null) {
                return "";
            }

            if (note.startLine == note.endLine) {
                PrisTextParagraph p1 = chapter.getParagraph(note.startLine);
                String ts = p1.getTextRange(note.startRawOffset, note.endRawOffset);
                noteText.append(ts);
            } else {
                // The first paragraph runs from startRawOffset to its last unit, middle paragraphs
                // are taken whole, and the last runs from unit 0 to endRawOffset. A newline
                // follows each non-final paragraph unless it already ends with one.
                for (int i = note.startLine; i <= note.endLine; i++) {
                    PrisTextParagraph p = chapter.getParagraph(i);
                    if (i == note.startLine) {
                        String ts = p.getTextRange(note.startRawOffset, p.getUnitTotal() - 1);
                        noteText.append(ts);
                        // If the first range appended nothing, charAt throws and the catch returns
                        // an empty string.
                        if (noteText.charAt(noteText.length() - 1) != '\n')
                            noteText.append('\n');
                    } else if (i == note.endLine) {
                        String ts = p.getTextRange(0, note.endRawOffset);
                        noteText.append(ts);
                    } else {
                        String ts = p.getPlainText();
                        noteText.append(ts);
                        if (noteText.charAt(noteText.length() - 1) != '\n')
                            noteText.append('\n');
                    }
                }
            }

            return noteText.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Clears the selection state. Zero bounds make both handle drawables draw at no size.
     * selectionRects, background and bottomHandle must already exist.
     */
    @Override
    public void invalidateAll() {
        currentNote = null;
        lastPageIndex = -1;
        tagBeginPosition = null;
        adDrawMode =0 ;
        selectionRects.clear();
        background.setBounds(0,0,0,0);
        bottomHandle.setBounds(0,0,0,0);
        autoHyphenate = true;
        drawRightHandle = true;
    }

    @Override
    public BookNote getCurrentNote() {
        return currentNote;
    }

    @Override
    public PositionInfo getPosition() {
        return new PositionInfo(buildCurrentNote());
    }

    /**
     * Builds a zero-length note of type 1 at the first line of the left page, with start and end
     * fields equal.
     */
    private BookNote buildCurrentNote() {
        BookNote note = new BookNote();
        note.type = 1;
        note.bookId = currentDoublePage.getChapterName();
        note.startChapter = currentDoublePage.leftPage.getFirstChapter().getIndex();
        note.startLine = currentDoublePage.leftPage.getFirstLine().chapterStart;
        note.startOffset = currentDoublePage.leftPage.getFirstLine().paragraphIndex;
        
        note.chapterId = note.bookId;
        note.endChapter = note.startChapter;
        note.endLine = note.startLine;
        note.endOffset = note.startOffset;
        note.extraInfo = currentDoublePage.leftPage.getFirstChapter().getParagraphText(note.startLine);
        note.label = note.extraInfo;

        return note;
    }

    /**
     * Persists currentNote according to lastPageIndex. Exceptions are logged and dropped, so steps
     * done before a failure stay applied.
     */
    @Override
    public void loadChapter(String remark) {
        try {
            if(currentNote!=null){

                if (lastPageIndex == 1 || lastPageIndex == 0) {
                    currentNote.remark = remark;
                }
                
                if (lastPageIndex == 2) {
                    List<BookNote> allNotes = new ArrayList<>();
                    PrisTextChapter chapter = currentDoublePage.leftPage.lines.getFirst().chapter;
                    // Each other note found for this range is merged into currentNote and removed
                    // from the chapter and the helper, so only the merged note remains. The text
                    // is rebuilt after every merge because the range may have grown.
                    List<BookNote> notes = chapter.findNotes(currentNote);

                    if (notes != null) {
                        for (BookNote otherNote : notes) {
                            if (otherNote != currentNote) {
                                BookNote.mergeNotes(currentNote, otherNote);
                                currentNote.text = getNoteContent(currentNote);
                                chapter.removeNote(otherNote);
                                allNotes.add(otherNote);
                            }
                        }
                    }

                    // percent is the note's vertical offset on the left page divided by the total
                    // height from tocManager.
                    currentNote.percent = currentDoublePage.leftPage.getNoteOffsetY(currentNote) / tocManager.getCount();
                    if (noteMarkHelper != null) {
                        noteMarkHelper.deleteNotes(allNotes);
                        noteMarkHelper.updateNote(currentNote);
                    }
                } else if (lastPageIndex == 1) {

                    if(this.noteMarkHelper!=null){
                        this.noteMarkHelper.updateNote(currentNote);
                    }
                } else if (lastPageIndex == 0) {
                    List<BookNote> allNotes = new ArrayList<>();
                    // 把交叉的笔记去掉
                    PrisTextChapter chapter = currentDoublePage.leftPage.lines.getFirst().chapter;
                    // In this mode selectedNote, not currentNote, is the one kept out of the
                    // merge.
                    List<BookNote> notes = chapter.findNotes(currentNote);

                    if (notes != null) {
                        for (BookNote otherNote : notes) {
                            if (otherNote != selectedNote) {
                                BookNote.mergeNotes(currentNote, otherNote);
                                currentNote.text = getNoteContent(currentNote);
                                chapter.removeNote(otherNote);
                                allNotes.add(otherNote);
                            }
                        }
                    }


                    currentNote.percent = currentDoublePage.leftPage.getNoteOffsetY(currentNote) / tocManager.getCount();
                    // The merged notes are deleted from the helper before the new note is added.
                    currentDoublePage.leftPage.addNote(currentNote);
                    if (noteMarkHelper != null) {
                        //该章节内批量删除笔记
                          noteMarkHelper.deleteNotes(allNotes);
                        noteMarkHelper.addNote(currentNote);
                    }
                }}
        }catch (Exception e){
           e.printStackTrace();
        }

    }

    /**
     * Removes currentNote from the left page and from the helper. The currentNote field itself is
     * kept.
     */
    @Override
    public void invalidatePage() {
        if (currentNote != null) {
            currentDoublePage.leftPage.removeNote(currentNote);
            if (noteMarkHelper != null) {
                noteMarkHelper.deleteNote(currentNote);
            }
        }
    }

    /**
     * Copies into page the first page of chapter that holds a line of paragraph chapterStart whose
     * unit range contains paragraphIndex. page is overwritten in place. Returns false and leaves
     * page unchanged when nothing matches.
     */
    private boolean findPageOfLine(PrisTextChapter chapter, PrisPageInfo page, int chapterStart, int paragraphIndex, float offsetY) {
        List<PrisPageInfo> pages = chapter.getPages();

        boolean found = false;

        for (int i = 0; i < pages.size(); ++i) {
            PrisPageInfo p1 = pages.get(i);
            List<PrisTextLine> lines2 = p1.getLines();
            for (int j = 0; j < lines2.size(); ++j) {
                PrisTextLine line = lines2.get(j);
                if (line.chapterStart == chapterStart && paragraphIndex >= line.paragraphIndex && paragraphIndex <= line.startUnit) {
                    page.copyFrom(p1);
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        return found;
    }


    @Override
    public void setRightMargin(int color) {
        altTextColor = color;
    }

    @Override
    public void setBold(boolean boldText) {
        useAltStyle = boldText;
    }

    @Override
    public void setUnderline(boolean gotoChapterStart) {
        dirty = gotoChapterStart;
    }

    @Override
    public void setLeftMargin(float textLeft) {
        borderSpace = textLeft;
    }

    @Override
    public void setFrameRate(int color) {
        backgroundColor = color;
        // textPaint2 may still be null, and then only the field is set.
        if (textPaint2 != null) {
            textPaint2.setColor(backgroundColor);
        }
    }

    @Override
    public void setPageSpeed(int color) {
        noteColor2 = color;
        // Unlike setFrameRate, this requires linePaint to exist already.
        linePaint.setColor(noteColor2);
    }

    @Override
    public void setPageRect(float footerExtend, float marginBottom1, float textTop, float textBottom) {
        letterSpacing = footerExtend;
        marginBottom = marginBottom1;
        contentTop = textTop;
        contentBottom = textBottom;
    }

    @Override
    public void setColorIndex(int color) {
        pageCapacity = color;
        // backgroundPaint3 must exist before this is called.
        backgroundPaint3.setColor(pageCapacity);
    }

    @Override
    public void setHeight(float textMaxHeight) {
        lineSpacing = textMaxHeight;
    }

    /**
     * Walks back from changeLineIndex through lines with the same chapter index and paragraph, and
     * returns the first unit of the earliest one. The walk stops at the first line of another
     * paragraph, so only contiguous lines count. The unit at changeLineIndex must exist.
     */
    private RelatedPosition findRelatedStart(List<PrisTextLine> lines, int changeLineIndex,
                                             int index, int chapterIndex, int chapterStart) {
        PrisTextLine line = lines.get(changeLineIndex);
        PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
        PrisWordUnit unit = paragraph.getUnit(line.paragraphIndex);

        RelatedPosition position = new RelatedPosition();
        position.charIndex = unit.unitIndex;
        position.lineStart = line.paragraphIndex;


            for (int i = changeLineIndex - 1; i >= 0; --i) {
                PrisTextLine line2 = lines.get(i);
                if (line2.chapter.getIndex() != chapterIndex || line2.chapterStart != chapterStart) {
                    break;
                }

                PrisTextParagraph paragraph2 = line2.chapter.getParagraph(line2.chapterStart);
                PrisWordUnit unit2 = paragraph2.getUnit(line2.paragraphIndex);
                if (unit2 != null) {
                    position.charIndex = unit2.unitIndex;
                    position.lineStart = line2.paragraphIndex;
                }
            }


        return position;
    }

    /**
     * Mirror of findRelatedStart. It walks forward and returns the last unit of the latest
     * contiguous line of the same paragraph.
     */
    private RelatedPosition findRelatedEnd(List<PrisTextLine> lines, int changeLineIndex, int index, int chapterIndex, int chapterStart) {
        PrisTextLine line = lines.get(changeLineIndex);
        PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
        PrisWordUnit unit = paragraph.getUnit(line.startUnit);
        RelatedPosition position = new RelatedPosition();
        position.charIndex = unit.unitIndex;
        position.lineStart = line.startUnit;
        int LEN = lines.size();

            for (int i = changeLineIndex + 1; i < LEN; ++i) {
                PrisTextLine line2 = lines.get(i);
                if (line2.chapter.getIndex() != chapterIndex || line2.chapterStart != chapterStart) {
                    break;
                }

                PrisTextParagraph paragraph2 = line2.chapter.getParagraph(line2.chapterStart);
                PrisWordUnit unit2 = paragraph2.getUnit(line2.startUnit);
                if (unit2 != null) {
                    position.charIndex = unit2.unitIndex;
                    position.lineStart = line2.startUnit;
                }
            }


        return position;
    }

    @Override
    public void setThreshold(int compensationType) {
        adDrawMode = compensationType;
    }



    /**
     * Returns the value stored by setThreshold. invalidateAll resets it to 0.
     */
    @Override
    public int getBatteryLevel() {
        return adDrawMode;
    }

    @Override
    public int getLastPageIndex() {
        return lastPageIndex;
    }

    /**
     * Draws a loading tip, a failure layout or the chapter state page, depending on
     * chapter.getState(). The chapter comes from the page's first line, so a page without lines
     * ends in the catch. Returns the background renderer's height capped at pageHeight, or
     * pageHeight when no background is drawn.
     */
    private float drawSpecialPage(Canvas canvas, PrisPageInfo page, int index,
                                  boolean gotoChapterStart, int marginTop, boolean drawBackground) {

        float offsetY = pageHeight;
        try {
            PrisTextChapter chapter = page.getLines().get(0).chapter;
            if (TextUtils.isEmpty(chapter.getParagraph(0).getPlainText())) {
                getCatalogTitle(chapter);
            }

            switch (chapter.getState()) {
                case -1003:
                    drawLoadingTip(context, canvas, pageWidth, pageHeight, page.getStartLine());
                    break;

                case -1001:
                    drawLoadFailed(context, canvas, pageWidth, pageHeight, page.getStartLine());
                    if (gotoChapterStart) {
                        // marginTop is passed to restoreToCount, so it must be a save count taken
                        // by the caller.
                        if (marginTop > 0) {
                            canvas.restoreToCount(marginTop);
                        }

                        boolean f = animateEnabled;
                        setAntiAlias(false);

                        setAntiAlias(f);
                    }
                    break;

                default:
                    if (drawBackground) {
                        offsetY = renderPage.drawBackground(canvas, page);
                    }

                    // the host draws the page of its chapter state (a pay page) over the background
                    if (readHelp.isHelperReady()) {

                        int offsetCount = 0;
                        // In vertical mode the text is shifted by the page start line so it lands
                        // on the scrolled page. The save is restored only when one was made,
                        // because offsetCount stays 0 otherwise.
                        if (isVerticalMode()) {
                            offsetCount = canvas.save();

                            canvas.translate(0, page.getStartLine());
                        }
                        readHelp.drawText(canvas, pageWidth, pageHeight, chapter.getTitle(), chapter.getState());


                        if (offsetCount > 0) {
                            canvas.restoreToCount(offsetCount);
                        }

                    }

                    if (readHelp.computeWidth(chapter.getState()) != -1) {
                        if (gotoChapterStart) {
                            if (marginTop > 0) {
                                canvas.restoreToCount(marginTop);
                            }

                            boolean f = animateEnabled;
                            setAntiAlias(false);

                            setAntiAlias(f);
                        }
                    }

                    break;
            }
        } catch (Exception ex) {
            NTLog.error("NEBookPageFactory", "drawSpecialPage err = "+ex.getMessage());
        }

        if (offsetY > pageHeight) {
            offsetY = pageHeight;
        }

        return offsetY;
    }



    private void drawLoadFailed(Context context, Canvas canvas, int width, int height, int offsetY){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.reader_sdk_load_failed_retry,null);
        layout.setBackgroundColor(context.getResources().getColor(R.color.reader_sdk_translucent));
        // measure(0,0) passes UNSPECIFIED for both sides, so the layout takes its natural size.
        layout.measure(0,0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        int top = BookUtils.dip2px(context, 164.0F) + offsetY;
        // Centres the layout horizontally; for example, width 1080 and measured width 600 give
        // left 240. The top sits 164 dp below offsetY.
        int left = (width - layout.getMeasuredWidth()) / 2;

        canvas.save();
        canvas.translate(left, top);//位移
        layout.draw(canvas);
        canvas.restore();

    }

    private void drawLoadingTip(Context context, Canvas canvas, int width, int height, int offsetY){
        Resources resources = context.getResources();
        String tip = resources.getString(R.string.reader_sdk_book_loading);
        float size = resources.getDimension(R.dimen.reader_sdk_book_special_page_blank_tip_word_size);
        int color = context.getResources().getColor(R.color.reader_sdk_book_special_page_blank_tip_word_color);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        paint.setColor(color);
        // The baseline is at half the height, shifted by the page start line. height/2 is integer
        // division.
        canvas.drawText(tip,width/2.0F,height/2 + offsetY,paint);
    }

    private PrisTextChapter createChapter(int state, String name, int index) {
        return buildChapter(state, (byte) 31, (byte) 0, name, index);
    }

    /**
     * Returns null when state is 0. Otherwise it returns a chapter holding a single paragraph of
     * the given kind and alignment.
     */
    private PrisTextChapter buildChapter(int state, byte kind, byte align, String content, int chapterIndex) {
        PrisTextChapter chapter = null;
        if (state != 0) {
            chapter = new PrisTextChapter();
            chapter.setState(state);
            chapter.setTitle(content);
            chapter.setIndex(chapterIndex);
            PrisTextParagraph paragraph = createParagraph(chapter, kind, align);
            appendPage(chapter, appendLine(chapter,paragraph));
        }

        return chapter;
    }

    private PrisTextParagraph createParagraph(PrisTextChapter chapter, byte kind, byte align) {
        PrisTextParagraph paragraph = new PrisTextParagraph();
        paragraph.setKind(kind);
        paragraph.setAlignment(align);
        chapter.addParagraph(paragraph);
        return paragraph;
    }


	/**
	 * 添加一个段落
	 */
	private PrisTextParagraph appendParagraph(PrisTextChapter chapter, byte type, byte alignment,
	                                          int styleIndex) {
		PrisTextParagraph p = new PrisTextParagraph();
		p.setKind(type);
		p.setAlignment(alignment);
		chapter.addParagraph(p);
		return p;
	}

	/**
	 * 添加一行
	 */
	private PrisTextLine appendLine(PrisTextChapter chapter, PrisTextParagraph paragraph) {
		PrisTextLine line = PrisTextLine.createEmpty(paragraph.chapterIndex);
		line.setChapter(chapter);
		paragraph.addLine(line);
		return line;
	}

	/**
	 * 添加一页
	 */
	private PrisPageInfo appendPage(PrisTextChapter chapter, PrisTextLine line) {
		PrisPageInfo page = new PrisPageInfo();
		page.addLine(line);
		chapter.addPage(page);
		return page;
	}


	@Override
	public void updateLoading(boolean value) {
		PrisPageInfo p = currentDoublePage.leftPage;
		PrisTextChapter chapter = p.getFirstChapter();
		// Loading is only toggled while the current chapter is not ready, or its state is -1003.
		if (chapter.getState() == -1003 || !TextChapterBase.isReadyState(chapter.getState())) {
			setLoading(value);
		}

	}

	@Override
	public void setChapterState(String chapterId, int state) {
		PrisTextChapter chapter = getCurrentPage2().lines.get(0).chapter;
		// Only a matching chapter that is still loading takes the new state. pageLoadListener must
		// be set by then.
		if (chapter.isPlaceholder() || !chapter.getTitle().equals(chapterId))
			return;
		chapter.setState(state);
		pageLoadListener.onCurrentPageLoadFinish();


	}

	/**
	 * 在缓存页中查找目标章节的页与当前页,两者相邻时返回目标页下标,
	 * 高两位标记目标页在当前页之前(0x40000000)或之后(0x80000000);未找到时返回0
	 */
	private int findLoadFlagsForChapter(String targetChapterId, PrisPageInfo currentPageInfo) {
		int flags = 0;
		int currentpage = -1;
		int targetPage = -1;
		if (currentPageInfo != null) {
			NTLog.warn("NEBookPageFactory", "isOtherPageNeeLoad,target chapterId = " + targetChapterId);
			for (int index = 0, len = recycler.pages.size(); index < len; index++) {
				PrisPageInfo info = recycler.getPageAt(index);
				PrisTextChapter cpChapter = info.getFirstChapter();
				NTLog.warn("NEBookPageFactory", "isOtherPageNeeLoad,pageInfo chapterId = " + (cpChapter != null ? cpChapter.getTitle() : ""));
				//先判断章节
				if (targetPage == -1 && (cpChapter != null && cpChapter.getTitle().equals(targetChapterId))) {
					targetPage = index;
				} else if (currentpage == -1 && info.isSameRange(currentPageInfo)) {
					currentpage = index;
				}
				if (currentpage > -1 && targetPage > -1) {
					break;
				}
			}

			if (targetPage > -1 && currentpage > -1) {
				// The low 30 bits carry the recycler index and the top two bits carry the
				// direction, which loadAdjacentPage splits apart with 0x3FFFFFFF and >>> 30.
				flags = targetPage;
				if (targetPage < currentpage) {
					if (currentPageInfo.isFirstPage()) {
						//前一页
						flags |= 0x40000000;
					}
				} else if (targetPage > currentpage) {
					if (currentPageInfo.isLastPage()) {
						//后一页
						flags |= 0x80000000;
					}
				}
			} else {
				flags = 0;
			}

		}
		return flags;
	}


	private boolean loadAdjacentPage(String targetChapterId, PrisTextChapter flagchapter, PrisPageInfo flagpageinfo) {
		int flags = findLoadFlagsForChapter(targetChapterId, flagpageinfo);
		boolean isAdjacentPage = flags != 0;
		if (isAdjacentPage) {
			int index = flags & 0x3FFFFFFF;//获取recycler中的index
			// The unsigned shift keeps the top two bits as 1 or 2; a signed shift would turn the
			// 0x80000000 flag negative. For example, 0x80000003 gives index 3 and offset 2.
			int offset = flags >>> 30;
			// Offset 1 means the target chapter sits before the current page, so its last page
			// goes into that slot. Offset 2, and an adjacent hit at neither boundary (offset 0),
			// both take the first page.
			if (offset == 1) {
				PrisPageInfo pp = flagchapter.getPages().get(flagchapter.getPageCount() - 1);
				recycler.replace(index, pp, -1);
			} else {
				PrisPageInfo np = flagchapter.getPages().get(0);
				recycler.replace(index, np, 1);
			}
		}
		// This runs even when no adjacent slot was found. flagpageinfo must be non-null here,
		// although findLoadFlagsForChapter accepts null.
		if (nextDoublePage.leftPage.getFirstChapter() != null && targetChapterId.equals(nextDoublePage.leftPage.getFirstChapter().getTitle()) && flagpageinfo.isFirstPage()) {
			nextDoublePage.leftPage.copyFrom(flagchapter.getPages().get(flagchapter.getPageCount() - 1));
		} else if (nextDoublePage2.leftPage.getFirstChapter() != null && targetChapterId.equals(nextDoublePage2.leftPage.getFirstChapter().getTitle()) && flagpageinfo.isLastPage()) {
			nextDoublePage2.leftPage.copyFrom(flagchapter.getPages().get(0));
		}
		return isAdjacentPage;
	}


	@Override
	public boolean isStatusPageAt(float x, float y) {
		boolean res = currentDoublePage.hasLeft();
		if (res) {
			res = currentDoublePage.leftPage.getFirstChapterKind() == -1001;
		}
		return res;
	}

	@Override
	public Bitmap getPageBitmap() {
		// One bitmap is reused for every call and rebuilt only when it is missing or recycled.
		if (backgroundBitmap2 == null || backgroundBitmap2.isRecycled()) {
			backgroundBitmap2 = BookUtils.createBitmap(pageWidth, pageHeight, bitmapConfig);
		}
		return backgroundBitmap2;
	}


	@Override
	public boolean selectAdjacentPageWord(boolean getCurrentPage, int direction) {
		boolean result = false;
		int Position;
		List<PrisTextLine> lines;
		if (getCurrentPage) {
			// Reads the following page of the same chapter. get throws if the current page is the
			// chapter's last, so callers must ensure that page exists. currentNote must be
			// non-null.
			Position = currentDoublePage.leftPage.pageIndex + 1;
			lines = currentDoublePage.leftPage.getFirstChapter().getPages()
					.get(Position).lines;
			for (PrisTextLine line : lines) {
				PrisWordUnit u;
				PrisTextParagraph paragraph = line.chapter
						.getParagraph(line.chapterStart);
				if (paragraph.getUnitTotal() != 0) {
					for (int i = line.paragraphIndex; i <= line.startUnit; i++) {
						u = paragraph.getUnit(i);
						if (u.isEnglish()) {
							// A forward direction moves the note's end to the first word of the
							// next page; otherwise that word becomes the note's start.
							if (direction >= 0) {
								currentNote.endLine = line.paragraphIndex;
								currentNote.endOffset = u.unitIndex;
								currentNote.endRawOffset = i;
								currentNote.endPosition = line.chapter
										.getParagraphPosition(currentNote.endLine);
							} else {
								currentNote.startLine = line.paragraphIndex;
								currentNote.startOffset = u.unitIndex;
								currentNote.startRawOffset = i;
								currentNote.startPosition = line.chapter
										.getParagraphPosition(currentNote.startLine);
							}
							result = true;
							break;
						}

					}

					// Lines whose paragraph has no word units are skipped. Once a word is found,
					// no further lines are read.
					if (!result) {
						continue;
					} else {
						break;
					}

				}
			}
		} else {
			Position = currentDoublePage.leftPage.pageIndex - 1;
			lines = currentDoublePage.leftPage.getFirstChapter().getPages()
					.get(Position).lines;
			// Scans the previous page backwards so that the last word on it is picked.
			for (int index = lines.size(); --index >= 0; ) {
				PrisTextLine line = lines.get(index);
				PrisTextParagraph paragraph = line.chapter
						.getParagraph(line.chapterStart);
				if (paragraph.getUnitTotal() != 0) {
					PrisWordUnit u = null;
					for (int i = line.startUnit; i >= line.paragraphIndex; i--) {
						u = paragraph.getUnit(i);
						if (u.isEnglish()) {
							if (direction <= 0) {
								currentNote.startLine = line.paragraphIndex;
								currentNote.startOffset = u.unitIndex;
								currentNote.startRawOffset = i;
								currentNote.startPosition = line.chapter
										.getParagraphPosition(currentNote.startLine);
							} else {
								currentNote.endLine = line.paragraphIndex;
								currentNote.endOffset = u.unitIndex;
								currentNote.endRawOffset = i;
								currentNote.endPosition = line.chapter
										.getParagraphPosition(currentNote.endLine);
							}
							result = true;

							break;
						}

					}

					if (!result) {
						continue;
					} else {
						break;
					}

				}
			}

		}

		return result;
	}

	@Override
	public void setAutoHyphenate(boolean value) {
		autoHyphenate = value;
	}

	@Override
	public void setDrawRightHandle(boolean value) {
		drawRightHandle = value;
	}

	@Override
	public boolean isLastPageReached() {
		PrisTextChapter chapter = null;
		PrisPageInfo p = null;
		// An empty page or a missing chapter ends up here and is reported as not the last page.
		try {
			p = currentDoublePage.leftPage;
			chapter = p.lines.get(0).chapter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chapter == null ? false : (chapter.getState() == -1000 && p.isLastPage());
	}

	@Override
	public int getCurrentPageNo() {
		return currentDoublePage.leftPage.pageIndex;
	}

	@Override
	public int getCurrentPageStatus() {
		return currentDoublePage != null && currentDoublePage.hasLeft()
				? currentDoublePage.leftPage.getFirstChapterKind() : -1003;
	}

	/**
	 * Progress of the left page within its chapter, from 0 to 1; 0 with no page.
	 */
	private float getReadPercent() {
		if (currentDoublePage != null && currentDoublePage.leftPage != null) {
			return computeReadProgress(currentDoublePage.leftPage);
		}
		return 0.0f;

	}

	private float computeReadProgress(PrisPageInfo pageInfo) {
		if (pageInfo == null)
			return 0.0f;
		List<PrisTextLine> ls = pageInfo.getLines();
		if (ls == null || ls.size() == 0)
			return 0.0f;
		PrisTextLine line = ls.get(0);
		PrisTextChapter chapter = line.chapter;
		if (!chapter.isPlaceholder())
			return 0.0f;
		int lineStartPoistion = 0;
		int totalLength = 0;
		float length = 0;
		// Empty paragraphs count as one unit here and in locatePosition, so both measure the same
		// total. For example, paragraph lengths 10, 0, 20 give a total of 31. A page starting in
		// paragraph 2 at index 4 gives position 15 and progress 16/31, about 0.516.
		for (int i = 0; i < line.paragraphIndex; i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				totalLength = totalLength + 1;
				lineStartPoistion = lineStartPoistion + 1;
			} else {
				totalLength = totalLength + paragraph.getUnitCount();
				lineStartPoistion = lineStartPoistion + paragraph.getUnitCount();
			}


		}
		lineStartPoistion = lineStartPoistion + line.paragraphIndex;
		for (int i = line.paragraphIndex; i < chapter.getParagraphCount(); i++) {
			PrisTextParagraph paragraph = chapter.getParagraph(i);
			if (paragraph.getUnitCount() == 0) {
				totalLength = totalLength + 1;
			} else {
				totalLength = totalLength + paragraph.getUnitCount();
			}
		}

		// The +1 makes the first unit of the chapter count as read, so a page is never shown at
		// exactly 0 once the chapter is loaded.
		length = totalLength > 0 ? (lineStartPoistion + 1) / (totalLength * 1.0f) : 0;
		return length;
	}

	@Override
	public void setAnimating(boolean value) {
		this.animating = value;
		configSet.setFlipVertical(value);
	}

	@Override
	public void setCoverMode(boolean value) {
		this.coverMode = value;
	}

	@Override
	public void setAlignMode(int value) {
		this.alignMode = value;
	}

	/**
	 * 从当前页逐段取出文本,每次最多五百字,超过时在最后的标点处截断并记录下次的起点
	 */
	@Override
	public String nextTextSegment(boolean fromInit) {
		String result = "";
		if (currentDoublePage != null && currentDoublePage.leftPage != null && currentDoublePage.leftPage.hasLines()) {
			List<PrisTextLine> lines = currentDoublePage.leftPage
					.getLines();
			for (PrisTextLine line : lines) {
				// Moving to another chapter resets the paragraph reference, so every paragraph of
				// the new chapter qualifies.
				if (!line.chapter.getTitle().equals(currentChapterId)) {
					currentChapterRef = -1;
				}
				// Paragraphs before the one last read are skipped, which lets repeated calls walk
				// forward through the page.
				if (line.chapterStart >= currentChapterRef) {
					PrisTextParagraph paragraph = line.chapter.getParagraph(line.chapterStart);
					currentParagraphLength = paragraph.getUnitTotal();
					if (line.chapterStart == currentChapterRef) {
						// Within the same paragraph, a pending note's start wins but never goes
						// back before this line. Next comes the still-valid position on init, and
						// after that the offset saved by the previous chunk.
						if (pendingNote != null && pendingNote.startOffset < currentParagraphLength) {
							if (pendingNote.startOffset > line.paragraphIndex)
								 chapterLoadCount = pendingNote.startOffset;
							else
								 chapterLoadCount = line.paragraphIndex;
						} else if (fromInit && chapterLoadCount >= 0
								&& chapterLoadCount < currentParagraphLength) {
							// 初始化时沿用仍然有效的当前位置
						} else {
							// pendingPageOffset at or past the last unit means this paragraph is
							// used up, so the loop moves to the next line.
							if (pendingPageOffset >= currentParagraphLength - 1) {
								 chapterLoadCount = currentParagraphLength;
								continue;
							}
							chapterLoadCount = pendingPageOffset;
						}
					} else {
						 chapterLoadCount = line.paragraphIndex;
					}
					currentChapterId = line.chapter.getTitle();
					currentSectionIndex = line.chapter.getIndex();
					currentChapterRef = line.chapterStart;

					// Long paragraphs are cut at the last 。，；” inside the 500-unit window. For
					// example, with a start of 100 and a mark at 320, 321 units are returned and
					// the next chunk starts at 421. If no mark lies past index 0, all 500 units
					// are returned and pendingPageOffset is left as it was.
					if (currentParagraphLength - chapterLoadCount > 500) {
						String strFive = paragraph.getTextRange(chapterLoadCount,
								chapterLoadCount + 500);
						result = strFive;
						int first = Math.max(
								Math.max(strFive.lastIndexOf("。"),
										strFive.lastIndexOf("，")),
								Math.max(strFive.lastIndexOf("；"),
										strFive.lastIndexOf("”")));
						if (first > 0) {
							pendingPageOffset = chapterLoadCount + first + 1;
							result = strFive.substring(0, first + 1);
						}
					} else {
						// Setting the offset to the last unit makes the next call on this
						// paragraph take the used-up branch above.
						pendingPageOffset = currentParagraphLength - 1;
						result = paragraph.getTextRange(chapterLoadCount, pendingPageOffset);
					}
					// An empty result falls through to the next line rather than ending the walk.
					if (!TextUtils.isEmpty(result)) {
						return result;
					}
				}
			}
		}
		return "";
	}


	@Override
	public void setSegmentRange(int from, int to) {
		if (pendingNote == null) {
			pendingNote = new BookNote();
		}

		pendingNote.chapterId = currentChapterId;
		pendingNote.chapterId = currentChapterId;
		pendingNote.startChapter = currentSectionIndex;
		pendingNote.endChapter = currentSectionIndex;

		pendingNote.startLine = currentChapterRef;
		pendingNote.endLine = currentChapterRef;

		// from and to are relative to the start of the text last returned by nextTextSegment. For
		// example, with chapterLoadCount 120, from 5 and to 12 mark units 125 to 132.
		pendingNote.startOffset = chapterLoadCount + from;
		pendingNote.endOffset = chapterLoadCount + to;
		pendingNote.startRawOffset = chapterLoadCount + from;
		pendingNote.endRawOffset = chapterLoadCount + to;
		// The highlight shares the pending note object, so later changes to pendingNote show in
		// the highlight until clearHighlightNote.
		highlightNote = pendingNote;
	}

	@Override
	public int getSegmentLengthOnPage() {

		if (currentDoublePage != null && currentDoublePage.leftPage.hasLines()) {
			List<PrisTextLine> lines = currentDoublePage.leftPage
					.getLines();
			if (lines != null && lines.size() > 0) {
				PrisTextLine end = lines.get(lines.size() - 1);
				// Only counts when the page ends in the paragraph being read. Otherwise the result
				// is 0.
				if (end.chapterStart == currentChapterRef) {
					return end.startUnit - chapterLoadCount;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSegmentLengthInParagraph() {
		return currentParagraphLength - chapterLoadCount;
	}

	@Override
	public void clearPendingNote() {
		pendingNote = null;
	}

	@Override
	public void clearHighlightNote() {
		highlightNote = null;
	}

	@Override
	public void resetParagraphRef() {
		currentChapterRef = -1;
	}

	@Override
	public BookProgress getLastProgress() {

		String bookId = currentDoublePage.getChapterName();
		int chapterIndex = currentDoublePage.leftPage.getFirstChapter().getIndex();

		int paragrahIndex = currentChapterRef;

		int offset = chapterLoadCount;
		// A pending note's start is preferred over the chunk start as the saved offset.
		if (pendingNote != null) {
			offset = pendingNote.startOffset;
		}

		float percent = getReadPercent();

		float percent2 = getPageProgress(currentDoublePage.leftPage);
		return new BookProgress(bookId, chapterIndex, paragrahIndex, offset,
				percent, percent2);
	}

	@Override
	public void setReadProgress(BookProgress paraProgress) {
		currentChapterId = paraProgress.getChapterId();
		currentChapterRef = paraProgress.getParagraphIndex();
		chapterLoadCount = paraProgress.getOffset();
	}

	@Override
	public void setDisableWaitScreen(boolean disableWaitScreen) {
		isBusy = disableWaitScreen;
	}

	@Override
	public void setHighlightColor(int color) {
		chapterIndex = color;
	}


	/**
	 * 绘制高亮.
	 */
	private void drawHighlight(Canvas canvas, PrisPageInfo pageInfo, int pageLayout) {
		List<PrisTextLine> lines;
		float startX = 0;
		// 绘制高亮
		if (highlightNote != null && pageInfo != null) {
			BookNote hl = highlightNote;
			lines = pageInfo.getLinesInNote(hl);
			if (lines != null && lines.size() > 0) {
				switch (pageLayout) {
					case 2:
						// Layout 2 draws on the right half of a two-page spread, shifted by
						// centerOffset.
						startX = (pageWidth / 2) + centerOffset;
						break;
					case 1:
					case 0:
						startX = leftMargin;

						break;
				}

				for (int i = 0; i < lines.size(); ++i) {
					PrisTextLine pl = lines.get(i);
					PrisTextParagraph para = pl.chapter.getParagraph(pl.chapterStart);

					// Paragraphs of type 10 never get a highlight box.
					if (para.getKind() == 10) {
						continue;
					}


					float sx = startX + pl.left;
					float ex = sx + pl.right;
					float sy = pl.top;
					float ey = sy + pl.bottom;

					// Moves the left edge past the units before startUnit when the note starts
					// inside this line.
					if (hl.startLine == pl.paragraphIndex && hl.startRawOffset > pl.paragraphIndex) {
						for (int j = 0; j < (hl.startRawOffset - pl.paragraphIndex); ++j) {
							PrisWordUnit unit = para.getUnit(pl.paragraphIndex
									+ j);
							if (unit != null) {

								sx += unit.unitWidth
										+ unit.unitSpacing;
							}
						}
					}

					// Trims the right edge back from the line end. Spacing comes off every unit
					// from endUnit on, width comes off every unit but endUnit itself, and a
					// trailing hyphen comes off too.
					if (hl.endLine == pl.paragraphIndex && hl.endRawOffset < pl.startUnit) {
						for (int j = hl.endRawOffset - pl.paragraphIndex; j <= pl.startUnit
								- pl.paragraphIndex; ++j) {
							PrisWordUnit unit = para.getUnit(pl.paragraphIndex
									+ j);
							if (unit != null) {
								ex -= unit.unitSpacing;
								if (j != hl.endRawOffset - pl.paragraphIndex) {
									ex -= unit.unitWidth;
								}
								if (j == pl.startUnit - pl.paragraphIndex
										&& unit.lineEnd) {
									ex -= hyphenWidth;
								}
							}
						}
					}
					// chapterIndex holds the value given to setHighlightColor.
					this.highlightPaint.setColor(this.chapterIndex);
					canvas.drawRect(sx, sy, ex, ey, this.highlightPaint);

				}
			}
		}
	}

	/**
	 * 设置bookid
	 *
	 * @param bookId
	 */
	@Override
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	@Override
	public void setBookNameHelper(IShowBookNameHelp paraCallback) {
		this.bookNameHelper = paraCallback;

	}

	public void setCurrentPageLoadFinishListener(ICurrentPageLoadFinishListener paraCallback) {
		this.pageLoadListener = paraCallback;

	}

	private float getChapterProgressFraction(int paragraphIndex, int wordUnitOffset) {

		BookCatalog bookCatalog = tocManager.getCatalog(currentDoublePage.getChapterIndex());
		PrisTextChapter prisTextChapter = loadChapter(bookCatalog, false);


		float value = 0f;

		// Unlike computeReadProgress, empty paragraphs add 0 here. With lengths 10, 0, 20,
		// paragraph 2 at offset 4 gives 14/30.
		int paragraphCount = prisTextChapter.getParagraphCount();
		int totalLength = 0;
		int length = 0;
		for (int i = 0; i < paragraphCount; i++) {
			PrisTextParagraph paragraph = prisTextChapter.getParagraph(i);

			if (i == paragraphIndex) {
				length = length + wordUnitOffset;
			} else if (i < paragraphIndex) {
				length = length + paragraph.getUnitCount();

			}
			totalLength = totalLength + paragraph.getUnitCount();


		}

		value = totalLength == 0 ? 0 : length * 1.0f / totalLength;

		return value;
	}


	@Override
	public void setReadHelper(IBookReadHelp paraHelper) {
		this.readHelp = paraHelper;
		Typeface typeFace = getTitleTypeface();
		this.hyphenPaint.setTypeface(typeFace);
		this.backgroundPaint.setTypeface(typeFace);
	}

	@Override
	public void setNoteHelper(INoteAndMarkHelp paraCallback) {
		noteMarkHelper = paraCallback;
	}

	@Override
	public void setTypefaceHelper(ITypefaceHelp paraHelper) {
		typefaceHelp = paraHelper;
	}

	@Override
	public void setPageCountHelper(IPageCountHelp paraHelper) {
		this.pageCountHelp = paraHelper;
	}


	public void setRenderPage(IRenderPage renderPage) {
		this.renderPage = renderPage;
	}

	/**
	 * Writes the paragraph index to startIndex and the offset within it to endIndex. Empty
	 * paragraphs count as one unit.
	 */
	private boolean locateParagraphByOffset(PrisTextChapter prisTextChapter, int currentOffset) {
		int prePosition = 0;

		int paragraphSize = prisTextChapter.getParagraphCount();
		for (int i = 0; i < paragraphSize; i++) {
			PrisTextParagraph paragraph = prisTextChapter.getParagraph(i);
			int paragraphLength = paragraph.getUnitCount();
			if (paragraphLength == 0) {
				paragraphLength = 1;
			}
			// With lengths 10, 0, 20, offset 10 lands on paragraph 1 at 0. Offset 12 lands on
			// paragraph 2 at 1. An offset exactly at the chapter end returns false.
			if (prePosition + paragraphLength == currentOffset) {
				// 恰好落在段尾时定位到下一段的开头
				int nextLength = 0;
				while (nextLength == 0 && ++i < paragraphSize) {
					nextLength = prisTextChapter.getParagraph(i).getUnitCount();
					if (nextLength == 0) {
						nextLength = 1;
					}
				}
				if (nextLength > 0) {
					startIndex = i;
					endIndex = 0;
				} else {
					return false;
				}
				return true;
			} else if (prePosition + paragraphLength > currentOffset) {
				startIndex = i;
				endIndex = currentOffset - prePosition;
				return true;

			}
			prePosition += paragraphLength;

		}
		return false;
	}


	/**
	 * 等比例剪裁指定Bitmap
	 *
	 * @param bitmap
	 * @param widthRatio
	 * @param heightRatio
	 * @param withCacher 为true时回收传入的bitmap(与返回结果相同时除外)
	 * @return 等比例剪切后的Bitmap,失败时为null
	 */
	public static Bitmap cropBitmapToRatio(Bitmap bitmap, int widthRatio,
			int heightRatio, boolean withCacher) {
		if (bitmap != null) {
			Bitmap bmMy = null;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			int x = 0;
			int y = 0;
			// Center crop to widthRatio:heightRatio using integer math, so both ratios must be
			// nonzero. For example, 1000x2000 at 3:4 keeps 1000x1333 starting at y 333.
			if (height > (width * heightRatio / widthRatio)) {
				y = height - (width * heightRatio / widthRatio);
				y /= 2;
				height = width * heightRatio / widthRatio;
			} else {
				x = width - (height * widthRatio / heightRatio);
				x /= 2;
				width = height * widthRatio / heightRatio;
			}
			try {
				bmMy = Bitmap.createBitmap(bitmap, x, y, width, height, null,
						false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				if (bmMy != null) {
					bmMy.recycle();
					bmMy = null;
				}
				System.gc();
			} catch (Exception e) {
				NTLog.debug("ImageUtil", "cropImageWithOrginalRatio err");
			} finally {
				// The source is recycled even when cropping failed, so with withCacher set the
				// caller must not reuse it.
				if (withCacher && bitmap != null) {
					if (bitmap != null && bitmap != bmMy
							&& !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}

			return bmMy;
		}

		return null;

	}

	/**
	 * 缩放Bitmap
	 *
	 * @param oldBitmap
	 * @return 缩放后的Bitmap;无需缩放时返回传入的bitmap,创建失败时为null
	 */
	public static Bitmap scaleBitmapToFit(Bitmap oldBitmap, int width,
			int height) {
		if (oldBitmap != null) {
			Matrix matrix = new Matrix();

			float scale;
			if (width > 0 && height > 0) {
				float scaleX = (float) oldBitmap.getWidth() / (float) width;
				float scaleY = (float) oldBitmap.getHeight() / (float) height;
				// The smaller ratio keeps the whole target inside the source. For example,
				// 1200x1600 into 600x600 gives scale 2, a 1200x1200 crop, and a 600x600 result.
				scale = scaleX < scaleY ? scaleX : scaleY;
			} else if (width > 0 && width != oldBitmap.getWidth()) {
				scale = (float) oldBitmap.getWidth() / (float) width;
			} else {
				if (height <= 0 || height == oldBitmap.getHeight()) {
					return oldBitmap;
				}
				scale = (float) oldBitmap.getHeight() / (float) height;
			}
			int targetWidth;
			int targetHeight;
			targetWidth = (int) ((float) width * scale);
			targetHeight = (int) ((float) height * scale);
			if (targetWidth <= 0 || targetWidth > oldBitmap.getWidth()) {
				targetWidth = oldBitmap.getWidth();
			}
			if (targetHeight <= 0 || targetHeight > oldBitmap.getHeight()) {
				targetHeight = oldBitmap.getHeight();
			}
			float scaleX = (float) 1 / scale;
			float scaleY = (float) 1 / scale;
			matrix.setScale(scaleX, scaleY);

			int marginLeft = (oldBitmap.getWidth() - targetWidth) >> 1;
			// The crop is centered on the upper third and clamped at the top. In the example it is
			// 533 - 600, so 0.
			int marginTop = (oldBitmap.getHeight() / 3) - (targetHeight / 2);
			if (marginTop < 0)
				marginTop = 0;
			Bitmap newBitmap = null;

			try {
				newBitmap = Bitmap.createBitmap(oldBitmap, marginLeft,
						marginTop, targetWidth, targetHeight, matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				newBitmap = null;
				System.gc();
			}
			return newBitmap;
		}
		return null;
	}


	public int[] locatePosition(String cuurentChaperStr, float fraction, PrisTextChapter prisTextChapter) {

		if (prisTextChapter == null) {
			return null;
		}

				int totalLength = 0;
				for (int i = 0; i < prisTextChapter.getParagraphCount(); i++) {
					PrisTextParagraph paragraph = prisTextChapter
							.getParagraph(i);
					if (paragraph.getUnitCount() == 0) {
						totalLength = totalLength + 1;
					} else {
						totalLength = totalLength + paragraph.getUnitCount();
					}
				}
				float value = fraction;

				// The fraction is rounded to the nearest unit and then made zero-based. For
				// example, 0.5 of 31 gives 16, then 15, which is paragraph 2 at offset 4.
				int chapterOffset = (int) (value * totalLength + 0.5f);
				if (chapterOffset > 0) {
					chapterOffset = chapterOffset - 1;
				}
				boolean han =locateParagraphByOffset(prisTextChapter, chapterOffset);
				if(!han){
					return null;
				}
				return new int[]{startIndex,endIndex};

	}


	@Override
	public void countPages(String chapterId, IGetPageCountCallback callback) {
		// Requests made while a count is running, or before a catalog manager exists, are dropped
		// without calling back.
		if (isCountingPages || tocManager == null) {
			return;
		}

		BookCatalog catalog = tocManager.findCatalog(chapterId);
		if (catalog != null) {
			if (pageCountHelp != null) {
				pageCountHelp.loadChapterContent(catalog.chapterId,new GetPageContentCountListener(chapterId,callback));
			}
		} else {
			// An unknown chapter is reported at once as 0 pages with false.
			if (callback != null) {
				callback.onPageCount(chapterId, 0, false);
			}
		}
	}


	@Override
	public void setPageCountManager(PageCountManager counter) {
		pageCountManager = counter;
		
	}

    @Override
    public List<PageCountEntity> getPageCountEntries() {
        return this.pageCountHelp != null ? this.pageCountHelp.getPageCountEntities(this.configSet) : null;
    }

    @Override
    public void applyZoom(float dx, float x, float y) {
        // getOffsetY returns columnIndex, so 0 means horizontal mode. There the highlighted
        // paragraph's lines on the current left page move without clamping; vertical mode goes
        // through scrollLines.
        if (getOffsetY() == 0) {
            if (this.currentDoublePage.leftPage.hasLines()) {
                List<PrisTextLine> lines = this.currentDoublePage.leftPage.getLines();
                PrisTextLine line=null;
                for (int i = 0; i < lines.size(); i++) {
                    line=lines.get(i);
                    if(line.chapterStart == this.highlightedParagraph) {
                        line.left += dx;
                    }
                }
            }
        } else {
            scrollLines(dx, x, y);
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
                    doublePageInfo, drawHandle, forceRedraw && pageInfo.isSameRange(this.currentDoublePage.leftPage), false);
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
            this.recycler.clear();
            this.configSet.setFlipVertical(type == 1);
            nextPage();
        }

    }

    @Override
    public int getOffsetY() {
        return this.columnIndex;
    }

    @Override
    public void setPageInfoOffset(PrisPageInfo pageInfo, float offsetY) {
        // Sets the page's height (startCount) and width (endPosition). Displayable pages use the
        // full pageHeight, and the last page while loading uses contentHeight. Otherwise the
        // stored height is kept, with pageHeight as fallback for a dirty chapter whose height is
        // not positive. When lines is null the height becomes 0.
        if (pageInfo != null) {
            float height = 0;
            if (isPageDisplayable(pageInfo)) {
                height = pageHeight;
            } else if (pageInfo.isLastPage() && this.readHelp.isLoading()) {
                height = contentHeight;
            } else {
                if (pageInfo.getLines() != null) {
                    height = 0;
                    if (pageInfo.getLine(0).chapter.isDirty()) {
                        height = pageInfo.getStartCount();
                        if (!(height > 0)) {
                            height = pageHeight;
                        }
                    } else {
                        height = pageInfo.getStartCount();
                    }
                    // The cap comes before the last-page spacing is added, so a last page can end
                    // up one line spacing taller than contentHeight.
                    if (height > contentHeight) {
                        height = contentHeight;
                    }
                    boolean isLastPage = pageInfo.isLastPage();
                    if (isLastPage) {
                        height += getLineSpacing();
                    }
                    if (this.readHelp.isLoading()) {
                        if ((isLastPage) || (pageInfo.isFirstPage())) {
                            height = Math.max(height, contentHeight);
                        }
                    }
                }
            }
            // The fractional part is dropped.
            pageInfo.setStartCount((int) height);
            pageInfo.setEndPosition(pageWidth);
            return;
        }
    }

    @Override
    public Recycle getRecycler() {
        return this.recycler;
    }

    @Override
    public void setDensity(int density) {
        this.density = density;
    }

    @Override
    public void setOpacity(int opacity) {
        this.overrideColor = opacity;
    }

    @Override
    public void onPageSettled() {
        renderPage.refresh();
    }

    @Override
    public int quantize(float progress) {
        int i = -1;
        int j = 0;
        if (this.pageCountManager != null && this.pageCountManager.isCountComplete()) {
            j = (int) (this.tocManager.getCount() * progress);
            // Progress 1.0 would index one past the last entry, so it is pulled back to the last
            // entry.
            if (j == this.tocManager.getCount()) {
                j--;
            }
            progress = this.tocManager.getCount() * progress - j;
            BookCatalog catalog = this.tocManager.getCatalog(j);
            j = (int) Math.ceil(progress * this.pageCountManager.getPageCount(catalog.chapterId));
            i = this.pageCountManager.getAbsolutePage(catalog.chapterId, j);
        }
        return i;
    }

    @Override
    public int indexOfChapter(String chapterId) {
        int i = -1;
        if (this.pageCountManager != null) {
            if (this.pageCountManager.isCountComplete()) {
                i = this.pageCountManager.getAbsolutePage(chapterId, 1);
            }
        }

        return i;
    }

    @Override
    public void onPageDetached() {
        // Chapters no longer in the cache are skipped.
        for (int i = 0; i < this.chapterIds.size(); i++) {
            String chapterId = this.chapterIds.get(i);
            PrisTextChapter chapter = this.chapterCache.get(chapterId);
            if (chapter != null) {
                for (PrisPageInfo pageInfo : chapter.getPages()) {
                    pageInfo.setTitle((String) null);
                }
            }
        }
    }

    /**
     * Lays out lines from index fromIndex up to, but not including, toIndex, starting at y =
     * startY. Null entries are skipped and take up no space.
     */
    private void layoutLines(List<PrisTextLine> lines, int fromIndex, int toIndex, int startY) {
        int lineCount = lines.size();
        float y = startY;
        boolean verticalMode = isVerticalMode();
        int i;
        for (i = fromIndex; (i < lineCount) && (i < toIndex); i++) {
            PrisTextLine line = lines.get(i);
            if (line == null) {
                continue;
            }

            if (line.styleKind == 0x29) {
                // Lines of style 0x29 sit at the current y and only advance it when something is
                // already above them on the page.
                line.top = y;
                if (y - startY > 0.0F) {
                    y = y + 0.0F + line.bottom;
                }
            } else {
                // The first laid-out line is offset by its bottom Y. In vertical mode, lines whose
                // paragraphIndex is not 0 use the line height instead.
                if (y - startY == 0.0F) {
                    if ((!verticalMode) || (line.paragraphIndex == 0)) {
                        y += line.getBottomY();
                    } else {
                        y += line.getLineHeight();
                    }
                } else {
                    y += line.getLineHeight();
                }
                line.top = y;
                y = y + line.bottom + line.getBaseY() + 0.0F;
                // The widest style 0x15 line seen so far. scrollLines uses it to bound horizontal
                // shifting.
                if (line.styleKind == 0x15) {
                    maxLineHeight = Math.max(line.right, maxLineHeight);
                }
            }
        }
    }

    @Override
    public void rebuildLayout() {
        PrisPageInfo startPageInfo = null;
        PrisPageInfo endPageInfo = null;
        PrisTextChapter firstTextChapter = this.currentDoublePage.leftPage.getFirstChapter();
        PrisTextChapter prisTextChapter1;
        PrisTextChapter prisTextChapter2;
        // Neighbouring pages are looked at only in an adjacent chapter that loadChapter reports as
        // a placeholder. Within the chapter, the pages at pageIndex - 1 and + 1 are used.
        if (this.currentDoublePage.leftPage.startsAtOrigin()) {
            prisTextChapter1 = this.loadChapter(this.tocManager.getCatalog(firstTextChapter.getPrevIndex()), false);
            if ((prisTextChapter1 != null) && (prisTextChapter1.isPlaceholder())) {
                if (prisTextChapter1.getPageCount() >= 1) {
                    startPageInfo = prisTextChapter1.getPages().get(-1 + prisTextChapter1.getPageCount());
                }
            }
        } else {
            startPageInfo = firstTextChapter.getPages().get(-1 + this.currentDoublePage.leftPage.pageIndex);
        }
        prisTextChapter2 = this.currentDoublePage.leftPage.getLastChapter();
        if (this.currentDoublePage.leftPage.endsAtChapterEnd()) {
            prisTextChapter1 = this.loadChapter(
                    this.tocManager.getCatalog(prisTextChapter2.getNextIndex()), false);
            if ((prisTextChapter1 != null) && (prisTextChapter1.isPlaceholder())) {
                endPageInfo = prisTextChapter1.getPages().get(0);
            }

        } else if (1 + this.currentDoublePage.leftPage.pageIndex < prisTextChapter2.getPageCount()) {
            endPageInfo = prisTextChapter2.getPages().get(1 + this.currentDoublePage.leftPage.pageIndex);
        }
        if (startPageInfo != null) {
            PrisTextParagraph prisTextParagraph = null;
            for (PrisTextLine line : startPageInfo.getLines()) {
                prisTextParagraph = line.chapter.getParagraph(line.chapterStart);
                // Image paragraphs without a page break before them get a bitmap load started when
                // none is cached under their prefix. The requested size is the line box minus
                // borderSpace on each side.
                if ((prisTextParagraph.getKind() == 10) && (!prisTextParagraph.isPageBreakBefore())) {
                    if (this.bitmapCache.get(prisTextParagraph.getPrefix()) == null) {
                        LoadImage loadImage = new LoadImage(prisTextParagraph.getPrefix(), false,
                                line.right - 2.0F * this.borderSpace, line.bottom - 2.0F * this.borderSpace, line.chapter.getTitle(), startPageInfo.pageIndex);
                        try {
                            // Failures to start the task are only logged, and the next line is
                            // still processed.
                            loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new Void[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (endPageInfo != null) {
            Iterator<PrisTextLine> lineIterator = endPageInfo.getLines().iterator();
            while (true) {
                if (!lineIterator.hasNext())
                    return;
                PrisTextLine line = lineIterator.next();
                PrisTextParagraph paragraph = line.chapter
                        .getParagraph(line.chapterStart);
                if ((paragraph.getKind() != 10)
                        || (paragraph.isPageBreakBefore())) {
                    continue;
                }
                if (this.bitmapCache.get(paragraph.getPrefix()) == null) {
                    LoadImage loadImage = new LoadImage(paragraph.getPrefix(), false,
                            line.right - 2.0F * this.borderSpace, line.bottom - 2.0F * this.borderSpace, line.chapter.getTitle(), endPageInfo.pageIndex);
                    try {
                        loadImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new Void[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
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
        PrisTextLine lastLine = info.getLastLine();
        appendLines(info.getFirstChapter(), lastLine.chapterStart + 1, 1, chapterKind);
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
                // after it (the new one) is copied into nextDoublePage2.leftPage.
                if ((this.currentDoublePage.leftPage.isSameRange(pageInfo)) && (pageInfo.pageIndex == -1 + position)) {
                    this.nextDoublePage2.leftPage.copyFrom(chapter.getPages().get(1 + m));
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
        PrisTextChapter prisTextChapter = this.currentDoublePage.leftPage.getFirstChapter();
        try {
            if (this.currentDoublePage.leftPage.startsAtOrigin()) {
                prisTextChapter = getAdjacentChapter(prisTextChapter, -1);
                if (prisTextChapter == null || prisTextChapter.getPageCount() < 1) {
                    return result;
                }
                pageCache = prisTextChapter.getPages().get(prisTextChapter.getPageCount() - 1);
                this.nextDoublePage.leftPage.copyFrom(pageCache);
            } else {
                pageCache = prisTextChapter.getPages().get(this.currentDoublePage.leftPage.pageIndex - 1);
                this.nextDoublePage.leftPage.copyFrom(pageCache);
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
        PrisTextChapter prisTextChapter = this.currentDoublePage.leftPage.getLastChapter();
        PrisPageInfo pageCache = null;
        // Returns false when no next chapter exists or the current page is already the chapter's
        // last. The next chapter's first page is read without checking its page count.
        if (this.currentDoublePage.leftPage.endsAtChapterEnd()) {
            prisTextChapter = getAdjacentChapter(prisTextChapter, 1);
            if (prisTextChapter == null) {
                result = false;
            } else {
                result = true;
                pageCache = prisTextChapter.getPages().get(0);
                this.nextDoublePage2.leftPage.copyFrom(pageCache);
            }

        } else {
            if (1 + this.currentDoublePage.leftPage.pageIndex >= prisTextChapter.getPageCount()) {
                result = false;
            } else {
                result = true;
                pageCache = prisTextChapter.getPages().get(1 + this.currentDoublePage.leftPage.pageIndex);
                this.nextDoublePage2.leftPage.copyFrom(pageCache);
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
            PrisTextParagraph paragraph = currentPage.lines.get(0).chapter.getParagraph(currentPage.lines.get(0).chapterStart);
            if ((paragraph.getKind() == 10) && (paragraph.isPageBreakBefore())) {
                flag = 1;
                return flag == 1;
            }
        }
        return flag == 1;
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

    private PrisPageInfo getPageAt2(float x, float y) {
        return this.recycler.getPageAt(this.findPageIndex(x, y));
    }

    /**
     * A page's hit box takes endLine as its left x and startLine as its top y. endPosition is the
     * width and startCount the height, as set in setPageInfoOffset and prepare. Pages without a
     * range are skipped without advancing the index. Returns -1 when no page contains the point.
     */
    private int findPageIndex(float x, float y) {
        RectF hitBox = new RectF();
        int i = 0;
        Iterator<PrisPageInfo> pageIterator = this.recycler.pages.iterator();
        while (true) {
            if (!pageIterator.hasNext()) {
                i = -1;
                break;
            }
            PrisPageInfo page = pageIterator.next();
            if (!page.hasRange()) {
                continue;
            }
            float f1 = page.getEndLine();
            float f2 = page.getStartLine();
            float f3 = f1 + page.getEndPosition();
            float f4 = page.getStartLine();
            hitBox.set(f1, f2, f3,
                    f4 + page.getStartCount());
            if (hitBox.contains(x, y)) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * 竖向滚动模式下将超出内容区域的部分滚动到可见
     *
     * @param top
     * @param bottom
     */
    private void scrollToVisible(float top, float bottom) {
        // Vertical mode only. A top above paragraphSpacing scrolls up by the shortfall, for
        // example 25 against 40 gives -15. The top check wins when both ends are outside.
        float scrollDistance = 0.0F;
        if (this.isVerticalMode()) {
            if (top < this.paragraphSpacing) {
                scrollDistance = top - this.paragraphSpacing;
            } else if (bottom > this.contentHeight + this.bottomMargin) {
                scrollDistance = bottom - this.contentHeight - this.bottomMargin;
            }
            if ((scrollDistance != 0.0F) && (this.renderPage != null)) {
                this.renderPage.scrollBy(0, (int) scrollDistance);
            }
        }
    }

    /**
     * @param x 当前触摸的坐标x
     * @param y 触摸的坐标y
     * @param probe       手指拖动给一个Probe
     * @param pageInfo   当前页指向
     * @param pageIndex    页面索引
     */
    private void probeTurn(float x, float y,
                          TurnPageProbe probe, PrisPageInfo pageInfo, int pageIndex) {
        if (pageInfo != null) {
            //全量的显示行
            List<PrisTextLine> lines = pageInfo.getLines();
            int lineCount = lines.size();
            if (probeBackward) {
                float topPosition = -pageHeight;
                int i = -1;
                float topLimit = this.paragraphSpacing;
                int n = lineCount - 1;
                while (true) {
                    // Scans from the last line upward and skips lines whose paragraph has no
                    // units. topPosition ends as the bottom edge of the topmost line that starts
                    // at or below paragraphSpacing, and i is that line's index.
                    if (n >= 0) {
                        PrisTextLine line = lines.get(n);
                        if (line.chapter.getParagraph(
                                line.chapterStart).getUnitTotal() <= 0) {
                            n--;
                            continue;
                        }
                        if (line.top >= topLimit) {
                            topPosition = line.top + line.bottom;
                            i = n;
                            n--;
                            continue;
                        }
                    }
                    // No qualifying line was found, since topPosition is still -pageHeight. When
                    // pageIndex is -1, the first line of the current left page becomes the boundary
                    // instead.
                    if ((Math.abs(pageHeight + topPosition) < 1.0E-07D) && (pageIndex == -1)) {
                        i = -1;
                        PrisTextLine firstLine = currentDoublePage.leftPage.getLine(0);
                        topPosition = firstLine.top + firstLine.bottom;
                    }
                    boolean startsAtOrigin = pageInfo.startsAtOrigin();
                    // At the start of a chapter, with no usable line or with the first line
                    // reaching above topLimit once the background's intrinsic height is taken off,
                    // the probe is handed direction -1 and nothing more is set.
                    if (startsAtOrigin && (i <= 0)) {
                        if (i != 0) {
                            probe.setDirection(-1);
                            break;
                        }
                        float top = lines.get(i).top;
                        if (!(lines.get(i).bottom + top
                                - this.background.getIntrinsicHeight() < topLimit)) {
                            probe.setDirection(-1);
                            break;
                        }
                    }
                    if (y < topPosition) {
                        probe.turnable = true;
                        probe.forward = false;
                        // A backward turn is refused on the first line of the first recycled page
                        // when there is nothing before it, either because the page starts the
                        // chapter or because no earlier chapter page is found.
                        if ((i <= 0) && (pageIndex <= 0)
                                && (startsAtOrigin || getPrevPageOf(recycler.getPageAt(pageIndex)) == null)) {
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
                        pageInfo.getStartLine() + pageInfo.getStartCount());
                for (int m = 0; m < lineCount; m++) {
                    PrisTextLine line = lines.get(m);
                    if (line.chapter.getParagraph(
                            line.chapterStart).getUnitTotal() > 0) {
                        if (!(line.top + line.bottom <= min)) {
                            break;
                        }
                        bottomPosition = line.top;
                        i = m;
                    }
                }
                // If no line fits on the last recycled page, the last line of the page before it
                // sets the boundary.
                if ((bottomPosition == pageHeight) && (lineCount > 0)
                        && (pageIndex == recycler.size2() - 1)) {
                    i = -1;
                    PrisPageInfo previousPage = recycler.getPageAt(pageIndex - 1);
                    if ((previousPage != null) && (previousPage.hasLines())) {
                        bottomPosition = previousPage.getLastLine().top;
                    }
                }
                boolean isEndsAtChapterEnd = pageInfo.endsAtChapterEnd();
                // Pages ending at a chapter end only get direction 1. Otherwise a touch below the
                // boundary turns forward, unless this is the last line of the last page and no
                // next chapter page exists.
                if (!isEndsAtChapterEnd) {
                    if (y > bottomPosition) {
                        probe.turnable = true;
                        probe.forward = true;
                        if ((i >= lineCount - 1)
                                && (pageIndex >= recycler.size2() - 1)
                                && (isEndsAtChapterEnd || getNextPageOf(recycler.getPageAt(pageIndex)) == null)) {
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
     * @param dx
     * @param x
     * @param y
     */
    private void scrollLines(float dx, float x, float y) {
        int i = 0;
        PrisPageInfo pageInfo = getPageAt2(x, y);

        if ((pageInfo == null) || (!pageInfo.hasLines()))
            return;
        float leftEdge = this.leftMargin;
        RectF hitBox = new RectF();
        List<PrisTextLine> lines = pageInfo.getLines();
        int k = 0;
        while (true) {
            if (k >= lines.size()) {
                k = -1;
                break;
            }
            PrisTextLine hitLine = lines.get(k);
            float top = hitLine.top;
            // A line's hit box runs from leftMargin plus its current offset to the page's right
            // edge. Its height is bottom plus baseline.
            hitBox.set(leftEdge + hitLine.left, top,
                    this.pageWidth, top
                    + hitLine.bottom + hitLine.getBaseY());
            if (hitBox.contains(x, y))
                break;
            k++;
        }
        if (k <= -1)
            return;
        List<PrisTextLine> allLines = new ArrayList<>();
        int j = findPageIndex(x, y);
        // Flattens the lines of every recycled page into one list. k is shifted by the sizes of
        // the pages before page j, so it becomes an index into that combined list.
        for (int m = recycler.size2(); i < m; i++) {
            List<PrisTextLine> pageLines = recycler.getPageAt(i).getLines();
            allLines.addAll(pageLines);
            k = i < j ? pageLines.size() + k : k;
        }
        int size = allLines.size();
        // Lower clamp for a line's horizontal shift, so the widest line cannot slide past the
        // right margin. For example, pageWidth 1080, both margins 40 and maxLineHeight 1500 give
        // 1080 - 40 - 1500 - 40 = -500, so left stays within [-500, 0]. maxLineHeight comes from
        // layoutLines.
        float minLeft = this.pageWidth - this.rightMargin - this.maxLineHeight - leftEdge;
        // Walks back from the touched line and then forward from the next one. Only the unbroken
        // run of lines in the highlighted paragraph moves; the first line of another paragraph
        // ends each walk.
        for (int n = k; n >= 0; n--) {
            PrisTextLine line = allLines.get(n);
            if (line.chapterStart != this.highlightedParagraph)
                break;
            line.left += dx;
            if (line.left > 0.0F)
                line.left = 0.0F;
            else if (line.left < minLeft)
                line.left = minLeft;
        }
        for (int n = k + 1; n < size; n++) {
            PrisTextLine line = allLines.get(n);
            if (line.chapterStart != this.highlightedParagraph)
                return;
            line.left += dx;
            if (line.left > 0.0F)
                line.left = 0.0F;
            else if (line.left < minLeft)
                line.left = minLeft;
        }
    }

    /**
     * 返回当前页
     *
     * @return
     */
    public PrisPageInfo getCurrentPage2() {
        // Returns the entry from the first chapter's page list, not currentDoublePage.leftPage itself.
        // Null when the left page has no lines.
        return currentDoublePage.leftPage.hasLines() ? this.currentDoublePage.leftPage
                .getFirstChapter().getPages()
                .get(this.currentDoublePage.leftPage.pageIndex) : null;
    }

    @Override
    public PointF getTouchPoint() {
        PointF point = null;
        if ((this.currentDoublePage != null)
                && (this.currentDoublePage.hasLeft()))
            point = new PointF(getChapterProgressFraction(
                    this.currentDoublePage.leftPage.getFirstLine().chapterStart,
                    this.currentDoublePage.leftPage.getFirstLine().paragraphIndex),
                    getChapterProgressFraction(this.currentDoublePage.leftPage.getLastLine().chapterStart,
                            this.currentDoublePage.leftPage.getLastLine().startUnit));
        return point;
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
                info.setHolder((ViewHolder) null);
                pages.addFirst(info);
            }
        }

        public void addLast(PrisPageInfo info) {
            if (info != null) {
                info.setHolder((ViewHolder) null);
                pages.addLast(info);
            }
        }

        public void add(PrisPageInfo info) {
            if (info != null) {
                info.setHolder((ViewHolder) null);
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
                info.setFlagged(true);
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
                info.setHolder((ViewHolder) null);
            }
            pages.clear();
        }

        public PrisPageInfo getCurrentPage() {
            return NEBookPageFactory.this.getCurrentPage2();
        }

        public PrisPageInfo getNextPage() {
            int index = indexOfPage(getCurrentPage());
            return index > -1 ? getPageAt(index + 1) : null;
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

        public abstract void insertPageAt(PrisPageInfo info, int direction);
    }

    public final class VerticalRecycle extends BaseRecycle {
        public VerticalRecycle() {
            super();
        }

        @Override
        public Object getItem(int pos) {
            return getPage(pos);
        }

        @Override
        public void insertPageAt(PrisPageInfo newPage, int direction) {
            // Null pages, pages without lines or a first chapter, and an empty recycler are all
            // ignored.
            if (newPage != null && newPage.hasLines() && newPage.getFirstChapter() != null && pages.size() != 0) {
                int count = size2();
                PrisTextChapter newChapter = newPage.getFirstChapter();
                String newChapterTitle = newChapter.getTitle();
                // Direction 0 swaps in a re-laid-out page. It keeps the scroll position of the
                // page with the same chapter index, page index and title.
                if (direction == 0) {
                    for (int i = 0; i < count; i++) {
                        PrisPageInfo currentPage = pages.get(i);
                        PrisTextChapter currentChapter = currentPage.getFirstChapter();
                        String currentTitle = currentChapter.getTitle();
                        // Two titles match when both are null or when they are equal strings.
                        boolean titleMatch = currentTitle == null && newChapterTitle == null
                                || currentTitle != null && currentTitle.equals(newChapterTitle);
                        if (currentChapter.getIndex() != newChapter.getIndex()
                                || currentPage.pageIndex != newPage.pageIndex || !titleMatch) {
                            continue;
                        }
                        // Integer.MIN_VALUE marks a start line that was never set, so it is not
                        // carried over.
                        if (currentPage.getStartLine() != Integer.MIN_VALUE) {
                            int offset = 0;
                            // Fixed pages carry one paragraphSpacing of shift. With a spacing of
                            // 12, an old fixed page at 300 and a new unfixed page give 288. If
                            // both pages are fixed, the shift is 0.
                            if (NEBookPageFactory.this.isPageFixed(currentPage)) {
                                offset = (int) (0 - NEBookPageFactory.this.paragraphSpacing);
                            }
                            if (NEBookPageFactory.this.isPageFixed(newPage)) {
                                offset = (int) (offset + NEBookPageFactory.this.paragraphSpacing);
                            }
                            newPage.setStartLine(currentPage.getStartLine() + offset);
                        }
                        break;
                    }
                    // Listeners are told about all count pages before the new page is added.
                    NEBookPageFactory.this.renderPage.notifyPagesChanged(0, count);
                    prepare(newPage);
                    add(newPage);
                    return;
                }
                int end;
                int start;
                // The loop steps by -direction. Direction -1 walks from 0 up to count-1, and
                // direction 1 walks from count-1 down to 0.
                if (direction == -1) {
                    end = count;
                    start = 0;
                } else {
                    start = count - 1;
                    end = -1;
                }
                boolean found = false;
                int offset = 0;
                int firstMatch = start;
                for (int j = start; j != end; j -= direction) {
                    PrisPageInfo currentPage = pages.get(j);
                    PrisTextChapter currentChapter = currentPage.getFirstChapter();
                    String currentTitle = currentChapter.getTitle();
                    boolean matchTitle = currentTitle == null && newChapterTitle == null
                            || currentTitle != null && currentTitle.equals(newChapterTitle);
                    // Every page of the same chapter is overwritten in place with the new page.
                    // Each match moves offset one step against the direction.
                    if (currentPage == newPage) {
                        offset -= direction;
                        found = true;
                    } else if (currentChapter.getIndex() == newChapter.getIndex() && matchTitle) {
                        currentPage.copyFrom(newPage);
                        offset -= direction;
                        found = true;
                    } else if (!found) {
                        firstMatch -= direction;
                    }
                }
                if (found) {
                    // Choose which page gets initPageInfo. With direction -1 and all 3 of 3 pages
                    // matching, offset is 3, which equals count, so index 2 is used.
                    int index = offset < 0 || offset == count ? offset + direction : offset;
                    prepare(pages.get(index));
                    NEBookPageFactory.this.renderPage.notifyPagesChanged(start, end);
                }
            }
        }

        /**
         * pos -1 prepends the previous page and pos == count appends the next page. Other in-range
         * positions return the stored page. Anything past count returns null.
         */
        public PrisPageInfo getPage(int pos) {
            int count = pages.size();
            PrisPageInfo pageInfo = null;
            // An empty recycler is seeded from the current double page, but only if its left page
            // has lines.
            if (count == 0) {
                if (NEBookPageFactory.this.currentDoublePage.leftPage.hasLines()) {
                    pageInfo = NEBookPageFactory.this.getCurrentPage2();
                    add(pageInfo);
                }
            } else if (pos < 0) {
                pageInfo = NEBookPageFactory.this.getPrevPageOf(pages.getFirst());
                addFirst(pageInfo);
            } else if (pos < count - 1) {
                pageInfo = pages.get(pos);
            } else if (pos == count - 1) {
                pageInfo = pages.getLast();
            } else if (pos == count) {
                pageInfo = NEBookPageFactory.this.getNextPageOf(pages.getLast());
                addLast(pageInfo);
            }
            return pageInfo;
        }

        @Override
        public int shiftPageOffset(int index, int offset) {
            // The vertical recycler moves the page's start line and reports back the whole offset
            // as consumed.
            PrisPageInfo page = NEBookPageFactory.this.recycler.getPageAt(index);
            page.setStartLine(page.getStartLine() + offset);
            return offset;
        }
    }

    public final class HorizontalRecycle extends BaseRecycle {
        public HorizontalRecycle() {
            super();
        }

        @Override
        public Object getItem(int pos) {
            return getPage(pos);
        }

        /**
         * Only direction 0 is handled here. Any other direction leaves the pages unchanged.
         */
        @Override
        public void insertPageAt(PrisPageInfo newPage, int direction) {
            if (newPage != null && newPage.hasLines() && newPage.getFirstChapter() != null && pages.size() > 0) {
                int count = size2();
                PrisTextChapter newChapter = newPage.getFirstChapter();
                String newChapterTitle = newChapter.getTitle();
                if (direction == 0) {
                    for (int i = 0; i < count; i++) {
                        PrisPageInfo currentPage = pages.get(i);
                        PrisTextChapter currentChapter = currentPage.getFirstChapter();
                        String currentTitle = currentChapter.getTitle();
                        boolean titleMatch = currentTitle == null && newChapterTitle == null
                                || currentTitle != null && currentTitle.equals(newChapterTitle);
                        if (currentChapter.getIndex() != newChapter.getIndex()
                                || currentPage.pageIndex != newPage.pageIndex || !titleMatch) {
                            continue;
                        }
                        if (currentPage.getEndLine() != Integer.MIN_VALUE) {
                            newPage.setEndLine(currentPage.getEndLine());
                        }
                        break;
                    }
                    NEBookPageFactory.this.renderPage.notifyPagesChanged(0, count);
                    // A page whose offset is still unset enters the recycler at offset 0.
                    if (newPage.getEndLine() == Integer.MIN_VALUE) {
                        newPage.setEndLine(0);
                    }
                    add(newPage);
                    return;
                }
            }
        }

        // Builds a stand-in page from a placeholder chapter next to the given page's chapter
        private PrisPageInfo createPlaceholderPage(PrisPageInfo pageInfo) {
            // The placeholder chapter is created with -1003 and an empty title. Its index is one
            // below the neighbour's chapter index, but only when the neighbour has lines.
            PrisTextChapter chapter = NEBookPageFactory.this.createChapter(-1003, "", 0);
            if (pageInfo.hasLines()) {
                chapter.setIndex(pageInfo.getFirstChapter().getIndex() - 1);
            }
            return chapter.getPages().get(0);
        }

        public PrisPageInfo getPage(int pos) {
            int count = pages.size();
            PrisPageInfo pageInfo;
            if (count == 0) {
                pageInfo = NEBookPageFactory.this.getCurrentPage2();
                if (pageInfo != null && pageInfo.hasLines()) {
                    add(pageInfo);
                    return pageInfo;
                }
            } else {
                if (pos < 0) {
                    PrisPageInfo first = pages.getFirst();
                    pageInfo = NEBookPageFactory.this.getPrevPageOf(first);
                    // At the front, a placeholder is used whenever no previous page exists. At the
                    // end, it is used only if hasNextChapter says more follows.
                    if (pageInfo == null && first != null) {
                        pageInfo = createPlaceholderPage(first);
                    }
                    addFirst(pageInfo);
                    return pageInfo;
                }
                if (pos < count - 1) {
                    return pages.get(pos);
                }
                if (pos == count - 1) {
                    return pages.getLast();
                }
                if (pos == count) {
                    PrisPageInfo last = pages.getLast();
                    pageInfo = NEBookPageFactory.this.getNextPageOf(last);
                    if (pageInfo == null && NEBookPageFactory.this.hasNextChapter(last)) {
                        pageInfo = createPlaceholderPage(last);
                    }
                    addLast(pageInfo);
                    return pageInfo;
                }
            }
            // Reached for an empty recycler whose current page has no lines, and for pos beyond
            // count.
            return null;
        }

        @Override
        public int shiftPageOffset(int index, int offset) {
            // The horizontal recycler returns 0 even though it moved the page's offset.
            PrisPageInfo page = NEBookPageFactory.this.recycler.getPageAt(index);
            page.setEndLine(page.getEndLine() + offset);
            return 0;
        }
    }

    private class GetPageContentCountListener implements IGetChapterContentListener {
        IGetPageCountCallback callback;

        public GetPageContentCountListener(String chapterId, IGetPageCountCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onGetChapterContent(final String chapterId, PrisTextChapter chapter) {
            // Nothing is counted while a count is already in progress, or when the chapter is
            // null.
            if (NEBookPageFactory.this.isCountingPages || chapter == null) {
                return;
            }
            // The thread pool executor lets counts for several chapters run in parallel instead of
            // on the serial default executor.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return countPages((PrisTextChapter[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    deliverCount((Integer) result);
                }

                protected Integer countPages(PrisTextChapter... chapters) {
                    int pageCount = 0;
                    try {
                        PrisTextChapter chapter = chapters[0];
                        if (chapter != null) {
                            NEBookPageFactory.this.formatChapter(chapter);
                            NEBookPageFactory.this.paginate(chapter);
                            pageCount = chapter.getPageCount();
                        }
                        // The count is saved together with configSet.copy(). If formatting throws,
                        // nothing is saved and the callback receives 0.
                        if (pageCountHelp != null) {
                            PageCountEntity pageCountEntity = new PageCountEntity();
                            pageCountEntity.setChapterId(chapterId);
                            pageCountEntity.setPageCount(pageCount);
                            pageCountEntity.setConfigSet(configSet.copy());
                            pageCountHelp.savePageCount(pageCountEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return pageCount;
                }

                protected void deliverCount(Integer integer) {
                    // This is checked again on the main thread because counting may have started
                    // while the work ran.
                    if (!NEBookPageFactory.this.isCountingPages && GetPageContentCountListener.this.callback != null) {
                        GetPageContentCountListener.this.callback.onPageCount(chapterId, integer, false);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PrisTextChapter[]{chapter});
        }

        @Override
        public boolean onGetChapterContentError(String chapterId, int errorCode) {
            if (NEBookPageFactory.this.isCountingPages || callback == null) {
                return false;
            }
            // A failed load reports 15 with the error flag set. Every path returns false.
            callback.onPageCount(chapterId, 15, true);
            return false;
        }
    }

    class LoadImage extends AsyncTask {
        String imageSrc;
        boolean useCache;
        float imageWidth;
        float imageHeight;
        String chapterId;
        int imageIndex;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onBitmapLoaded((Bitmap) result);
        }

        public LoadImage(String imageSrc, boolean useCache, float imageWidth, float imageHeight, String chapterId, int imageIndex) {
            this.imageSrc = imageSrc;
            this.useCache = useCache;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.chapterId = chapterId;
            this.imageIndex = imageIndex;
        }

        /**
         * useCache chooses between loading the image by source and rendering the source text at
         * the given size. Load failures, or a load attempted while counting, give null.
         */
        protected Bitmap loadBitmap(Void... voids) {
            Bitmap bitmap = null;
            if (!NEBookPageFactory.this.isCountingPages) {
                try {
                    bitmap = this.useCache ? readHelp.loadImage(this.imageSrc) :
                            readHelp.renderText(this.imageSrc, this.imageWidth, this.imageHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        protected void onBitmapLoaded(Bitmap result) {
            if (!NEBookPageFactory.this.isCountingPages && result != null) {
                try {
                    bitmapCache.put(this.imageSrc, result);
                    // Once a bitmap is cached, the stored size for that source is dropped.
                    imageSizeCache.remove(this.imageSrc);
                    if (NEBookPageFactory.this.isVerticalMode()) {
                        NEBookPageFactory.this.getChapterTitle(nextDoublePage.getChapterIndex());
                        currentDoublePage.leftPage.getFirstChapter().getTitle();
                        NEBookPageFactory.this.getChapterTitle(nextDoublePage2.getChapterIndex());
                        Iterator<PrisPageInfo> it = recycler.pages.iterator();
                        PrisPageInfo pageInfo;
                        // Find the first recycled page whose chapter title equals chapterId, or
                        // null if there is none. Chapter titles hold chapter ids here.
                        do {
                            if (!it.hasNext()) {
                                pageInfo = null;
                                break;
                            }
                            pageInfo = it.next();
                        } while (!this.chapterId.equals(pageInfo.getFirstChapter().getTitle()));

                        // Vertical mode redraws only when that page is the one the image belongs
                        // to. Horizontal mode redraws only when the image is on the current left
                        // page.
                        if (pageInfo != null && pageInfo.pageIndex == this.imageIndex) {
                            renderPage.refresh();
                        }
                    } else {
                        String chapterTitle = currentDoublePage.leftPage.getFirstChapter().getTitle();
                        int pageIndex = currentDoublePage.leftPage.pageIndex;
                        if (this.chapterId.equals(chapterTitle) && this.imageIndex == pageIndex) {
                            renderPage.refresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class LoadChapterTask extends AsyncTask {
        private int layoutWidth;
        private int layoutHeight;
        private float fontScale;
        private String bookId;
        private PrisTextChapter chapter;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChapter((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onChapterLoaded((PrisTextChapter) result);
        }

        public LoadChapterTask(String bookId, PrisTextChapter chapter) {
            this.bookId = bookId;
            this.chapter = chapter;
        }

        public int getChapterOffset() {
            // The chapter's state is reported as its offset.
            return this.chapter.getState();
        }

        public void setLayoutParams(int w, int h, float am) {
            this.layoutWidth = w;
            this.layoutHeight = h;
            this.fontScale = am;
        }

        protected PrisTextChapter loadChapter(Void... voids) {
            PrisTextChapter chapter = null;
            try {
                BookCatalog catalog = NEBookPageFactory.this.tocManager.findCatalog(this.bookId);
                chapter = this.chapter;
                // A single-paragraph chapter still in state -1000 whose first unit has a type from
                // 6 to 11 is moved to state -1002. Because of this, it gets no loading paragraph
                // below.
                if (chapter.getParagraphCount() == 1 && chapter.getState() == -1000) {
                    byte dataType = chapter.getParagraph(0).getContentStyle(NEBookPageFactory.this.useAltStyle).getType();
                    if (dataType == 6 || dataType == 7 || dataType == 8
                            || dataType == 9 || dataType == 10 || dataType == 11) {
                        chapter.setState(-1002);
                    }
                }
                // A chapter still in state -1000 gets a kind-42 paragraph showing loadingText.
                // defaultStyle is built only once, so later changes to loadingTextColor do not
                // reach it.
                if (chapter.getState() == -1000 && !TextUtils.isEmpty(NEBookPageFactory.this.loadingText)) {
                    PrisTextParagraph paragraph = new PrisTextParagraph(null);
                    paragraph.setKind((byte) 42);
                    if (NEBookPageFactory.this.defaultStyle == null) {
                        NEBookPageFactory.this.defaultStyle = new CssStyle((byte) 0);
                        NEBookPageFactory.this.defaultStyle.setColor(NEBookPageFactory.this.loadingTextColor);
                        NEBookPageFactory.this.defaultStyle.setTextAlign(1);
                    }
                    paragraph.setContentStyles(NEBookPageFactory.this.defaultStyle, NEBookPageFactory.this.defaultStyle);
                    paragraph.appendText(NEBookPageFactory.this.loadingText, NEBookPageFactory.this.defaultStyle, NEBookPageFactory.this.defaultStyle);
                    chapter.addParagraph(paragraph);
                }
                // The title is set to the chapter id. Other code finds chapters by comparing their
                // titles to chapter ids.
                chapter.setTitle(this.bookId);
                chapter.setIndex(catalog.index);
                // readHelp receives every paragraph before formatting starts.
                if (NEBookPageFactory.this.readHelp != null && NEBookPageFactory.this.readHelp.isSupported()) {
                    int count = chapter.getParagraphCount();
                    for (int i = 0; i < count; i++) {
                        NEBookPageFactory.this.readHelp.addParagraph(chapter.getParagraph(i));
                    }
                }
                // The order matters: format, paginate, lay out page offsets, attach notes, then
                // load marks for the chapter id.
                NEBookPageFactory.this.formatChapter(chapter);
                NEBookPageFactory.this.paginate(chapter);
                NEBookPageFactory.this.layoutPageOffsets(chapter, this.layoutWidth, this.layoutHeight, this.fontScale);
                NEBookPageFactory.this.attachNotes(chapter);
                if (!(NEBookPageFactory.this.bookMarkCacher == null || NEBookPageFactory.this.noteMarkHelper == null)) {
                    NEBookPageFactory.this.bookMarkCacher.refreshMarks(NEBookPageFactory.this.noteMarkHelper, chapter.getTitle());
                }
            } catch (Exception e) {
                // Any failure while loading yields a null result.
                NTLog.error("NEBookPageFactory", "load chapter = " + this.bookId + " error:" + e.getMessage());
                chapter = null;
            }
            return chapter;
        }

        protected void onChapterLoaded(PrisTextChapter result) {
            // While pages are being counted, the result is ignored entirely, and the task is
            // neither removed nor cancelled.
            if (!NEBookPageFactory.this.isCountingPages) {
                boolean isLoadingTask;
                synchronized (NEBookPageFactory.this.chapterLoadLock) {
                    // Only a task that was still registered goes on to display its chapter. Any
                    // other task just clears a non-null result.
                    isLoadingTask = NEBookPageFactory.this.loadingTasks.remove(this.bookId) != null;
                }
                // A chapter with no pages is cleared. A null result still goes through and fails
                // the chapterValid check below.
                if (result == null || result.getPageCount() != 0) {
                    if (isLoadingTask) {
                        if (result != null && result.isPlaceholder()) {
                            NEBookPageFactory.this.cacheChapter(result);
                            NEBookPageFactory.this.notifyBookNames(result);
                        }
                        String currentTitle = NEBookPageFactory.this.getCurrentChapterName();
                        boolean chapterValid = result != null && result.isPlaceholder() && this.bookId != null;

                        boolean matches;
                        // Both branches test whether the loaded chapter is the current one. The
                        // second branch relies on chapterValid to ensure bookId is not null.
                        if (NEBookPageFactory.this.columnIndex == 0) {
                            matches = chapterValid && currentTitle != null && currentTitle.equals(this.bookId);
                        } else {
                            matches = chapterValid && this.bookId.equals(currentTitle);
                        }
                        // If this is not the current chapter, it may still fill an adjacent page
                        // or satisfy a pending turn-over. The view reloads if either one applies.
                        if (!matches) {
                            if (chapterValid) {
                                boolean shouldRender = NEBookPageFactory.this.loadAdjacentPage(this.bookId, result, NEBookPageFactory.this.getCurrentPage2());

                                TurnOverInfo turnInfo = NEBookPageFactory.this.computeTurnOver(this.bookId, result);
                                if (turnInfo.chapterIndex > -1) {
                                    try {
                                        jumpToChapter(NEBookPageFactory.this.getCachedChapter(turnInfo.chapterId), turnInfo.chapterIndex, turnInfo.offset, false);
                                        shouldRender = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        shouldRender = true;
                                    }
                                }
                                if (shouldRender) {
                                    renderPage.reload();
                                }
                            }
                        } else {
                            int startOffset;
                            int paraIndex;
                            // startOffset holds the paragraph index and paraIndex holds the
                            // element index. By default both come from the current left page.
                            if (NEBookPageFactory.this.columnIndex == 0) {
                                startOffset = NEBookPageFactory.this.currentDoublePage.leftPage.getFirstLine().chapterStart;
                                paraIndex = NEBookPageFactory.this.currentDoublePage.leftPage.getFirstLine().paragraphIndex;
                            } else {
                                PrisPageInfo leftPage = NEBookPageFactory.this.currentDoublePage.leftPage;
                                startOffset = leftPage.getFirstLine().chapterStart;
                                paraIndex = leftPage.getFirstLine().paragraphIndex;
                            }
                            boolean showInitial = false;

                            // When reopening at the saved chapter, a bookmark takes priority, then
                            // cachedProgress if it is above 0. Afterwards both are reset along
                            // with the turn-over queue, so they apply only once.
                            if (NEBookPageFactory.this.currentChapterId != null && NEBookPageFactory.this.currentChapterId.equals(currentTitle)) {
                                if (NEBookPageFactory.this.bookmarkParagraphIndex < 0 || NEBookPageFactory.this.bookmarkWordIndex < 0) {
                                    if (NEBookPageFactory.this.cachedProgress > 0.0f) {
                                        int[] paraAndWord = NEBookPageFactory.this.locatePosition(this.bookId, NEBookPageFactory.this.cachedProgress, result);
                                        if (paraAndWord != null) {
                                            startOffset = paraAndWord[0];
                                            paraIndex = paraAndWord[1];
                                        }
                                    }
                                } else {
                                    startOffset = NEBookPageFactory.this.bookmarkParagraphIndex;
                                    paraIndex = NEBookPageFactory.this.bookmarkWordIndex;
                                    int paraCount = result.getParagraphCount();
                                    // The bookmark is clamped to the chapter. With 25 paragraphs,
                                    // paragraph 40 becomes 24. With 5 elements, element 9 becomes
                                    // 4, and with 0 elements it becomes 0.
                                    if (startOffset >= paraCount) {
                                        startOffset = paraCount - 1;
                                    }
                                    int elementCount = result.getParagraph(startOffset).getUnitTotal();
                                    if (paraIndex >= elementCount) {
                                        paraIndex = elementCount > 0 ? elementCount - 1 : 0;
                                    }
                                }
                                NEBookPageFactory.this.resetBookmarkState();
                                NEBookPageFactory.this.resetTurnOver();
                                showInitial = true;
                            } else {
                                // For any other chapter, a pending turn-over replaces both the
                                // position and the chapter to show.
                                TurnOverInfo turnInfo = NEBookPageFactory.this.computeTurnOver(this.bookId, result);
                                if (turnInfo.chapterIndex > -1) {
                                    showInitial = true;
                                    startOffset = turnInfo.chapterIndex;
                                    paraIndex = turnInfo.offset;
                                    result = NEBookPageFactory.this.getCachedChapter(turnInfo.chapterId);
                                }
                            }
                            // The chapter is shown anyway once no chapters are pending or no loads
                            // remain.
                            if (!showInitial && (NEBookPageFactory.this.pendingChapters.isEmpty() || NEBookPageFactory.this.loadingTasks.isEmpty())) {
                                showInitial = true;
                            }
                            if (showInitial) {
                                try {
                                    jumpToChapter(result, startOffset, paraIndex, false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The listener is told only after showChapterAt was attempted,
                                // even if it threw.
                                pageLoadListener.onCurrentPageLoadFinish();
                            }
                        }
                    } else if (result != null) {
                        result.clear();
                    }
                } else {
                    result.clear();
                }
                cancel(true);
            }
        }
    }

    class SetValidBookNamesTask extends AsyncTask {
        private String chapterId;
        private List<String> validNames;

        @Override
        protected Object doInBackground(Object[] params) {
            return markValidNames((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onMarked((Boolean) result);
        }

        public SetValidBookNamesTask(String chapterId, List<String> validNames) {
            this.chapterId = chapterId;
            this.validNames = validNames;
        }

        /**
         * Names found in validNames are marked valid. Names are never set back to invalid. Returns
         * false while counting or when the chapter is not loaded.
         */
        protected Boolean markValidNames(Void... volumes) {
            if (NEBookPageFactory.this.isCountingPages) {
                return false;
            }
            PrisTextChapter chapter = NEBookPageFactory.this.getCachedChapter(this.chapterId);
            if (chapter == null) {
                return false;
            }
            for (BookNameIndex index : chapter.getNameIndexes()) {
                if (this.validNames.contains(index.name)) {
                    index.valid = true;
                }
            }
            return true;
        }

        protected void onMarked(Boolean successful) {
            if (!NEBookPageFactory.this.isCountingPages && successful) {
                try {
                    String currentChapterName = NEBookPageFactory.this.getCurrentChapterName();
                    // Only the chapter currently shown needs redrawing.
                    if (this.chapterId.equals(currentChapterName)) {
                        renderPage.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

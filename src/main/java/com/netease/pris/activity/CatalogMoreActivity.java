/*
 * Shows a book's table of contents: the cover, title and author, a chapter count, and a list that
 * the sort bar switches between two orders of the same chapters. onCreate binds the views and
 * registers the PRISAPI and SocialService callbacks, then shows the loading state and asks PRISAPI
 * for the catalog. The onObjectSynced reply whose id matches requestId computes the reading flags,
 * parses the nav points from the book's NCX file, merges stored pay and download status into them,
 * and shows either the list or the empty view. Tapping a row that is not a header opens the reader
 * at that chapter. onResume merges the stored status again, and onDestroy cancels any pending
 * request and unregisters both callbacks.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.bookparser.book.formats.oeb.OEBReader;
import com.netease.bookparser.book.formats.oeb.NCXReader;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.http.cache.CacheManagerEx;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书籍简介页点击目录的“更多”，进入的界面
 */
public class CatalogMoreActivity extends ActivityEx
{
    Context context;

    Subscribe subscribe;

    BookState bookState;

    /**
     * Nav points in the order the NCX reader returns them; buildCatalog sets each one's index to
     * its position here.
     */
    List<NavPoint> originalToc;

    /**
     * The list the adapter and the item click handler read; it points at originalToc or sortedToc
     * and is never a separate copy.
     */
    List<NavPoint> displayedToc;

    /**
     * The same NavPoint objects as originalToc, reordered by buildCatalog: siblings come in
     * reverse order and each parent is followed by its children.
     */
    List<NavPoint> sortedToc;

    ListTocAdapter tocAdapter;

    ListView tocListView;

    View noTocView;

    View tocSortView;

    View contentView;

    LinearLayout sortLayout;

    TextView sortTextView;

    ImageView sortImageView;

    UrlImageView coverImageView;

    FrameLayout defaultCoverLayout;

    TextView coverNameView;

    TextView titleView;

    TextView authorView;

    TextView chapterCountView;

    /**
     * This flag and the two below start false and only getComponentNameOrDefault sets them, only
     * ever to true; any of them being true hides the lock icon on VIP chapters.
     */
    boolean hasBaoYue = false;

    boolean hasBaoYueFree = false;

    boolean hasFreeRead = false;

    /**
     * True only when the book is a serial, the reader reported hidden chapters and some entry has
     * level 1 or more; it enables the grey header rows.
     */
    private boolean showFirstLevelHeaders;

    /**
     * Set by readNavPoints from the NCX reader before buildCatalog's loop reads it.
     */
    private boolean isSerialized;

    /**
     * Starts false, so the list first shows originalToc; when true the list shows sortedToc.
     */
    boolean isAscending = false;

    /**
     * Id of the catalog request still waiting for a reply, or -1 once it has been answered or
     * cancelled.
     */
    int requestId;

    /**
     * Stores the subscription under "extra_subscribe", the same key that onCreate and
     * onSaveInstanceState use; NEW_TASK lets a context that is not an activity start this screen.
     */
    public static void start(Context context, Subscribe subscribe)
    {
        Intent intent = new Intent(context, CatalogMoreActivity.class);
        intent.putExtra("extra_subscribe", subscribe);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the inflated views take the
        // day or night style.
        applyDayNightTheme();
        super.onCreate(savedInstanceState);
        setBackEnabled(true);

        // After a restart the saved copy of the subscription is used in place of the launch
        // intent.
        if (savedInstanceState != null)
        {
            subscribe = (Subscribe) savedInstanceState.getParcelable("extra_subscribe");
        }
        else
        {
            subscribe = (Subscribe) getIntent().getParcelableExtra("extra_subscribe");
        }

        context = this;
        setContentView(R.layout.ui_subs_info_more_catalog);
        setTitle(R.string.book_detail_catalog_title);
        FlingRelativeLayout topLayout = (FlingRelativeLayout) findViewById(R.id.top_layout);
        // A fling to the right on the top layout closes the screen.
        topLayout.setRightDirectionListener(new FlingRelativeLayout.IRelativeRightDirectionListener()
        {

            @Override
            public void onRightDirection()
            {
                finish();
            }
        });
        loadingContainer = (LoadingStateContainer) findViewById(R.id.loading_state_container);
        loadingContainer.setLoadStateListener(loadStateListener);

        contentView = findViewById(R.id.content);

        coverImageView = (UrlImageView) findViewById(R.id.iv_book_cover);
        defaultCoverLayout = (FrameLayout)findViewById(R.id.fl_book_default_cover);
        coverNameView = (TextView) findViewById(R.id.textView_cover_book_name);
        titleView = (TextView) findViewById(R.id.tv_book_title);
        authorView = (TextView) findViewById(R.id.tv_book_author);

        tocSortView = findViewById(R.id.toc_sort);
        chapterCountView = (TextView)tocSortView.findViewById(R.id.text_count);
        chapterCountView.setText(context.getString(R.string.book_toc_chapter_count_text, 0));
        sortLayout = (LinearLayout) tocSortView.findViewById(R.id.sort_layout);
        sortTextView = (TextView) tocSortView.findViewById(R.id.sort_text);
        sortImageView = (ImageView) tocSortView.findViewById(R.id.sort_image);
        sortLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (subscribe != null)
                {
                    MAStatistic.logEvent("e1-36", new String[] {
                            subscribe.getId()
                    });
                }
                // Switching order only swaps list references and never rebuilds them; before the
                // catalog has loaded, sortedToc is null, so getCount returns 0.
                isAscending = !isAscending;
                sortTextView.setText(isAscending ? R.string.book_toc_sort_asc_text
                        : R.string.book_toc_sort_desc_text);
                sortImageView
                        .setImageDrawable(SkinManager.getInstance(context).getDrawable(isAscending ? R.drawable.book_toc_icon_arrow_down
                                : R.drawable.book_toc_icon_arrow_up));

                displayedToc = isAscending ? sortedToc : originalToc;
                if (tocAdapter != null)
                {
                    tocAdapter.notifyDataSetChanged();
                }
            }
        });

        tocListView = (ListView) findViewById(R.id.list_toc);
        noTocView = findViewById(R.id.no_toc);

        // On each fresh onCreate the adapter is null, so the adapter and the click listener are
        // attached here.
        if (tocAdapter == null)
        {
            tocAdapter = new ListTocAdapter();
            tocListView.setAdapter(tocAdapter);
            tocListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // Header rows do not open the book; position indexes displayedToc, the same
                    // list the adapter draws from.
                    if (!showFirstLevelHeaders || !tocAdapter.isFirstLevel(position))
                    {
                        NavPoint item = displayedToc.get(position);
                        // item.index is the chapter's position in originalToc, set in
                        // buildCatalog, so it is the same in either display order.
                        openBook(item.chapterId, item.index);
                        if (subscribe != null)
                        {
                            MAStatistic.logEvent("e1-37", new String[] {
                                    subscribe.getId()
                            });
                        }
                    }
                }
            });
        }

        // Both callbacks are registered before requestCatalog runs, so the reply can be matched
        // against requestId.
        PRISAPI.getInstance().addCallback(prisCallback);
        SocialService.getInstance().addCallback(socialCallback);
        showLoading();
        loadCover();
        titleView.setText(subscribe.getTitle());
        authorView.setText(subscribe.getBookAuthor());

        requestCatalog();
    }

    /**
     * Picks a cover three ways: a local book loads its cover file from disk and falls back to the
     * default cover with the title on it; an uploaded book uses its thumbnail link, or the default
     * cover when it has none; any other book always loads the thumbnail link with the default
     * cover hidden.
     */
    private void loadCover()
    {
        if (subscribe.isLocalBook())
        {
            String path = subscribe.getSourceCoverImage();
            if (path != null && path.trim().length() > 0)
            {
                path = "file://" + path;
                ImageUtilNew.loadImage(context, path, new LoadCompleteCallback()
                {

                    @Override
                    public void onLoadComplete(Object entry)
                    {
                        setCoverBitmap((Bitmap) entry);
                    }

                    public void setCoverBitmap(Bitmap bitmap)
                    {
                        coverImageView.setImageBitmap(bitmap);
                        defaultCoverLayout.setVisibility(View.GONE);
                        coverNameView.setText("");
                    }

                    @Override
                    public void onLoadFailed(Exception e)
                    {
                        defaultCoverLayout.setVisibility(View.VISIBLE);
                        coverNameView.setText(subscribe.getTitle());
                    }
                });
            }
            else
            {
                defaultCoverLayout.setVisibility(View.VISIBLE);
                coverNameView.setText(subscribe.getTitle());
            }
        }
        else if (subscribe.isBookUpload())
        {
            if (TextUtils.isEmpty(subscribe.getLink_ConverThumbnail()))
            {
                defaultCoverLayout.setVisibility(View.VISIBLE);
                coverNameView.setText(subscribe.getTitle());
            }
            else
            {
                defaultCoverLayout.setVisibility(View.GONE);
                coverNameView.setText("");
                // The old bitmap is cleared before the asynchronous load, so a recycled image is
                // not shown while the new one arrives.
                coverImageView.setImageBitmap(null);
                ImageUtilNew.displayImage(this, coverImageView, subscribe.getLink_ConverThumbnail());
            }
        }
        else
        {
            defaultCoverLayout.setVisibility(View.GONE);
            coverNameView.setText("");
            coverImageView.setImageBitmap(null);
            ImageUtilNew.displayImage(this, coverImageView, subscribe.getLink_ConverThumbnail());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (tocListView != null)
        {
            // Posting to the list view runs the refresh on the UI thread after the resume pass;
            // refreshCatalogStatus does nothing until a catalog has been built.
            tocListView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshCatalogStatus();
                }
            });
        }
    }

    @Override
    public void onSkinChanged()
    {
        // Re-applying the theme and invalidating the views makes getView run again for every
        // visible row, and each row reads its drawables and colours from SkinManager.
        applyDayNightTheme();
        tocListView.invalidateViews();
    }

    private void applyDayNightTheme()
    {
        if (PRISActivitySetting.isNightModeEnabled((Context) this))
        {
            setTheme(R.style.ContainBookTocActivityTheme_black);
        }
        else
        {
            setTheme(R.style.ContainBookTocActivityTheme);
        }
    }

    /**
     * If the stored book state has speechMode 1, it is set to 0, saved, and the shelf service is
     * told voice reading is off; the reader is then opened at the given chapter id and index with
     * zero offsets.
     */
    private void openBook(String id, int pageId)
    {
        String accountId = PRISService.getInstance().getAccountId();
        BookState state = ManagerBook.getBookState(context, accountId, subscribe.getId());
        if (state != null && state.speechMode == 1)
        {
            state.speechMode = 0;
            ManagerBook.saveBookState(context, accountId, subscribe.getId(), state);
            ModuleServiceManager.getInstance().getBookShelfService().updateIsVoiceReading(subscribe.getId(), false);
        }

        BookStartPosition startPosition = new BookStartPosition(id, pageId, 0, 0);
        ModuleServiceManager.getInstance().getReadBookService().openBook(this, subscribe.getId(), startPosition);
    }

    private void requestCatalog()
    {
        // PRISAPI returns an id for this load; the callbacks below act only on a reply with the
        // same id.
        requestId = PRISAPI.getInstance().loadCatalogSubscription(subscribe);
    }

    PRISCallback prisCallback = new PRISCallback()
    {

        // A reply to this callback with the current request id is treated as a failed load and
        // shows the error view, which offers retry.
        @Override
        public void onObjectCountRefreshed(int reqId, int status, Object obj)
        {
            if (requestId == reqId)
            {
                // Resetting to -1 keeps onDestroy from cancelling a request that has already been
                // answered.
                requestId = -1;
                showError();
            }
        };

        @Override
        public void onObjectSynced(int reqId, Object obj)
        {
            if (requestId == reqId)
            {
                requestId = -1;

                // This must run before buildCatalog: it loads bookState, whose cipher and nonce
                // readNavPoints uses to build the token for the NCX file.
                getComponentNameOrDefault();

                buildCatalog();
                displayedToc = originalToc;
                chapterCountView.setText(context.getString(R.string.book_toc_chapter_count_text, originalToc.size()));
                tocAdapter.notifyDataSetChanged();

                // An empty catalog hides both the list and the sort bar and shows the empty view
                // instead.
                if (originalToc != null && originalToc.size() > 0)
                {
                    tocListView.setVisibility(View.VISIBLE);
                    noTocView.setVisibility(View.GONE);
                    tocSortView.setVisibility(View.VISIBLE);
                }
                else
                {
                    tocListView.setVisibility(View.GONE);
                    noTocView.setVisibility(View.VISIBLE);
                    tocSortView.setVisibility(View.GONE);
                }
                showContent();
            }
        };

    };

    /**
     * Loads bookState and checks three package records for this account. Each flag needs its
     * record to exist and not be exhausted; the two free ones also need the user to be logged in
     * and the book model not to be in offline mode. A failed check leaves the flag as it was.
     */
    private void getComponentNameOrDefault()
    {
        bookState = ManagerBook.getBookState(context, PRISService.getInstance().getAccountId(), subscribe.getId());

        if (subscribe.isBookBaoYue())
        {
            BookBaoYue bookBaoYue = ManagerBook.getBaoYue(context, PRISService.getInstance().getAccountId(),
                    subscribe.getBookBaoYueId());

            if (bookBaoYue != null && !bookBaoYue.isExhausted())
            {
                hasBaoYue = true;
            }
        }

        if (subscribe.isBookBaoYueFree())
        {

            BookBaoYue bookBaoYueFree = ManagerBook.getBaoYue(context, PRISService.getInstance().getAccountId(),
                    subscribe.getBookBaoYueFreeId());
            if (bookBaoYueFree != null && !bookBaoYueFree.isExhausted() && PRISService.getInstance().isLoggedIn()
                    && !BookModel.getInstance().isOfflineMode())
            {
                hasBaoYueFree = true;
            }

        }

        if (subscribe.isBookFreeRead())
        {
            BookBaoYue bookFreeRead = ManagerBook.getBaoYue(context, PRISService.getInstance().getAccountId(),
                    subscribe.getBookFreeReadId());
            if (bookFreeRead != null && !bookFreeRead.isExhausted() && PRISService.getInstance().isLoggedIn()
                    && !BookModel.getInstance().isOfflineMode())
            {
                hasFreeRead = true;
            }
        }
    }

    /**
     * Builds a parent-to-children map keyed by parent index, with -1 as the root, and inserts each
     * node at the front of its sibling list. Example with levels [0,1,1,0,1] at indices 0 to 4:
     * the root gets [3,0], node 0 gets [2,1] and node 3 gets [4]; flattening from -1 gives the
     * order 3,4,0,2,1.
     */
    private void buildCatalog()
    {
        originalToc = readNavPoints();
        HashMap<String, BookCatalog> tocItemExtraInfos = ManagerBook.getCatalogMap(context, PRISService.getInstance()
                .getAccountId(), subscribe.getId());

        int tocSize = originalToc.size();
        HashMap<Integer, Integer> parentIndexMapping = new HashMap<Integer, Integer>();
        NavPoint lastNavPoint = null;
        HashMap<Integer, List<NavPoint>> toc = new HashMap<Integer, List<NavPoint>>();
        for (int i = 0; i < tocSize; i++)
        {
            NavPoint navPoint = originalToc.get(i);
            // The index is the node's position in originalToc; it is the key in the tree and the
            // page id passed to openBook.
            navPoint.index = i;

            // Header mode needs both the subscription's serial flag and the reader's
            // hidden-chapter flag.
            if (subscribe.isSerialize() && isSerialized)
            {

                if (navPoint.level >= 1)
                {
                    showFirstLevelHeaders = true;
                }
            }

            if (lastNavPoint != null)
            {
                if (navPoint.level > lastNavPoint.level)
                {
                    // Moving to a deeper level records the previous node as the parent for that
                    // level. A node that stays at a level, or returns to one, reuses the last
                    // parent recorded for it. Level 0 is never recorded, so level-0 nodes always
                    // hang from -1.
                    parentIndexMapping.put(navPoint.level, lastNavPoint.index);
                }
            }

            int parentIndex;
            if (parentIndexMapping.containsKey(navPoint.level))
            {
                parentIndex = parentIndexMapping.get(navPoint.level);
            }
            else
            {
                parentIndex = -1;
            }

            List<NavPoint> children = toc.get(parentIndex);
            if (children == null)
            {
                children = new ArrayList<NavPoint>();
                toc.put(parentIndex, children);
            }
            // 同级节点倒序插入，用于生成倒序目录
            children.add(0, navPoint);

            // Stored pay status and download progress are matched by chapterId; chapters with no
            // stored record keep the values the reader gave them.
            if (tocItemExtraInfos != null)
            {
                BookCatalog tocItemExtraInfo = tocItemExtraInfos.get(navPoint.chapterId);
                if (tocItemExtraInfo != null)
                {
                    navPoint.payStatus = tocItemExtraInfo.payStatus;
                    navPoint.downloadProgress = tocItemExtraInfo.progress;
                }
            }

            lastNavPoint = navPoint;
        }

        sortedToc = new ArrayList<NavPoint>();
        // The depth-first walk starts from the root key -1.
        flattenToc(sortedToc, toc, -1);
    }

    /**
     * Re-reads the stored status map and copies it onto the loaded nav points, then redraws. It
     * does nothing when no catalog has been loaded.
     */
    private void refreshCatalogStatus()
    {
        if (originalToc != null && originalToc.size() > 0)
        {
            HashMap<String, BookCatalog> tocItemExtraInfos = ManagerBook.getCatalogMap(context, PRISService.getInstance()
                    .getAccountId(), subscribe.getId());
            if (tocItemExtraInfos != null)
            {
                for (NavPoint navPoint : originalToc)
                {
                    BookCatalog tocItemExtraInfo = tocItemExtraInfos.get(navPoint.chapterId);
                    if (tocItemExtraInfo != null)
                    {
                        navPoint.payStatus = tocItemExtraInfo.payStatus;
                        navPoint.downloadProgress = tocItemExtraInfo.progress;
                    }
                }
            }

            if (sortedToc != null && tocItemExtraInfos != null)
            {
                for (NavPoint navPoint : sortedToc)
                {
                    BookCatalog tocItemExtraInfo = tocItemExtraInfos.get(navPoint.chapterId);
                    if (tocItemExtraInfo != null)
                    {
                        navPoint.payStatus = tocItemExtraInfo.payStatus;
                        navPoint.downloadProgress = tocItemExtraInfo.progress;
                    }
                }
            }

            tocAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The token stays an empty string unless bookState has both a non-empty cipher and a non-empty
     * nonce. The book folder is the hidden user directory for this book if it exists on disk, or
     * else the shared subscription book path. The NCX path is resolved inside that folder.
     */
    private List<NavPoint> readNavPoints()
    {
        String token = "";
        NCXReader reader = new NCXReader();
        String bookId = subscribe.getId();
        if (bookState != null && bookState.cipher != null && bookState.cipher.length() > 0
                && bookState.nonce != null && bookState.nonce.length() > 0)
        {
            token = ManagerBook.decryptWithKey(bookState.cipher, bookId, bookState.nonce);
        }

        String bookBaseDir;
        bookBaseDir = CacheManagerEx.getHiddenUserDir(bookId);
        if (!new File(bookBaseDir).exists())
        {
            bookBaseDir = BookModel.getInstance().getSubscribeBookPath();
        }
        String tocPath = OEBReader.readTocPath(bookBaseDir, token);

        reader.loadWithPassword(tocPath, token);
        // isHideChapter is read here so that the buildCatalog loop that follows can use it.
        isSerialized = reader.isHideChapter();
        return reader.getNavPoints();
    }

    /**
     * Walks the tree in pre-order: each child is added, followed at once by its own subtree.
     * Recursion depth equals the nesting depth of the table of contents.
     */
    private void flattenToc(List<NavPoint> flatToc, HashMap<Integer, List<NavPoint>> tree,
            int parentId)
    {

        List<NavPoint> children = tree.get(parentId);
        if (children == null)
        {
            return;
        }
        for (int i = 0; i < children.size(); i++)
        {
            NavPoint child = children.get(i);
            flatToc.add(child);
            // Only nodes that have their own entry in the tree are recursed into.
            if (tree.containsKey(child.index))
            {
                flattenToc(flatToc, tree, child.index);
            }
        }
    }

    /**
     * Reads displayedToc directly, so swapping that reference and calling notifyDataSetChanged is
     * enough to change the displayed order.
     */
    private class ListTocAdapter extends BaseAdapter
    {
        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        @Override
        public int getCount()
        {
            return displayedToc == null ? 0 : displayedToc.size();
        }

        /**
         * Returns null for any position outside the list; isFirstLevel relies on this when it
         * looks one row past the last item.
         */
        public NavPoint getItemAt(int idx)
        {
            if (displayedToc != null && idx >= 0 && idx < displayedToc.size())
            {
                return displayedToc.get(idx);
            }

            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            // The two types let ListView recycle header rows and normal rows separately, so each
            // builder's convertView already has the right layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            return showFirstLevelHeaders && isFirstLevel(position) ? 1 : 0;
        }

        /**
         * A row is a header when it is level 0 and the next row in the displayed list is level 1.
         * In the example order 3,4,0,2,1, rows 0 and 2 are headers; a level-0 entry with no
         * children stays a normal row.
         */
        public boolean isFirstLevel(int position)
        {
            NavPoint navPoint = getItemAt(position);
            if (navPoint != null)
            {
                if (navPoint.level == 0)
                {
                    navPoint = getItemAt(position + 1);
                    if (navPoint != null && navPoint.level == 1)
                    {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Returns null for a position outside the list rather than building a view.
            if (displayedToc == null || position < 0 || position >= getCount())
            {
                return null;
            }

            if (getItemViewType(position) == 0)
            {
                return getNormalView(position, convertView, parent);
            }
            else
            {
                return getFirstLevelView(position, convertView, parent);
            }
        }

        private View getNormalView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.normal_book_toc_list_item, null);
            }

            LinearLayout wrapview = (LinearLayout) view.findViewById(R.id.ll_name_region);
            wrapview.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable(
                    R.drawable.list_background_selector_toc));

            NavPoint item = getItemAt(position);
            String prefix = item.title;
            // Indents four spaces per level; an entry at level 2 gets eight leading spaces.
            for (int i = 0; i < item.level; i++)
            {
                prefix = "    " + prefix;
            }

            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(prefix);

            ImageView vip = (ImageView) view.findViewById(R.id.vip);
            vip.setImageDrawable(SkinManager.getInstance(context).getDrawable(R.drawable.book_catalog_ic_lock));

            TextView pageInfo = (TextView) view.findViewById(R.id.tv_page_number);
            pageInfo.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_list_item_can_not_be_read));

            ImageView line = (ImageView) view.findViewById(R.id.line);
            BitmapDrawable lineBackground = (BitmapDrawable) SkinManager.getInstance(context).getDrawable(
                    R.drawable.book_toc_list_line);
            if (lineBackground != null)
            {
                lineBackground.setTileModeX(Shader.TileMode.REPEAT);
            }
            line.setBackgroundDrawable(lineBackground);
            // The separator is hidden on the row just above a header.
            if (showFirstLevelHeaders && isFirstLevel(position + 1))
            {
                line.setVisibility(View.INVISIBLE);
            }
            else
            {
                line.setVisibility(View.VISIBLE);
            }

            // Local and uploaded books always show dark text and no lock.
            if (subscribe.isLocalBook() || subscribe.isBookUpload())
            {
                textView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_222222));
                vip.setVisibility(View.GONE);
            }
            else
            {
                // Only a chapter with downloadProgress exactly 100 gets dark text; any other value
                // dims it.
                if (item.downloadProgress == 100)
                {
                    textView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_222222));
                }
                else
                {
                    textView.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_list_item_can_not_be_read));
                }

                // A lock is possible only when none of the three flags is set and both the book's
                // and the chapter's vip values are non-zero. It is then hidden when chapter vip is
                // 1 and payStatus is 2, or when bookState.payment is 1; otherwise the lock shows
                // and the text is dimmed.
                if (!hasBaoYueFree && !hasFreeRead && !hasBaoYue && subscribe.getBookVip() != 0
                        && item.vip != 0)
                {
                    if (item.vip != 1 || item.payStatus != 2)
                    {
                        if (bookState == null || bookState.payment != 1)
                        {
                            vip.setVisibility(View.VISIBLE);
                            textView.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_list_item_can_not_be_read));
                        }
                        else
                        {
                            vip.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        vip.setVisibility(View.GONE);
                    }
                }
                else
                {
                    vip.setVisibility(View.GONE);
                }
            }

            // The page number appears exactly when the lock is hidden.
            if (vip.getVisibility() == View.GONE)
            {
                pageInfo.setVisibility(View.VISIBLE);
            }
            else
            {
                pageInfo.setVisibility(View.GONE);
            }

            return view;
        }

        private View getFirstLevelView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.normal_book_toc_list_item_first_level, null);
            }

            view.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.color_f9f9f9));

            NavPoint item = getItemAt(position);
            TextView textView = (TextView) view.findViewById(R.id.tv_catalog_name);
            textView.setText(item.title);
            textView.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_999999));

            return view;
        }

    }

    private LoadingStateContainer loadingContainer;

    /**
     * Both retry paths show the loading view again and send a new request, whose id replaces
     * requestId.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener()
    {

        @Override
        public void onRetry()
        {
            showLoading();
            requestCatalog();
        }

        @Override
        public void onNoNetworkRetry()
        {
            showLoading();
            requestCatalog();
        }
    };

    private void showLoading()
    {
        loadingContainer.showLoading();
        contentView.setVisibility(View.GONE);
    }

    private void showError()
    {
        loadingContainer.showLoadError();
        contentView.setVisibility(View.GONE);
    }

    private void showContent()
    {
        loadingContainer.hideContent();
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Any user-info reply sends the catalog request again, whatever its request id; the new id
     * replaces requestId, so a reply to the earlier request is then ignored.
     */
    private SocialCallback socialCallback = new SocialCallback()
    {
        @Override
        public void onUserInfoLoaded(int reqId, AppUserInfo appUserInfo)
        {
            requestCatalog();
        };
    };

    /**
     * Deletes the temporary subscription record for the current account when the book is not
     * subscribed. Only the back key reaches this; the fling listener calls finish() directly.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (subscribe != null)
        {
            if (!subscribe.isSubscribed())
            {
                ManagerTmpSubscribe.deleteSubscribe(context, PRISService.getInstance().getAccountId(), subscribe);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saved under the same key that onCreate reads on a restart.
        outState.putParcelable("extra_subscribe", subscribe);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A request still waiting for a reply is cancelled so its result is not delivered after
        // the screen is gone.
        if (requestId != -1)
        {
            PRISAPI.getInstance().stopTask(requestId);
            requestId = -1;
        }
        PRISAPI.getInstance().removeCallback(prisCallback);
        SocialService.getInstance().removeCallback(socialCallback);
    }

}

/*
 * Binds a list of shelf cells, each a single book or a group of books, into equally sized grid
 * cells sized for three columns, and handles taps and long presses on them. The constructor
 * computes all cell sizes once from screen width and dimension resources. getView recycles cells
 * through ViewHolder, which picks the group or book layout and reads each book's stored BookState
 * for progress and read counts. Long press opens an operation popup whose download action stops a
 * running task, re-downloads the catalog, checks a plugin first, or calls startDownload. The popup
 * action and bind share selectedBookId, which decides the one cell whose download bar stays
 * visible.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ResUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.category.R;
import com.netease.pms.PluginCallback;
import com.netease.pris.PRISAPI;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.PlugDownloadActivity2;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookOperatePopWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.Group;
import com.netease.pris.book.manager.BookOperateManager;
import com.netease.pris.book.model.BookOperateItem;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.fragments.BookShelfFragment;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click and long-click listener for every cell. Each view it handles carries a
 * ViewHolder as its tag, and handlers reach the bound cell through that tag.
 */
public class ShelfGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Optional; a tap on a group cell shows it only when it has been set.
     */
    private BookGroupDialog groupDialog;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference as passed to setBookCells; a null or empty list makes getCount return 0,
     * so no cells are drawn.
     */
    private List<HomeBookCellTag> bookCells;
    private BookOperatePopWindow operatePopWindow;

    /**
     * Width in pixels of one cover, a third of the screen width left after paddings and margins.
     */
    private int itemWidth;

    private int coverImageHeight;

    private ProgressBar downloadProgress;
    /**
     * Id of the book most recently chosen for download from the popup; bind compares it with each
     * download bar's tag to decide that bar's visibility.
     */
    private String selectedBookId = "";

    private AlphaAnimation fadeAnimation = null;
    private BookShelfFragment fragment;
    /**
     * Supplied by the caller through setDownloadIds; startDownload appends each new task index to
     * it, and nothing happens when it is unset.
     */
    private LinkedList<Integer> downloadIds;

    private BookShelfFragment.OnOpenBookListener openBookListener;

    private BookShelfFragment.OnOpenBookSpeechListener openBookSpeechListener;

    /**
     * Example of the width formula: screen 1080, side paddings 30 each, cover margins 6 each
     * (three of each) and cell margin 15 (two of them) give (1080-30-30-18-18-30)/3 = 318. Integer
     * division drops the remainder. With an aspect ratio of 1.4, the cover height is (int)445.2 =
     * 445.
     */
    public ShelfGridAdapter(Context cxt, BookOperatePopWindow pw, BookShelfFragment fragment) {
        context = cxt;
        inflater = LayoutInflater.from(context);
        operatePopWindow = pw;
        int screenWidth = PhoneUtil.getScreenSize(context)[0];
        int itemPadding = context.getResources().getDimensionPixelSize(R.dimen.home_list_info_item_cell_margin);
        itemWidth = (screenWidth
                - context.getResources().getDimensionPixelSize(R.dimen.home_list_book_item_left_padding)
                - context.getResources().getDimensionPixelSize(R.dimen.home_list_book_item_right_padding)
                - context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_left) * 3
                - context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_right) * 3
                - itemPadding * 2) / 3;

        coverImageHeight = (int) (itemWidth * ResUtil.getBookItemAspectRatio());
        this.fragment = fragment;
        initFadeAnimation();
        Resources res = cxt.getResources();
        // The cover layout height is the cover image height itself; bindViews adds the cover
        // margins on top of it.
        itemLayoutHeight = coverImageHeight;
        // Full cell height is the cover, its top and bottom margins, two title text lines at the
        // title text size, and the bottom layout margins. The status line is added below.
        itemTotalHeight =
                itemLayoutHeight + res.getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_top)
                        + res.getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_bottom) + 2
                        * measureTextHeight(res.getDimension(R.dimen.book_shelf_grid_item_bottom_tv_title_textsize))
                        + res.getDimensionPixelSize(R.dimen.book_shelf_grid_item_bottom_last_layout_margin_top)
                        + res.getDimensionPixelSize(R.dimen.book_shelf_grid_book_info_margin_bottom);

        // The status line reserves whichever is taller: the progress text line plus its margin, or
        // the fixed tips-top height. For example, 40.5 against 36 adds 40.5.
        float progressHeight =
                measureTextHeight(res
                        .getDimension(R.dimen.book_shelf_grid_item_bottom_tv_progress_info_textsize))
                        + res.getDimensionPixelSize(R.dimen.book_shelf_grid_item_bottom_last_textview_margin_top);
        int tipsTopHeight = res.getDimensionPixelSize(R.dimen.book_shelf_grid_item_tips_top_height);
        itemTotalHeight += progressHeight > tipsTopHeight ? progressHeight : tipsTopHeight;
    }

    private int itemLayoutHeight;
    /**
     * Kept as a float so measured text heights add up without rounding; bindViews truncates it to
     * int when it sets the root layout height.
     */
    private float itemTotalHeight;

    /**
     * 测量文字的高度
     * 
     * @param textsize
     *        文字大小
     */
    private float measureTextHeight(float textsize) {
        // A fresh Paint with only the text size set. FontMetrics top lies above the baseline and
        // is negative, so bottom minus top is the full line height for that size.
        Paint p = new Paint();
        p.setTextSize(textsize);
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.bottom - fm.top;
    }

    private void initFadeAnimation() {
        // Built once in the constructor as a 200 ms fade from fully opaque to fully transparent.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(200);
    }

    public void setGroupDialog(BookGroupDialog d) {
        groupDialog = d;
    }

    public void setBookCells(List<HomeBookCellTag> books) {
        bookCells = books;
    }

    @Override
    public int getCount() {
        // Returns 0 when no list has been set, so getView and getItem are only reached once
        // bookCells is non-null.
        if (bookCells != null && bookCells.size() > 0) {
            return bookCells.size();
        } else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return bookCells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its views are looked up once into a ViewHolder stored as the
        // view's tag. A recycled cell reuses that holder, and the current PrisFontManager typeface
        // is applied to its whole view tree first.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_grid_shelf_book, parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set on every call, recycled or not. The continue-play icon shares onClick
        // and is told apart there by its view id.
        convertView.setOnLongClickListener(this);
        convertView.setOnClickListener(this);
        holder.continuePlayView.setOnClickListener(this);
        HomeBookCellTag tag = bookCells.get(position);
        // cellTag and itemView are overwritten on each call, so handlers on a recycled view act on
        // the item now at this position and not on the earlier one.
        holder.cellTag = tag;
        holder.itemView = convertView;
        holder.bind(tag, position);
        return convertView;
    }

    @Override
    public boolean onLongClick(View view) {
        // While BookShelfFragment.sDataLoaded is true, the long press only shows a refresh toast.
        // It still returns true, so the press is consumed either way.
        if (BookShelfFragment.sDataLoaded) {
            ToastUtils.showToast(context, R.string.shelf_is_refresh);
        } else {
            Object tag = view.getTag();
            if (tag != null && tag instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) tag;
                // The popup opens only for a bound cell and only when it is not already showing.
                // Each long press installs a new listener that captures this cell's holder.
                if (holder.cellTag != null && operatePopWindow != null && !operatePopWindow.isShowing()) {
                    operatePopWindow.bindBookTag(holder.cellTag);
                    operatePopWindow.setOperateListener(new BookOperatePopWindow.OnBookOperateListener() {
                        @Override
                        public void onOperate(BookOperateItem item, HomeBookCellTag bookTag) {
                            // Type 5 runs the download flow below. Type 2 closes the popup and
                            // hands the cell to the fragment's group operation. Other types do
                            // nothing here.
                            int type = item.getType();
                            if (type == 5) {
                                downloadProgress = holder.downloadProgress;
                                // This branch casts the cell to Book, so it expects a single-book
                                // cell and not a group.
                                Book book = (Book) holder.cellTag.getGroup();
                                final String bookId = book.getId();
                                // The bar is tagged with the book id, not the holder, so that bind
                                // keeps this bar visible. While the tag is a string, a tap on the
                                // bar finds no ViewHolder in onClick and does nothing.
                                selectedBookId = bookId;
                                if (holder.downloadProgress != null) {
                                    holder.downloadProgress.setTag(bookId);
                                }

                                // A result of -1 means PRISAPI has no task for this book, and the
                                // code falls through to the source-type check.
                                int index = PRISAPI.getInstance().getTaskId(bookId);
                                // If the book already has a download entry and its state is not
                                // NEED_DOWNLOAD, a running task is stopped. If it is not
                                // downloading, the book is downloaded again.
                                if (index != -1 && item.getState() != BookOperateManager.TypeState.NEED_DOWNLOAD) {
                                    if (PRISAPI.getInstance().isTaskRunning(index)) {
                                        PRISAPI.getInstance().stopTask(index);
                                    } else {
                                        ModuleServiceManager.getInstance().getReadBookService().downloadBookAllCatalog(bookId);
                                    }
                                } else if (book.getSourceType() == 7) {
                                    // 未开始下载，并且是咪咕，需要检测插件
                                    PluginManagerCenter.getInstance().getPluginManager().loadPlugin("plugin_cmcc", new PluginCallback() {
                                        @Override
                                        public void onResult(Object tag, int operation, String errMsg) {
                                            switch (operation) {
                                                case 0:
                                                case 1: {
                                                    // Plugin results 0 and 1 open the plugin download
                                                    // screen, 2 and 3 show the update and disabled
                                                    // dialogs, and 4 starts the book download. Any other
                                                    // result does nothing.
                                                    PlugDownloadActivity2.start(ShelfGridAdapter.this.context, null, null,
                                                            null, null, "plugin_cmcc", true);
                                                } break;
                                                case 2: {
                                                    Context contxt = ShelfGridAdapter.this.context;
                                                    DialogUtils.showPluginUpdateDialog(contxt, "cmcc", -1);
                                                } break;
                                                case 3: {
                                                    Context contxt = ShelfGridAdapter.this.context;
                                                    DialogUtils.showPluginDisabledDialog(contxt, "cmcc", -1);
                                                } break;
                                                case 4: {
                                                    startDownload(holder, bookId, book);
                                                } break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                } else {
                                    // Books of any other source type start downloading directly,
                                    // with no plugin check.
                                    startDownload(holder, bookId, book);
                                }
                            } else if (type == 2) {
                                operatePopWindow.dismiss();
                                fragment.showGroupOperate(bookTag);
                            }

                        }

                    });
                    // Called after the book tag and listener are set, so the popup shows the
                    // actions for this cell.
                    operatePopWindow.showWithAnchor(true);
                }
            }
        }

        return true;
    }

    /**
     * Does nothing when the stored state reports synced equal to 1. Otherwise it shows the bar at
     * 5%, toasts, logs two statistics events, flags the shelf for refresh, starts the task and
     * records its index. Finally it sets the bar from any stored percentage.
     */
    private void startDownload(final ViewHolder holder, final String bookId, final Book book) {
        final Context context = this.context;
        String aliasName = PRISService.getInstance().getAliasName();
        BookState state = ManagerBook.getBookState(context, aliasName, bookId);
        final int refreshStatus = 1;
        if (state == null || state.synced != refreshStatus) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setProgress(5);
            ToastUtils.showToast(context, R.string.shelf_book_start_download);

            // The statistics type is "1" for small type 0 and "0" for every other small type.
            String type = (book.getBookSmallType() == 0) ? "1" : "0";
            PrisStatistic.logBookEvent(4227, bookId, type, "MainPage_Book");
            PrisStatistic.logEvent(4168, bookId, "Bookicon");
            ShelfManager.setNeedRefresh(true);

            // 点击下载
            int index = PRISAPI.getInstance().loadSubscriptionFallback(book.getSubscribe());
            if (downloadIds != null) {
                downloadIds.add(index);
            }

            if (state == null) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                ToastUtils.showToast(context, R.string.shelf_book_start_download);
            } else {
                // A stored 0 or 100 is replaced with 5 on the BookState object read above; nothing
                // in this method writes it back.
                if (state.downloadPercentage == 0.0f || state.downloadPercentage == 100.0f) {
                    state.downloadPercentage = 5.0f;
                }
                // Positive values are shown as they are. Negative values from -5 down to just
                // above -100 are shown negated: -42.7 casts to -42 first, then becomes 42. Values
                // between -5 and 0 keep the 5 set earlier.
                if (state.downloadPercentage > 0.0f) {
                    holder.downloadProgress.setProgress((int) state.downloadPercentage);
                } else if (state.downloadPercentage <= -5.0f && state.downloadPercentage > -100.0f) {
                    holder.downloadProgress.setProgress((int) state.downloadPercentage * -1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that CommonUtil.isFastDoubleClick rejects are dropped before any tag
        // lookup.
        if (CommonUtil.isFastDoubleClick(v))
            return;

        // The cell view, the continue-play icon and the download bar (while tagged with its
        // holder) all reach this point. The view id is used only to single out the continue-play
        // icon.
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            int id = v.getId();
            if (holder.cellTag != null) {
                // Zone type 1 logs an extra zone click, then the group or book statistics below
                // are logged as well.
                if (holder.cellTag.getZoneType() == 1) {
                    MAStatistic.logZoneBookClick();
                }
                if (holder.cellTag.isGroup()) {
                    MAStatistic.logGroupClick();
                    if (groupDialog != null) {
                        groupDialog.setGroupData(holder.cellTag, BookGroupDialog.Type.Common);
                        groupDialog.show();
                    }
                } else {
                    MAStatistic.logBookClick();
                    Book book = (Book) holder.cellTag.getGroup();
                    // A monthly book always opens its package detail, even when the continue-play
                    // icon was the view tapped.
                    if ("monthly".equals(book.getBookLargeType())) {
                        BaoyuePackageDetailActivity.open(context, book.getId());
                    } else if (id == R.id.iv_continue_play) {
                        // 点击听书继续播放图标
                        if (this.openBookSpeechListener != null) {
                            // Both listeners receive a new detached View built from the context,
                            // not the view that was tapped.
                            this.openBookSpeechListener.onOpenBookSpeech(holder.cellTag, new View(context));
                        }
                    } else {
                        // 点击书时进入阅读
                        if (openBookListener != null) {
                            openBookListener.onOpenBook(holder.cellTag, new View(context));
                        }
                    }
                }
            }

        }
    }

    /**
     * The adapter appends task indices to the caller's list; the list is shared, not copied.
     */
    public void setDownloadIds(LinkedList<Integer> ids) {
        this.downloadIds = ids;
    }

    public void setOnOpenBookListener(BookShelfFragment.OnOpenBookListener listener) {
        this.openBookListener = listener;
    }

    public void setOnOpenBookSpeechListener(BookShelfFragment.OnOpenBookSpeechListener listener) {
        this.openBookSpeechListener = listener;
    }

    /**
     * An inner class, so it reads the adapter's sizes, context and selectedBookId directly. One
     * instance lives as the tag of each inflated cell.
     */
    class ViewHolder {
        HomeBookCellTag cellTag;
        LinearLayout rootLayout;
        HomeGroupItem groupItem;
        RelativeLayout coverLayout;
        RelativeLayout firstCoverLayout;
        RelativeLayout thirdCoverLayout;
        RelativeLayout secondCoverLayout;
        RelativeLayout fourthCoverLayout;
        TextView updateCountView;
        View playIcon;
        View continuePlayView;
        View statusView;
        ImageView tagImage;
        TextView titleView;
        ImageView tipsTopView;
        TextView infoView;
        RelativeLayout progressLayout;
        ProgressBar downloadProgress;
        View itemView;

        List<RelativeLayout> coverLayouts;

        /**
         * Each container width is itemWidth plus the left and right cover margins; for example,
         * 318 + 6 + 6 = 330. Its height is the cover height plus the top and bottom margins. The
         * root gets AbsListView params with that width and the truncated itemTotalHeight, so every
         * cell has the same size.
         */
        public void bindViews(View view) {
            coverLayout = (RelativeLayout) view.findViewById(R.id.rl_book_cover);
            // 设置容器的宽度
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
            layoutParams.width =
                    itemWidth + context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_left)
                            + context.getResources()
                                    .getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_right);
            // 设置容器的高度
            layoutParams.height =
                    itemLayoutHeight
                            + context.getResources()
                                    .getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_top)
                            + context.getResources()
                                    .getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_bottom);
            coverLayout.setLayoutParams(layoutParams);

            // 设置根布局的宽高
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            tagImage = (ImageView) view.findViewById(R.id.iv_tag);
            playIcon = view.findViewById(R.id.iv_play);
            AbsListView.LayoutParams gridParams =
                    new AbsListView.LayoutParams(layoutParams.width, (int) itemTotalHeight);
            rootLayout.setLayoutParams(gridParams);

            statusView = view.findViewById(R.id.view_cell_substance);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            tipsTopView = (ImageView) view.findViewById(R.id.iv_tips_top);
            infoView = (TextView) view.findViewById(R.id.tv_progress_info);
            progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress);
            groupItem = (HomeGroupItem) view.findViewById(R.id.hgiGroupInfo);
            firstCoverLayout = (RelativeLayout) view.findViewById(R.id.rl_cover_0);
            secondCoverLayout = (RelativeLayout) view.findViewById(R.id.rl_cover_1);
            thirdCoverLayout = (RelativeLayout) view.findViewById(R.id.rl_cover_2);
            fourthCoverLayout = (RelativeLayout) view.findViewById(R.id.rl_cover_3);

            updateCountView = (TextView) view.findViewById(R.id.search_red_point);
            // The bar is tagged with this holder, so taps on it reach onClick as a cell tap until
            // a download action re-tags it with a book id.
            downloadProgress = (ProgressBar) progressLayout.findViewById(R.id.download_progress);
            downloadProgress.setOnClickListener(ShelfGridAdapter.this);
            downloadProgress.setTag(this);
            // 构建目录封面集合
            RelativeLayout[] arr = new RelativeLayout[] {
                    firstCoverLayout, secondCoverLayout, thirdCoverLayout, fourthCoverLayout
            };
            coverLayouts = new ArrayList<RelativeLayout>();
            coverLayouts.addAll(Arrays.asList(arr));

            continuePlayView = view.findViewById(R.id.iv_continue_play);
            // Tagged with the holder so onClick can find the cell; its view id is what selects the
            // speech listener.
            continuePlayView.setTag(this);
        }

        public void bind(HomeBookCellTag tag, int pos) {
            // A null cell changes nothing, so the views keep what the previous binding showed.
            if (tag != null) {
                // For any cell that is a group or a book other than selectedBookId, the bar tag is
                // reset to the holder. Only the selected book's bar can keep a string tag equal to
                // selectedBookId, and only that bar is made visible.
                if (null != downloadProgress
                        && (tag.isGroup() || !selectedBookId.equals(((Book) tag.getGroup()).getId()))) {
                    downloadProgress.setTag(this);
                }
                if (null != downloadProgress && !selectedBookId.equals(downloadProgress.getTag())) {
                    downloadProgress.setVisibility(View.GONE);
                } else {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
                // Zone types 1 and 0 bind content the same way and differ only in the tips-top
                // icon. Any other zone type leaves the views as they were last bound.
                if (tag.getZoneType() == 1) {
                    bindContent(tag);
                    // In zone 1 the tips-top icon shows for groups and for books whose recommend
                    // flag is not 1.
                    if (tag.isGroup() || ((Book) tag.getGroup()).getIsRecommendBook() != 1) {
                        tipsTopView.setVisibility(View.VISIBLE);
                    } else {
                        tipsTopView.setVisibility(View.GONE);
                    }
                } else if (tag.getZoneType() == 0) {
                    bindContent(tag);
                    tipsTopView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The book tag is set first, and for books flagged as recommended the recommend tag is
         * applied to the same ImageView afterwards.
         */
        public void bindBookCover(HomeBookCellTag tag) {
            Book book = (Book) tag.getGroup();
            MainGridUtil.setBookTag(book, tagImage);
            if (book.getIsRecommendBook() == 1) {
                MainGridUtil.setRecommendTag(book, tagImage);
            }
            MainGridUtil.bindBookCover(progressLayout, book, false, false, true);
        }

        @SuppressWarnings("unchecked")
        public void bindGroupCovers(HomeBookCellTag tag) {
            List<HomeBookCellTag> children = tag.getChildTags();
            for (RelativeLayout coverLayout : coverLayouts) {
                coverLayout.setVisibility(View.GONE);
            }
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    Book book = (Book) children.get(i).getGroup();

                    if (i <= 3) {
                        View coverLayout = coverLayouts.get(i);
                        coverLayout.setVisibility(View.VISIBLE);
                        MainGridUtil.bindBookCover(coverLayout, book, false, true, true);
                    }
                }
            }
        }

        private void bindContent(HomeBookCellTag tag) {
            if (tag.isGroup()) {
                bindGroup(tag);
            } else
                bindBook(tag);
        }

        public void bindGroup(HomeBookCellTag tag) {
            progressLayout.setVisibility(View.GONE);
            groupItem.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            updateCountView.setVisibility(View.INVISIBLE);
            tagImage.setVisibility(View.INVISIBLE);

            Group group = (Group) tag.getGroup();
            // The title comes from the group's name, and the info line reads "共N本", with N from
            // the group's child count.
            titleView.setText("" + group.getGroup());
            infoView.setText("共" + group.getChildCount() + "本");
            bindGroupCovers(tag);
        }

        /**
         * The layout is chosen by book type. Monthly books are checked first by large type. Small
         * types -1, 1 and 2 show a read percentage, 0 shows chapter counts, and 21 shows audio
         * chapter counts. The cover and the continue-play icon are bound after every branch.
         */
        public void bindBook(HomeBookCellTag tag) {
            playIcon.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            groupItem.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);

            Book book = (Book) tag.getGroup();

            if ("monthly".equals(book.getBookLargeType())) {
                updateCountView.setVisibility(View.INVISIBLE);
                titleView.setText("" + book.getTitle());
                infoView.setText(context.getString(R.string.shelf_book_counts, "" + book.getBaoyueCount()));
            } else if (book.getBookSmallType() == -1) {
                updateCountView.setVisibility(View.INVISIBLE);
                titleView.setText("" + book.getTitle());

                // 赠阅不显示小红点
                bindReadProgress(book);
            } else if (book.getBookSmallType() == 0) {
                // 普通图文
                playIcon.setVisibility(View.GONE);
                titleView.setText(book.getTitle());
                // The red badge shows only when the server update time is newer than the local one
                // and the update count is positive. Counts above 99 read "99+", so 150 shows
                // "99+".
                if (book.getUpdateTime() > book.getLocalUpdateTime() && book.getmUpdateCount() > 0) {
                    int updateCount = book.getmUpdateCount();
                    String s = updateCount > 99 ? "99+" : ("" + updateCount);
                    updateCountView.setText(s);
                    updateCountView.setVisibility(View.VISIBLE);
                } else {
                    updateCountView.setVisibility(View.GONE);
                }

                int readCountChapter = 0;
                int totalCount = book.getmTotalCount();

                String aliasName = PRISService.getInstance().getAliasName();
                BookState state = ManagerBook.getBookState(context, aliasName, book.getId());
                if (state != null) {
                    // A positive stored chapter is taken as zero-based, so chapterIndex 4 counts as
                    // 5 read. Otherwise the book's own read count is used.
                    if (state.chapterIndex > 0) {
                        readCountChapter = state.chapterIndex + 1;
                    } else {
                        readCountChapter = book.getmReadCount();
                    }
                } else {
                    readCountChapter = book.getmReadCount();
                }

                // Unread chapters are total minus read, floored at 0. With a total of 30 and
                // chapterIndex 4, read is 5 and unread is 25. When read is 0 the text shows the
                // unread count (the full total); otherwise it shows the read count.
                int nNewcount = totalCount - readCountChapter;
                if (nNewcount <= 0) {
                    nNewcount = 0;
                }
                if (readCountChapter == 0) {
                    String s = context.getString(R.string.book_has_not_read_count, nNewcount);
                    infoView.setText(s);
                } else {
                    String s = context.getString(R.string.book_has_read_count, readCountChapter);
                    infoView.setText(s);
                }
            } else if (book.getBookSmallType() == 21) {
                playIcon.setVisibility(View.VISIBLE);
                titleView.setText("" + book.getTitle());
                if (book.getUpdateTime() > book.getLocalUpdateTime() && book.getmUpdateCount() > 0) {
                    int updateCount = book.getmUpdateCount();
                    String s = updateCount > 99 ? "99+" : ("" + updateCount);
                    updateCountView.setText(s);
                    updateCountView.setVisibility(View.VISIBLE);
                } else {
                    updateCountView.setVisibility(View.GONE);
                }

                int readCountChapter = 0;

                String aliasName = PRISService.getInstance().getAliasName();
                BookState state = ManagerBook.getBookState(context, aliasName, book.getId());
                if (state != null) {
                    // Audio books use the stored chapterIndex without adding 1 and with no
                    // fallback to the book's read count, so a missing state shows the not-read
                    // text.
                    readCountChapter = state.chapterIndex;
                }

                if (readCountChapter == 0) {
                    String s = context.getString(R.string.book_has_not_read_count_audio);
                    infoView.setText(s);
                } else {
                    String s = context.getString(R.string.book_has_read_count_audio, readCountChapter);
                    infoView.setText(s);
                }
            } else if (book.getBookSmallType() == 1) {
                updateCountView.setVisibility(View.INVISIBLE);
                titleView.setText("" + book.getTitle());
                bindReadProgress(book);
            } else if (book.getBookSmallType() == 2) {
                updateCountView.setVisibility(View.INVISIBLE);
                titleView.setText("" + book.getTitle());
                bindReadProgress(book);
            }

            bindBookCover(tag);

            String aliasName = PRISService.getInstance().getAliasName();
            // 根据book的BookId取出BookState
            BookState manager = ManagerBook.getBookState(context, aliasName, book.getId());
            // 1 表示最近一次是听书，显示继续播放图标
            int type = manager != null ? manager.speechMode : -1;
            continuePlayView.setVisibility(type == 1 ? View.VISIBLE : View.GONE);

        }

        /**
         * Uses the stored readPercent when it is positive, else the book's total percent. Either
         * value is treated as a fraction and multiplied by 100 for display, so 0.347 shows as
         * "34.7%". A value of 0 or less shows the not-read string instead.
         */
        public void bindReadProgress(Book book) {
            String aliasName = PRISService.getInstance().getAliasName();
            BookState state = ManagerBook.getBookState(context, aliasName, book.getId());
            float f = 0f;
            if (state != null && state.readPercent > 0) {
                f = state.readPercent;
            } else {
                f = (float) book.getTotalPercent();
            }
            int count = book.getBookSmallType() == 21 ? R.string.shelf_book_item_read_process_audio
                    : R.string.shelf_book_item_read_process;
            String readProcess = context.getString(count, String.format("%.1f%%", 100 * f));

            String infoText =
                    f <= 0 ? context.getString(book.getBookSmallType() == 21 ? R.string.book_has_not_read_audio
                            : R.string.book_has_not_read) : readProcess;
            infoView.setText(infoText);
        }
    }
}

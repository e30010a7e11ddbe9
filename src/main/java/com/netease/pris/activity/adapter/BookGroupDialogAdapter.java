/*
 * Adapts shelf book tags into rows for a BookGroupDialog, behaving per dialog type. In Manager
 * mode a row tap toggles the tag's marked flag and broadcasts type 56; in other modes a tap opens
 * the book or its speech view through listeners, and a long press opens an operate popup. The long
 * press captures the row's progress bar, book and book id into fields that operateListener and
 * startDownload then use to start or stop a download or open the group popup. Each ViewHolder
 * binds text and cover from its tag's Book and stored BookState.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.category.R;
import com.netease.framework.SkinManager;
import com.netease.pms.PluginCallback;
import com.netease.pris.PRISAPI;
import com.netease.pris.activity.PlugDownloadActivity2;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookOperatePopWindow;
import com.netease.pris.atom.data.Book;
import com.netease.pris.book.manager.BookOperateManager;
import com.netease.pris.book.model.BookOperateItem;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.fragments.BookShelfFragment;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.fragments.widgets.HomeGroupItem;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;

import java.util.LinkedList;
import java.util.List;

public class BookGroupDialogAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {

    private Context context;
    private List<HomeBookCellTag> tags;
    private BookGroupDialog groupDialog;
    private BookOperatePopWindow operatePopWindow;

    /**
     * Id of the book last long-pressed; read by startDownload and operateListener, and compared
     * with each row's progress-bar tag in updateDownloadState.
     */
    private String bookId = "";
    /**
     * Book last long-pressed, set together with bookId in onLongClick.
     */
    private Book currentBook;
    private BookGroupDialog.Type dialogType;
    private BookShelfFragment.OnOpenBookListener openBookListener;
    private BookShelfFragment.OnOpenBookSpeechListener openSpeechListener;
    private AlphaAnimation fadeAnimation = null;
    /**
     * Progress bar of the row last long-pressed; startDownload and operateListener update it, so a
     * download started later shows on that row's bar.
     */
    ProgressBar progressBar;
    LayoutInflater inflater;
    /**
     * Optional list from setPendingIds; when present, each task id startDownload receives is
     * appended to it.
     */
    private LinkedList<Integer> pendingIds;

    public BookGroupDialogAdapter(Context context, BookGroupDialog groupDialog) {
        this.context = context;
        this.groupDialog = groupDialog;
        inflater = LayoutInflater.from(this.context);
        initAnimation();
    }

    private void initAnimation() {
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(200);
    }

    public void setOperatePopWindow(BookOperatePopWindow operatePopWindow) {
        this.operatePopWindow = operatePopWindow;
    }

    /**
     * The list is held by reference, so removeSelected edits the caller's list as well.
     */
    public void setTags(List<HomeBookCellTag> tags) {
        this.tags = tags;
    }

    public void removeSelected() {
        if (tags != null) {
            // Walks backwards so removing an entry does not shift the indices still to be visited.
            // Every tag whose isMarked() is true is dropped.
            for (int i = tags.size() - 1; i >= 0; i--) {
                HomeBookCellTag tag = tags.get(i);
                if (tag.isMarked()) {
                    tags.remove(tag);
                }
            }
        }
    }

    public void setDialogType(BookGroupDialog.Type dialogType) {
        this.dialogType = dialogType;
    }

    @Override
    public int getCount() {
        // Zero rows when tags is null or empty.
        int count = 0;
        if (null != tags && tags.size() > 0) {
            count = tags.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; positions are what tell rows apart.
        return 0;
    }

    /**
     * Caches a row's views and its current tag. The holder is also stored as the tag of the row
     * view and of the more view, which is how onClick and onLongClick get back to the row from
     * either.
     */
    class ViewHolder {
        LinearLayout itemLayout;
        ImageView tagIcon;
        HomeGroupItem groupItem;
        TextView titleView;
        ImageView updateBadge;
        TextView authorView;
        TextView statusView;

        TextView selectView;
        RelativeLayout downloadLayout;
        ProgressBar downloadProgress;
        View moreView;// 点击后打开朗读
        HomeBookCellTag tag;

        public void bindViews(View convertView) {
            itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
            groupItem = (HomeGroupItem) convertView.findViewById(R.id.iv_group);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            updateBadge = (ImageView) convertView.findViewById(R.id.iv_update);
            authorView = (TextView) convertView.findViewById(R.id.tv_author);
            statusView = (TextView) convertView.findViewById(R.id.tv_status);

            selectView = (TextView) convertView.findViewById(R.id.tv_select);
            downloadLayout = (RelativeLayout) convertView
                    .findViewById(R.id.download_layout);
            downloadProgress = (ProgressBar) downloadLayout
                    .findViewById(R.id.download_progress);
            // Progress-bar taps reach the adapter's onClick with this holder as tag;
            // operateListener later replaces that tag with a book id string, which
            // updateDownloadState compares against and which onClick ignores since it is not a
            // ViewHolder.
            downloadProgress
                    .setOnClickListener(BookGroupDialogAdapter.this);
            downloadProgress.setTag(this);
            // Select-view visibility is fixed when the row is inflated, from the dialogType
            // current at that time; recycled rows keep it.
            if (dialogType == BookGroupDialog.Type.Manager) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }

            moreView = convertView.findViewById(R.id.iv_more);
            moreView.setTag(ViewHolder.this);

        }

        /**
         * Runs on every getView, so recycled rows pick up the current skin colours and drawables.
         */
        private void applyTheme() {

            itemLayout.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable(
                    com.netease.pris.R.drawable.book_shelf_list_item_bg));
            groupItem.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable(
                    com.netease.pris.R.drawable.sub_group_bg));
            titleView.setTextColor(SkinManager.getInstance(context).getColor(com.netease.pris.R.color.color_6c6358));
            updateBadge.setImageDrawable(SkinManager.getInstance(context).getDrawable(
                    com.netease.pris.R.drawable.message_newcount_bg));
            authorView.setTextColor(SkinManager.getInstance(context).getColor(com.netease.pris.R.color.color_aba59a));
            statusView.setTextColor(SkinManager.getInstance(context).getColor(com.netease.pris.R.color.color_807a73));
        }

        // 更新下载进度显示并绑定内容
        public void updateDownloadState(HomeBookCellTag tag) {
            // Only the bar whose tag equals bookId, the row chosen for download, is made visible;
            // every other row's bar is hidden.
            if (null != downloadProgress && !bookId.equals(downloadProgress.getTag())) {
                downloadProgress.setVisibility(View.GONE);
            } else {
                downloadProgress.setVisibility(View.VISIBLE);
            }
            bindContent(tag);
        }

        /**
         * Chooses text by getBookSmallType: -1 and 2 show title and progress without author, 1
         * adds the author, 0 and 21 count chapters and may show the update badge, with 21 using
         * the audio strings. Any other type leaves title, author and status as the recycled row
         * last had them; the selection state and cover are bound for every type.
         */
        public void bindContent(HomeBookCellTag htag) {
            Book bookData = (Book) htag.getGroup();
            if (bookData.getBookSmallType() == -1) {
                updateBadge.setVisibility(View.GONE);
                titleView.setText("" + bookData.getTitle());
                authorView.setText("");
                setProgressText(bookData);
            } else if (bookData.getBookSmallType() == 0) {
                titleView.setText("" + bookData.getTitle());
                // The badge shows only when the server update time is later than the local one and
                // the update count is positive.
                if (bookData.getUpdateTime() > bookData.getLocalUpdateTime()
                        && bookData.getmUpdateCount() > 0) {
                    updateBadge.setVisibility(View.VISIBLE);
                } else {
                    updateBadge.setVisibility(View.GONE);
                }
                BookState bookState = ManagerBook.getBookState(context,
                        PRISService.getInstance().getUserId(), bookData.getId());
                int readCount = 0;
                if (null != bookState) {
                    // A positive chapterIndex counts as chapterIndex + 1 chapters read; otherwise
                    // the Book's read count is used. With 20 chapters and chapterIndex 4, read is
                    // 5 and unread 15; unread is clamped to 0 if read exceeds the total.
                    if (bookState.chapterIndex > 0) {
                        readCount = bookState.chapterIndex + 1;
                    } else {
                        readCount = bookData.getmReadCount();
                    }
                } else {
                    readCount = bookData.getmReadCount();
                }
                int noReadCount = bookData.getmTotalCount() - readCount;
                if (noReadCount <= 0) {
                    noReadCount = 0;
                }
                // Nothing read uses the single-count string; otherwise both read and unread counts
                // are shown.
                if (readCount == 0) {
                    statusView.setText(context.getString(R.string.book_has_not_read_count,
                            noReadCount));
                } else {
                    statusView.setText(context.getString(
                            R.string.book_has_read_and_not_count, readCount, noReadCount));
                }

                // Integrity 3 replaces the author line with the update title, or empty text when
                // that title is null.
                if (bookData.getIntegrity() == 3) {
                    authorView.setText(bookData.getmUpdateTitle() != null ? bookData
                            .getmUpdateTitle() : "");
                } else {
                    authorView.setText("" + bookData.getBookAuthor());
                }
            } else if (bookData.getBookSmallType() == 21) {
                titleView.setText("" + bookData.getTitle());
                if (bookData.getUpdateTime() > bookData.getLocalUpdateTime()
                        && bookData.getmUpdateCount() > 0) {
                    updateBadge.setVisibility(View.VISIBLE);
                } else {
                    updateBadge.setVisibility(View.GONE);
                }
                BookState bookState = ManagerBook.getBookState(context,
                        PRISService.getInstance().getUserId(), bookData.getId());
                int readCount = 0;
                if (null != bookState) {
                    // Here chapterIndex is used as the read count directly, with no + 1, and 0
                    // selects the not-read audio string.
                    readCount = bookState.chapterIndex;
                } else {
                    readCount = 0;
                }
                if (readCount == 0) {
                    statusView.setText(context.getString(R.string.book_has_not_read_count_audio));
                } else {
                    statusView.setText(context.getString(R.string.book_has_read_count_audio,
                            readCount));
                }
                if (bookData.getIntegrity() == 3) {
                    authorView.setText(bookData.getmUpdateTitle() != null ? bookData
                            .getmUpdateTitle() : "");
                } else {
                    authorView.setText("" + bookData.getBookAnchor());
                }
            } else if (bookData.getBookSmallType() == 1) {
                updateBadge.setVisibility(View.GONE);
                titleView.setText("" + bookData.getTitle());
                authorView.setText("" + bookData.getBookAuthor());
                setProgressText(bookData);
            } else if (bookData.getBookSmallType() == 2) {
                updateBadge.setVisibility(View.GONE);
                titleView.setText("" + bookData.getTitle());
                authorView.setText("");
                setProgressText(bookData);
            }

            // The select view mirrors the marked flag in every mode, even though it is visible
            // only in Manager mode.
            if (htag.isMarked()) {
                selectView.setSelected(true);
            } else {
                selectView.setSelected(false);
            }
            if (dialogType == BookGroupDialog.Type.Common) {
                BookState bookState = ManagerBook.getBookState(context,
                        PRISService.getInstance().getUserId(), bookData.getId());
                // The more view is shown only when a BookState exists with speechMode 1. Outside
                // Common mode its visibility is not touched here.
                moreView.setVisibility(null != bookState
                        && bookState.speechMode == 1 ? View.VISIBLE
                        : View.GONE);
            }

            bindCover(htag);

        }

        public void setProgressText(Book bookData) {
            BookState bookState = ManagerBook.getBookState(context, PRISService.getInstance().getUserId(),
                    bookData.getId());
            // Prefers a positive readPercent from BookState, else the Book's total percent. The
            // fraction is scaled by 100 and printed to one decimal, so 0.256 becomes 25.6%; zero
            // or below is replaced by the not-read text.
            float inBookPersent = 0.0f;
            if (null != bookState && bookState.readPercent > 0.0f) {
                inBookPersent = bookState.readPercent;
            } else {
                inBookPersent = (float) bookData.getTotalPercent();
            }
            String persentText;
            if (bookData.getBookSmallType() == 21) {
                persentText = context.getString(R.string.shelf_book_item_read_process_audio,
                        String.format("%.1f%%", (inBookPersent * 100)));
            } else {
                persentText = context.getString(R.string.shelf_book_item_read_process,
                        String.format("%.1f%%", (inBookPersent * 100)));
            }
            if (inBookPersent <= 0.0f) {
                if (bookData.getBookSmallType() == 21) {

                    persentText = context
                            .getString(R.string.book_has_not_read_audio);
                } else {
                    persentText = context.getString(R.string.book_has_not_read);
                }
            }
            statusView.setText(persentText);
        }

        public void bindCover(HomeBookCellTag tag) {
            Book bookData = (Book) tag.getGroup();
            MainGridUtil.setBookTag(bookData, tagIcon);
            // The recommend tag is applied after setBookTag, on the same icon view.
            if (bookData.getIsRecommendBook() == 1) {
                MainGridUtil.setRecommendTag(bookData, tagIcon);
            }
            MainGridUtil.bindBookCover(downloadLayout, bookData, false, false,true);

        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate the layout and bind their views once; recycled rows reuse the stored
        // holder and get the current typeface applied.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_book_group_list, parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder's tag is updated before binding so later clicks act on the book now shown,
        // not the one the recycled row held.
        holder.tag = tags.get(position);
        holder.updateDownloadState(tags.get(position));
        holder.applyTheme();
        // Listeners are reset on each bind; both handlers read the holder from the clicked view's
        // tag.
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);
        holder.moreView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (null != tag && tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            // The long press is consumed even when it does nothing, here and in Manager mode.
            if (null == holder.tag) {
                return true;
            }
            // Outside Manager mode the press opens the operate popup for this tag and records the
            // row's bar, book and id for operateListener and startDownload; the listener is
            // attached only when an operate popup has been set.
            if (dialogType != BookGroupDialog.Type.Manager) {
                groupDialog.showOperatePopWindow(holder.tag);
                progressBar = holder.downloadProgress;
                currentBook = (Book) holder.tag.getGroup();
                bookId = currentBook.getId();
                if (null != operatePopWindow) {
                    operatePopWindow.setOperateListener(operateListener);
                }
            }
        }
        return true;
    }

    // 启动下载
    private void startDownload() {
        // With a null state the download still starts.
        BookState bookState = ManagerBook.getBookState(context, PRISService.getInstance()
                .getUserId(), bookId);
        // A BookState with synced 1 starts nothing.
        if (null != bookState && bookState.synced == 1) {
            // 已经下载完成了不应该出现在这里。
        } else {

            // 下载进度显示
            if (null != progressBar) {
                // The bar starts at 5 and a toast confirms the start only when a row bar was
                // captured.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(5);
                ToastUtils.showToast(context, R.string.shelf_book_start_download);
            }
            PrisStatistic.logEvent(4227,
                    currentBook.getId(),
                    currentBook.getBookSmallType() == 0 ? "1" : "0", "MainPage_Book");
            PrisStatistic.logEventWithTag(4168, currentBook.getId(),
                      "Bookicon");
            ShelfManager.broadcastFlagChange(true);

            // 开启一个下载过程
            int taskId = PRISAPI.getInstance().loadSubscriptionFallback(currentBook.getSubscribe());
            // Without setPendingIds the id is not recorded.
            if (null != pendingIds) {
                pendingIds.add(taskId);
            }
            if (bookState != null) {
                // A state at 0 or 100 percent is treated as a fresh download and set to 5 on the
                // BookState object.
                if (bookState.downloadPercentage == 0 || bookState.downloadPercentage == 100) { // 重新下载的图书
                    bookState.downloadPercentage = 5;
                }
                if (null != progressBar) {
                    // Positive percentages go to the bar as they are; values from -5 to -99 are
                    // negated first, so -40 shows as 40. Other values leave the bar at the 5 set
                    // above.
                    if (bookState.downloadPercentage > 0) {
                        progressBar.setProgress((int) bookState.downloadPercentage);
                    } else if (bookState.downloadPercentage <= -5 && bookState.downloadPercentage > -100)
                        progressBar.setProgress((int) bookState.downloadPercentage * -1);
                }
            }
        }
    }

    public void setPendingIds(LinkedList<Integer> pendingIds) {
        this.pendingIds = pendingIds;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (null != tag && tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            if (null == holder.tag) {
                return;
            }

            // Manager mode toggles the mark, redraws this list and broadcasts type 56 so listeners
            // such as BookManagerActivity's callback recount the selection.
            if (dialogType == BookGroupDialog.Type.Manager) {
                if (null == holder.tag)
                    return;
                if (holder.tag.isMarked()) {
                    holder.tag.setMarked(false);
                } else {
                    holder.tag.setMarked(true);
                }
                this.notifyDataSetChanged();
                BroadcastData ntf = new BroadcastData();
                ntf.type = 56;
                PRISAPI.getInstance().submitBroadcast(ntf);
            } else {
                // The more view opens speech mode with a blank View; any other tapped view opens
                // the book using the dialog's window layout.
                if (v.getId() == R.id.iv_more) {
                    if (null != openSpeechListener) {
                        openSpeechListener.onOpenBookSpeech(holder.tag, new View(context));
                    }
                } else {
                    if (null != openBookListener) {
                        openBookListener
                                .onOpenBook(holder.tag, groupDialog.getWindowLayout());
                    }
                }

            }

        }
    }

    public void setOpenBookListener(BookShelfFragment.OnOpenBookListener openBookListener) {
        this.openBookListener = openBookListener;
    }

    public void setOpenBookSpeechListener(BookShelfFragment.OnOpenBookSpeechListener openSpeechListener) {
        this.openSpeechListener = openSpeechListener;
    }

    /**
     * Handles choices from the operate popup for the tag long-pressed last: type 5 starts or stops
     * a download, type 2 opens the group popup.
     */
    public BookOperatePopWindow.OnBookOperateListener operateListener = new BookOperatePopWindow.OnBookOperateListener() {

        @Override
        public void onOperate(BookOperateItem item, HomeBookCellTag tag) {
            int type = item.getType();
            if (type == 5) {// 下载
                if (null != progressBar) {
                    // Tagging the captured bar with bookId makes updateDownloadState keep only
                    // that row's bar visible on the next bind.
                    progressBar.setTag(bookId);
                }
                int taskid = PRISAPI.getInstance().getTaskId(bookId);
                // A task id of -1 or a NEED_DOWNLOAD state starts a download; otherwise the
                // existing task is stopped.
                if (taskid == -1 || item.getState() == BookOperateManager.TypeState.NEED_DOWNLOAD) {
                    // Books with source type 7 first check the plugin_cmcc plugin: results 0 and 1
                    // open the plugin download screen, 2 and 3 show the update and disabled
                    // dialogs, 4 goes on to startDownload, and other results do nothing.
                    if (currentBook.getSourceType() == 7) {
                        PluginManagerCenter.getInstance().getPluginManager()
                                .checkPlugin("plugin_cmcc", new PluginCallback() {

                                    @Override
                                    public void onResult(Object data, int result, String info) {
                                        switch (result) {
                                        case 0:
                                        case 1: {
                                            PlugDownloadActivity2.start(context, null, null,
                                                    null, null,
                                                    "plugin_cmcc", true);
                                            break;
                                        }
                                        case 2: {
                                            DialogUtils.showPluginUpdateDialog(context, "cmcc",
                                                    -1);
                                            break;
                                        }
                                        case 3: {
                                            DialogUtils.showPluginDisabledDialog(context, "cmcc",
                                                    -1);
                                            break;
                                        }
                                        case 4: {
                                            startDownload();
                                            break;
                                        }
                                        default:
                                            break;
                                        }
                                    }
                                });
                    } else {
                        startDownload();
                        // 点击下载
                    }
                } else {
                    PRISAPI.getInstance().stopTask(taskid);
                    // The task cache is cleared only once stopTask has left the task not running.
                    if (!PRISAPI.getInstance().isTaskRunning(taskid)) {
                        PRISAPI.getInstance().clearTaskCache(bookId);// 删除下载
                    }

                }
            } else if (type == 2) {// 移动分组
                // Uses the tag the popup passes in rather than currentBook.
                groupDialog.showGroupPopWindow(tag);
            }
        }
    };

}

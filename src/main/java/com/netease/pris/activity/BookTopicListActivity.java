/*
 * Shows a pull-to-refresh, paged list of topic comments for one chapter of a book, loaded through
 * SocialService and drawn by an inner adapter. onCreate reads the book and chapter extras, wires
 * up the views, registers socialCallback and sends the first request. Results come back in
 * socialCallback and are matched by request id, then either replace or extend the topics list,
 * which the adapter holds by reference. Scrolling to the end while a cursor remains sends a
 * load-more request with a footer row shown. A new topic (after login if needed) or a topic's
 * detail page updates the list in place, and finish always returns RESULT_OK with a flag telling
 * whether the user logged in here.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.ActivityEx;
import com.netease.framework.AppConstants;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import java.util.LinkedList;
import java.util.List;

public class BookTopicListActivity extends ActivityEx implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell apart the create, detail and login screens
     * it launched.
     */
    private static final int REQUEST_CODE_TOPIC_CREATE = 1000;
    private static final int REQUEST_CODE_TOPIC_DETAIL = 1001;
    private static final int REQUEST_CODE_LOGIN = 1002;

    /**
     * Packs the ids, names and chapter index under the same keys onCreate reads, and starts for a
     * result so the caller receives the has_login flag that finish puts into the result.
     */
    public static void start(Activity activity, String bookId, String bookName, String chapterId,
            int chapterIndex, String chapterName, int requesetCode) {
        Intent intent = new Intent(activity, BookTopicListActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterTitle", chapterName);
        intent.putExtra("bookName", bookName);
        intent.putExtra("chapterIndex", chapterIndex);
        activity.startActivityForResult(intent, requesetCode);
    }

    String bookId;
    String chapterId;
    String chapterTitle;
    String bookName;
    int chapterIndex;

    View loadingView;
    View loadFailView;
    View emptyView;
    PullToRefreshListView listView;
    View footerView;
    BookTopicListAdapter adapter;
    /**
     * Cursor from the latest response. While it is null or empty, scrolling to the end sends no
     * load-more request.
     */
    String nextCursor;
    /**
     * Index of the last visible row, updated on every scroll and compared against the adapter
     * count when scrolling stops.
     */
    private int lastVisibleIndex;
    List<AppUserTopicCommentInfo> topics;

    /**
     * A value of -1 means no such request is in flight. Otherwise it holds the id that
     * socialCallback matches to route a response, and it blocks a second request of the same kind.
     */
    int refreshRequestId = -1;
    int loadMoreRequestId = -1;
    /**
     * Index in topics where a newly created topic is inserted. A refresh sets it to the response
     * offset and each load-more adds its offset, so after a refresh with offset 2 a new topic goes
     * in at index 2.
     */
    int topicOffset = 0;
    boolean loggedIn = false; // 确认用户是否成功登录的标识
    AppUserTopicCommentInfo selectedTopic; // 标志用户从书评列表选择的剧评，用于从详情页面返回后更新讨论数位。
    
    /**
     * Lets onResume record the visit only once per activity instance.
     */
    boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarEnabled(true);
        
        // If reading the extras throws, the activity ends before any view is set. Because finish
        // is overridden, the caller still gets RESULT_OK with has_login false.
        try {
            Intent data = getIntent();
            if (data != null) {
                bookId = data.getStringExtra("bookId");
                bookName = data.getStringExtra("bookName");
                chapterId = data.getStringExtra("chapterId");
                chapterIndex = data.getIntExtra("chapterIndex", 0);
                chapterTitle = data.getStringExtra("chapterTitle");
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        setTitle(chapterTitle);

        setContentView(R.layout.book_topic_list_layout);
        // Created before the adapter and the callback exist, so neither ever sees a null list.
        topics = new LinkedList<AppUserTopicCommentInfo>();

        loadingView = findViewById(R.id.waiting);

        loadFailView = findViewById(R.id.load_fail);
        loadFailView.setOnClickListener(this);

        emptyView = findViewById(R.id.linearLayout_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.listView_topic);
        // Kept hidden until the first response decides between the list, the empty view and the
        // failure view.
        listView.setVisibility(View.GONE);

        findViewById(R.id.linearLayout_create).setOnClickListener(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One footer view is inflated here and reused. It is added for each load-more and removed
        // when that request succeeds or fails.
        footerView = inflater.inflate(R.layout.note_list_load_more, null);
        adapter = new BookTopicListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);

        // Only pull-down does anything. Paging happens in scrollListener, so pull-up is left
        // empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Registered before the first request is sent and removed in onDestroy.
        SocialService.getInstance().addCallback(socialCallback);

        showLoadingView();
        requestTopics();
    }

    /**
     * Each of the four show methods leaves exactly one of loading, failure, empty and list
     * visible.
     */
    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoadFailView() {
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends at most one refresh at a time. A pull or retry while refreshRequestId is set is
     * ignored, and the returned id is kept to match the response.
     */
    private void requestTopics() {
        if (refreshRequestId == -1) {
            refreshRequestId = SocialService.fetchBookTopic(bookId, chapterId);
        }
    }

    /**
     * Same single-request guard as requestTopics, but fetches the page after the given cursor.
     */
    private void loadMore(String cursor) {
        if (loadMoreRequestId == -1) {
            loadMoreRequestId = SocialService.fetchBookTopicById(cursor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout_create:
                MAStatistic.trackTopicCreateClick();
                // A user who is not logged in goes to login first. A successful login returns
                // under REQUEST_CODE_LOGIN, and onActivityResult then opens the create screen.
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResultAfterConfirm(this, 27,
                            REQUEST_CODE_LOGIN);
                } else {
                    BookTopicCreateActivity.start(this, bookId, chapterId, REQUEST_CODE_TOPIC_CREATE);
                }
                break;
            // Retry after a failed load: shows the spinner again and sends a fresh refresh
            // request.
            case R.id.load_fail:
                showLoadingView();
                requestTopics();
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_TOPIC_CREATE) {
            if (resultCode == RESULT_OK) {
                // The created topic comes back as a parcelable and is inserted at topicOffset. The
                // adapter is pointed at the same list again and redrawn, and the list replaces the
                // empty or failure view if one was showing.
                AppUserTopicCommentInfo newTopic = (AppUserTopicCommentInfo) intent
                        .getParcelableExtra("book_topic");
                topics.add(topicOffset, newTopic);
                adapter.setTopics(topics);
                adapter.notifyDataSetChanged();
                if (listView.getVisibility() != View.VISIBLE) {
                    showListView();
                }
            }
        } else if (requestCode == REQUEST_CODE_TOPIC_DETAIL) {
            if (resultCode == RESULT_OK) {
                // selectedTopic is the same object held in topics, so setting its comment count
                // and notifying is enough to update its row. loggedIn is ORed, so once true it
                // stays true.
                int commentCount = intent.getIntExtra("topic_commnet_count", 0);
                loggedIn = intent.getBooleanExtra("has_login", false) || loggedIn;
                if (selectedTopic != null) {
                    selectedTopic.setCommentCount(commentCount);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                // Login succeeded, so the create screen opens without the user tapping again, and
                // the flag is reported by finish.
                loggedIn = true;
                BookTopicCreateActivity.start(this, bookId, chapterId, REQUEST_CODE_TOPIC_CREATE);
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("has_login", loggedIn);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            MAStatistic.trackTopicListVisit(bookName, chapterIndex);
        }
    }
    
    /**
     * Rows are offset by one: position 1 maps to topics index 0. Any position outside 1 to
     * topics.size() is ignored. The chosen topic is remembered so the detail result can update its
     * comment count.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 1 && position <= topics.size()) {
                selectedTopic = topics.get(position - 1);
                BookTopicInfoActivity.start(BookTopicListActivity.this, bookId, chapterId,
                        chapterTitle,
                        selectedTopic, REQUEST_CODE_TOPIC_DETAIL);
            }
        }
    };

    /**
     * Pages on scroll. For example, first visible 5 and visible count 6 give lastVisibleIndex 10.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires when scrolling stops with lastVisibleIndex equal to the adapter count. With 10
            // topics that is index 10, the row just past the last topic under the one-row shift
            // used in itemClickListener.
            int count = adapter.getCount();
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastVisibleIndex == count) {
                if (!TextUtils.isEmpty(nextCursor)) {
                    listView.getRefreshableView().addFooterView(footerView);
                    loadMore(nextCursor);
                }
            }
        }
    };

    /**
     * Receives results for every topic request on the service. A response whose id matches neither
     * pending request is ignored.
     */
    SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onTopicCommentsLoaded(int requestId, List<AppUserTopicCommentInfo> topics, int count,
                int offset, String cursor) {
            // The parameter topics hides the field, so the field is reached through
            // BookTopicListActivity.this. A refresh clears the list and resets the offset before
            // applying the new page.
            if (refreshRequestId == requestId) {
                refreshRequestId = -1;
                BookTopicListActivity.this.topics.clear();
                topicOffset = 0;
                // Stops the pull indicator when this refresh was started by a pull. A refresh from
                // onCreate or a retry has none to stop.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                if (topics.size() == 0) {
                    showEmptyView();
                } else {
                    nextCursor = cursor;
                    topicOffset = offset;
                    showListView();
                    BookTopicListActivity.this.topics.addAll(topics);
                    adapter.setTopics(BookTopicListActivity.this.topics);
                    adapter.notifyDataSetChanged();
                }
            } else if (loadMoreRequestId == requestId) {
                // A load-more appends and adds its offset to topicOffset, so offset 2 after the
                // refresh plus 1 here makes 3.
                loadMoreRequestId = -1;
                nextCursor = cursor;
                topicOffset += offset;
                listView.getRefreshableView().removeFooterView(footerView);
                BookTopicListActivity.this.topics.addAll(topics);
                adapter.setTopics(BookTopicListActivity.this.topics);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTopicCommentsFailed(int requestId, int code, String error) {
            // A failed refresh replaces whatever is shown with the failure view. A failed
            // load-more only removes the footer and clears its id, keeping nextCursor so the next
            // scroll to the end can try again.
            if (refreshRequestId == requestId) {
                refreshRequestId = -1;
                showLoadFailView();
            } else if (loadMoreRequestId == requestId) {
                loadMoreRequestId = -1;
                listView.getRefreshableView().removeFooterView(footerView);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the service stops delivering results to this destroyed activity.
        SocialService.getInstance().removeCallback(socialCallback);
    }

    /**
     * Binds topics to rows and limits the width of the name so that the name, level, vip icon and
     * comment count fit on one line. It keeps one off-screen row just for measuring.
     */
    class BookTopicListAdapter extends BaseAdapter {

        /**
         * Holds the same list object as the activity's topics, so changes made there show after
         * notifyDataSetChanged.
         */
        List<AppUserTopicCommentInfo> items;
        Context context;
        LayoutInflater inflater;

        /**
         * Holder for the off-screen measuring row only, separate from the per-row holders built in
         * getView.
         */
        private ViewHolder holder;

        private ViewGroup itemView;

        /**
         * Screen width and the fixed paddings and margins are read once and reused in every width
         * calculation.
         */
        private int screenWidth ;
        private int headPaddingLeft;
        private int iconContainerWidth;
        private int nameMarginLeft;
        private int vipMarginLeft;
        private int levelMarginLeft;

        public BookTopicListAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initItemViews();

            screenWidth = PhoneUtil.getScreenSize(this.context)[0];
            headPaddingLeft = this.context.getResources().getDimensionPixelSize(
                    R.dimen.book_topic_list_item_head_container_left_padding);
            iconContainerWidth = this.context.getResources().getDimensionPixelSize(
                    R.dimen.book_topic_list_item_icon_container_width);
            nameMarginLeft = this.context.getResources().getDimensionPixelSize(
                    R.dimen.book_topic_list_item_name_container_left_margin);
            vipMarginLeft = this.context.getResources().getDimensionPixelSize(
                    R.dimen.book_topic_list_item_vip_left_margin);
            levelMarginLeft = this.context.getResources().getDimensionPixelSize(
                    R.dimen.book_topic_list_item_level_left_margin);
        }

        /**
         * Stores the reference without copying, so the caller must still call
         * notifyDataSetChanged.
         */
        public void setTopics(List<AppUserTopicCommentInfo> topics) {
            items = topics;
        }

        /**
         * Inflates a detached row with no parent and keeps only the four views that
         * measureContentWidth fills and measures.
         */
        private void initItemViews() {
            itemView = (ViewGroup) inflater.inflate(R.layout.book_topic_list_item, null);

            holder = new ViewHolder();
            holder.vipIcon = (ImageView) itemView.findViewById(R.id.icon_vip_icon);
            holder.nameView = (TextView) itemView.findViewById(R.id.topic_comment_name);
            holder.levelView = (TextView) itemView.findViewById(R.id.textView_level);
            holder.commentCountContainer = itemView.findViewById(R.id.topic_comment_count);
        }

        /**
         * Fills the measuring row with this topic's name, level, vip state and count, measures
         * each part at its natural width and adds the fixed paddings. If the sum is above the
         * screen width, it returns the width left for the name; otherwise it returns WRAP_CONTENT.
         * For example, screen 720, padding 20, icon 100, margin 10, name 500, level 60, vip 40,
         * count 50 sum to 780, giving 720-20-100-10-60-40-50 = 440.
         */
        private int measureContentWidth(final AppUserTopicCommentInfo topic) {
            String name = topic.getNickName();
            if (topic.isAuthor()) {
                holder.nameView.setText(Html.fromHtml(name
                        + context.getString(R.string.writer_self)));
            } else {
                holder.nameView.setText(name);
            }

            int level = topic.getLevel();
            if (level > 0) {
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setText("LV." + level);
            } else {
                holder.levelView.setVisibility(View.GONE);
            }

            if (topic.isVip()) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }

            TextView commentNumTv = (TextView) (holder.commentCountContainer
                    .findViewById(R.id.topic_comment_count_text));
            int commentCount = topic.getCommentCount();
            if (commentCount > 0) {
                commentNumTv.setText(String.valueOf(commentCount));
            } else {
                commentNumTv.setText("0");
            }

            // measure names, level, vip icon, commentCount length
            holder.nameView.measure(0, 0);
            int measuredWidth = holder.nameView.getMeasuredWidth();

            int levelWidth = 0;
            if (level > 0) {
                holder.levelView.measure(0, 0);
                levelWidth = levelMarginLeft + holder.levelView.getMeasuredWidth();
            }

            int vipWidth = 0;
            if (topic.isVip()) {
                holder.vipIcon.measure(0, 0);
                vipWidth = vipMarginLeft + holder.vipIcon.getMeasuredWidth();
            }

            holder.commentCountContainer.measure(0, 0);
            int commentCountWidth = holder.commentCountContainer.getMeasuredWidth();

            // set nameview width if total measured width is larger than screen width
            int totalWidth = headPaddingLeft + iconContainerWidth + nameMarginLeft + measuredWidth
                    + levelWidth + vipWidth + commentCountWidth;
            int contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (totalWidth > screenWidth) {
                contentWidth = screenWidth - headPaddingLeft - iconContainerWidth - nameMarginLeft
                        - levelWidth - vipWidth - commentCountWidth;
                // When the other parts alone fill the screen, the name falls back to wrapping
                // rather than getting a zero or negative width.
                if (contentWidth <= 0) {
                    contentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
            return contentWidth;
        }

        @Override
        public int getCount() {
            // Returns 0 until setTopics has been called.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing here relies on stable ids.
            return 0;
        }

        /**
         * A new row builds a holder and stores it as the view tag. A recycled row reads the holder
         * back, and bindView then overwrites every field so no state from an earlier topic
         * remains.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppUserTopicCommentInfo data = (AppUserTopicCommentInfo) getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_topic_list_item, null);

                holder = new ViewHolder();

                holder.topicImage = (ShadowImageView) convertView.findViewById(R.id.topic_image);
                holder.masterIcon = (ImageView) convertView.findViewById(R.id.icon_master);
                holder.vipIcon = (ImageView) convertView.findViewById(R.id.icon_vip_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.topic_comment_name);
                holder.levelView = (TextView) convertView.findViewById(R.id.textView_level);

                holder.commentCountContainer = convertView.findViewById(R.id.topic_comment_count);
                holder.commentCountText = (TextView) convertView
                        .findViewById(R.id.topic_comment_count_text);

                holder.titleView = (TextView) convertView.findViewById(R.id.textView_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.textView_content);
                // Caps the content preview at two lines.
                holder.contentView.setMaxLines(2);
                holder.timeView = (TextView) convertView.findViewById(R.id.topic_comment_time);
                holder.gapView = convertView.findViewById(R.id.linearLayout_gap);

                holder.topIcon = (ImageView) convertView.findViewById(R.id.imageView_top);

                convertView.setTag(holder);
            } else {
                holder = (BookTopicListAdapter.ViewHolder) convertView.getTag();
            }

            bindView(holder, data, position);

            return convertView;
        }

        private void bindView(BookTopicListAdapter.ViewHolder holder,
                final AppUserTopicCommentInfo item, int position) {

            // A missing holder or topic leaves the row as it was.
            if (holder == null || item == null) {
                return;
            }

            String name = item.getNickName();
            if (item.isAuthor()) {
                holder.nameView.setText(Html.fromHtml(name
                        + context.getString(R.string.writer_self)));
            } else {
                holder.nameView.setText(name);
            }

            // Applies the width from measureContentWidth to this row's name view through its
            // existing layout params.
            int contentWidth = measureContentWidth(item);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
            params.width = contentWidth;

            // A master level from 1 to 10 selects MASTER_LEVEL_ICONS[level - 1], so level 3 uses
            // index 2. Any other value hides the icon.
            int level = item.getMasterLevel();
            if (level >= 1 && level <= 10) {
                holder.masterIcon.setVisibility(View.VISIBLE);
                holder.masterIcon.setImageDrawable(SkinManager.getInstance(this.context)
                        .getDrawable2(AppConstants.MASTER_LEVEL_ICONS[level - 1]));
            } else {
                holder.masterIcon.setVisibility(View.GONE);
            }

            // The same variable is reused for the ordinary user level, shown as "LV." followed by
            // the number only when it is above zero.
            level = item.getLevel();
            if (level > 0) {
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setText("LV." + level);
            } else {
                holder.levelView.setVisibility(View.GONE);
            }

            holder.titleView.setText(item.getTitle());
            holder.contentView.setText(item.getContent());

            int commentCount = item.getCommentCount();
            // INVISIBLE rather than GONE keeps the count's space, matching the width
            // measureContentWidth reserved for it.
            if (commentCount <= 0) {
                holder.commentCountContainer.setVisibility(View.INVISIBLE);
                holder.commentCountText.setText(String.valueOf(0));
            } else {
                holder.commentCountContainer.setVisibility(View.VISIBLE);
                holder.commentCountText.setText(String.valueOf(commentCount));
            }

            String timeString = TimeUtil.formatTimestamp(context, item.getTime());
            holder.timeView.setText(timeString);

            String url = item.getAvatarUrl();

            // Resets a recycled row to the placeholder avatar before the new avatar is loaded.
            holder.topicImage.setColorFilter(null);
            holder.topicImage.setImageResource(R.drawable.no_avatar);
            StringBuilder sb = new StringBuilder();
            holder.nameView.setTag(sb);
            if (item.isVip()) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            ImageUtilNew.loadAvatar(context, holder.topicImage, url);

            // New listeners on each bind capture this item, so a recycled row opens the current
            // topic's user rather than an earlier one.
            holder.topicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomePageActivity.startWithUserId(context, item.getUserId());
                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomePageActivity.startWithUserId(context, item.getUserId());
                }
            });

            // A top flag of exactly 1 shows the top icon. Any other value hides it.
            if (item.getTopFlag() == 1) {
                holder.topIcon.setVisibility(View.VISIBLE);
            } else {
                holder.topIcon.setVisibility(View.GONE);
            }

            // The last row drops its gap view. The check uses getCount, so it tracks the list's
            // current size.
            if (position == getCount() - 1) {
                holder.gapView.setVisibility(View.GONE);
            } else {
                holder.gapView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Views of one row. The measuring holder fills only vipIcon, nameView, levelView and
         * commentCountContainer.
         */
        class ViewHolder {
            ShadowImageView topicImage;
            ImageView masterIcon;
            ImageView vipIcon;
            TextView nameView;
            TextView levelView;
            View commentCountContainer;
            TextView commentCountText;

            TextView titleView;
            TextView contentView;
            TextView timeView;
            View gapView;
            ImageView topIcon;
        }
    }
}

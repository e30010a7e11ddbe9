/*
 * Shows one discussion topic for a book chapter with its comment list, and lets the user page
 * through, reply to, copy and delete comments. The topic arrives in the Intent and is bound into
 * two views: a standalone copy shown while loading, on failure or when empty, and a list-header
 * copy shown once comments exist. Every SocialService request returns a sequence id that the
 * activity stores, and the registered SocialCallback acts only on answers whose id matches.
 * Writing happens in a separate activity started for a result, and the running comment count goes
 * back to the caller through finish.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.TimeUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.AppConstants;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleCommentAdapter;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.util.ImageUtilNew;

import java.util.LinkedList;
import java.util.List;

public class BookTopicInfoActivity extends ActivityEx {

    String bookId;

    String chapterId;

    String chapterTitle;

    AppUserTopicCommentInfo topicInfo;

    /**
     * Running comment count, seeded from the topic. It goes up on each posted comment and down on
     * each deletion, never below zero, and is returned to the caller in finish.
     */
    int commentCount;

    LinearLayout topicContainer;

    /**
     * Standalone copy of the topic inside topicContainer, visible in the waiting, failure and
     * no-data states while the list is hidden.
     */
    View topicView;

    View waitingView;

    View loadFailView;

    View noDataView;

    ListView commentList;

    /**
     * Second copy of the topic, added as list header, so it occupies list position 0 and every
     * comment position is offset by one from its adapter index.
     */
    View topicHeader;

    View footerProgress;

    StringBuilder textBuilder;

    ShadowImageView headerTopicImage;

    /**
     * Reassigned by each bindTopicView call and again by loadTopicImages, so afterwards it refers
     * to the image inside topicView.
     */
    ShadowImageView topicImage;

    ArticleCommentAdapter commentAdapter;

    LinkedList<AppUserCommentInfo> comments;

    /**
     * Comment last tapped in the list, kept so that after a successful login the reply can still
     * target it.
     */
    AppUserCommentInfo selectedComment;

    /**
     * Pixel width forced on the name view, or -2 (wrap content) when the name fits; computed by
     * measureNameWidth before either topic view is bound.
     */
    int nameWidth = -1;

    /**
     * -1 means no first-page request is in flight; it guards against duplicate requests and
     * filters callbacks by sequence id.
     */
    int firstRequestId = -1;

    /**
     * Same role as firstRequestId, for the follow-up page requests.
     */
    int moreRequestId = -1;

    /**
     * True from startLoadingMore until the page callback or failure callback runs; it stops the
     * scroll listener from firing again meanwhile.
     */
    boolean loadingMore = false;

    EditText messageEdit;

    /**
     * Ids of post and delete requests still awaiting an answer. Each callback removes its id and
     * acts only when removal succeeds, so every result is handled once.
     */
    List<Integer> pendingRequestIds;

    /**
     * Paging token from the last response; null means there is no next page, and startLoadingMore
     * then does nothing.
     */
    String nextPageToken;

    /**
     * context menu
     */
    private AppUserCommentInfo contextComment;

    /**
     * Set once login returns RESULT_OK and reported to the caller in finish.
     */
    boolean loggedIn = false;

    /**
     * The extras use the same keys onCreate reads back; the caller gets the count and login flag
     * in its onActivityResult under requestCode.
     */
    public static void start(final Activity context, final String bookId, final String chapterId, final String chapterTitle,
            final AppUserTopicCommentInfo topicInfo, final int requestCode) {
        Intent intent = new Intent(context, BookTopicInfoActivity.class);

        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("chapterTitle", chapterTitle);
        intent.putExtra("topicInfo", topicInfo);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);

        // Any exception while reading the extras finishes the activity before a layout is set;
        // finish still returns a result, with a count of 0.
        try {
            final Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra("bookId");
                chapterId = intent.getStringExtra("chapterId");
                chapterTitle = intent.getStringExtra("chapterTitle");
                topicInfo = intent.getParcelableExtra("topicInfo");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        textBuilder = new StringBuilder();
        comments = new LinkedList<AppUserCommentInfo>();
        pendingRequestIds = new LinkedList<Integer>();

        // The topic extra is required: this and almost every later step read topicInfo.
        commentCount = topicInfo.getCommentCount();

        setContentView(R.layout.book_topic_info);
        setTitle(chapterTitle);

        topicContainer = (LinearLayout) findViewById(R.id.linearLayout_topic);
        topicView = findViewById(R.id.topic_view);
        waitingView = findViewById(R.id.waiting);
        loadFailView = findViewById(R.id.load_fail);
        noDataView = findViewById(R.id.linearLayout_no_data);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Measured before either topic view is bound, because bindTopicView applies nameWidth to
        // both copies.
        nameWidth = measureNameWidth(topicInfo, inflater);
        topicHeader = inflater.inflate(R.layout.book_topic_list_item, null);
        topicHeader.setBackgroundColor(SkinManager.getInstance(this).getColor(R.color.book_topic_info_bg_color));

        commentList = (ListView) findViewById(R.id.listView_comment);
        // The header is added before setAdapter, which older ListView versions require.
        commentList.addHeaderView(topicHeader);

        commentAdapter = new ArticleCommentAdapter(this, comments);
        // Seeded with the topic's count; replaced by the server total when the first page arrives.
        commentAdapter.setLatestCount(commentCount);
        // Source type 2 with the book id, the same type later passed to requestTopicComments and
        // deleteComment.
        commentAdapter.setSourceInfo(2, bookId);
        commentAdapter.setSourceExtra(topicInfo.getTopicId());
        commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(scrollListener);
        commentList.setOnCreateContextMenuListener(contextMenuListener);
        commentList.setOnItemClickListener(commentClickListener);

        messageEdit = (EditText) findViewById(R.id.editText_message);
        // Tapping the box opens the writing activity instead of typing in place; null means a
        // top-level comment rather than a reply.
        messageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                MAStatistic.logCommentInputClick();
                writeComment(null);
            }
        });

        // Both copies are bound first, then avatars are loaded, because bindTopicView resets the
        // image to the placeholder and would overwrite a loaded avatar.
        bindTopicView(topicView);
        bindTopicView(topicHeader);
        loadTopicImages();

        // The callback is registered before the first request so its answer cannot be missed; it
        // is removed in onDestroy.
        SocialService.getInstance().addCallback(socialCallback);
        showWaiting();
        loadComments();
    }

    private void loadComments() {
        // The id is reset to -1 only by the list callbacks, so a second call while a request is
        // pending is ignored.
        if (firstRequestId == -1) {
            firstRequestId = SocialService.requestTopicComments(2, bookId, topicInfo.getTopicId());
        }
    }

    private void loadMoreComments() {
        if (moreRequestId == -1) {
            // Continues from the token of the last response, whether from the first page or a
            // later one.
            moreRequestId = SocialService.requestMoreComments(nextPageToken);
        }
    }

    private void showWaiting() {
        // Each of the first three states keeps topicContainer visible and hides the list, so the
        // standalone topic stays on screen.
        topicContainer.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
    }

    private void showLoadFail() {
        topicContainer.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
    }

    private void showNoData() {
        topicContainer.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
    }

    private void showCommentList() {
        // The container is hidden here because the topic then appears as the list header.
        topicContainer.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        commentList.setVisibility(View.VISIBLE);
    }

    /**
     * Fills one topic layout from topicInfo; called once for the standalone view and once for the
     * header, so both copies show identical data.
     */
    private void bindTopicView(final View view) {
        topicImage = (ShadowImageView) view.findViewById(R.id.topic_image);

        final ImageView iconMaster = (ImageView) view.findViewById(R.id.icon_master);
        final ImageView iconVip = (ImageView) view.findViewById(R.id.icon_vip_icon);
        final TextView name = (TextView) view.findViewById(R.id.topic_comment_name);
        final TextView textViewLevel = (TextView) view.findViewById(R.id.textView_level);
        final TextView commentCount = (TextView) view.findViewById(R.id.topic_comment_count_text);
        final TextView title = (TextView) view.findViewById(R.id.textView_title);
        final TextView content = (TextView) view.findViewById(R.id.textView_content);
        // Removes any line limit the shared item layout sets, so the full topic text shows.
        content.setMaxLines(Integer.MAX_VALUE);
        final TextView time = (TextView) view.findViewById(R.id.topic_comment_time);
        final View vGap = view.findViewById(R.id.linearLayout_gap);
        vGap.setVisibility(View.GONE);
        final ImageView iconTop = (ImageView) view.findViewById(R.id.imageView_top);

        String strName = topicInfo.getUserName();
        if (topicInfo.isAuthor()) {
            name.setText(Html.fromHtml(strName + getString(R.string.writer_self)));
        }
        else {
            name.setText(strName);
        }
        ((LinearLayout.LayoutParams) name.getLayoutParams()).width = nameWidth;

        final int masterLevel = topicInfo.getMasterLevel();
        // Only levels 1 to 10 get an icon, indexed from zero: level 3 uses MASTER_LEVEL_ICONS[2];
        // any other value hides the icon.
        if (masterLevel >= 1 && masterLevel <= 10) {
            iconMaster.setVisibility(View.VISIBLE);
            final SkinManager manager = SkinManager.getInstance(this);
            iconMaster.setImageDrawable(manager.getDrawable(AppConstants.MASTER_LEVEL_ICONS[masterLevel - 1]));
        }
        else {
            iconMaster.setVisibility(View.GONE);
        }

        final int level = topicInfo.getLevel();
        if (level > 0) {
            textViewLevel.setVisibility(View.VISIBLE);
            textViewLevel.setText("LV." + level);
        }
        else {
            textViewLevel.setVisibility(View.GONE);
        }

        title.setText(topicInfo.getTitle());
        content.setText(topicInfo.getContent());
        commentCount.setText(String.valueOf(topicInfo.getCommentCount()));
        time.setText(TimeUtil.formatTimestamp(this, topicInfo.getTime()));
        // Clears any tint and shows the placeholder until loadTopicImages supplies the avatar.
        topicImage.setColorFilter(null);
        topicImage.setImageResource(R.drawable.no_avatar);

        if (topicInfo.isVip()) {
            iconVip.setVisibility(View.VISIBLE);
        }
        else {
            iconVip.setVisibility(View.GONE);
        }

        // Both avatar and name open the topic author's home page.
        topicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                UserHomePageActivity.startWithUserId(BookTopicInfoActivity.this, topicInfo.getUserId());
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                UserHomePageActivity.startWithUserId(BookTopicInfoActivity.this, topicInfo.getUserId());
            }
        });

        // A top flag of exactly 1 shows the pin icon; any other value hides it.
        if (topicInfo.getTopFlag() == 1) {
            iconTop.setVisibility(View.VISIBLE);
        }
        else {
            iconTop.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the image in each copy explicitly, since topicImage alone only refers to whichever
     * copy was bound last.
     */
    private void loadTopicImages() {
        topicImage = (ShadowImageView) topicView.findViewById(R.id.topic_image);
        headerTopicImage = (ShadowImageView) topicHeader.findViewById(R.id.topic_image);

        final String url = topicInfo.getAvatarUrl();
        ImageUtilNew.loadAvatar(this, topicImage, url);
        ImageUtilNew.loadAvatar(this, headerTopicImage, url);
    }

    private void updateCommentCount() {
        final TextView commentCountText = (TextView) topicView.findViewById(R.id.topic_comment_count_text);
        final TextView commentCountText2 = (TextView) topicHeader.findViewById(R.id.topic_comment_count_text);
        // Negative counts are shown as 0 in both copies.
        if (commentCount < 0) {
            commentCountText.setText(String.valueOf(0));
            commentCountText2.setText(String.valueOf(0));
        }
        else {
            commentCountText.setText(String.valueOf(commentCount));
            commentCountText2.setText(String.valueOf(commentCount));
        }
    }

    private void writeComment(final AppUserCommentInfo inReplyTo) {
        // Request code 1000 routes the result to the posting branch in onActivityResult.
        WriteCommentActivity.launchFromTopic(this, topicInfo.getTopicId(), inReplyTo, 1000);
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

    private void startLoadingMore() {
        // Runs only when a next page exists and none is loading.
        if (nextPageToken != null && !loadingMore) {
            loadingMore = true;

            // The footer is inflated once and reused; the footer-count check keeps a second footer
            // from being added to the list.
            if (footerProgress == null) {
                final View view = LayoutInflater.from(this).inflate(R.layout.gentie_more_foot, null);
                if (commentList.getFooterViewsCount() == 0) {
                    commentList.addFooterView(view);
                }

                footerProgress = view.findViewById(R.id.foot_linear_progress);
            }

            footerProgress.setVisibility(View.VISIBLE);

            loadMoreComments();
        }
    }

    /**
     * 用户点击发布评论、登录消息
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1000 is the writing activity: on OK the text is posted with the optional reply id
        // and the request id is tracked; on cancel the draft text is put back into the edit box.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    final String inReplyToId = data.getStringExtra("extra_comment_id");
                    final String commentText = data.getStringExtra("extra_comment_text");
                    final int requestId = SocialService.commentOnBook(bookId, topicInfo.getTopicId(), inReplyToId, commentText);
                    pendingRequestIds.add(new Integer(requestId));
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    final String textToSave = data.getStringExtra("extra_comment_text");
                    if (messageEdit != null) {
                        messageEdit.setText(textToSave);
                    }
                }
            }
        }
        else if (requestCode == 1001) {
            // Code 1001 is login: on success the reply opens for selectedComment, the comment
            // tapped before login.
            if (resultCode == RESULT_OK) {
                loggedIn = true;
                writeComment(selectedComment);
            }
        }
    }

    @Override
    public void finish() {
        final Intent data = new Intent();
        data.putExtra("topic_commnet_count", commentCount);
        data.putExtra("has_login", loggedIn);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        final SocialService service = SocialService.getInstance();
        service.removeCallback(socialCallback);
    }

    /**
     * Inflates a throwaway item row, fills the name, level, VIP icon and count as bindTopicView
     * does, and measures each without limits. If the row would be wider than the screen, the name
     * gets whatever width remains; otherwise it wraps (-2).
     */
    private int measureNameWidth(final AppUserTopicCommentInfo topicInfo2, final LayoutInflater inflater) {
        int nameWidth = -2;

        final int screenWidth = PhoneUtil.getScreenSize(this)[0];
        final int leftPadding = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_head_container_left_padding);
        final int iconContainerWidth = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_icon_container_width);
        final int nameContainerLeftMargin = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_name_container_left_margin);
        final int vipLeftMargin = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_vip_left_margin);
        final int levelLeftMargin = getResources().getDimensionPixelSize(R.dimen.book_topic_list_item_level_left_margin);

        // topicInfoView

        final ViewGroup topicInfoView = (ViewGroup) inflater.inflate(R.layout.book_topic_list_item, null);
        final ImageView iconVip = (ImageView) topicInfoView.findViewById(R.id.icon_vip_icon);
        final TextView name = (TextView) topicInfoView.findViewById(R.id.topic_comment_name);
        final TextView textViewLevel = (TextView) topicInfoView.findViewById(R.id.textView_level);
        final View commentCountView = topicInfoView.findViewById(R.id.topic_comment_count);

        String strName = topicInfo2.getUserName();
        if (topicInfo2.isAuthor()) {
            name.setText(Html.fromHtml(strName + getString(R.string.writer_self)));
        }
        else {
            name.setText(strName);
        }

        final int level = topicInfo2.getLevel();
        if (level > 0) {
            textViewLevel.setVisibility(View.VISIBLE);
            textViewLevel.setText("LV." + level);
        }
        else {
            textViewLevel.setVisibility(View.GONE);
        }

        if (topicInfo2.isVip()) {
            iconVip.setVisibility(View.VISIBLE);
        }
        else {
            iconVip.setVisibility(View.GONE);
        }

        final TextView commentCountText = (TextView) commentCountView.findViewById(R.id.topic_comment_count_text);
        final int commentCount = topicInfo2.getCommentCount();
        if (commentCount > 0) {
            commentCountText.setText(String.valueOf(commentCount));
        }
        else {
            commentCountText.setText("0");
        }

        name.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int nameMeasuredWidth = name.getMeasuredWidth();

        int levelMeasuredWidth = 0;
        if (level > 0) {
            textViewLevel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            levelMeasuredWidth = textViewLevel.getMeasuredWidth() + levelLeftMargin;
        }

        int vipMeasuredWidth = 0;
        if (topicInfo2.isVip()) {
            iconVip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            vipMeasuredWidth = iconVip.getMeasuredWidth() + vipLeftMargin;
        }

        commentCountView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int commentCountMeasuredWidth = commentCountView.getMeasuredWidth();

        // Example: screen 720, padding 20, icon box 100, name margin 10, level 60, VIP 40, count
        // 80 and a 500 px name total 810 > 720, so the name gets 720-20-100-10-60-40-80 = 410.
        if ((leftPadding + iconContainerWidth + nameContainerLeftMargin + nameMeasuredWidth + levelMeasuredWidth + vipMeasuredWidth + commentCountMeasuredWidth) > screenWidth) {
            nameWidth = screenWidth - leftPadding - iconContainerWidth - nameContainerLeftMargin - levelMeasuredWidth - vipMeasuredWidth
                    - commentCountMeasuredWidth;
            // If the other parts alone fill the screen, the remainder is zero or negative and the
            // name falls back to wrapping.
            if (nameWidth <= 0) {
                nameWidth = -2;
            }
        }

        return nameWidth;
    }

    /**
     * 点击评论列表事件
     */
    AdapterView.OnItemClickListener commentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long arg3) {
            // Position 0 is the topic header, so only later positions map to a comment, at adapter
            // index position - 1.
            if (position > 0) {
                selectedComment = commentAdapter.getComment(position - 1);
                if (selectedComment != null) {
                    // A logged-out user is sent to login with code 1001; the reply opens after
                    // that returns.
                    if (!PRISService.getInstance().isLoggedIn()) {
                        LoginCollectionActivity.startForResult(BookTopicInfoActivity.this, 28, 1001);
                    }
                    else {
                        writeComment(selectedComment);
                    }

                }
            }
        }
    };

    /**
     * 处理评论上下文菜单
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Subtracts one for the header; the bounds check also rejects the header and any
            // footer row.
            final int position = info.position - 1;
            if (position >= 0 && position < commentAdapter.getCount()) {
                contextComment = commentAdapter.getComment(position);
                if (contextComment != null) {
                    menu.setHeaderTitle(getString(R.string.talk_item_operate));
                    menu.add(0, 0, 0, getString(R.string.operate_copy)).setOnMenuItemClickListener(menuItemListener);

                    // 如果是自己的评论，可以删除，不然不能删除
                    if (contextComment.getUserId().equals(PRISService.getInstance().getAccountId())) {
                        menu.add(0, 1, 0, getString(R.string.operate_delete)).setOnMenuItemClickListener(menuItemListener);
                    }
                }
            }
        }
    };

    /**
     * 上边点击处理事件
     */
    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem menuItem) {
            // Item 0 copies and item 1 deletes the contextComment stored when the menu was built;
            // the delete result arrives in onCommentDeleted.
            switch (menuItem.getItemId()) {
                case 0:
                    // clip to board
                    final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(contextComment.getComment());
                    break;
                case 1:
                    final int requestId = SocialService.deleteComment(bookId, 2, contextComment.getCommentId(), topicInfo.getTopicId());
                    pendingRequestIds.add(new Integer(requestId));
                    break;
            }
            return true;
        }
    };

    /**
     * 滚动到底部时加载更多
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // Fires when the last row, header and footer included, is visible; startLoadingMore
            // then decides whether a page is really needed.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                startLoadingMore();
            }
        }
    };

    /**
     * 社交处理
     */
    SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onCommentListLoaded(final int seqId, final List<AppUserCommentInfo> commentList, final int totalCount, final String nextToken) {
            // Answers for other requests, including other screens sharing the service, are
            // ignored.
            if (firstRequestId != seqId) {
                return;
            }
            firstRequestId = -1;

            // The token is stored before the empty check, so an empty first page still sets up
            // paging state.
            nextPageToken = nextToken;

            // A non-empty page switches to the list, sets the server total on the adapter and
            // replaces its contents; an empty or null page shows the no-data state.
            if (commentList != null && commentList.size() > 0) {
                showCommentList();
                commentAdapter.setLatestCount(BookTopicInfoActivity.this.commentCount);
                commentAdapter.setLatestCount(totalCount);
                commentAdapter.clearComments();
                commentAdapter.addComments(commentList);
            }
            else {
                showNoData();
            }
        }

        @Override
        public void onCommentListFailed(final int seqId, final int errorId, final String errorMessage) {
            if (firstRequestId != seqId) {
                return;
            }
            firstRequestId = -1;

            // The failure view is shown and the error dialog raised; firstRequestId is already
            // reset, so a new load can be requested.
            showLoadFail();
            DialogUtils.showErrorDialog(BookTopicInfoActivity.this, errorId);
        }

        @Override
        public void onCommentsLoaded(final int seqId, final boolean success, final List<AppUserCommentInfo> commentList, final String nextToken) {
            if (moreRequestId != seqId) {
                return;
            }

            // Resetting both flags lets the scroll listener request the next page; a null token
            // stops paging.
            moreRequestId = -1;
            loadingMore = false;

            nextPageToken = nextToken;

            commentAdapter.addComments(commentList);

            if (footerProgress != null) {
                footerProgress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCommentsFailed(final int seqId, final boolean success, final int errorId, final String errorMessage) {
            if (moreRequestId != seqId) {
                return;
            }

            // The token is kept unchanged, so scrolling to the end again retries the same page.
            moreRequestId = -1;
            loadingMore = false;

            if (footerProgress != null) {
                footerProgress.setVisibility(View.GONE);
            }

            DialogUtils.showErrorDialog(BookTopicInfoActivity.this, errorId);
        }

        @Override
        public void onCommentDeleted(final int seqId, final String commentId) {
            // Boxing the id makes List.remove match by value instead of treating the int as an
            // index.
            if (pendingRequestIds.remove(new Integer(seqId))) {
                commentAdapter.removeComment(commentId);
                commentAdapter.notifyDataSetChanged();

                // Deleting the last comment switches back to the no-data state.
                if (commentAdapter.getCommentCount() == 0) {
                    showNoData();
                }

                // The count never drops below zero, even if the server total was already 0.
                if (BookTopicInfoActivity.this.commentCount > 0) {
                    --BookTopicInfoActivity.this.commentCount;
                }

                updateCommentCount();
            }
        }

        @Override
        public void onCommentDeleteFailed(final int seqId, final int errorId, final String errorMessage) {
            if (pendingRequestIds.remove(new Integer(seqId))) {
                ToastUtils.showToast(BookTopicInfoActivity.this, R.string.operate_delete_fail);
            }
        }

        @Override
        public void onCommentPosted(final int seqId, final AppUserCommentInfo comment, final AppPromptInfo promptInfo, final boolean isReply) {
            // A server prompt takes priority over the plain reply or comment toast.
            if (pendingRequestIds.remove(new Integer(seqId))) {
                if (promptInfo != null) {
                    ToastUtils.showPromptToast(PrisAppLike.getApp(), promptInfo);
                }
                else if (isReply) {
                    ToastUtils.showToastWithDuration(BookTopicInfoActivity.this, R.string.article_reply_ok_toast, Toast.LENGTH_SHORT);
                }
                else {
                    ToastUtils.showToastWithDuration(BookTopicInfoActivity.this, R.string.article_comment_ok_toast, Toast.LENGTH_SHORT);
                }

                // Clears both the edit box draft and the saved failed-post draft after a
                // successful post.
                messageEdit.setText(null);
                PrefConfig.setCommentFailSave(null);

                // The list is shown even if it was in the no-data state, because the new comment
                // makes it non-empty.
                if (comment != null) {
                    showCommentList();
                    commentAdapter.addComment(comment);
                    ++BookTopicInfoActivity.this.commentCount;
                    updateCommentCount();
                }
            }
        }

        @Override
        public void onCommentPostFailed(final int seqId, final int errorId, final String errorMessage, final boolean isReply) {
            // The dialog shows the server's message along with the error id; the draft is not
            // restored here.
            if (pendingRequestIds.remove(new Integer(seqId))) {
                DialogUtils.showErrorDialogWithMessage(BookTopicInfoActivity.this, errorId, errorMessage);
            }
        }
    };

}

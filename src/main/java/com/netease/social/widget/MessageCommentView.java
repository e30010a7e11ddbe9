/*
 * Shows the signed-in user's comment messages in a pull-to-refresh list, alongside login, loading
 * and empty panels; each show method leaves exactly one of the four visible. bindIntent drives the
 * first load. SocialService answers through socialCallback, which matches each reply against
 * requestId or pendingIds and fills the comments vector the adapter renders. Tapping a row or a
 * region inside it opens an operation menu, a reply box or the comment's source; the reply box
 * follows the soft keyboard through resize events relayed to handler. Unread state arrives through
 * onNewMessage and is acted on in bindIntent or startLoading; refreshView unregisters the callback
 * and clears handler, so no result reaches this view afterwards.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PullDataAlarmManager;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.dialog.CustomListDialog;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshListView;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppMyCommentLine;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.MessageActivity;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.social.activity.adapter.CommentAdapter;

import java.util.List;
import java.util.Vector;

public class MessageCommentView extends AbstractChooseView implements View.OnClickListener,
        MessageCommentItemView.OnClickAreaListener {

    LinearLayout loginLayout;
    
    TextView emptyText;
    
    View loadingView;
    
    FrameLayout listRegion;
    
    PullToRefreshListView listView;
    
    CommentAdapter adapter;
    
    LinearLayout loadMoreLayout;
    
    LinearLayout editRegion;
    
    EditText inputEdit;
    
    View helpView;
    
    private String refreshTimeText;
    
    private Context context;
    
    /**
     * True until the first bindIntent call; while it is true, user-info loads and startLoading
     * trigger no refresh.
     */
    boolean firstLoad = true;
    
    /**
     * Set by onNewMessage when unread comments arrive and cleared by any fresh load; bindIntent
     * and startLoading refresh only while it is set.
     */
    boolean hasNewMessage = false;
    
    /**
     * Index into comments of the row being acted on; handler scrolls to this value plus one, which
     * is that row's list position.
     */
    int selectedPosition;
    
    AppMyComment selectedComment;
    
    /**
     * Request ids of replies sent from this view, so onCommentPostFailed reports only failures for
     * its own replies.
     */
    Vector<Integer> pendingIds;
    
    /**
     * Id of the single list request in flight, or -1 when none; requestLatest and requestMore
     * issue nothing while it is set, and callbacks carrying any other id are ignored.
     */
    int requestId = -1;
    
    /**
     * Cursor for the next page from the last successful load; null or empty means no more pages,
     * so reaching the end of the list loads nothing.
     */
    String nextCursor;
    
    Vector<AppMyComment> comments;
    
    /**
     * Position of the last visible list row, updated on every scroll and checked when scrolling
     * stops.
     */
    int lastVisibleIndex;
    
    /**
     * Last state relayed through handler: 0 after the layout shrank with the soft input up, 1
     * after it returned to full height; it starts at 1.
     */
    int inputState = 1;
    
    /**
     * Height of the layout at its first size change, which serves as the full height with no soft
     * input shown.
     */
    int fullHeight;
    
    /**
     * Applies resize results on the thread that created this view: arg1 0 shows helpView and
     * scrolls the selected row back into view, and any other value hides the reply box and
     * helpView.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    inputState = msg.arg1;
                    if (msg.arg1 == 0) {
                        helpView.setVisibility(View.VISIBLE);
                        listView.getRefreshableView().setSelection(selectedPosition + 1);
                    } else {
                        editRegion.setVisibility(View.GONE);
                        helpView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
        
        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
            // The first size change, from 0x0, records the full height; any change from a zero
            // dimension stops here without sending anything.
            if (oldw == 0 && oldh == 0) {
                fullHeight = h;
            }
            if (oldw == 0 || oldh == 0) {
                return ;
            }
            Message msg = new Message();
            msg.what = 0;
            // Example with a full height of 1000: shrinking to 600 sends arg1 0, growing back to
            // 1000 sends arg1 1, and growing only to 800 sends nothing, so the reply box stays
            // open.
            if (h < oldh) {
                msg.arg1 = 0;
                handler.sendMessage(msg);
            } else if (h > oldh) {
                // 高度恢复为全屏
                if (h == fullHeight) {
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    };
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // List positions are one ahead of comments indexes, so position 1 maps to index 0;
            // position 0 and the footer fall outside the range, and divider rows are skipped as
            // well.
            selectedPosition = arg2 - 1;
            if (selectedPosition >= 0 && selectedPosition < adapter.getCount() && 
                    (!(comments.get(selectedPosition) instanceof AppMyCommentLine))) {
                selectedComment = comments.get(selectedPosition);
                showOperateDialog();

                PrisStatistic.logEvent(4131);
            }
        }
    };
    
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int a, int b) {
            // a is the number of visible rows, so this is the last visible position; for example,
            // first row 5 with 8 visible gives 12.
            lastVisibleIndex = firstVisibleItem + a - 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
            // More is requested only once scrolling stops with the last visible position at count
            // plus two and a cursor left; with 10 rows that position is 12.
            int end = adapter.getCount() + 2;
            if (arg1 != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            if (lastVisibleIndex == end && !TextUtils.isEmpty(nextCursor)) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                requestMore();
            }
        }
    };
    
    SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onMyCommentsFailed(int reqId, boolean loadMore, int errorCode,
                String errorMessage) {
            // Replies to an older or superseded request are dropped; clearing requestId lets the
            // next request go out.
            if (reqId == requestId) {
                requestId = -1;
                if (loadMore) {
                    loadMoreLayout.setVisibility(View.GONE);
                    ToastUtils.showToast(context, R.string.error_ui_without_net);
                    DialogUtils.showErrorDialogWithMessage(context, errorCode, errorMessage);
                } else {
                    // A failed refresh replaces whatever list was shown with the empty panel and
                    // ends the pull animation.
                    showEmpty();
                    listView.onRefreshComplete();
                    DialogUtils.showErrorDialogWithMessage(context, errorCode, errorMessage);
                }
            }
        }

        @Override
        public void onMyCommentsLoaded(int reqId, boolean loadMore, List<AppMyComment> result,
                String nextKey) {
            if (reqId == requestId) {
                requestId = -1;
                // The cursor is replaced even for an empty page, so a null or empty key ends
                // paging.
                nextCursor = nextKey;
                if (loadMore) {
                    loadMoreLayout.setVisibility(View.GONE);
                    if (result.size() > 0) {
                        comments.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (result.size() > 0) {
                        // A fresh load replaces the list instead of merging into it, so comments
                        // holds exactly result and the indexes below line up.
                        comments.removeAllElements();
                        comments.addAll(result);
                        String key = PRISService.getInstance().getAccountId();
                        // The previous last-read id is read before it is overwritten with the
                        // newest comment's id, so this load can still find where the unread
                        // comments end.
                        String lastRead = PrefConfig.getLastReadMessageInfo(key);
                        if (result.get(0) != null && result.get(0).getCommentInfo() != null) {
                            PrefConfig.setLastReadMessageInfo(key, result.get(0).getCommentInfo().getCommentId());
                        }
                        if (!TextUtils.isEmpty(lastRead)) {
                            // A divider row goes in front of the previously last-read comment when
                            // at least two newer ones sit above it; for example, with lastRead at
                            // index 3, indexes 0 to 2 are new and the divider lands at 3. At index
                            // 0 or 1, or when lastRead is not in this page, no divider is added.
                            for (int i = 0; i < result.size(); i++) {
                                AppMyComment comment = result.get(i);
                                if (comment != null && comment.getCommentInfo() != null && lastRead.equals(comment.getCommentInfo().getCommentId())) {
                                    if (i > 1) {
                                        comments.add(i, new AppMyCommentLine());
                                    }
                                    break;
                                }
                            }
                        }
                        showList();
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    } else {
                        showEmpty();
                    }
                    // Any fresh load, empty or not, counts as reading: the unread flag is cleared
                    // and the stored new-message comment count is reset to 0.
                    hasNewMessage = false;
                    AppNewMessage message = PullDataAlarmManager.getInstance().getNewMessage();
                    if (message != null) {
                        message.setCommentCount(0);
                        SocialService.saveNewMessage(message);
                    }
                }
            }
            
        }

        @Override
        public void onLoginResult(int reqId, int errorCode, LoginResult filterResult,
                String errorMessage) {
        }

        @Override
        public void onCommentPostFailed(int reqId, int errorCode,
                String errorMessage, boolean authError) {
            if (pendingIds.contains(reqId)) {
                // Boxing reqId makes Vector remove the matching element rather than the element at
                // index reqId.
                pendingIds.remove(new Integer(reqId));
                DialogUtils.showErrorDialogWithMessage(context, errorCode, errorMessage);
            }
        }

        @Override
        public void onUserInfoLoaded(int reqId, AppUserInfo userInfo) {
            // Before the first bindIntent nothing happens; afterwards every user-info load reloads
            // the list from the top.
            if (!firstLoad) {
                requestLatest();
                showLoading();
            }
        }

        @Override
        public void onNewMessageFailed(int reqId, int errorCode, String errorMessage) {
        }

        @Override
        public void onNewMessage(int id, AppNewMessage message, boolean flag) {
            // Only sets the flag, and the reload happens later in bindIntent or startLoading; a
            // true flag or a zero count leaves the flag as it is.
            if (!flag && message.getCommentCount() > 0) {
                hasNewMessage = true;
            }
        }
        
    };

    public MessageCommentView(Context context) {
        super(context);
        
        this.context = context;
        
        initView();
    }
    
    public void initView() {
        // comments is handed to the adapter once below; later loads change this vector in place
        // and call notifyDataSetChanged instead of passing a new list.
        pendingIds = new Vector<Integer>();
        comments = new Vector<AppMyComment>();
        
        refreshTimeText = context.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The root is a ResizeLayout so that height changes from the soft input reach
        // resizeListener.
        ResizeLayout resizeLayout = (ResizeLayout) inflater.inflate(R.layout.social_message_comment, null);
        resizeLayout.setOnResizeListener(resizeListener);
        addView(resizeLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        // All four panels start hidden until bindIntent reveals one through a show method.
        loadingView = resizeLayout.findViewById(R.id.include_loading);
        loadingView.setVisibility(View.GONE);
        
        loginLayout = (LinearLayout) resizeLayout.findViewById(R.id.linearLayout_comment_login);
        loginLayout.setVisibility(View.GONE);
        Button loginButton = (Button) resizeLayout.findViewById(R.id.button_comment_login);
        loginButton.setOnClickListener(this);
        
        emptyText = (TextView) resizeLayout.findViewById(R.id.textView_none_comment);
        emptyText.setVisibility(View.GONE);
        
        listRegion = (FrameLayout) resizeLayout.findViewById(R.id.frameLayout_listView_region);
        listRegion.setVisibility(View.GONE);
        
        listView = (PullToRefreshListView) resizeLayout.findViewById(R.id.refreshableListView_comment);
        // Pulling down asks for the newest page, and requestLatest issues nothing if a request is
        // already in flight. Pull-up does nothing, because further pages come from the scroll
        // listener.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestLatest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnScrollListener(scrollListener);
        // The footer stays in the list permanently; only its inner load-more layout is shown or
        // hidden.
        LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.social_message_comment_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.linearLayout_load_more);
        listView.getRefreshableView().addFooterView(footerView);
        loadMoreLayout.setVisibility(View.GONE);
        adapter = new CommentAdapter(context);
        adapter.setComments(comments);;
        adapter.setClickAreaListener(this);
        listView.setAdapter(adapter);
        
        editRegion = (LinearLayout) resizeLayout.findViewById(R.id.linearLayout_edit_region);
        editRegion.setVisibility(View.GONE);
        
        helpView = resizeLayout.findViewById(R.id.view_listView_help);
        helpView.setVisibility(View.GONE);
        // helpView is shown while the layout is shrunk; a tap on it hides it and the soft input,
        // and returning true consumes the touch so it is not passed on.
        helpView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                helpView.setVisibility(View.GONE);
                hideInputMethod();
                return true;
            }
        });
        
        inputEdit = (EditText) resizeLayout.findViewById(R.id.editText_message);
        
        final Button sendButton = (Button) resizeLayout.findViewById(R.id.button_send);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        // Send is enabled only when the text has a non-space character; sendComment checks the
        // same rule again.
        inputEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        
        // Registered last, once every view the callbacks touch exists; refreshView removes it.
        SocialService.getInstance().addCallback(socialCallback);
    }
    
    /**
     * 
     * <b>功能描述：</b>显示菜单 <br>
     */
    private void showOperateDialog() {
        // Builds the action menu for the tapped comment, keyed on source type (2 book, 0 news, 1
        // subscribe, 4 topic, per the array names). An already-replied comment gets the no_reply
        // menu, and so does a missing comment, which offers no reply.
        boolean replied = true;
        if (selectedComment.getCommentInfo() != null) {
            replied = selectedComment.getCommentInfo().isSelf();
        }
        int id = 0;
        switch (selectedComment.getActionInfo().getActionType()) {
            case 2:
                id = replied ? 
                        R.array.operate_book_in_my_comment_no_reply :
                        R.array.operate_book_in_my_comment;
                break;
            case 0:
                id = replied ? 
                        R.array.operate_news_in_my_comment_no_reply :
                        R.array.operate_news_in_my_comment;
                break;
            case 1:
                id = replied ? 
                        R.array.operate_subscribe_in_my_comment_no_reply :
                        R.array.operate_subscribe_in_my_comment;
                break;
            case 4:
                id = replied ? 
                        R.array.operate_topic_in_my_comment_no_reply :
                        R.array.operate_topic_in_my_comment;
                break;
            default:break;
        }
        // Copied into a final local so the anonymous listener can read it.
        final boolean hasReply = replied;
        CustomListDialog.showList(context, R.string.talk_item_operate, id, new CustomListDialog.DialogListener() {
            
            @Override
            public void onItemSelected(int operateId) {
                // On a reply-capable menu, item 0 opens the reply box and any other item opens the
                // source; on a no_reply menu, every item opens the source.
                if (hasReply || operateId != 0) {
                    openSource();
                } else {
                    showReplyInput();
                }
            }
        });
    }
    
    
    /**
     * Puts the commented user's name into the hint, then shows and focuses the reply box; the soft
     * input follows 200 ms later. Callers must make sure getCommentInfo is not null.
     */
    private void showReplyInput() {
        inputEdit.setHint(
                context.getString(R.string.reply_some_one, 
                        selectedComment.getCommentInfo().getUserName()));
        editRegion.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        showSoftInputDelayed();
    }
    
    private void openSource() {
        // Action type 2 opens the item page by book id, 1 by source item id, and 4 opens the
        // getZhuantiInfo URL in the browser; type 0 and any other type open nothing.
        switch(selectedComment.getActionInfo().getActionType()) {
            case 2:
                SubsInfoActivity.launchById(context, selectedComment.getActionInfo().getBookInfo().getId(), false);
                break;
            case 1:
                SubsInfoActivity.launchById(context, selectedComment.getActionInfo().getSourceInfo().getItemId(), false);
                break;
            case 4:
                BrowserActivity.startBrowser(context, selectedComment.getActionInfo().getZhuantiInfo().getUrl(), 0, 40);
                break;
            default:break;
        }
    }
    
    private void requestLatest() {
        // -1 means idle, so at most one list request runs at a time; the returned id is what the
        // callbacks match against.
        if (requestId == -1) {
            requestId = SocialService.getMyComments();
        }
    }
    
    private void requestMore() {
        // Same guard as requestLatest, asking for the page after nextCursor.
        if (requestId == -1) {
            requestId = SocialService.getMoreMyComments(nextCursor);
        }
    }
    
    private void showSoftInputDelayed() {
        // Posted on handler, so refreshView's removeCallbacksAndMessages cancels it if it has not
        // run yet.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                ((MessageActivity)context).showSoftInput(inputEdit);
            }
        }, 200);
    }
    
    /**
     * Both soft-input helpers cast context to MessageActivity, so this view must be created with
     * that activity as its context or they throw ClassCastException.
     */
    private void hideInputMethod() {
        ((MessageActivity)context).hideSoftInput(inputEdit);
    }

    @Override
    public void refreshView() {
        // Despite its name, this tears the view down: it closes the soft input if it is up,
        // unregisters and drops socialCallback, and clears every pending handler message and
        // runnable.
        if (inputState == 0) {
            hideInputMethod();
        }
        SocialService.getInstance().removeCallback(socialCallback);
        socialCallback = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setupViews() {
        // Closes the soft input and the reply box if they were left open.
        if (inputState == 0) {
            hideInputMethod();
            editRegion.setVisibility(View.GONE);;
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void bindIntent(Intent intent) {
        // The first bind chooses between the login panel and an initial load.
        if (firstLoad) {
            // 首次加载数据
            firstLoad = false;
            if (!PRISService.getInstance().isLoggedIn()) {
                showLogin();
            } else {
                requestLatest();
                showLoading();
            }
        } else {
            // Later binds set the adapter again while the list is visible, and refresh only if new
            // comments were flagged.
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setAdapter(adapter);
            }
            if (hasNewMessage) {
                refreshIfNeeded();
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void clearSelection() {
        // Only asks the rows to redraw; the data stays as it is.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Each show method makes one panel visible and hides the other three.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        listRegion.setVisibility(View.GONE);
    }
    
    private void showLogin() {
        loadingView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        listRegion.setVisibility(View.GONE);
    }
    
    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        listRegion.setVisibility(View.GONE);
    }
    
    private void showList() {
        loadingView.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        listRegion.setVisibility(View.VISIBLE);
    }
    
    private void sendComment() {
        String content = inputEdit.getText().toString();
        if (content.trim().length() == 0) {
            ToastUtils.showToast(context, R.string.unable_send_empty_message_prompt);
        } else {
            // The reply id goes into pendingIds so a failure for it can be reported; the box and
            // the soft input close at once, before any result arrives.
            int id = SocialService.replyComment(selectedComment, content);
            pendingIds.add(id);
            editRegion.setVisibility(View.GONE);
            hideInputMethod();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_send:
                // 发表评论
                sendComment();
                break;
            case R.id.button_comment_login:
                LoginCollectionActivity.startWithDefaultMode(context);
                break;
            default:break;
        }
    }

    @Override
    public void startLoading() {
        // Same as the later-bind branch of bindIntent, without setting the adapter again.
        if (!firstLoad && hasNewMessage) {
            refreshIfNeeded();
        }
    }
    
    private void refreshIfNeeded() {
        // The visible panel stands for the state. While loading, nothing is done; an empty panel
        // starts a request and shows loading; a visible list is scrolled to the top and put into
        // its refreshing state. With the login panel showing, nothing happens.
        if (loadingView.getVisibility() == View.VISIBLE) {
            // 正在加载则不做任何处理
        } else {
            if (emptyText.getVisibility() == View.VISIBLE) {
                // 如果为空显示显示Loading页面自动加载
                requestLatest();
                showLoading();
            } else if (listRegion.getVisibility() == View.VISIBLE) {
                listView.getRefreshableView().setSelection(0);
                listView.setRefreshing();
            }
        }
    }

    @Override
    public void release() {
        if (getChildAt(0) != null) {
            // Reapplies the skin's background color to the root layout, then redraws the rows.
            getChildAt(0).setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.message_comment_item_background_color));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickArea(int buttonId, AppMyComment comment, int position) {
        // A tap on a region inside a row takes its comment and position from the row itself rather
        // than from the list click.
        selectedPosition = position;
        selectedComment = comment;
        PrisStatistic.logEvent(4131);

        MAStatistic.logEvent("d5-4", new String[]{"comment"});
        switch (buttonId) {
            // Case 0 opens the author's home page unless the comment is anonymous, case 1 opens
            // the reply box only for another user's comment, and case 2 opens the source.
            case 0:// 头像
                if (!selectedComment.getCommentInfo().isAnonymous()) {
                    UserHomePageActivity.startWithUserInfo(context, selectedComment.getCommentInfo().toUserInfo());
                }
                break;
            case 1:// 评论
                // A missing comment offers no reply.
                if (selectedComment.getCommentInfo() != null && !selectedComment.getCommentInfo().isSelf()) {
                    showReplyInput();
                }
                break;
            case 2:// 原文
                openSource();
                break;

            default:
                break;
        }
    }
}

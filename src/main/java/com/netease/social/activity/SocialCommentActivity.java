/*
 * Shows the comment list for one target (id, type and starting count read from the launch intent),
 * lets the user post a comment or a reply, copy a comment or delete their own, and keeps unsent
 * text as a draft between visits. Requests go out through SocialService, which returns a request
 * id. Results come back through commentListener, and each handler acts only when that id equals
 * requestId, so only the most recent request's outcome is applied. Paging is driven by the scroll
 * listener: it asks for the next page with nextCursor, loadingMore blocks duplicate requests, and
 * the footer view is shown while more pages exist. A failed post, or leaving the screen, stores
 * the text in PrefConfig as one string joining target id, reply id and text with "_#&", and
 * onCreate restores it only when the target id matches.
 */
package com.netease.social.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.adapter.ArticleCommentAdapter;
import com.netease.pris.activity.dialog.ConfirmDialog;
import com.netease.pris.activity.view.CommentModalView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.service.account.AccountManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The activity is itself the click listener for the send and cancel buttons, handled in onClick.
 */
public class SocialCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 获取下一页评论数据 游标
     * */
    private String nextCursor = null;
    /**
     * 是否正在加载更多 如果正在加载更多时 用户再次下拉到底部 不保存请求
     * */
    private boolean loadingMore = false;

    /**
     * 评论列表
     **/
    private LinkedList<AppUserCommentInfo> comments = new LinkedList<AppUserCommentInfo>();

    /**
     * 评论适配器
     **/
    private ArticleCommentAdapter commentAdapter;

    /**
     * 被评论文章ID
     */
    private String targetId;
    /**
     * 被评论文章类型
     *  */
    private int targetType;

    /**
     * 请求 ID
     **/
    private int requestId = -1;

    /**
     * 评论框
     **/
    private EditText inputEditText;

    /**
     * 评论列表
     **/
    private ListView commentList;

    /**
     * 评论Footer
     **/
    private View footerView;

    /**
     * 正在加载界面
     **/
    private View loadingView;

    /**
     * 评论为空时显示
     **/
    private View emptyView;

    /**
     * 评论空状态文字
     **/
    private TextView statusText;

    /**
     * 输入法模态
     **/
    private CommentModalView commentModal;

    /**
     * 评论个数
     **/
    private TextView commentCountView;

    /**
     * 取消评论
     **/
    private TextView cancelButton;

    /**
     * 发送按钮
     */
    private Button sendButton;

    /**
     * 回复评论的ID
     **/
    private String replyToId;

    /**
     * 评论数量
     */
    private int commentCount;

    /**
     * 是否正在回复
     ***/
    private boolean isReplying;

    /*
     * 选中评论下标，回复时用于定位到该评论的位置
     */
    private int selectedPosition;

    /**
     * 长按保持的数据
     **/
    private AppUserCommentInfo selectedComment;

    /**
     * 待发送评论
     **/
    private String pendingContent;

    /**
     * Message 0 scrolls the list back to selectedPosition, the comment being replied to. It is
     * sent from the comment modal's size listener in initListeners.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                commentList.setSelection(selectedPosition);
            }
        }
    };

    
    /**
     * 监听获取评论
     * */
    SocialCallback commentListener = new SocialCallback() {

        @Override
        public void onCommentsLoaded(int reqId, boolean isLoadMore, List<AppUserCommentInfo> reply, String cursor) {
            // Responses to any request but the latest are dropped, because every load, post and
            // delete overwrites requestId.
            if(reqId == requestId) {
                // An empty first page means there are no comments at all. An empty later page
                // falls through to the else branch, so loadingMore is still reset.
                if(!isLoadMore && (reply == null || reply.size() == 0)) {
                    showEmptyState(false);
                    commentList.setVisibility(View.GONE);
                } else {
                    loadingMore = false;
                    // The new cursor is kept only when it is non-empty and differs from the one
                    // just used. For example, asking with "abc" and getting "abc" back sets
                    // nextCursor to null, so no footer is added and onScroll stops requesting
                    // pages.
                    String curNextCursor = nextCursor;
                    nextCursor = null;
                    if(!TextUtils.isEmpty(cursor)) {
                        if(cursor.equals(curNextCursor)) {
                            nextCursor = null;
                        } else {
                            nextCursor = cursor;
                        }
                    } else {
                        nextCursor = null;
                    }

                    if(!isLoadMore) {
                        // For the first page the footer is attached before setAdapter, and only
                        // when a second page exists.
                        if(nextCursor != null)
                            commentList.addFooterView(footerView);
                        refreshComments(reply, isLoadMore);
                        commentList.setAdapter(commentAdapter);
                        if(commentAdapter.getCount() > 0) {
                            loadingView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);
                        } else {
                            showEmptyState(false);
                            commentList.setVisibility(View.GONE);
                        }
                    } else {
                        // On later pages the footer is removed first and re-added only if another
                        // page remains. This keeps it as the last row and drops it once paging
                        // ends.
                        if(commentList.getFooterViewsCount() > 0) {
                            commentList.removeFooterView(footerView);
                        }
                        refreshComments(reply, isLoadMore);
                        if(nextCursor != null)
                            commentList.addFooterView(footerView);
                    }
                }
            }
        }

        @Override
        public void onCommentsFailed(int reqId, boolean isLoadMore, int errorCode, String errorMsg) {
            if (reqId == requestId) {
                DialogUtils.showErrorDialogWithMessage(SocialCommentActivity.this, errorCode, errorMsg);
                loadingMore = false;

                // A failed later page only removes the loading footer and keeps the rows already
                // shown. A failed first load shows the error text in the empty view.
                if (isLoadMore)
                    commentList.removeFooterView(footerView);
                else
                    showEmptyState(true);
            }
        }

        @Override
        public void onCommentPosted(int reqId, 
                AppUserCommentInfo comment, AppPromptInfo promptInfo, boolean isReply) {
            if (reqId == requestId) {
                // A success without a comment object changes nothing here.
                if (comment == null) {
                    return;
                }

                if (promptInfo != null) {
                    ToastUtils.showPromptToast(PrisAppLike.getApp(), promptInfo);
                } else {
                    if (isReply) {
                        ToastUtils.showToastWithDuration(SocialCommentActivity.this, R.string.reply_comment_succeed, 0);
                    } else {
                        ToastUtils.showToastWithDuration(SocialCommentActivity.this, R.string.comment_succeed, 0);
                    }
                }

                // The stored draft is cleared because its text has now been posted.
                PrefConfig.setCommentFailSave(null);
                if (commentAdapter != null) {
                    commentAdapter.addComment(comment);
                    // The local count goes up by one instead of being reloaded, and the header
                    // shows it as 评论(n).
                    commentCount++;

                    commentCountView.setText("评论(" + commentCount + ")");

                    emptyView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    commentList.setAdapter(commentAdapter);
                    commentList.setVisibility(View.VISIBLE);
                }
                
                // Re-enables the input that onClick disabled, clears the text and drops the reply
                // target, so the next send is a top-level comment.
                setInputEnabled(true);
                inputEditText.setText(null);
                replyToId = null;
            }
        }

        @Override
        public void onCommentPostFailed(int reqId, int errorCode, String errorMsg, boolean isReply) {
            if (reqId == requestId) {
                if (isReply) {
                    ToastUtils.showToast(SocialCommentActivity.this, R.string.reply_comment_failed);
                } else {
                    ToastUtils.showToast(SocialCommentActivity.this, R.string.failed_comment_des);
                }
                // The text kept in pendingContent at send time is stored as a draft so reopening
                // this target restores it. With no reply target the middle field is empty: target
                // "42" and text "hi" give "42_#&_#&hi".
                if(targetId != null) {
                    String autoSaveDraft = targetId + "_#&_#&" + pendingContent;
                    PrefConfig.setCommentFailSave(
                            replyToId != null?(targetId + "_#&" + replyToId + "_#&" + pendingContent):autoSaveDraft);
                }
                setInputEnabled(true);
            }

        }

        @Override
        public void onCommentDeleted(final int reqId, String commentId) {
            if (reqId == requestId) {
                // 根据CommentID 删除对应的项
                for(AppUserCommentInfo comment : comments) {
                    if(comment.getCommentId().equals(commentId)) {
                        comments.remove(comment);
                        break;
                    }
                }

                // The count is clamped at zero, and reaching zero switches to the empty state. For
                // example, deleting the only comment goes from 1 to 0.
                commentCount -= 1;
                if (commentCount <= 0) {
                    commentCount = 0;
                    showEmptyState(false);
                }
                commentCountView.setText("评论(" + commentCount + ")");
                commentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCommentDeleteFailed(int reqId, int errorCode, String errorMsg) {
            if (reqId == requestId) {
                 ToastUtils.showToast(SocialCommentActivity.this, R.string.error_feed_share_all);  
            }
        }

    };

    /**
     * 监听滚动事件
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // Fires when the last row, footer included, is on screen. For example, first 10 plus
            // visible 5 equals total 15, which requests the next page. loadingMore stops later
            // scroll events from sending the request again.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)
                    && !loadingMore) {
                loadMoreComments();
            }
        }
    };

    /**
     * 监听长按事件
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;
            // Long-pressing the footer, or a position outside the data, builds no menu.
            if (position < 0 || position >= commentAdapter.getCount() || commentAdapter.getComment(position) == null)
                return;

            selectedComment = commentAdapter.getComment(position);

            menu.setHeaderTitle(getString(R.string.context_menu_title));

            MenuItem copyComment = menu.add(0, 0, 0, getString(R.string.copy_comment));
            copyComment.setOnMenuItemClickListener(menuItemListener);

            // The delete entry is offered only for comments whose user id equals the signed-in
            // account's. Its item id 1 matches the case in menuItemListener.
            if (selectedComment.getUserId().equals(AccountManager.getInstance().getUserId())) {
                MenuItem deleteComment = menu.add(0, 1, 0, getString(R.string.delete_comment));
                deleteComment.setOnMenuItemClickListener(menuItemListener);
            }

        }
    };

    /**
     * 长按菜单处理
     **/
    MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Item ids come from contextMenuListener: 0 copies and 1 deletes selectedComment,
            // which that listener stored on the long press.
            switch (item.getItemId()) {
                case 0:// 复制评论
                {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(selectedComment.getComment());
                }
                    break;

                case 1: // 删除评论
                {
                    // The result arrives in onCommentDeleted, which removes the row by comment id
                    // and lowers the count.
                    requestId = SocialService.deleteComment(targetId, targetType,
                            selectedComment.getCommentId());
                }
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.comment_page);
        View mActionBar = this.findViewById(R.id.read_foot_bar);
        mActionBar.setVisibility(View.GONE);

        // The callback is registered before loadComments sends the first request, so its response
        // has a receiver. onDestroy removes it.
        SocialService.getInstance().addCallback(commentListener);

        targetId = this.getIntent().getStringExtra("extra_id");
        targetType = this.getIntent().getIntExtra("extra_type",0);
        // extra_num seeds the count shown in the header. After that it is only changed locally, by
        // posts and deletes.
        commentCount = this.getIntent().getIntExtra("extra_num", 0);

        initViews();
        initListeners();

        sendButton.setText(R.string.comment_button_send);
        inputEditText.setHint(R.string.comment_hint);
        inputEditText.setEnabled(true);
        // Draft restore example: "42_#&c7_#&hi" splits into 42, c7 and hi, which restores a reply
        // to c7. "42_#&_#&hi" gives an empty middle part, so replyToId stays null.
        String draftStr = PrefConfig.getCommentFailSave();
        if (draftStr !=  null && targetId != null) {
            // 草稿格式: 文章ID_#&回复评论ID_#&内容
            String[] content = draftStr.split("_#&");


            if(content.length >= 3 && targetId.equals(content[0])) {
                if(!TextUtils.isEmpty(content[1])) {
                    replyToId = content[1];
                }
                inputEditText.setText(content[2]);
                sendButton.setEnabled(true);
            }
        }

        loadComments();
    }
    
    @Override
    protected void onResume()
    {
        // Redraws the rows when the screen returns. The adapter is null only before initListeners
        // has run.
        if(commentAdapter != null)
        {
            commentAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The draft is saved while the views still exist. The callback is then removed so later
        // responses no longer reach this activity.
        saveDraft();
        SocialService.getInstance().removeCallback(commentListener);

        if(scrollListener != null) {
            scrollListener = null;
        }
        super.onDestroy();
    }

    /**
     * 各个控件初始化
     */
    private void initViews() {
        commentCountView = ((TextView) findViewById(R.id.comment_hearder_bar).findViewById(R.id.comment_count));
        // The header starts from the intent count through the comment format string; later updates
        // set the text directly.
        commentCountView.setText(String.format(getString(R.string.comment), commentCount));
        commentList = ((ListView) findViewById(R.id.comment_list));
        loadingView = findViewById(R.id.reading_loading_view);
        emptyView = findViewById(R.id.comment_empty_view);
        statusText = ((TextView) findViewById(R.id.loading_status_text));

        // The footer is inflated once here and reused. Paging state attaches and detaches it.
        footerView = LayoutInflater.from(this).inflate(R.layout.article_detail_loading_layout, null);

        commentModal = (CommentModalView) findViewById(R.id.comment_modal_view);

        cancelButton = (TextView) findViewById(R.id.cancel_comment);
        inputEditText = (EditText) findViewById(R.id.prisine_comment_input);

        sendButton = (Button) findViewById(R.id.send_comment);
        // Send stays disabled until the text watcher sees non-blank text.
        sendButton.setEnabled(false);
    }

    private void initListeners() {
        // The adapter is built from the comments list here, before any listener or callback can
        // use it.
        commentAdapter = new ArticleCommentAdapter(this, comments);

        sendButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty. Clearing the box also forgets the reply
                // target, unless a reply was started from a tapped row.
                if (s.toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                    if(!isReplying) {
                        replyToId = null; 
                    }
                }

            }
        });

        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the modal overlay and puts the cursor at the end of any
                // restored text.
                if (hasFocus) {
                    commentModal.setVisibility(View.VISIBLE);
                    EditText editText = (EditText) v;
                    String text = editText.getText().toString();
                    if (text != null) {
                        editText.setSelection(text.length());
                    }
                }
            }
        });

        commentList.setOnScrollListener(scrollListener);

        commentList.setOnCreateContextMenuListener(contextMenuListener);

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isReplying is set first so the text watcher keeps replyToId while the box is
                // empty. Guests get the login prompt instead of the reply box.
                isReplying = true;
                if(AccountManager.getInstance().isGuest()) {
                    showLoginDialog(null, true);
                } else {
                    AppUserCommentInfo comment = commentAdapter.getComment(position);
                    if (position >= commentAdapter.getCount() || comment == null) {
                        return;
                    }
                    // The position is remembered for the handler, which scrolls back to it when
                    // the modal's size changes.
                    selectedPosition  = position;
                    replyToId = comment.getCommentId();
                    if (!TextUtils.isEmpty(replyToId)) { 
                        String nickname = comment.getNickName();
                        inputEditText.setHint(getString(R.string.reply_hint) + nickname + ":");
                    }
                    showInput();
                }
            }

        });

        commentModal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the overlay closes the input and resets the reply state.
                hideInput();
            }
        });

        commentModal.setSizeChangeListener(new CommentModalView.ISizeChangeListener() {

            @Override
            public void onSizeChanged2(int l, int t, int oldl, int oldt) {
                // The list is moved back to the selected comment only when t is not larger than
                // oldt.
                if (t <= oldt) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 评论为空时显示的状态文字
     */
    public void showEmptyState(boolean showTimeout) {
        // true shows the load-error text and false the no-comments text. Either way the loading
        // view is hidden.
        if (showTimeout) {
            statusText.setText(getResources().getString(R.string.comment_loading_error));
        } else {
            statusText.setText(getResources().getString(R.string.comment_empty));
        }
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void loadComments() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The first-page request id becomes the current one. Its result arrives in
        // onCommentsLoaded with isLoadMore false.
        requestId = SocialService.requestComments(targetId, targetType);
    }

    /**
     * 加载更多评论
     */
    private void loadMoreComments() {
        // With no cursor left, or while a post is in flight, nothing is requested and loadingMore
        // stays false.
        if (!TextUtils.isEmpty(nextCursor) && inputEditText.isEnabled()) {
            loadingMore = true;
            requestId = SocialService.requestMoreComments(nextCursor);
            // The footer is added only if it is not already there, so repeated calls don't stack
            // it.
            if (commentList.getFooterViewsCount() == 0) {
                commentList.addFooterView(footerView);
            }
        }
    }

    /**
     * 显示输入框、软键盘
     */
    private void showInput() {
        // Requesting focus triggers the focus listener, which shows the modal.
        inputEditText.requestFocus();
        showSoftInput(inputEditText);
    }

    /**
     * 隐藏输入框、软键盘
     */
    private void hideInput() {
        isReplying = false;
        commentModal.setVisibility(View.GONE);
        // The hint goes back to the plain comment hint only if the box had focus.
        if(inputEditText.isFocused()) {
            inputEditText.setHint(R.string.comment_hint);
            inputEditText.clearFocus();
        }
        hideSoftInput(inputEditText);
    }

    /**
     * 在ListView中添加评论数据
     */

    private void refreshComments(List<AppUserCommentInfo> data,
            boolean isLoadMore) {
        // Null or empty data changes nothing, so the rows already shown stay as they are.
        if (data == null || data.size() == 0) {
            return;
        }

        // Later pages append, while a first page replaces what the adapter holds.
        if (isLoadMore) {
            commentAdapter.addComments(data);
        } else {
            commentAdapter.clearComments();
            commentAdapter.addComments(data);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send_comment:
            // Only empty text is rejected here, because the button is enabled only for non-blank
            // text.
            String content = inputEditText.getEditableText().toString();
            if(TextUtils.isEmpty(content)) {
                return;
            }
            pendingContent = content;
            // A guest's first send shows the login prompt once. The flag is cleared first so that
            // later sends post directly.
            if(AccountManager.getInstance().isGuest() && PrefConfig.isFirstComment()) {
                PrefConfig.setFirstComment(false);
                retryComment(content);
                return;
            }
            requestId = SocialService.postReply(targetId, targetType, content,
                    replyToId,null);            
            // Input stays disabled until onCommentPosted or onCommentPostFailed re-enables it.
            // Meanwhile loadMoreComments also sends nothing, because it checks the same enabled
            // state.
            setInputEnabled(false);
            hideInput();
            break;
        case R.id.cancel_comment:
            hideInput();
            finish();
            break;
        default:
            break;
        }
    }

    public void retryComment(String content) {
        showLoginDialog(content, false);
    }

    public void showLoginDialog(final String content, final boolean isReply) {
        // The positive button opens login. The negative one posts the comment as a guest, except
        // for replies, where it does nothing.
        ConfirmDialog.show(SocialCommentActivity.this, -1, R.string.tips, isReply ? R.string.login_hint_for_reply : R.string.login_hint_for_comment, R.string.login_now, R.string.cancel, true, new ConfirmDialog.ActionCallback() {
            @Override
            public void onAction(int button, int instanceId, boolean isChecked) {
                if (button == Dialog.BUTTON_POSITIVE) {
                    //登录
                    LoginCollectionActivity.start(SocialCommentActivity.this, 5);
                } else if(button == Dialog.BUTTON_NEGATIVE){			
                    if(isReply) {
                        return;
                    }       
                    requestId = SocialService.postReply(targetId, targetType, content,
                            replyToId,null);   
                    hideInput();
                }
            }
        });
    }   


    private void saveDraft() {
        // A disabled box means a post is in flight, so any stored draft is cleared instead of
        // saving the text being sent.
        if(!inputEditText.isEnabled()) {
            PrefConfig.setCommentFailSave(null);
        } else if(inputEditText.getEditableText() != null){
            String draft = inputEditText.getEditableText().toString();
            if(!TextUtils.isEmpty(draft)) {
                if(targetId != null) {
                    String autoSaveDraft = targetId + "_#&_#&" + draft;
                    // Uses the same draft format as onCommentPostFailed, which onCreate parses.
                    PrefConfig.setCommentFailSave(
                            replyToId != null?(targetId + "_#&" + replyToId + "_#&" + draft):autoSaveDraft);
                }
            } else {
                PrefConfig.setCommentFailSave(null);
            }
        }
        // Reply state and text are reset after the draft is saved.
        replyToId = null;
        inputEditText.setText(null);
        isReplying = false;
    }

    private void setInputEnabled(boolean enabled) {
        // The label switches to the sending text while disabled, and the input and the button are
        // always enabled or disabled together.
        if(enabled) {
            sendButton.setText(R.string.comment_button_send);
        } else {
            sendButton.setText(R.string.comment_button_sending);
        }
        inputEditText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }
}

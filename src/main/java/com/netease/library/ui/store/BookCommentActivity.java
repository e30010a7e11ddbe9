/*
 * Shows the comments and replies for one book in a paged RecyclerView and lets the user write,
 * reply to, copy and delete them. onCreate reads the book id, registers a SocialService callback
 * and requests the first page. That first result builds the adapter, and later pages follow the
 * next-page URL each response returns. Posts and deletes go through SocialService, and their
 * request ids are queued so the shared callback acts only on this screen's requests and patches
 * the adapter in place instead of reloading. Writing may first pass through login, and the reply
 * target is kept in a field across those activity results; onDestroy cancels tracked requests and
 * removes the callback.
 */
package com.netease.library.ui.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.UserComment;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.library.ui.store.adapter.UserCommentAdapter;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.WriteCommentActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity that hosts the comment list; it is also the click listener for the write-comment bar
 * and the empty-view button, both handled in onClick.
 */
public class BookCommentActivity extends ActivityEx implements View.OnClickListener {
    /**
     * Key used both for the launch intent extra and for the saved instance state, so the book id
     * survives recreation.
     */
    private static final String EXTRA_BOOK_ID = "extra_book_id";

    private Context activityContext;
    private String bookId;
    private LoadingStateContainer loadingContainer;
    /**
     * URL of the next page as returned by the last list response; when it is empty or null,
     * loadNextPage returns at once.
     */
    private String pageCursor;
    /**
     * Count shown in the title; kept in step through setCommentCount whenever comments are added
     * or removed locally.
     */
    private long commentCount;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View writeCommentView;
    private UserCommentAdapter commentAdapter;
    /**
     * Every request started here is added so onDestroy can cancel them.
     */
    private List<GetBaseRequest> requests = new ArrayList<>();
    private View contentLayout;
    /**
     * Comment last long-pressed; the popup's copy and delete buttons read it when clicked, so it
     * must be set before the popup is shown.
     */
    private AppUserCommentInfo selectedComment;
    /**
     * Reply target for the next write; null means a new top-level comment. Kept in a field so it
     * is still available after a login round trip in onActivityResult.
     */
    private AppUserCommentInfo replyTarget;

    /**
     * Ids returned by SocialService for posts and deletes started here. Each callback removes its
     * id and ignores ids it does not find, so results for other requests are skipped and each
     * result is handled once.
     */
    private final LinkedList<Integer> pendingRequestIds = new LinkedList<>();
    /**
     * Receives SocialService results; registered in onCreate and removed in onDestroy.
     */
    private final SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onCommentPosted(int requestId, AppUserCommentInfo commentInfo, AppPromptInfo promptInfo,
                                    boolean isRead) {
            // Boxing with Integer.valueOf selects List.remove(Object); passing the plain int would
            // call remove(int index) and drop the wrong entry or throw.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                // A prompt from the server replaces the success toast; otherwise the toast text
                // depends on isRead.
                if (promptInfo != null) {
                    ToastUtils.showPromptToast(PrisAppLike.getApp(), promptInfo);
                } else {
                    MAStatistic.trackBdBookSendComment();
                    if (isRead) {
                        ToastUtils.showToastWithDuration(activityContext, R.string.article_reply_ok_toast,
                                Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToastWithDuration(activityContext, R.string.article_comment_ok_toast,
                                Toast.LENGTH_SHORT);
                    }
                }

                // Clears the saved text of a failed comment once a post has gone through.
                PrefConfig.setCommentFailSave(null);

                if (commentInfo != null && commentAdapter != null) {
                    // Comments with a reply text become item type 3 and take status 1 when the
                    // comment they point to has it; others keep the type the constructor gave
                    // them.
                    UserComment comment = new UserComment(commentInfo);

                    if (!TextUtils.isEmpty(comment.getReplyText())) {
                        comment.setItemType(3);
                        UserComment master = commentAdapter.getCommentById(comment.getReplyText());
                        if (master != null && master.getStatus() == 1) {
                            comment.setStatus(1);
                        }
                    }

                    // Where the new item goes depends on the adapter's insert position for the
                    // reply text and on how many type 2 items the list holds; the branches below
                    // are chosen from these two values.
                    int position = commentAdapter.findInsertPositionAfter(comment.getReplyText());
                    int masterCount = commentAdapter.countMasterComments();

                    // Insert after an existing item. If the item just before is type 2, a type 5
                    // item with the same status is also inserted at the same index, pushing the
                    // comment down by one: with position 4, the type 5 item ends at 4 and the
                    // comment at 5.
                    if (position > 0) {
                        UserComment reply = commentAdapter.getItem(position - 1);
                        commentAdapter.insertItem(position, comment);
                        if (reply.getItemType() == 2) {
                            UserComment more = new UserComment("");
                            more.setStatus(comment.getStatus());
                            more.setItemType(5);
                            commentAdapter.insertItem(position, more);
                        }
                    }

                    // Position 0 with no type 2 items yet: the comment becomes the first item and
                    // the title count goes up by one.
                    if (position == 0 && comment.getItemType() == 2 && masterCount == 0) {
                        commentAdapter.insertItem(position, comment);
                        setCommentCount(commentCount + 1);
                    }

                    // Position 0 with existing type 2 items: the comment goes right after them. If
                    // the item at masterCount - 1 is not type 1, an item built with new
                    // UserComment(0L) goes in first, so with masterCount 3 it sits at 3 and the
                    // comment at 4.
                    if (position == 0 && comment.getItemType() == 2 && masterCount > 0) {
                        if (commentAdapter.getItem(masterCount - 1).getItemType() == 1) {
                            commentAdapter.insertItem(masterCount, comment);
                        } else {
                            UserComment divider = new UserComment(0L);
                            commentAdapter.insertItem(masterCount, divider);
                            commentAdapter.insertItem(masterCount + 1, comment);
                        }
                        setCommentCount(commentCount + 1);
                    }

                    // Only type 2 items cause a scroll, and only when position lies outside the
                    // visible rows: first visible 10 with 5 children and position 20 gives 15 <
                    // 20, so it scrolls; position 12 would not.
                    if ((comment.getItemType() == 2)
                            && ((layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() < position) || (layoutManager.findFirstVisibleItemPosition() >= position))) {
                        recyclerView.scrollToPosition(position);
                    }
                }
            }
        }

        @Override
        public void onCommentDeleteFailed(int requestId, int statusCode, String errorMessage) {
            // Only failures of deletes started here show the toast.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                ToastUtils.showToast(activityContext, R.string.operate_delete_fail);
            }
        }

        @Override
        public void onCommentPostFailed(int requestId, int statusCode, String errorMessage, boolean flag) {
            // Shows the server's status and message in a dialog, only for posts started here.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                DialogUtils.showErrorDialogWithMessage(activityContext, statusCode, errorMessage);
            }
        }

        @Override
        public void onCommentDeleted(int requestId, String commentId) {
            // Deletion is applied locally to the adapter instead of reloading the list.
            if (pendingRequestIds.remove(Integer.valueOf(requestId)) && commentAdapter != null) {
                UserComment comment = commentAdapter.getCommentById(commentId);
                if (comment != null) {

                    // A type 3 item is a single reply. If the item before it is type 5 and the
                    // item after is not type 3, both are removed; removing index positionStart - 1
                    // twice works because the first removal shifts the reply down onto that index.
                    if (comment.getItemType() == 3) {
                        int positionStart = commentAdapter.findPosition(commentId);
                        if (positionStart > 0 && positionStart + 1 < commentAdapter.getItemCount()) {
                            UserComment fromReply = commentAdapter.getItem(positionStart - 1);
                            UserComment deleteReply = commentAdapter.getItem(positionStart + 1);
                            if (fromReply.getItemType() == 5 && deleteReply.getItemType() != 3) {
                                // 为最后一条回复
                                commentAdapter.remove(positionStart - 1);
                                commentAdapter.remove(positionStart - 1);
                            } else {
                                // Another reply sits next to it, so only this one is removed.
                                commentAdapter.remove(positionStart);
                            }
                        } else if (positionStart + 1 == commentAdapter.getItemCount()) {
                            UserComment fromReply = commentAdapter.getItem(positionStart - 1);
                            UserComment deleteReply = commentAdapter.getItem(positionStart + 1);
                            if (fromReply.getItemType() == 5) {
                                commentAdapter.remove(positionStart - 1);
                                commentAdapter.remove(positionStart - 1);
                            } else {
                                commentAdapter.remove(positionStart);
                            }
                        } else {
                            commentAdapter.remove(positionStart);
                        }
                    } else {
                        // Any other type: each sub item under this comment id is looked up and
                        // removed, and the title count drops by one per removed item.
                        List<UserComment> deleteComments = commentAdapter.getSubItems(commentId);
                        for (UserComment deleteComment : deleteComments) {
                            int startIndex = commentAdapter.findPosition(deleteComment.getCommentId());
                            if (startIndex != -1) {
                                commentAdapter.remove(startIndex);
                                setCommentCount(commentCount - 1);
                            }
                        }

                        // After removal, a trailing type 1 item is dropped when the data size
                        // equals the type 2 count, or that count plus one when it is above zero
                        // (the && binds tighter than ||); then the empty view is set if nothing is
                        // left.
                        List<UserComment> comments = commentAdapter.getData();
                        if (commentAdapter.countMasterComments() > 0
                                && comments.size() == commentAdapter.countMasterComments() + 1
                                || comments.size() == commentAdapter.countMasterComments()) {
                            if (comments.get(comments.size() - 1).getItemType() == 1) {
                                commentAdapter.remove(comments.size() - 1);
                            }
                        }

                        updateEmptyView(comments);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackEnabled(true);

        // Reads the book id from the saved state when recreated, otherwise from the launch intent;
        // it stays null if neither holds it.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(EXTRA_BOOK_ID);
        } else {
            final Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra(EXTRA_BOOK_ID);
            }
        }

        activityContext = this;

        // Registered before any post or delete can start; removed again in onDestroy.
        SocialService.getInstance().addCallback(socialCallback);

        // Shows the plain title until the first page reports the real total.
        setCommentCount(0L);

        setContentView(R.layout.activity_layout_book_comment);

        // Views must be bound before showLoading, which uses contentLayout and loadingContainer.
        // The first page is requested only after that.
        initViews();
        showLoading();
        loadFirstPage();
    }

    /**
     * Binds the views the show* methods use and wires the retry listener and the write-comment
     * click.
     */
    private void initViews() {

        contentLayout = findViewById(R.id.layout_content);
        loadingContainer = (LoadingStateContainer) findViewById(R.id.loading_state_container);
        loadingContainer.setLoadStateListener(loadStateListener);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        writeCommentView = findViewById(R.id.layout_write_comment);
        writeCommentView.setOnClickListener(this);
    }

    /**
     * Stores the count and puts it in the title only when above zero; zero or less shows the title
     * without a number.
     */
    private void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
        if (commentCount > 0) {
            setTitle(getString(R.string.book_comment_title_count, String.valueOf(commentCount)));
        } else {
            setTitle(R.string.book_comment_title);
        }

    }

    /**
     * Requests the first page by book id. On success the total sets the title, the list is built
     * and the content replaces the loading state; on error the error state offers retry through
     * loadStateListener.
     */
    private void loadFirstPage() {
        GetBaseRequest nextRequest = new PrisRequestGet<>().withBookId(bookId)
                .setConverter(new BaseConverter<ResponseEntity, BaseResult<List<UserComment>>>() {
                    @Override
                    public BaseResult<List<UserComment>> convert(ResponseEntity input) {
                        return LibraryParser.parseCommentsWithTotal(input.getJsonObject());
                    }
                })
                .enqueue(new BaseCallBack<BaseResult<List<UserComment>>>() {

                    @Override
                    public void onSuccess(BaseResult<List<UserComment>> result) {
                        // The result's extra is read as a Long total for this request.
                        Long count = (Long) result.getExtra();
                        setCommentCount(count.longValue());

                        handleResult(result, false);

                        showContent();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        showError();
                    }
                });

        if (requests != null) {
            requests.add(nextRequest);
        }
    }

    /**
     * Follows the next-page URL; called from the adapter's load-more listener.
     */
    private void loadNextPage() {
        if (TextUtils.isEmpty(pageCursor)) {
            return;
        }

        GetBaseRequest nextRequest = new PrisRequestGet<>().withUrl(pageCursor)
                .setConverter(new BaseConverter<ResponseEntity, BaseResult<List<UserComment>>>() {
                    @Override
                    public BaseResult<List<UserComment>> convert(ResponseEntity input) {
                        return LibraryParser.parseAllComments(input.getJsonObject());
                    }
                })
                .enqueue(new BaseCallBack<BaseResult<List<UserComment>>>() {

                    @Override
                    public void onSuccess(BaseResult<List<UserComment>> result) {

                        // Fetched items equal to type 2 items already in the adapter are removed
                        // before appending, so an overlapping page adds no duplicates.
                        List<UserComment> laset = commentAdapter.getMasterComments();

                        // drop comments that are already shown
                        result.getData().removeAll(laset);
                        // Appends and updates pageCursor; an empty cursor then turns load-more
                        // off.
                        handleResult(result, true);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // Lets the adapter show its load-more failure state.
                        onLoadMoreFailed();
                    }
                });

        if (requests != null) {
            requests.add(nextRequest);
        }
    }

    /**
     * Loads the replies behind a clicked item and puts them where that item was.
     */
    private void loadReplies(final UserComment target) {
        GetBaseRequest nextRequest = new PrisRequestGet<>().withUrlAlt(target.getReplyUrl())
                .setConverter(new BaseConverter<ResponseEntity, BaseResult<List<UserComment>>>() {
                    @Override
                    public BaseResult<List<UserComment>> convert(ResponseEntity input) {
                        return LibraryParser.parseCommentsWithNextLink(input.getJsonObject());
                    }
                })
                .enqueue(new BaseCallBack<BaseResult<List<UserComment>>>() {

                    @Override
                    public void onSuccess(BaseResult<List<UserComment>> result) {
                        // The clicked item's index is looked up when the response arrives, so it
                        // reflects inserts or removals made in between.
                        int start = commentAdapter.findPosition(target.getCommentId());
                        List<UserComment> itemList = result.getData();
                        // Replies already shown under the same reply text are dropped from the
                        // response.
                        itemList.removeAll(commentAdapter.getSubItems(target.getReplyText()));

                        for (UserComment comment : itemList) {
                            if (comment.getItemType() == 4) {
                                // Type 4 items take the target's reply count and id, and a
                                // position offset by the list length: target position 4 with 3
                                // fetched items gives 4 + 3 - 1 = 6.
                                comment.setReplyCount(target.getReplyCount());
                                comment.setPosition(target.getPosition() + itemList.size() - 1);
                                comment.setCommentId(target.getCommentId());
                            }
                            // Every fetched item inherits the target's status and reply text, so
                            // later lookups by reply text find them.
                            comment.setStatus(target.getStatus());
                            comment.setReplyText(target.getReplyText());
                        }

                        // insertComments removes the clicked item and inserts the list at its
                        // index, so with the target at 7 and three items they fill 7 to 9.
                        insertComments(itemList, start);

                    }

                    @Override
                    public void onError(ResponseError error) {
                        // A failed reply load leaves the list unchanged and only shows a toast.
                        ToastUtils.showToast(activityContext, R.string.error_net);
                    }
                });

        if (requests != null) {
            requests.add(nextRequest);
        }
    }

    @SuppressLint("FloatMath")
    private void submitComment(String commentId, String content, float rating) {
        int requestId = -1;
        if (!TextUtils.isEmpty(commentId)) {
            requestId = SocialService.postReply(bookId, 2, content, commentId, null);
        } else {
            requestId = SocialService.postComment(bookId, 2, content, (float) Math.ceil(rating));
        }

        // Recorded so socialCallback recognises the result of this request.
        pendingRequestIds.add(requestId);

        PrisStatistic.trackComment(getLogName(), bookId, rating, content);
    }

    /**
     * The context must be an Activity, since it is cast to start for a result; any other Context
     * throws ClassCastException.
     */
    public static void startForResult(Context context, String bookId, int requestCode) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra(BookCommentActivity.EXTRA_BOOK_ID, bookId);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra(BookCommentActivity.EXTRA_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    /**
     * Shared listener for the adapter's load-replies views; each view carries its UserComment as
     * the tag.
     */
    private final View.OnClickListener loadRepliesListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserComment target = (UserComment) v.getTag();
            loadReplies(target);
        }
    };

    /**
     * Scrolls to where a reply to the tapped comment would be inserted, then opens the writer with
     * that comment as reply target.
     */
    private final View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            MAStatistic.trackPoint("e1-17", new String[]{bookId});
            MAStatistic.trackPoint("e1-39", new String[]{bookId});

            UserComment commentInfo = (UserComment) v.getTag();
            int swipePosition = commentAdapter.findInsertPositionAfter(commentInfo.getCommentId());
            recyclerView.scrollToPosition(swipePosition);
            openWriteComment(new AppUserCommentInfo(commentInfo));
        }
    };

    /**
     * Shows a copy popup over the long-pressed comment, plus delete when the comment belongs to
     * the resolved account. Returning true consumes the long press.
     */
    private final View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {
            LinearLayout ll_copy, ll_delete;
            View v_divider;

            final PopupWindow popupWindow = new PopupWindow(BookCommentActivity.this);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            LayoutInflater layoutInflater = LayoutInflater.from(BookCommentActivity.this);
            View popView = layoutInflater.inflate(R.layout.layout_popupwindw_comment_select, null);

            ll_copy = (LinearLayout) popView.findViewById(R.id.ll_operate_copy);
            v_divider = popView.findViewById(R.id.v_divider);
            ll_delete = (LinearLayout) popView.findViewById(R.id.ll_operate_delete);

            popupWindow.setContentView(popView);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);

            ll_copy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    // Uses android.text.ClipboardManager, whose setText puts the comment text on
                    // the clipboard.
                    ClipboardManager cmb = (ClipboardManager) activityContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(selectedComment.getComment());

                    MAStatistic.trackPoint("e1-40", new String[0]);
                }
            });

            // selectedComment is set here, before the popup appears, so the copy and delete
            // handlers act on this comment.
            UserComment comment = (UserComment) v.getTag();
            selectedComment = new AppUserCommentInfo(comment);
            String commentUserId = selectedComment.getUserId();
            String userId = PRISService.getInstance().getResolvedAccount();

            // Delete is offered only when the comment's user id matches the resolved account;
            // equals is called on the comment's id, so that id must not be null.
            if (commentUserId.equals(userId)) {
                ll_delete.setVisibility(View.VISIBLE);
                v_divider.setVisibility(View.VISIBLE);

                ll_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // Type 2 items ask for confirmation first; other types are deleted at
                        // once.
                        if (selectedComment.getItemType() == 2) {
                            final CustomAlertDialog dialog = CustomAlertDialog.createDialog(BookCommentActivity.this,
                                    -1, R.string.comment_delete_text, getString(R.string.comment_delete_text),
                                    R.string.comment_delete_delete, R.string.comment_delete_cancel,
                                    new CustomAlertDialog.DialogListener() {

                                        @Override
                                        public void onResult(int dialogResult, int requestCode, boolean isChecked) {
                                            if (dialogResult == Dialog.BUTTON_POSITIVE) {
                                                deleteSelectedComment();
                                                MAStatistic.trackPoint("e1-41", new String[0]);
                                            }
                                        }
                                    });
                            dialog.show();
                        } else {
                            deleteSelectedComment();
                            MAStatistic.trackPoint("e1-41", new String[0]);
                        }
                    }
                });
            } else {
                ll_delete.setVisibility(View.GONE);
                v_divider.setVisibility(View.GONE);
            }

            // Placement by item type: type 2 starts at half the view width and is raised by the
            // view height less 23 dp; type 3 is raised by the height plus 42.5 dp; others drop
            // straight below the view.
            if (selectedComment.getItemType() == 2) {
                popupWindow.showAsDropDown(v, v.getWidth() / 2,
                        -v.getHeight() + Util.dpToPx(activityContext, 23.0f));
            } else if (selectedComment.getItemType() == 3) {

                popupWindow.showAsDropDown(v, v.getWidth() / 2,
                        -v.getHeight() - Util.dpToPx(activityContext, 42.5f));
            } else {
                popupWindow.showAsDropDown(v, 0, 0);
            }

            return true;
        }
    };

    /**
     * Sends the delete for selectedComment and records the request id; the list changes only when
     * onCommentDeleted arrives.
     */
    private void deleteSelectedComment() {
        int requestId = SocialService.deleteComment(bookId, 2, selectedComment.getCommentId());
        pendingRequestIds.add(requestId);
    }

    /**
     * Both retry paths restart from the first page, which rebuilds the adapter in setupList.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            showLoading();
            loadFirstPage();
        }

        @Override
        public void onNoNetworkRetry() {
            showLoading();
            loadFirstPage();
        }
    };

    private void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingContainer.showLoading();
    }

    /**
     * Content and loading state are toggled together so only one of them is visible.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);

        loadingContainer.hideContent();
    }

    private void showError() {
        contentLayout.setVisibility(View.GONE);
        loadingContainer.showLoadError();
    }

    /**
     * Stores the next-page URL first, then appends to or rebuilds the list; when no URL came back,
     * load-more is switched off.
     */
    private void handleResult(BaseResult<List<UserComment>> result, boolean append) {

        pageCursor = result.getNextUrl();

        if (append) {
            appendComments(result.getData());
        } else {
            setupList(result.getData());
        }

        if (TextUtils.isEmpty(pageCursor)) {
            finishLoadMore();
        }

    }

    /**
     * Builds a fresh layout manager and adapter on each first-page load, so a retry replaces the
     * old list entirely.
     */
    private void setupList(List<UserComment> result) {
        layoutManager = new LinearLayoutManager(activityContext);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new UserCommentAdapter(bookId, result);
        updateEmptyView(result);
        // A trailing type 1 item is dropped when the data holds exactly one item besides its type
        // 2 items.
        if (commentAdapter.countMasterComments() > 0 && result.size() == commentAdapter.countMasterComments() + 1
                && result.get(result.size() - 1).getItemType() == 1) {
            commentAdapter.remove(result.size() - 1);
        }

        commentAdapter.setListeners(replyClickListener, loadRepliesListener, commentLongClickListener);
        // The adapter calls loadNextPage for more data; finishLoadMore later passes null to stop
        // it.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Resets the list's padding to zero on every scroll.
                BookCommentActivity.this.recyclerView.setPadding(0, 0, 0, 0);
            }
        });

        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * Only an empty list changes anything: the empty view with its own write button is set and the
     * title count goes to zero.
     */
    private void updateEmptyView(List<UserComment> data) {
        if (data.size() == 0) {
            View emptyView = View.inflate(activityContext, R.layout.view_book_comment_empty, null);
            emptyView.findViewById(R.id.tv_write_comment_empty).setOnClickListener(this);
            commentAdapter.setEmptyView(emptyView);
            setCommentCount(0L);
        }
    }

    private void appendComments(List<UserComment> items) {
        if (commentAdapter != null) {
            commentAdapter.addData(items);
            commentAdapter.loadMoreComplete();
        }
    }

    /**
     * Replaces the single item at position with the given items.
     */
    private void insertComments(List<UserComment> items, int position) {
        if (commentAdapter != null) {
            commentAdapter.remove(position);
            commentAdapter.insertItems(position, items);
            commentAdapter.loadMoreComplete();
        }
    }

    private void finishLoadMore() {
        if (commentAdapter != null) {
            commentAdapter.setOnLoadMoreListener(null, recyclerView);
        }
    }

    private void onLoadMoreFailed() {
        if (commentAdapter != null) {
            commentAdapter.loadMoreFail();
        }
    }

    /**
     * The write bar and the empty view's button both start a new top-level comment, after
     * scrolling to the adapter's latest start position.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_write_comment:
        case R.id.tv_write_comment_empty: {
            MAStatistic.trackPoint("e1-17", new String[]{bookId});
            int emptyCommentViewPosition = commentAdapter.findLatestStartPosition();
            recyclerView.scrollToPosition(emptyCommentViewPosition);
            openWriteComment((AppUserCommentInfo) null);
        }
        }
    }

    @Override
    protected void goBack() {
        // Tracks the back action before leaving.
        MAStatistic.trackPoint("e1-16", new String[]{bookId});

        super.goBack();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_BOOK_ID, bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels every tracked request, then unregisters the callback added in onCreate.
        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }

            requests.clear();
        }

        SocialService.getInstance().removeCallback(socialCallback);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 108 is the request code used when launching WriteCommentActivity; its result carries the
        // text, the rating and, for replies, the target comment id.
        if (requestCode == 108) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String commentId = data.getStringExtra("extra_comment_id");
                String comment = data.getStringExtra("extra_comment_text");
                float rating = data.getFloatExtra("extra_comment_rating", 0.0f);
                submitComment(commentId, comment, rating);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this, Activity.RESULT_OK, REQUEST_CODE_LOGIN_ACCOUNT);
                } else {
                    WriteCommentActivity.launchFromUserComment(this, new Subscribe(bookId, 8), replyTarget, 108);
                    overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
                }
            }
        }
    }

    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN_ACCOUNT = 109;

    /**
     * Stores the reply target, then opens the writer, or login first when no one is logged in.
     */
    private void openWriteComment(AppUserCommentInfo replyTarget) {
        this.replyTarget = replyTarget;

        if(!PRISService.getInstance().isLoggedIn()) {
            LoginCollectionActivity.startForResult(this, Activity.RESULT_OK, REQUEST_CODE_LOGIN_ACCOUNT);
        } else {
            WriteCommentActivity.launchFromUserComment(this, new Subscribe(bookId, 8), this.replyTarget, 108);
            overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
        }
    }

}

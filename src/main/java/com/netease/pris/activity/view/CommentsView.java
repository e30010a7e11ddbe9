/*
 * Shows one comment's chain of quoted floors as nested boxes in a vertical layout. bindComments
 * records the message id, the shared comment list and this comment's index in it. addCommentItems
 * turns JSON floors into CommentItem views. A null floor becomes a load-more item whose click asks
 * ArticleManager for the full floors and keeps the returned task id. loadListener is registered
 * only while the view is attached; when a result matches that id, it rebuilds the views and
 * replaces the entry at position, so bindComments must be called before any load can finish.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.atom.data.NewComments;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CommentsView extends LinearLayout {

    /**
     * Passed to loadCommentFloors when the load-more item is clicked.
     */
    private String messageId;

    /**
     * Index in the bound list whose entry is replaced once the floors load.
     */
    private int position;

    /**
     * List shared with the caller; onSuccess edits it in place.
     */
    private LinkedList<NewComments.NewComment> comments;

    private Drawable commentBackground;

    /**
     * Depth cap: from the fourth floor on, the margins stay at marginUnit * 5.
     */
    private final int padding = 4;

    /**
     * Pixel size of the comment_margin_bottom dimension; one step of indent.
     */
    private final int marginUnit;

    /**
     * Task id of the pending floor load, or -1 until one is started; callbacks for other ids are
     * ignored.
     */
    private int loadingPosition = -1;

    /**
     * Status text of the most recent load-more item; createItem replaces it for each null floor.
     */
    private TextView statusView;

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        marginUnit = (int) getResources().getDimensionPixelSize(R.dimen.comment_margin_bottom);
    }

    public CommentsView(Context context) {
        this(context, null);
    }

    public void setCommentBackground(Drawable d) {
        this.commentBackground = d;
        this.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = this.getChildCount();
        if (commentBackground != null && count > 0) {
            // Each background spans from the child's left offset down to its bottom, so the boxes nest
            for (int i = count - 1; i >= 0; i--) {
                View child = this.getChildAt(i);
                commentBackground
                        .setBounds(child.getLeft(), child.getLeft(), child.getRight(), child
                                .getBottom());
                commentBackground.draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }

    public void bindComments(String messageId, LinkedList<NewComments.NewComment> comments,
            int position) {
        this.messageId = messageId;
        this.comments = comments;
        this.position = position;
    }

    // Skips the first entry; every item is inserted on top with a deeper indent, capped at five units
    public void addCommentItems(List<JSONObject> comments) {
        int count = comments.size();
        for (int i = 1; i < count; i++) {
            CommentItem commentItem = createItem(comments.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            // Example with marginUnit 10 and 7 floors: i=1 gives 20, i=2 gives 30, i=3 gives 40,
            // i=4 to 6 give 50, and the last floor also gets a top margin of 50.
            params.leftMargin = marginUnit * (i + 1);
            params.rightMargin = marginUnit * (i + 1);

            params.topMargin = 0;
            if (i >= padding) {
                params.leftMargin = marginUnit * (padding + 1);
                params.rightMargin = marginUnit * (padding + 1);
            }
            if (i == count - 1) {
                params.topMargin = params.leftMargin;
            }
            // addViewInLayout adds the child without requesting a new layout pass.
            this.addViewInLayout(commentItem, 0, params);
        }
    }

    private CommentItem createItem(JSONObject comment) {
        CommentItem item = (CommentItem) this.inflate(getContext(), R.layout.layout_comment, null);
        if (comment == null) {
            // A null floor stands for the collapsed middle of the chain and becomes a clickable
            // load-more entry.
            item.showLoadMore();
            statusView = item.getHideTextView();
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadingPosition = ArticleManager.getInstance().loadCommentFloors(messageId);
                    statusView.setText(" 加载中...");
                }
            });
        } else {
            // optString returns an empty string for a missing key, so absent fields show blank
            // text rather than failing.
            item.setContent(comment.optString("f"), comment.optString("p"), comment
                    .optString("pris_floor_num"));
            item.setClickable(false);
        }
        return item;
    }

    DataListener loadListener = new DataListener() {

        @Override
        public void onSuccess(int taskId, NewComments comments) {
            if (loadingPosition == taskId) {
                // Only the first comment of the result is used; its floors replace every view
                // shown now.
                NewComments.NewComment comment = (NewComments.NewComment) comments.getComments().get(0);
                CommentsView.this.removeAllViews();
                addCommentItems(comment.getFloors());
                // Remove then add at the same index keeps the list size and the order of the other
                // entries.
                CommentsView.this.comments.remove(position);
                CommentsView.this.comments.add(position, comment);
            }
        }

        @Override
        public void onError(int taskId, int errorCode, String description) {
            if (loadingPosition == taskId) {
                statusView.setText(" 加载失败");
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ArticleManager.getInstance().addListener(loadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ArticleManager.getInstance().removeListener(loadListener);
    }
}

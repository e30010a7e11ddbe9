/*
 * Shows the comments of one Subscribe in a paged list and lets the user write a new comment or a
 * reply. Each request to ArticleManager returns a number that is kept in pendingRequests, and each
 * DataListener callback acts only if it can remove its number, so results of requests not made
 * here are ignored. The first page fills the adapter and attaches it to the list, and scrolling to
 * the bottom asks for nextUrl while a footer is shown. Writing happens in WriteCommentActivity,
 * started with request code 100; onActivityResult posts the returned text with the comment and pi
 * chosen from the popup menu, if any.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.prefs.DraftStore;
import com.netease.pris.ArticleManager;
import com.netease.pris.DataListener;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.CommentAdapter2;
import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.AppUserCommentInfo;

import java.util.LinkedList;

import org.json.JSONObject;

public class PRISActivityNewsComment extends BaseActivity {
    private Context context;

    private Subscribe subscribe;

    /**
     * Request numbers still awaiting a callback; removing a number is what marks a result as
     * belonging to this screen.
     */
    private LinkedList<Integer> pendingRequests = new LinkedList<Integer>();

    private LinkedList<NewComments.NewComment> comments = new LinkedList<NewComments.NewComment>();

    private CommentAdapter2 adapter;

    private ListView listView;

    private View footerView;

    private View loadingView;

    private View emptyView;

    private View rootView = null;

    private TextView tipText;

    private TextView countText;

    /**
     * True while a first-page or next-page request is outstanding, which stops onScroll from
     * sending another.
     */
    private boolean loading = false;

    /**
     * URL of the next page from the last loaded response; empty or null means no more pages and no
     * footer.
     */
    private String nextUrl = null;

    private EditText inputEdit;

    /**
     * Last touch point on the list, in list coordinates, used to place the reply popup.
     */
    private int touchX;

    private int touchY;

    /**
     * Target of the next reply: selectedComment and selectedPi are set by tapping a comment and
     * cleared when the input box is tapped, so a null pair posts a plain comment.
     */
    private NewComments.NewComment selectedComment;

    private String selectedPi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = findViewById(R.id.comment);
        v.setVisibility(View.GONE);

        Intent intent;

        if (savedInstanceState != null) {
            // A restored instance takes the subscribe from its saved state, otherwise from the
            // launching intent; it may stay null, in which case no comments are requested and
            // writing does nothing.
            subscribe = (Subscribe) savedInstanceState.getParcelable("extra_subscribe");
        } else {
            intent = getIntent();

            if (intent != null) {
                subscribe = (Subscribe) intent.getParcelableExtra("extra_subscribe");
            }
        }

        // The listener is added before the first request so its callback cannot be missed, and it
        // is removed in onDestroy.
        ArticleManager.getInstance().addListener(commentListener);

        context = this;
        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.inflate(R.layout.comment_activity2, null);
        setContentView(rootView);
        initViews();

        if (subscribe != null && !TextUtils.isEmpty(subscribe.getLink_CommentNew())) {
            // loading is set before the request so onScroll cannot start a second load in the
            // meantime.
            loading = true;
            int reqNum = ArticleManager.getInstance().requestComments(subscribe.getLink_CommentNew());
            pendingRequests.add(new Integer(reqNum));
        }
    }

    private void initViews() {
        footerView = LayoutInflater.from(context).inflate(R.layout.comment_list_footer, null);

        loadingView = findViewById(R.id.comment_loading);
        emptyView = findViewById(R.id.comment_empty);

        tipText = (TextView) findViewById(R.id.comment_tip);
        View titleView = findViewById(R.id.comment_title);
        countText = (TextView) titleView.findViewById(R.id.titlebar_left_btn);
        View btn = findViewById(R.id.comment_titlebar_left_icon);
        btn.setOnClickListener(clickListener);

        btn = findViewById(R.id.titlebar_right_icon);
        btn.setEnabled(false);

        initInput();

        listView = (ListView) findViewById(R.id.comment_list);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        // Returns false so the list still handles the touch normally; only the coordinates are
        // kept.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                return false;
            }
        });

        // The adapter is only created here; the list gets it when the first page arrives in
        // onCommentsLoaded.
        adapter = new CommentAdapter2(context, comments);
    }

    private void initInput() {
        inputEdit = (EditText) findViewById(R.id.comment_input);

        inputEdit.setHint(R.string.content_comment_prompt);

        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View paramView, boolean paramBoolean) {
                // Focus is cleared at once, so the box acts as a button that opens the writer for
                // a new comment, not a reply.
                if (paramBoolean) {
                    paramView.clearFocus();
                    selectedComment = null;
                    selectedPi = null;

                    openWriteComment();
                }
            }
        });

        // A draft is restored only when it has at least three parts separated by "_#&" and the
        // first part equals this subscribe's id; the third part is the text, e.g. "42_#&x_#&hello"
        // for subscribe 42 fills in hello.
        String draft = DraftStore.getDraft();

        if (subscribe == null || TextUtils.isEmpty(draft) || TextUtils.isEmpty(subscribe.getId())) {
            return;
        }

        String[] arrayOfString = draft.split("_#&");

        if (arrayOfString.length < 3) {
            return;
        }

        if (subscribe.getId().equals(arrayOfString[0])) {
            inputEdit.setText(arrayOfString[2]);
        }
    }

    private void openWriteComment() {
        if (subscribe == null) {
            return;
        }
        // Request code 100 is the one onActivityResult checks for.
        WriteCommentActivity.startForResult(this, subscribe, subscribe.getId(), (AppUserCommentInfo) null, 100);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ArticleManager.getInstance().removeListener(commentListener);
    }

    private void showEmptyState(boolean isNetError) {
        if (isNetError) {
            tipText.setText(getResources().getString(R.string.net_failed));
        } else {
            tipText.setText(getResources().getString(R.string.content_no_more_onlyobj));
        }

        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    private void applyComments(NewComments response, boolean append) {

        // A null or empty response leaves the adapter untouched, so after an empty first page the
        // adapter's count decides whether the empty state is shown.
        if (response == null || response.getComments() == null
                || response.getComments().size() == 0) {
            return;
        }

        if (append) {
            adapter.appendComments(response);
        } else {
            adapter.clearComments();
            adapter.addComments(response);
        }

        return;
    }

    private void postReply(String content, String pi, NewComments.NewComment refComment) {
        if (subscribe == null) {
            return;
        }

        // Posting uses the subscribe's access link, not the comment link used for loading; an
        // empty link only shows a toast, and no request is tracked.
        String url = subscribe.getAccess_HrefNew();

        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(context, R.string.content_comment_error_bad_link);
        } else {
            int requestNum = ArticleManager.getInstance().postComment(url, content, pi, refComment,
                    true);
            pendingRequests.add(new Integer(requestNum));
        }

        return;
    }

    private void loadMoreComments() {
        // Without a next page nothing is requested, and loading stays as it was.
        if (TextUtils.isEmpty(nextUrl)) {
            return;
        }

        loading = true;
        int requestNum = ArticleManager.getInstance().requestMoreComments(nextUrl);
        pendingRequests.add(new Integer(requestNum));

        return;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.comment_titlebar_left_icon) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or beyond the adapter count belong to the footer and are ignored.
            if (position >= adapter.getCount()) {
                return;
            }
            selectedComment = adapter.getComment(position);
            JSONObject reply = null;
            // The reply target pi comes from the first floor of the tapped comment; without it no
            // menu is shown.
            reply = (JSONObject) selectedComment.getFloors().get(0);
            selectedPi = reply.optString("pi");
            if (TextUtils.isEmpty(selectedPi)) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            View menuView = inflater.inflate(R.layout.pop_menu_comment2, null);
            int menuWidth = getResources().getDimensionPixelSize(R.dimen.popmenu_comment2_width);
            int menuHeight = getResources().getDimensionPixelSize(R.dimen.popmenu_comment2_height);
            final PopupWindow menu = new PopupWindow(menuView, menuWidth,
                    menuHeight);
            menu.setBackgroundDrawable(new BitmapDrawable());
            menu.setFocusable(true);
            menu.update();
            // Centres the popup horizontally on the recorded touch point, e.g. a tap at x 300 with
            // a 200 px menu puts its left edge at 200.
            menu.showAtLocation(rootView, Gravity.NO_GRAVITY, touchX
                    - (menuWidth / 2), touchY);

            // Tapping anywhere on the menu opens the writer; selectedComment and selectedPi stay
            // set, so the result is posted as a reply.
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWriteComment();
                    menu.dismiss();
                }
            });
            return;
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            boolean loadMore = false;
            // An empty list never triggers paging. Otherwise, the last visible row being the last
            // row, footer included, asks for more, e.g. first row 10 plus 5 visible rows out of
            // 15.
            if (totalItemCount > 0) {
                loadMore = (firstVisibleItem + visibleItemCount == totalItemCount);
            }

            if (loadMore && !loading) {
                loadMoreComments();
            }
        }
    };

    DataListener commentListener = new DataListener() {
        @Override
        public void onCommentsLoaded(int requestNum, NewComments response, boolean isLoadMore) {
            // Ignores results for requests this screen did not make or has already handled.
            if (!pendingRequests.remove(new Integer(requestNum))) {
                return;
            }
            loading = false;

            // A next page is appended and the footer dropped here; it is added back below if
            // another page exists. A first page replaces the adapter's contents and only now
            // attaches the adapter, then shows either the list or the empty text.
            if (isLoadMore) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                applyComments(response, true);
            } else {
                applyComments(response, false);
                listView.setAdapter(adapter);

                if (adapter.getCount() > 0) {
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    showEmptyState(false);
                    listView.setVisibility(View.GONE);
                }

                // The title shows the subscribe's own comment count, not the number of loaded
                // rows.
                int count = subscribe.getAccessGenTieTimes();
                countText.setText(String.format(context.getString(R.string.comment_count), count));
            }

            // nextUrl is replaced on every successful load: an empty value ends paging and removes
            // the footer, while a non-empty one adds the footer once.
            nextUrl = response.getNextUrl();
            if (TextUtils.isEmpty(nextUrl)) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
            } else {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            }

            return;
        }

        @Override
        public void onCommentsLoadFailed(int requestNum, int errorCode, String errorMsg, boolean isLoadMore) {
            if (!pendingRequests.remove(new Integer(requestNum))) {
                return;
            }
            loading = false;

            // A failed next page only drops the footer and keeps the loaded comments; a failed
            // first page shows the network-error text.
            if (isLoadMore) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
            } else {
                showEmptyState(true);
            }

            return;
        }

        @Override
        public void onCommentPosted(int requestNum, NewComments response) {
            if (!pendingRequests.remove(new Integer(requestNum))) {
                return;
            }
            ToastUtils.showToast(context, R.string.comment_success);

            // The displayed count is the subscribe's count plus one, and it is updated only when
            // the adapter has rows after the new comment is added.
            int count = 0;

            if (adapter != null) {
                adapter.addComments(response);
            }

            if (adapter != null && adapter.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                count = subscribe.getAccessGenTieTimes();
                ++count;
                countText.setText(String.format(context.getString(R.string.comment_count), count));
            }

            // A successful post discards the saved draft and empties the input box.
            DraftStore.setDraft(null);
            inputEdit.setText(null);
            return;
        }

        @Override
        public void onCommentPostFailed(int requestNum, int error, String errorMsg) {
            if (!pendingRequests.remove(new Integer(requestNum))) {
                return;
            }
            ToastUtils.showToast(context, R.string.comment_failed);
            return;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent d) {
        // Only results from the writer started with code 100 are handled. OK posts the text as a
        // reply to the selected comment, or as a new comment when none is selected; a cancel
        // copies the text back into the input box.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (d != null) {
                    String text = d.getStringExtra("extra_comment_text");
                    postReply(text, selectedPi, selectedComment);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (d != null) {
                    String text = d.getStringExtra("extra_comment_text");
                    if (inputEdit != null) {
                        inputEdit.setText(text);
                    }
                }
            }
        }
    }

}

/*
 * Shows a paged list of discounted or free books loaded from a URL, with a sale countdown in the
 * list header. onCreate registers mCallback with PRISAPI and submits the first request. The
 * callback matches replies by mRequestId: on the first page it builds the adapter and header, and
 * on later pages, which requestMore fetches as the user nears the end, it appends rows. mRequestId
 * also acts as a busy flag, where -1 means nothing is pending, so only one load runs at a time.
 * The header countdown pauses when the header scrolls away or the screen pauses, and resumes
 * otherwise.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.mall.view.base.BookstoreDiscountDetailAdapter;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.SaleTimeCountDownNew;

import java.util.List;

public class BookstoreDistountDetailActivity extends BaseFragmentActivity implements
        SaleTimeCountDownNew.ICountDownCallBack {
    /**
     * Keys used by both the launch intent and the saved-instance bundle.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TYPE = "extra_type";
    private String mTitle;
    private String mUrl;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * True from the moment a touch scroll begins until the list is idle again; the click handlers
     * ignore taps while it is set.
     */
    private boolean mIsDragging;
    private View mWaitingView;
    private View mNoDataView;
    private View mFinishView;
    private BookstoreDiscountDetailAdapter mAdapter;
    private Context mContext;
    /**
     * URL of the next page, taken from the last successful reply; while it is null or empty,
     * requestMore submits nothing.
     */
    private String mNextUrl;
    /**
     * Id of the pending request, or -1 when none is pending. loadData and requestMore submit only
     * at -1, and both callbacks reset it to -1 when their reply arrives.
     */
    private int mRequestId = -1;
    /**
     * Layout kind reported by the server with the first page. Values 0 and 1 select how item
     * clicks and the header text behave, and 206 adds a statistic point on back.
     */
    private int mActivityType = 1;
    private TextView mHeaderText;
    private LinearLayout mTimeLimitLayout;
    private TextView mHourText;
    private TextView mMinuteText;
    private TextView mSecondText;
    private TextView mMillisecondText;
    private Handler mHandler;
    private SaleTimeCountDownNew mCountDown;
    private OpenBookTools mOpenBookTools;
    private RelativeLayout mRootLayout;

    /**
     * The URL is needed for anything to load, since loadData skips an empty one.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, BookstoreDistountDetailActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setStatusBarLightMode(true);
        // On recreation, the title and URL come from the bundle written in onSaveInstanceState
        // rather than from the intent.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(EXTRA_TITLE);
            mUrl = savedInstanceState.getString(EXTRA_URL);
        } else {
            Intent intent = getIntent();
            mTitle = intent.getStringExtra(EXTRA_TITLE);
            mUrl = intent.getStringExtra(EXTRA_URL);
        }
        setTitle(mTitle);
        setContentView(R.layout.book_discount_detail_list_layout);
        mRootLayout = findViewById(R.id.book_discount_detail_root);
        mNoDataView = findViewById(R.id.no_datas);
        mNoDataView.setVisibility(View.GONE);
        // Tapping the no-data view retries the first-page load and shows the waiting view until a
        // callback answers.
        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoDataView.setVisibility(View.GONE);
                mWaitingView.setVisibility(View.VISIBLE);
                loadData();
            }
        });
        mFinishView = findViewById(R.id.discount_finish);
        mWaitingView = findViewById(R.id.waiting);
        mRecyclerView = findViewById(R.id.book_discount_detail_recyclerview);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The callback is registered before the first request is submitted, so its reply cannot be
        // missed.
        PRISAPI.getInstance().addCallback(mCallback);
        loadData();
        mOpenBookTools = new OpenBookTools(this, mRootLayout);
        mRecyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                    int dy) {
                int firstVisibleItem =  mLayoutManager.findFirstVisibleItemPosition();
                // While position 0 is not the first visible row the countdown is paused, and it
                // resumes once position 0 is first again.
                if (firstVisibleItem > 0) {
                    stopCountDown();
                } else {
                    startCountDown();
                }
                if (dy > 0) {     //加载更多
                    int visibleItemCount =  mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    // Fetches the next page when nothing is pending and the last visible row is
                    // within ten rows of the end. For example, first visible 15 with 8 visible and
                    // 30 in total gives 23 >= 20, so requestMore runs. mAdapter stays null until
                    // the first page arrives.
                    if (mRequestId == -1
                            && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 10)
                            && totalItemCount > 0 && mAdapter != null) {
                        requestMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView constants have the same values as RecyclerView's idle and
                // dragging states. Settling falls to the default branch, so mIsDragging stays true
                // through a fling until the list is idle.
                switch (newState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                        mIsDragging = false;
                        break;
                    }

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                        if (!mIsDragging) {
                            mIsDragging = true;
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    private void loadData() {
        // Skipped while another request is pending or when no URL was given; the returned id is
        // matched in mCallback.
        if (mRequestId == -1 && !TextUtils.isEmpty(mUrl)) {
            mRequestId = PRISAPI.getInstance().submitGroupRequest(
                    mUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TITLE, mTitle);
        outState.putString(EXTRA_URL, mUrl);
        outState.putInt(EXTRA_TYPE, mActivityType);
    }

    @Override
    protected void onSkinApplied() {
        setStatusBarLightMode(true);
        super.onSkinApplied();
    }

    @Override
    protected void goBack() {
        // Only the server-supplied type 206 records a statistic point before the normal back
        // handling.
        if (mActivityType == 206) {
            MAStatistic.trackPoint("a4-5", new String[0]);
        }
        super.goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies to requests still in flight from reaching this destroyed
        // screen's views.
        PRISAPI.getInstance().removeCallback(mCallback);
        if (mOpenBookTools != null) {
            mOpenBookTools.release();
        }
        mOpenBookTools = null;
    }

    /**
     * Must run each time mAdapter is replaced, because every first-page reply creates a new
     * adapter with no listeners.
     */
    private void setupAdapterListeners() {
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 opens the tapped book directly through OpenBookTools when the tag is a
                // Subscribe. Type 1 hands the tag to SubActionUtils. Any other type does nothing
                // in this listener.
                switch (mActivityType) {
                    case 0: {
                        if (!mIsDragging && mOpenBookTools != null
                                && view.getTag() instanceof Subscribe) {
                            Subscribe subscribe = (Subscribe) view.getTag();
                            mOpenBookTools.openBook(subscribe.getId(),
                                    subscribe.isAudioBook(),
                                    3);
                        }
                        break;
                    }

                    case 1: {
                        if (!mIsDragging) {
                            SubActionUtils.openItem(BookstoreDistountDetailActivity.this,
                                    view.getTag());
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });
        // Whole-row taps always go through SubActionUtils, whatever the activity type, unless a
        // drag is under way.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view,
                    int position) {
                if (!mIsDragging) {
                    SubActionUtils.openItem(BookstoreDistountDetailActivity.this,
                            view.getTag());
                }
            }
        });
    }

    private void requestMore() {
        // Uses the same single-request guard as loadData, applied to the next-page URL from the
        // previous reply.
        if (mRequestId == -1 && !TextUtils.isEmpty(mNextUrl)) {
            mRequestId = PRISAPI.getInstance().submitMarkRequest(
                    mNextUrl);
        }
    }

    private final PRISCallback mCallback = new PRISCallback() {

        @Override
        public void onSubscribeListPaged(int requestId,
                List<Subscribe> subscribes, String nextUrl, long duration, int activityType,
                String title,
                boolean more) {
            // Replies to other requests are ignored. Clearing mRequestId first allows loading
            // again before the UI is updated.
            if (requestId == mRequestId) {
                mRequestId = -1;
                mNextUrl = nextUrl;
                // A true more marks a follow-up page, which is appended to the existing adapter.
                // Otherwise the reply is a first page and the list is rebuilt.
                if (more) {
                    mAdapter.addData(subscribes);
                    mAdapter.loadMoreComplete();
                } else {
                    mWaitingView.setVisibility(View.GONE);
                    mFinishView.setVisibility(View.GONE);
                    // The type is stored before the adapter and header are built, because the
                    // adapter takes it and the countdown text reads it.
                    mActivityType = activityType;
                    mAdapter = new BookstoreDiscountDetailAdapter(mActivityType, subscribes);
                    mAdapter.addHeaderView(createHeaderView(duration));
                    mRecyclerView.setAdapter(mAdapter);
                    setupAdapterListeners();
                    if (!TextUtils.isEmpty(title)) {
                        setTitle(title);
                    }
                    // An empty or null first page still installs the adapter and header, and also
                    // shows the no-data view.
                    if (subscribes != null && subscribes.size() > 0) {
                        mNoDataView.setVisibility(View.GONE);
                    } else {
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onIndexUpdated(int requestId, int error, boolean more) {
            // Handles a failed reply to the pending request. A failed follow-up page marks
            // load-more as failed; a failed first page replaces the waiting view with the finish
            // view or the no-data view.
            if (requestId == mRequestId) {
                mRequestId = -1;
                if (more) {
                    mAdapter.loadMoreFail();
                } else {
                    mWaitingView.setVisibility(View.GONE);
                    // Only this error code shows the finish view; any other shows the no-data
                    // view, which retries when tapped.
                    if (error == -8002) {    //活动已结束
                        mFinishView.setVisibility(View.VISIBLE);
                        mNoDataView.setVisibility(View.GONE);
                    } else {
                        mFinishView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


    };

    /**
     * Builds the header and starts the countdown for the given duration. One SaleTimeCountDownNew
     * is reused, and stopping it before starting makes a reload restart from the new duration. The
     * header fields are overwritten so they point at the newest header.
     */
    private View createHeaderView(long duration) {
        View view = LayoutInflater.from(this).inflate(R.layout.bookstore_discount_detail_header_layout, null, false);
        mTimeLimitLayout = view.findViewById(R.id.time_limit_time_layout);
        mHeaderText = view.findViewById(R.id.bookstore_discount_detail_header_text);
        // The Handler is bound to the looper of the thread running this method, and onCountDown
        // posts its view updates through it.
        mHandler = new Handler();
        mHourText = view.findViewById(R.id.time_counter_down_hour);
        mMinuteText = view.findViewById(R.id.time_counter_down_minute);
        mSecondText = view.findViewById(R.id.time_counter_down_second);
        mMillisecondText = view.findViewById(R.id.time_counter_down_ms);
        if (mCountDown == null) {
            mCountDown = new SaleTimeCountDownNew(this, this);
        }
        mCountDown.stop();
        mCountDown.start(duration);
        return view;
    }

    @Override
    public void onCountDown(final boolean active, final boolean finish, final int hour1, final int hour0, final int min1, final int min0, final int second1, final int second0, final int ms) {
        // Ticks that arrive before the first header exists are dropped, because mHandler is still
        // null.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An inactive sale hides the timer and shows the not-started text. An active
                    // sale shows the timer, fills each time field from its pair of digit values,
                    // and picks the header text by activity type.
                    if (!active) {
                        mTimeLimitLayout.setVisibility(View.GONE);
                        mHeaderText.setText(getString(R.string.bookstore_discount_activity_start));
                    } else {
                        mTimeLimitLayout.setVisibility(View.VISIBLE);
                        mHourText.setText(getString(R.string.book_time_replace, hour1, hour0));
                        mMinuteText.setText(getString(R.string.book_time_replace, min1, min0));
                        mSecondText.setText(getString(R.string.book_time_replace, second1, second0));
                        mMillisecondText.setText(String.valueOf(ms));
                        switch (mActivityType) {
                            case 1:
                                mHeaderText.setText(getString(R.string.bookstore_discount_detail_header_text_discount));
                                break;
                            case 0:
                                mHeaderText.setText(getString(R.string.bookstore_discount_detail_header_text_free));
                                break;
                        }
                    }

                    // Checked after the active branch, so a finished sale overrides whatever that
                    // branch set before the countdown is stopped.
                    if (finish) {
                        mTimeLimitLayout.setVisibility(View.GONE);
                        mHeaderText.setText(getString(R.string.bookstore_discount_activity_finish));
                        stopCountDown();
                    }

                }
            });

        }
    }

    /**
     * Stops the timer and drops every queued update, including ticks already posted but not yet
     * drawn.
     */
    public void stopCountDown(){
        if(mCountDown != null){
            mCountDown.stop();
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void startCountDown(){
        // Does nothing until a header has been built, since only then is there a countdown to
        // resume.
        if(mTimeLimitLayout != null && mCountDown != null){
            mCountDown.resume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the countdown with the screen keeps ticks from queuing while it is hidden;
        // onResume resumes it.
        stopCountDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountDown();
    }
}

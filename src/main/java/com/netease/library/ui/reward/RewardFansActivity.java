/*
 * Shows a book's reward fans: a paged vertical list, a horizontal strip of top fans that scrolls
 * once and then hides, the reader's ranking and a bar for rewarding the book. onCreate reads the
 * book id and calls loadFans, whose success callback binds the first page, fetches the top fans,
 * and stores the next-page URL that loadMoreFans follows when the adapter asks for more. Every
 * request is kept in requests so onDestroy can cancel it. A RESULT_OK return from the reward or
 * login screen sets refreshing, reloads the list without the strip and passes RESULT_OK back to
 * the caller.
 */
package com.netease.library.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.netease.framework.ActivityEx;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.RewardFans;
import com.netease.library.net.model.UserReward;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.reward.adapter.RewardFansAdapter;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

public class RewardFansActivity extends ActivityEx implements View.OnClickListener {
    private View fansScrollLayout;
    private RecyclerView recyclerView;
    private RewardFansAdapter adapter;
    private String bookId;
    private View contentLayout;
    private View loadingLayout;
    private TextView rankTextView;
    /**
     * Becomes true once a reward or login screen returns RESULT_OK; it suppresses the top-fans
     * strip on reload and makes onDestroy set RESULT_OK again.
     */
    private boolean refreshing;
    /**
     * Introduce URL taken from the first page; both the header help button and its click handler
     * depend on it.
     */
    private String helpUrl;
    private View tipsView;
    /**
     * Every request started here, kept so onDestroy can cancel them; created in the constructor so
     * it exists before onCreate issues the first request.
     */
    private List<GetBaseRequest> requests;
    private RecyclerView fansRecyclerView;
    /**
     * Needed by smoothScrollTo; it stays null until showTopFans builds the strip, and while null
     * smoothScrollTo does nothing.
     */
    private StaggeredGridLayoutManager layoutManager;
    private View rewardLayout;
    /**
     * Next page URL from the latest response; an empty or null value means there are no further
     * pages.
     */
    private String nextPageUrl;
    /**
     * Holds this activity for the anonymous callbacks and helpers.
     */
    private Context context;

    public RewardFansActivity() {
        requests = new ArrayList<>();
    }

    /**
     * For callers that want the refresh signal, which onActivityResult and onDestroy deliver as
     * RESULT_OK after a reward or login.
     */
    public static void start(Activity activity, String bookId, int requestCode) {
        Intent intent = new Intent(activity, RewardFansActivity.class);
        intent.putExtra("extra_book_id", bookId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without a request code, so no result ever reaches this caller.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, RewardFansActivity.class);
        intent.putExtra("extra_book_id", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setBackEnabled(true);
        // The bundle is read first so a recreated screen keeps its book id; a missing intent
        // leaves bookId null.
        if (savedInstance != null) {
            bookId = savedInstance.getString("extra_book_id");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra("extra_book_id");
            }
        }
        context = this;
        setTitle(R.string.reward_fans_title);
        setContentView(R.layout.activity_layout_reward_fans);
        initViews();
        // Shows the loading state before the first request; showContentView or showFailView
        // replaces it.
        showLoadingView();
        loadFans();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.layout_content);
        loadingLayout = findViewById(R.id.layout_loading);
        tipsView = findViewById(R.id.tv_tips);
        recyclerView = findViewById(R.id.recycler_view);
        fansScrollLayout = findViewById(R.id.layout_fans_scroll);
        fansRecyclerView = findViewById(R.id.recycler_view_fans);
        rewardLayout = findViewById(R.id.layout_reward);
        rewardLayout.setOnClickListener(this);
        rankTextView = findViewById(R.id.tv_rank);
    }

    private void loadFans() {
        // First-page request built with withFlagZero(bookId); the same path serves the first load,
        // retries from the fail view and refreshes.
        GetBaseRequest request = new PrisRequestGet<>()
                .withFlagZero(bookId)
                .setConverter(new BaseConverter<ResponseEntity, RewardFans>() {
                    @Override
                    public RewardFans convert(ResponseEntity responseEntity) {
                        RewardFans fans = new RewardFans(responseEntity.getData());
                        List<UserReward> rewards = fans.getRewards();
                        // Mark the first three fans
                        if (rewards != null && rewards.size() > 0) {
                            // Marks at most three entries: with five rewards the first three are
                            // selected and the loop breaks on the fourth, with two rewards both
                            // are selected.
                            int count = 0;
                            for (UserReward reward : rewards) {
                                if (count < 3) {
                                    reward.setSelected(true);
                                    count++;
                                } else {
                                    break;
                                }
                            }
                        }
                        return fans;
                    }
                })
                .execute(new BaseCallBack<RewardFans>() {
                    @Override
                    public void onSuccess(RewardFans fans) {
                        // The strip is requested only while refreshing is false, so a reload
                        // triggered by a reward or login leaves it alone.
                        if (!refreshing) {
                            loadTopFans();
                        }
                        bindFans(fans, false);
                        showContentView();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // On a refresh this replaces the list already on screen with the fail
                        // view.
                        showFailView();
                    }
                });
        if (requests != null) {
            requests.add(request);
        }
    }

    private void loadMoreFans() {
        // Nothing is sent when no next page is known.
        if (!TextUtils.isEmpty(nextPageUrl)) {
            // Follows the stored URL through withUrlThird; this converter marks nothing, so only
            // the first page carries the top-three selection.
            GetBaseRequest request = new PrisRequestGet<>()
                    .withUrlThird(nextPageUrl)
                    .setConverter(new BaseConverter<ResponseEntity, RewardFans>() {
                        @Override
                        public RewardFans convert(ResponseEntity responseEntity) {
                            return new RewardFans(responseEntity.getData());
                        }
                    })
                    .execute(new BaseCallBack<RewardFans>() {
                        @Override
                        public void onSuccess(RewardFans fans) {
                            bindFans(fans, true);
                        }

                        @Override
                        public void onError(ResponseError error) {
                            // The failure is handed to the adapter through loadMoreFail.
                            loadMoreFailed();
                        }
                    });
            if (requests != null) {
                requests.add(request);
            }
        }
    }

    private void loadTopFans() {
        // Top-fans request built with withFlagOne(bookId); its result feeds only the horizontal
        // strip.
        GetBaseRequest request = new PrisRequestGet<>()
                .withFlagOne(bookId)
                .setConverter(new BaseConverter<ResponseEntity, RewardFans>() {
                    @Override
                    public RewardFans convert(ResponseEntity responseEntity) {
                        return new RewardFans(responseEntity.getData());
                    }
                })
                .execute(new BaseCallBack<RewardFans>() {
                    @Override
                    public void onSuccess(RewardFans fans) {
                        showTopFans(fans);
                    }

                    // A failure is ignored, so the strip keeps the visibility the layout gives it
                    // and the list still shows.
                    @Override
                    public void onError(ResponseError error) {

                    }
                });
        if (requests != null) {
            requests.add(request);
        }
    }

    private void bindFans(RewardFans fans, boolean loadMore) {
        // Later pages are appended; the first page rebuilds the list and header instead.
        if (loadMore) {
            appendFans(fans.getRewards());
        } else {
            helpUrl = fans.getIntroduceUrl();
            List<UserReward> rewards = fans.getRewards();
            // setupList creates a new adapter, so a refresh drops any appended pages and paging
            // starts over.
            setupList(rewards);
            // An empty first page hides the divider and the reward bar; the empty view built in
            // setupList carries its own reward button instead.
            if (rewards == null || rewards.size() <= 0) {
                findViewById(R.id.v_line).setVisibility(View.GONE);
                rewardLayout.setVisibility(View.GONE);
            } else {
                showTips();
                int ranking = fans.getRanking();
                // A ranking of zero or below leaves the rank text as it already is.
                if (ranking > 0) {
                    rankTextView.setVisibility(View.VISIBLE);
                    rankTextView.setText(getString(R.string.reward_fans_rank, String.valueOf(ranking)));
                }
            }
        }
        // Read after first and later pages alike, so each response moves paging one step: if page
        // 2 returns an empty next value, load more is switched off once page 2 is bound.
        nextPageUrl = fans.getNext();
        if (TextUtils.isEmpty(nextPageUrl)) {
            disableLoadMore();
        }
    }

    private void showTopFans(RewardFans fans) {
        List<UserReward> rewards = fans.getRewards();
        // An empty or missing list hides the strip and skips the scroll entirely.
        if (rewards == null || rewards.size() == 0) {
            fansScrollLayout.setVisibility(View.GONE);
            return;
        }
        fansScrollLayout.setVisibility(View.VISIBLE);
        // Three rows laid out along a horizontally scrolling strip.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
        fansRecyclerView.setLayoutManager(layoutManager);
        fansRecyclerView.setAdapter(new BaseQuickAdapter<UserReward, BaseViewHolder>(
                R.layout.view_reward_fans_horizontal_item, rewards) {
            @Override
            protected void convert(BaseViewHolder helper, UserReward item) {
                ImageView imageView = (ImageView) helper.getView(R.id.iv_avatar);
                // Before layout the view can report zero size, so 29 dp is used as the requested
                // image size in that case.
                int width = imageView.getWidth();
                if (width <= 0) {
                    width = Util.dpToPx(mContext, 29.0F);
                }
                int height = imageView.getHeight();
                if (height <= 0) {
                    height = Util.dpToPx(mContext, 29.0F);
                }
                ImageUtilNew.loadImage(mContext,
                        imageView,
                        item.getImageUrl(),
                        width,
                        height);
                // From 10000 points up, the name line uses the highlight string with only the
                // nickname and the amount moves to tv_money; below that, the formatted score is
                // part of the name line. VIP fans get the consumption strings, others the
                // fans-score strings.
                if (item.getScoreValue() >= 10000) {
                    helper.setText(R.id.tv_nick_name, getString(item.isVip() ?
                                    R.string.reward_fans_reward_consumption_score_highlight :
                                    R.string.reward_fans_reward_fans_score_highlight,
                            item.getNickName()));
                } else {
                    helper.setText(R.id.tv_nick_name, getString(item.isVip() ?
                                    R.string.reward_fans_reward_consumption_score :
                                    R.string.reward_fans_reward_fans_score,
                            item.getNickName(),
                            Util.formatCount(item.getScoreValue())));
                }
                // Same 10000 threshold as the name line, so the amount appears in exactly one
                // place.
                helper.setVisible(R.id.tv_money, item.getScoreValue() >= 10000);
                helper.setText(R.id.tv_money, getString(R.string.reward_fans_reward_money,
                        Util.formatCount(item.getScoreValue())));
                // The leading and trailing items get an extra screen width of padding
                int position = helper.getLayoutPosition();
                int gap = AndroidUtil.getScreenWidth(mContext);
                // Positions 0, 1 and 2 start at 11, 200 and 100 dp plus one screen width; later
                // positions get only 11 dp. At 3x density on a 1080 px screen, position 1 gets 600
                // + 1080 = 1680 px.
                int marginLeft = dpToPx(position == 1 ? 200 :
                        position == 2 ? 100 :
                                11);
                if (position < 3) {
                    marginLeft += gap;
                }
                int marginRight = dpToPx(11);
                // Example: if getItemCount() returns 10, positions 7, 8 and 9 get 33 + 2160 px on the right
                // with a 1080 px screen.
                if (position > getItemCount() - 4) {
                    marginRight += gap * 2;
                }
                int marginTB = dpToPx(8);
                helper.getConvertView().setPadding(marginLeft, marginTB, marginRight, marginTB);
            }
        });
        // Targets the last item, whose trailing padding leaves two screen widths of travel past
        // the final columns.
        smoothScrollTo(rewards.size() - 1);
    }

    private void smoothScrollTo(final int pos) {
        // There is nothing to scroll until showTopFans has set both.
        if (fansRecyclerView == null || layoutManager == null) {
            return;
        }
        // The scroll starts 100 ms after the adapter has been attached.
        fansRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Always points right along x, whatever the target, so the scroll moves
                        // forward through the horizontal strip.
                        return new PointF(1, 0);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, independent of density: a 3000 px run takes
                        // about 5.4 seconds.
                        return 1.8f;
                    }

                    @Override
                    protected void onStop() {
                        // When the scroll ends, the whole strip is hidden 8 seconds later.
                        super.onStop();
                        if (fansScrollLayout != null) {
                            fansScrollLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (fansScrollLayout != null) {
                                        fansScrollLayout.setVisibility(View.GONE);
                                    }
                                }
                            }, 8000);
                        }
                    }
                };
                scroller.setTargetPosition(pos);
                if (layoutManager != null) {
                    layoutManager.startSmoothScroll(scroller);
                }
            }
        }, 100);
    }

    private int dpToPx(int dp) {
        return Util.dpToPx(context, dp);
    }

    /**
     * Each of the three show methods leaves one of content, loading and fail visible; failView
     * stays null until the first failure, hence the checks.
     */
    public void showLoadingView() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    public void showContentView() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated from the layout_fail stub on the first failure and reused after that; a ViewStub
     * inflates only once, so later failures just make it visible again.
     */
    private View failView = null;

    public void showFailView() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if (failView == null) {
            ViewStub viewStub = findViewById(R.id.layout_fail);
            // The listener is attached before inflate so it receives the inflated view.
            viewStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    // Tapping the fail view shows the loading state and retries the first page.
                    failView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoadingView();
                            loadFans();
                        }
                    });
                }
            });
            viewStub.inflate();
        } else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    private void showTips() {
        // The header help button appears only when the first page supplied an introduce URL.
        if (!TextUtils.isEmpty(helpUrl)) {
            int paddingRightLeft = getResources().getDimensionPixelSize(
                    R.dimen.head_right_btn_paddingrightleft);
            TextView textView = findViewById(R.id.head_text_num);
            textView.setText(R.string.reward_fans_help);
            textView.setPadding(paddingRightLeft, 0, paddingRightLeft, 0);
            textView.setOnClickListener(this);
            textView.setVisibility(View.VISIBLE);
        }
        // The stored flag is cleared as the tip is shown, so later calls skip it while the flag
        // stays false; the tip hides itself after 3 seconds.
        if (BaseConfig.isShowRewardFansTips()) {
            BaseConfig.setShowRewardFansTips(false);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.setVisibility(View.GONE);
                }
            }, 3000L);
        }
    }

    private void setupList(List<UserReward> rewards) {
        // Runs on every first-page bind, including refreshes, so the layout manager, adapter and
        // load-more listener are rebuilt each time.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RewardFansAdapter(bookId, rewards);
        // Only an empty list gets the empty view, whose reward button goes through the same
        // onClick branch as the reward bar.
        if (rewards == null || rewards.size() == 0) {
            View emptyView = View.inflate(context, R.layout.view_reward_fans_empty, null);
            Button rewardBtn = emptyView.findViewById(R.id.bt_reward);
            rewardBtn.setOnClickListener(this);
            adapter.setEmptyView(emptyView);
        }
        // The adapter calls this when more items are needed; bindFans removes it once no next URL
        // remains.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreFans();
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void appendFans(List<UserReward> rewards) {
        if (adapter != null) {
            // If no first page has been bound yet, a later page is dropped.
            adapter.addData(rewards);
            adapter.loadMoreComplete();
        }
    }

    private void disableLoadMore() {
        if (adapter != null) {
            // Passing null removes the listener, so reaching the end of the list no longer
            // requests anything.
            adapter.setOnLoadMoreListener(null, recyclerView);
        }
    }

    private void loadMoreFailed() {
        if (adapter != null) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header help button set up by showTips: it opens helpUrl and records an event
            // with the book id.
            case R.id.head_text_num:
                BrowserActivity.startBrowser(
                        context,
                        helpUrl,
                        0,
                        40);
                MAStatistic.trackPoint(
                        "e1-31",
                        new String[]{bookId});
                break;
            case R.id.bt_reward:
            // The reward bar and the empty view's button share this path: logged-out readers go to
            // login under request code 110, logged-in readers to the reward screen under 100. Both
            // codes are handled in onActivityResult, and the event is recorded either way.
            case R.id.layout_reward:
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(this,
                            -1,
                            110);
                } else {
                    BookRewardActivity.start(this,
                            bookId,
                            100);
                }
                MAStatistic.trackPoint(
                        "e1-33",
                        new String[]{bookId});
                break;
            default:
                break;
        }
    }

    @Override
    protected void goBack() {
        // Records the event before the base class handles back.
        MAStatistic.trackPoint("e1-30",
                new String[]{bookId});
        super.goBack();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels each tracked request, finished or not, then empties the list.
        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }
        // Repeats the RESULT_OK already set in onActivityResult whenever a refresh happened.
        if (refreshing) {
            setResult(Activity.RESULT_OK);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the reward screen (100) or login (110) triggers a reload;
        // after a login the list is refreshed but the reward screen is not opened.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 100
                || requestCode == 110)) {
            // Set before loadFans so its success callback skips the top-fans strip.
            refreshing = true;
            setResult(Activity.RESULT_OK);
            loadFans();
        }
    }
}

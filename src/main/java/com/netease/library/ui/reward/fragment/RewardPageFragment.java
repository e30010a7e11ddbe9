/*
 * Shows a reward page for one book inside a fragment: it fetches the page data for the book id,
 * lets the user pick an amount from a three-column grid, and either submits the reward or sends
 * the user to recharge when the balance is too low. The loading, content and fail layouts are
 * swapped by showLoading, showContent and showFail, and loadPage moves between them from its
 * callbacks. bindPage stores the selected amount, balance and rule URL, which updateButtonState,
 * the grid and the click handler read afterwards. Each network request is kept in a list so
 * onDestroy can cancel it, and a recharge click sets needRefresh so onResume reloads the page.
 */
package com.netease.library.ui.reward.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseException;
import com.netease.library.net.model.RewardMoney;
import com.netease.library.net.model.RewardPage;
import com.netease.library.net.model.RewardResult;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.custom.FetchBookRewardGiveRequest;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.reward.RewardResultActivity;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

public class RewardPageFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the arguments or the saved state, and passed to every request and every statistic
     * point.
     */
    private String bookId;
    /**
     * Starts as the first grid item's amount after each bind and changes on grid clicks; it is
     * compared with balance and sent by submitReward.
     */
    private int selectedMoney;
    /**
     * Set only by bindPage; it is 0 until the first page load succeeds.
     */
    private int balance;
    // Set after opening the recharge page so the page reloads on return
    private boolean needRefresh;
    /**
     * Opened by the question icon; it stays null until a page has been bound.
     */
    private String ruleUrl;

    // Views
    private View layoutRoot;
    private TextView titleView;
    private TextView rankView;
    private RecyclerView recyclerView;
    private TextView balanceView;
    private TextView notEnoughView;
    private View questionView;
    private Button rewardButton;
    private Button rechargeButton;

    // Content, loading and fail layouts
    private View contentLayout;
    private View loadingLayout;
    private View failLayout;

    // Pending requests, cancelled in onDestroy
    private List<GetBaseRequest> pendingGetRequests = new ArrayList<GetBaseRequest>();
    private List<PostBaseRequest> pendingPostRequests = new ArrayList<PostBaseRequest>();

    /**
     * The book id goes under the same "extra_book_id" key that onCreate and onSaveInstanceState
     * use, so both restore paths read one key.
     */
    public static RewardPageFragment newInstance(String bookId) {
        RewardPageFragment f = new RewardPageFragment();
        Bundle b = new Bundle();
        b.putString("extra_book_id", bookId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the saved state is used in place of the arguments; onSaveInstanceState
        // writes the id back under the same key.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        bookId = bundle.getString("extra_book_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.activity_layout_book_reward, container, false);
        bindViews(rootView);
        // The loading layout stays visible until loadPage's callback shows either the content or
        // the fail layout.
        showLoading();
        loadPage();
        return rootView;
    }

    @Override
    public void onResume() {
        // The flag is cleared before reloading, so one recharge visit causes exactly one reload.
        if(needRefresh) {
            needRefresh = false;
            showLoading();
            loadPage();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("extra_book_id", bookId);
        }
    }

    /**
     * This must run before any show method or bindPage is called, because those use the fields
     * assigned here.
     */
    private void bindViews(View rootView) {
        contentLayout = rootView.findViewById(R.id.layout_content);
        loadingLayout = rootView.findViewById(R.id.layout_loading);
        failLayout = rootView.findViewById(R.id.layout_fail);

        layoutRoot = rootView.findViewById(R.id.layout_root);
        // A tap on the root layout is routed to onClick, which finishes the hosting activity.
        layoutRoot.setOnClickListener(this);

        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        rankView = (TextView)rootView.findViewById(R.id.tv_rank);
        rankView.setOnClickListener(this);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

        balanceView = (TextView)rootView.findViewById(R.id.tv_balance);
        notEnoughView = (TextView)rootView.findViewById(R.id.tv_not_enough);

        questionView = rootView.findViewById(R.id.iv_question);
        questionView.setOnClickListener(this);

        rewardButton = (Button)rootView.findViewById(R.id.bt_reward);
        rewardButton.setOnClickListener(this);

        rechargeButton = (Button)rootView.findViewById(R.id.bt_recharge);
        rechargeButton.setOnClickListener(this);
    }

    private void loadPage() {
        // The converter wraps the response data in a RewardPage; on success the page is bound
        // first and the content is shown after, and on any error the fail layout is shown.
        GetBaseRequest request = new PrisRequestGet<RewardPage>()
                .withToken(bookId)
                .setConverter(new BaseConverter<ResponseEntity, RewardPage>() {
                    @Override
                    public RewardPage convert(ResponseEntity responseEntity) {
                        return new RewardPage(responseEntity.getData());
                    }
                })
                .execute(new BaseCallBack<RewardPage>() {
                    @Override
                    public void onSuccess(RewardPage rewardPage) {
                        bindPage(rewardPage);
                        showContent();
                    }

                    @Override
                    public void onError(ResponseError responseError) {
                        showFail();
                    }
                });
        if(pendingGetRequests != null) {
            pendingGetRequests.add(request);
        }
    }

    /**
     * This sends the current selectedMoney for this book; onClick has already disabled the reward
     * button, so a second tap cannot send a duplicate while this request is pending.
     */
    private void submitReward() {
        PostBaseRequest request = new FetchBookRewardGiveRequest<RewardResult>()
                .giveBookReward(bookId, selectedMoney)
                .setConverter(new BaseConverter<ResponseEntity, RewardResult>() {
                    @Override
                    public RewardResult convert(ResponseEntity responseEntity) {
                        return new RewardResult(responseEntity.getData());
                    }
                })
                .execute(new BaseCallBack<RewardResult>() {
                    @Override
                    public void onSuccess(RewardResult rewardResult) {
                        // 461 signals an account password risk
                        if(rewardResult.isUpgraded()) {
                            if (rewardResult.getExtraValue() == 461) {
                                ToastUtils.showToast(getContext(), R.string.account_password_risk_rewark);
                            }
                            RewardResultActivity.start(getContext(), rewardResult);
                        } else {
                            if (rewardResult.getExtraValue() == 461) {
                                ToastUtils.showToast(getContext(), R.string.account_password_risk_rewark);
                            } else {
                                ToastUtils.showTextWithDuration(getContext(), getString(R.string.reward_page_reward_result, String.valueOf(rewardResult.getFansScore()), String.valueOf(rewardResult.getRanking())), 2400);
                            }
                        }
                        // Every success branch ends here, so the caller always receives RESULT_OK
                        // and the activity closes after a successful reward.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onError(ResponseError responseError) {
                        // The button is re-enabled only on error, so the user can try again.
                        rewardButton.setEnabled(true);
                        if(responseError.throwable instanceof BaseException) {
                            BaseException baseException = (BaseException) responseError.throwable;
                            // The server's exception message is preferred, and the generic failure
                            // text is used when it is null or empty or when the failure is not a
                            // BaseException.
                            ToastUtils.showText(getContext(), TextUtils.isEmpty(baseException.getMessage()) ? getString(R.string.reward_page_reward_fail) : baseException.getMessage());
                        } else {
                            ToastUtils.showText(getContext(), getString(R.string.reward_page_reward_fail));
                        }
                    }
                });
        if(pendingPostRequests != null) {
            pendingPostRequests.add(request);
        }
    }

    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
    }

    public void showFail() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        // The listener is set again each time the fail layout is shown; a tap goes back to loading
        // and repeats the same request.
        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage();
            }
        });
    }

    private void bindPage(RewardPage rewardPage) {
        List<RewardMoney> moneyList = rewardPage.getMoneyList();
        // With no amounts, nothing is bound and the defaults stay in place, but loadPage's
        // callback still shows the content layout.
        if(moneyList == null || moneyList.size() == 0) {
            return;
        }
        titleView.setText(getString(R.string.reward_page_title, rewardPage.getTitle()));
        // A count of 0 or less shows the plain rank label without a number.
        if(rewardPage.getFansCount() > 0) {
            rankView.setText(getString(R.string.reward_page_rank_count, String.valueOf(rewardPage.getFansCount())));
        } else {
            rankView.setText(getString(R.string.reward_page_rank));
        }

        // The first item's amount is preselected whether or not it is the manual entry.
        selectedMoney = moneyList.get(0).getAmount();
        balance = rewardPage.getBalance();
        ruleUrl = rewardPage.getRuleUrl();

        balanceView.setText(getString(R.string.reward_page_balance, String.valueOf(balance)));
        notEnoughView.setText(getString(R.string.reward_page_not_enough, String.valueOf(balance)));
        // balance must be assigned first: with a balance of 50 and a first amount of 100, this
        // shows the not-enough text and the recharge button.
        updateButtonState(selectedMoney);

        setupMoneyList(moneyList);
    }

    private void setupMoneyList(final List<RewardMoney> moneyList) {
        // Three columns, so the five tracked positions 0 to 4 fill the first row and part of the
        // second.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new BaseQuickAdapter<RewardMoney, BaseViewHolder>(R.layout.view_rewark_page_money, moneyList) {
            @Override
            protected void convert(final BaseViewHolder holder, final RewardMoney money) {
                // A manual item shows the manual label in place of a number, and its amount
                // appears as ">" plus the amount in the description view.
                holder.setText(R.id.tv_money, money.isManual() ? getString(R.string.reward_page_reward_manual) : String.valueOf(money.getAmount()));
                if(money.isManual()) {
                    holder.getView(R.id.tv_unit).setVisibility(View.GONE);
                    holder.getView(R.id.tv_monthly_ticke_desc).setVisibility(View.GONE);
                    holder.getView(R.id.tv_manual_desc).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_manual_desc, ">" + money.getAmount());
                } else {
                    holder.getView(R.id.tv_unit).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_manual_desc).setVisibility(View.GONE);
                    holder.setText(R.id.tv_unit, getString(R.string.reward_page_money_unit));
                    if(TextUtils.isEmpty(money.getMonthlyTicketDesc())) {
                        holder.getView(R.id.tv_monthly_ticke_desc).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.tv_monthly_ticke_desc).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_monthly_ticke_desc, money.getMonthlyTicketDesc());
                    }
                }
                holder.setText(R.id.tv_unit, money.isManual() ? ">" + money.getAmount() : getString(R.string.reward_page_money_unit));
                // Selection is matched by amount, not by position, so any item with the same
                // amount as selectedMoney is drawn as selected.
                holder.getConvertView().setSelected(selectedMoney == money.getAmount());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(money.isManual()) {
                            // The manual entry replaces this fragment in the activity's container
                            // and passes along the book id, the item's amount and the current
                            // balance.
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, RewardManualFragment.newInstance(bookId, money.getAmount(), balance))
                                    .commit();
                            MAStatistic.trackPoint("e1-47", new String[]{bookId});
                        } else {
                            selectedMoney = money.getAmount();
                            updateButtonState(selectedMoney);
                            // Every item is rebound so the old selection is cleared and the new
                            // one is highlighted, since convert compares each item with
                            // selectedMoney.
                            notifyItemRangeChanged(0, getItemCount());
                            // Positions 0 to 4 each record their own statistic point; clicks at
                            // any later position record none.
                            switch(holder.getItemPosition()) {
                                case 0:
                                    MAStatistic.trackPoint("e1-42", new String[]{bookId});
                                    break;
                                case 1:
                                    MAStatistic.trackPoint("e1-43", new String[]{bookId});
                                    break;
                                case 2:
                                    MAStatistic.trackPoint("e1-44", new String[]{bookId});
                                    break;
                                case 3:
                                    MAStatistic.trackPoint("e1-45", new String[]{bookId});
                                    break;
                                case 4:
                                    MAStatistic.trackPoint("e1-46", new String[]{bookId});
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * An amount larger than the balance swaps the balance text and reward button for the
     * not-enough text and recharge button. For example, with a balance of 50, an amount of 50
     * shows the reward button and an amount of 51 shows the recharge button.
     */
    private void updateButtonState(int moneyAmount) {
        balanceView.setVisibility(moneyAmount > balance ? View.GONE : View.VISIBLE);
        notEnoughView.setVisibility(moneyAmount > balance ? View.VISIBLE : View.GONE);
        rewardButton.setVisibility(moneyAmount > balance ? View.GONE : View.VISIBLE);
        rechargeButton.setVisibility(moneyAmount <= balance ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Each request still pending, or already finished, is cancelled so no callback touches the
        // views of a destroyed fragment.
        if(pendingGetRequests != null) {
            for(GetBaseRequest request : pendingGetRequests) {
                request.cancel();
            }
            pendingGetRequests.clear();
        }
        if(pendingPostRequests != null) {
            for(PostBaseRequest request : pendingPostRequests) {
                request.cancel();
            }
            pendingPostRequests.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                this.getActivity().finish();
                break;
            case R.id.bt_reward:
                // Disabled before submitting so repeated taps cannot send more than one reward;
                // submitReward's error callback enables it again.
                rewardButton.setEnabled(false);
                submitReward();
                MAStatistic.trackPoint("e1-52", new String[]{bookId});
                MAStatistic.trackPoint("e1-29", new String[]{bookId, "reward"});
                break;
            case R.id.bt_recharge:
                MAStatistic.trackPoint("e1-51", new String[]{bookId});
                MAStatistic.trackPoint("e1-29", new String[]{bookId, "recharge"});
                // The flag makes onResume reload the page, so the balance shown is updated after
                // the user returns from recharging.
                BrowserActivity.startFromSource(getContext(), 1, 8, 2, null, bookId);
                needRefresh = true;
                break;
            case R.id.tv_rank:
                // The fans list is opened only if that activity is not already in the stack, but
                // this activity finishes either way.
                if(!ActivityUtil.isActivityInStack(RewardFansActivity.class)) {
                    RewardFansActivity.start(getActivity(), bookId, -1);
                }
                MAStatistic.trackPoint("e1-27", new String[]{bookId});
                getActivity().finish();
                break;
            case R.id.iv_question:
                // ruleUrl comes from the last bound page and is null if no page has loaded yet.
                BrowserActivity.startBrowser(getContext(), ruleUrl, 0, 40);
                MAStatistic.trackPoint("e1-28", new String[]{bookId});
                break;
        }
    }
}

/*
 * Runs a screen where the user types a custom reward amount for a book and submits it. The book
 * id, minimum amount and balance come from the arguments or from saved state. Each edit runs
 * updateViews, which compares the parsed amount with balance to toggle the reward and recharge
 * buttons. Tapping recharge sets a flag so that the next onResume refetches the balance. Tapping
 * reward checks the minimum, posts the reward, and then shows a toast or opens a result screen
 * before finishing the host activity.
 */
package com.netease.library.ui.reward.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.activity.util.ToastUtils;
import com.netease.activity.util.XiaoMiUtil;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseException;
import com.netease.library.net.model.RewardPage;
import com.netease.library.net.model.RewardResult;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.custom.FetchBookRewardGiveRequest;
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

public class RewardManualFragment extends Fragment implements View.OnClickListener {

    private String bookId;
    private int minMoney;
    private long balance;
    /**
     * Set when the recharge page is opened and cleared in onResume, so only the first resume after
     * that visit refetches the balance.
     */
    private boolean returnedFromRecharge;

    private TextView descView;
    private TextView rechargeButton;
    private TextView rewardButton;
    private EditText inputView;


    /**
     * Each request started here is recorded so that onDestroy can cancel it.
     */
    private List<GetBaseRequest> getRequests = new ArrayList<>();
    private List<PostBaseRequest> postRequests = new ArrayList<>();


    /**
     * Stores the three values under the same keys that onCreate and onSaveInstanceState use, so
     * onCreate finds them only when the fragment is built through this method.
     */
    public static RewardManualFragment newInstance(String bookId, int minMoney, long balance) {
        RewardManualFragment fragment = new RewardManualFragment();

        final Bundle bundle = new Bundle();
        bundle.putString("extra_book_id", bookId);
        bundle.putInt("extra_min_money", minMoney);
        bundle.putLong("extra_balance", balance);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored state takes priority over the arguments. Both bundles use the same keys, so
        // the reads below work with either; with neither present, the reads throw.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        bookId = savedInstanceState.getString("extra_book_id");
        minMoney = savedInstanceState.getInt("extra_min_money");
        balance = savedInstanceState.getLong("extra_balance");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_layout_book_reward_manual, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.layout_root).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rewardButton = (TextView) view.findViewById(R.id.tv_reward);
        rewardButton.setOnClickListener(this);
        rechargeButton = (TextView) view.findViewById(R.id.tv_recharge);
        rechargeButton.setOnClickListener(this);

        inputView = (EditText) view.findViewById(R.id.et_input);
        inputView.setHint(getString(R.string.reward_page_reward_manual_tips, String.valueOf(minMoney)));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including deleting down to an empty field, which parses as
                // 0.
                updateViews();
            }
        });
        descView = (TextView) view.findViewById(R.id.tv_desc);
        descView.setVisibility(View.INVISIBLE);
        descView.setText(getString(R.string.reward_page_reward_manual_desc, String.valueOf(balance)));

        // The focus and keyboard request runs 30 ms later, after onCreateView has returned the
        // view.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputView.requestFocus();//获取到焦点
                showKeyboard(inputView);
            }
        }, 30);

        XiaoMiUtil.adjustActivity(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before fetching, so later resumes do not refetch.
        if (returnedFromRecharge) {
            returnedFromRecharge = false;
            fetchBalance();
        }

        if (inputView != null) {
            inputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputView.requestFocus();//获取到焦点
                    showKeyboard(inputView);
                }
            }, 30);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the root layout and tapping cancel both finish the host activity without a
            // result; the only difference is the statistic sent.
            case R.id.layout_root:
                MAStatistic.trackPoint("e1-55", new String[]{bookId});
                getActivity().finish();
                break;

            case R.id.tv_cancel:
                MAStatistic.trackPoint("e1-48", new String[]{bookId});
                getActivity().finish();
                break;

            case R.id.tv_reward:
                MAStatistic.trackPoint("e1-54", new String[]{bookId});
                MAStatistic.trackPoint("e1-49", new String[]{bookId, "reward"});
                // Unparseable input counts as 0. For example, with minMoney 10, both "abc" and "5"
                // show the minimum toast. Otherwise the button is disabled before posting, and
                // further taps do nothing until an edit runs updateViews.
                long money = getInputMoney();
                if (money < minMoney) {
                    ToastUtils.showText(getContext(), getString(R.string.reward_page_reward_manual_toast, String.valueOf(minMoney)));
                } else {
                    rewardButton.setEnabled(false);
                    submitReward();
                }
                break;

            case R.id.tv_recharge:
                // Set before leaving so that onResume refetches the balance when the user returns.
                returnedFromRecharge = true;
                MAStatistic.trackPoint("e1-53", new String[]{bookId});
                MAStatistic.trackPoint("e1-49", new String[]{bookId, "recharge"});
                BrowserActivity.startFromSource(getContext(), 1, 8, 3, null, bookId);
                break;

            default:
                break;
        }

    }

    private void updateViews() {
        final long money = getInputMoney();
        // When money is at most balance, recharge and the description are hidden and reward is
        // enabled. For example, balance 100 with input 150 shows recharge and the balance text and
        // disables reward. The text is rebuilt each time because fetchBalance can change balance.
        rechargeButton.setVisibility(money <= balance ? View.GONE : View.VISIBLE);
        descView.setVisibility(money <= balance ? View.INVISIBLE : View.VISIBLE);
        descView.setText(getString(R.string.reward_page_reward_manual_desc, String.valueOf(balance)));
        rewardButton.setEnabled(money <= balance);
    }

    private long getInputMoney() {
        // Long.parseLong throws on empty text, non-digits or values too large for a long, and the
        // exception is swallowed, so each of these cases returns 0.
        long money = 0;
        try {
            money = Long.parseLong(inputView.getText().toString());
        } catch (Exception e) {

        }
        return money;
    }

    private void submitReward() {
        // The amount is parsed again at this point, so it is whatever the field holds when the
        // request is built.
        PostBaseRequest postBaseRequest = new FetchBookRewardGiveRequest<RewardResult>()
                .giveBookReward(bookId, getInputMoney())
                .converter(new BaseConverter<ResponseEntity, RewardResult>() {
                    @Override
                    public RewardResult convert(ResponseEntity data) {
                        return new RewardResult(data.getData());
                    }
                })
                .request(new BaseCallBack<RewardResult>() {
                    @Override
                    public void onSuccess(RewardResult data) {
                        // If isUpgraded is true, the result screen opens, preceded by the
                        // account_password_risk_rewark toast when getExtraValue is 461. Otherwise,
                        // 461 shows only that toast and any other value shows the fans score and
                        // ranking for 2400 ms. Both paths set RESULT_OK and finish.
                        if (data.isUpgraded()) {
                            if (data.getExtraValue() == 461) {
                                ToastUtils.showToast(getContext(), R.string.account_password_risk_rewark);
                            }
                            RewardResultActivity.start(getContext(), data);
                        } else {
                            if (data.getExtraValue() == 461) {
                                ToastUtils.showToast(getContext(), R.string.account_password_risk_rewark);
                            } else {
                                ToastUtils.showTextWithDuration(getContext(), getString(R.string.reward_page_reward_result,
                                        String.valueOf(data.getFansScore()), String.valueOf(data.getRanking())), 2400);
                            }
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onError(ResponseError e) {
                        // A BaseException with a non-empty message shows that message, and
                        // anything else shows the generic failure text. The activity finishes
                        // without setting a result.
                        if (e.throwable instanceof BaseException) {
                            BaseException exception = (BaseException) e.throwable;
                            ToastUtils.showText(getContext(), TextUtils.isEmpty(exception.getMessage()) ? getString(R.string.reward_page_reward_fail) : exception.getMessage());
                        } else {
                            ToastUtils.showText(getContext(), getString(R.string.reward_page_reward_fail));
                        }

                        getActivity().finish();
                    }
                });

        if (null != postRequests) {
            postRequests.add(postBaseRequest);
        }
    }

    private void fetchBalance() {
        GetBaseRequest getBaseRequest = new PrisRequestGet<RewardPage>()
                .withToken(bookId)
                .converter(new BaseConverter<ResponseEntity, RewardPage>() {
                    @Override
                    public RewardPage convert(ResponseEntity data) {
                        return new RewardPage(data.getData());
                    }
                })
                .request(new BaseCallBack<RewardPage>() {
                    @Override
                    public void onSuccess(RewardPage data) {
                        // The new balance feeds updateViews, so the buttons and description
                        // reflect the amount after recharge.
                        balance = data.getBalance();
                        updateViews();
                    }

                    // Errors are ignored, so the previous balance and button states remain.
                    @Override
                    public void onError(ResponseError e) {

                    }
                });

        if (null != getRequests) {
            getRequests.add(getBaseRequest);
        }
    }

    public void showKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels each request started by submitReward or fetchBalance and empties the lists
        // before super.onDestroy; those requests' callbacks use getActivity() and getContext().
        if (null != getRequests) {
            for (GetBaseRequest request : getRequests) {
                request.cancel();
            }
            getRequests.clear();
        }

        if (null != postRequests) {
            for (PostBaseRequest request : postRequests) {
                request.cancel();
            }
            postRequests.clear();
        }

        hideKeyboard(inputView);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the keys that newInstance uses, so onCreate restores from either bundle. The
        // saved balance is the latest one, including any value fetched after a recharge.
        if (null != outState) {
            outState.putString("extra_book_id", bookId);
            outState.putInt("extra_min_money", minMoney);
            outState.putLong("extra_balance", balance);
        }

    }
}

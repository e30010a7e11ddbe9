/*
 * Shows one bundle, identified by pid: its title, price, saving and book rows, with a countdown in
 * the list header, and handles buying it. The pay button sends a logged-out user to login (request
 * 100) and otherwise calls buy. buy either posts the purchase when the balance covers the price or
 * opens recharge (request 110). An OK result from either screen reloads the balance through
 * loadBalance, which calls buy again. A successful purchase disables the button, adds the books to
 * the shelf and posts a BuyPackageSuccessEvent for other screens. Pending requests are cancelled
 * and the timer stopped in onDestroy.
 */
package com.netease.library.ui.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ToastUtils;
import com.netease.eventbus.event.BuyPackageSuccessEvent;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.BundleSaleBook;
import com.netease.library.net.model.BundleSaleResult;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.net.request.custom.FetchBundleSaleDetailListRequest;
import com.netease.library.ui.payment.RechargeActivity;
import com.netease.library.ui.store.adapter.BundleSaleDetailAdapter;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.IRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.util.SaleTimeCountDownNew;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives countdown ticks from SaleTimeCountDownNew through onCountDown.
 */
public class BundleSaleDetailActivity extends ActivityEx implements SaleTimeCountDownNew.ICountDownCallBack {

    /**
     * Bundle id, used for the detail request, as the purchase body and in every purchase event; it
     * stays null when the intent carries none.
     */
    private String pid;
    /**
     * Latest loaded detail; buy reads its price, and the recharge path also reads its original
     * price.
     */
    private BundleSaleResult bundleResult;
    /**
     * Balance taken from the detail response and replaced by loadBalance; buy treats null as 0.
     */
    private Balance balance;

    private RecyclerView detailList;
    private BundleSaleDetailAdapter adapter;

    private View contentLayout;
    private View loadingView;
    private View failView;

    private TextView priceText;
    private TextView reduceText;
    private TextView payButton;

    private TextView discountText;
    private LinearLayout timeLayout;
    private TextView hourText, minuteText, secondText, msText;
    private Handler handler;
    private SaleTimeCountDownNew countDown;

    /**
     * Request lists and the detail request are kept so onDestroy can cancel anything still
     * pending.
     */
    private List<GetBaseRequest> getRequests;
    private List<PostBaseRequest> postRequests;
    /**
     * Holds only the most recent detail fetch, since each loadData call overwrites it.
     */
    private IRequest detailRequest;

    /**
     * Reused list of row ids for the recharge screen, cleared before each refill.
     */
    private ArrayList<String> bookIds = new ArrayList<>();

    /**
     * Builds the same intent as start, for callers that launch it themselves.
     */
    public static Intent createIntent(Context context, String pid) {
        Intent intent = new Intent(context, BundleSaleDetailActivity.class);
        intent.putExtra("extra_pid", pid);
        return intent;
    }

    public static void start(Context context, String pid) {
        Intent intent = new Intent(context, BundleSaleDetailActivity.class);
        intent.putExtra("extra_pid", pid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(true);

        // The saved pid takes precedence after recreation.
        if (savedInstanceState != null) {
            pid = savedInstanceState.getString("extra_pid");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                pid = intent.getStringExtra("extra_pid");
            }
        }

        // Created before loadData so that later requests can be recorded.
        getRequests = new ArrayList<>();
        postRequests = new ArrayList<>();

        setContentView(R.layout.activity_layout_bundle_sale_detail);
        initViews();

        showLoading();
        loadData();
    }

    private void initViews() {
        detailList = (RecyclerView) findViewById(R.id.detail_list);

        priceText = (TextView) findViewById(R.id.price_pay);
        reduceText = (TextView) findViewById(R.id.reduce_pay);
        payButton = (TextView) findViewById(R.id.to_pay);
        // Request code 100 returns through onActivityResult, which reloads the balance and retries
        // buy after a successful login.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResult(BundleSaleDetailActivity.this, -1, 100);
                } else {
                    buy();
                }
            }
        });

        contentLayout = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.layout_loading);

        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // pause the countdown while the header is scrolled out of view
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Position 0 is the header added in bindData; startCountDown does nothing until
                // createHeader has assigned timeLayout.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    stopCountDown();
                } else {
                    startCountDown();
                }
            }
        });
    }

    @Override
    protected void goBack() {
        // Records a statistics point before the default back handling.
        MAStatistic.trackPoint("h4-1");
        super.goBack();
    }

    private void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * The failure layout is inflated from its stub once and reused through failView; tapping it
     * shows loading and fetches the detail again.
     */
    private void showFailView() {
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if (failView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.layout_fail);
            stub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadData();
                        }
                    });
                }
            });

            stub.inflate();
        } else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides content, loading and failure views, then inflates and shows the time-end stub.
     */
    public void showTimeEndView() {
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
        ViewStub stub = (ViewStub) findViewById(R.id.layout_time_end);
        stub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                inflated.setVisibility(View.VISIBLE);
            }
        });

        stub.inflate();
    }

    /**
     * Stores the result and its balance before binding, because buy depends on both. Error -8002
     * leads to the time-end view; any other error leads to the retryable failure view.
     */
    private void loadData() {
        detailRequest = new FetchBundleSaleDetailListRequest<BundleSaleResult>()
                .loadSaleDetailList(pid).execute(new BaseCallBack<BundleSaleResult>() {
                    @Override
                    public void onSuccess(BundleSaleResult result) {
                        bundleResult = result;
                        balance = result.getBalance();
                        bindData(result);
                        showContent();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        if (error.code == -8002) {
                            showTimeEndView();
                        } else {
                            showFailView();
                        }
                    }
                });
    }

    /**
     * Compares the balance in virtual money with the bundle price. For example, with a balance of
     * 120 and a price of 100, the purchase is posted with pid as the body. With a balance of 80,
     * the recharge screen opens with every row's book id, the price, the original price and the
     * header discount text. A null balance counts as 0, so any positive price takes the recharge
     * path.
     */
    private void buy() {
        MAStatistic.trackPoint("h4-3");
        long balanceNum = balance != null ? balance.getVirtualMoney() : 0;
        if (balanceNum >= bundleResult.price) {
            PostBaseRequest request = new PrisRequestPost<Integer>().withBody(pid).withConverter(new BaseConverter<ResponseEntity, Integer>() {

                @Override
                public Integer convert(ResponseEntity entity) {
                    // Reads balance from the result object, or 0 when that object is absent;
                    // onSuccess does not use the value.
                    JSONObject object = entity.getJson().optJSONObject("result");
                    return object != null ? object.optInt("balance") : 0;
                }
            }).execute(new BaseCallBack<Integer>() {
                @Override
                public void onSuccess(Integer result) {
                    // Marks the button bought before adding the books and broadcasting success,
                    // which stops a second purchase from this screen.
                    payButton.setEnabled(false);
                    payButton.setText(BundleSaleDetailActivity.this.getString(R.string.info_book_bought));
                    addBooksToShelf();
                    EventBus.getDefault().post(new BuyPackageSuccessEvent(true, pid));
                    ToastUtils.showToast(BundleSaleDetailActivity.this, R.string.book_bundle_sale_pay_success);
                }

                @Override
                public void onError(ResponseError error) {
                    // A failure event is posted for every error code; the list screen acts only on
                    // successful events.
                    EventBus.getDefault().post(new BuyPackageSuccessEvent(false, pid));
                    // Codes 679 and 680 each get their own toast; 680 also marks the button
                    // bought, and any other code shows the generic payment failure toast.
                    switch (error.code) {
                        case 679:
                            ToastUtils.showToast(BundleSaleDetailActivity.this, R.string.book_buy_fail);
                            break;
                        case 680:
                            payButton.setEnabled(false);
                            payButton.setText(BundleSaleDetailActivity.this.getString(R.string.info_book_bought));
                            ToastUtils.showToast(BundleSaleDetailActivity.this, R.string.book_bundle_has_paid);
                            break;
                        default:
                            ToastUtils.showToast(BundleSaleDetailActivity.this, R.string.book_bundle_sale_pay_fail);
                            break;
                    }
                }
            });

            if (postRequests != null) {
                postRequests.add(request);
            }
        } else {
            MAStatistic.trackPoint("h4-2");
            List<BundleSaleBook> data = adapter.getData();
            bookIds.clear();
            for (BundleSaleBook bundleSaleBook : data) {
                bookIds.add(bundleSaleBook.bookId);
            }
            // The 110 passed here matches the case in onActivityResult that reloads the balance
            // and calls buy again.
            RechargeActivity.startWithIdList(this,
                    4,
                    bookIds, 110,
                    bundleResult.price, bundleResult.originalPrice, discountText.getText().toString());
        }
    }

    /**
     * Collects the id of every row and hands the same list first to the read-book service, then to
     * the shelf service.
     */
    private void addBooksToShelf() {
        List<BundleSaleBook> data = adapter.getData();
        List<String> addBookIds = new ArrayList<String>();
        for (BundleSaleBook bundleSaleBook : data) {
            addBookIds.add(bundleSaleBook.bookId);
        }
        ModuleServiceManager.getInstance().getReadBookService().updateMagazineAndPDFBookState(addBookIds);
        ModuleServiceManager.getInstance().getBookShelfService().addShelfBooks(addBookIds);
    }

    /**
     * Fetches a fresh balance and then calls buy, so a purchase retries automatically after login
     * or recharge. A response without JSON yields a null balance, which buy treats as 0, and
     * onError leaves the screen unchanged.
     */
    private void loadBalance() {
        GetBaseRequest request = new PrisRequestGet<Balance>().withZeroParam("").withConverter(new BaseConverter<ResponseEntity, Balance>() {
            @Override
            public Balance convert(ResponseEntity entity) {
                JSONObject object = entity.getJson();
                return object != null ? new Balance(object) : null;
            }
        }).execute(new BaseCallBack<Balance>() {
            @Override
            public void onSuccess(Balance result) {
                balance = result;
                buy();
            }

            @Override
            public void onError(ResponseError error) {
            }
        });

        if (getRequests != null) {
            getRequests.add(request);
        }
    }

    /**
     * The saving shown is the original price minus the price; for example, 150 and 100 give 50.
     * The header is attached before the adapter is set, and a bundle that is already bought starts
     * with the pay button disabled.
     */
    private void bindData(BundleSaleResult bundleResult) {
        setTitle(getString(R.string.book_bundle_sale_book_count, bundleResult.name, bundleResult.bookCount));
        priceText.setText(String.valueOf(bundleResult.price));
        reduceText.setText(getString(R.string.book_bundle_sale_reduce_price, bundleResult.originalPrice - bundleResult.price));

        adapter = new BundleSaleDetailAdapter(bundleResult.books);
        adapter.addHeaderView(createHeader(bundleResult.endTime));
        detailList.setAdapter(adapter);

        if (bundleResult.isBought()) {
            payButton.setEnabled(false);
            payButton.setText(getString(R.string.info_book_bought));
        }
    }

    /**
     * Assigns the countdown views and a new handler, creates the timer on first use and restarts
     * it toward finishTime. The discount text set here is rewritten by later ticks.
     */
    private View createHeader(long finishTime) {
        View view = LayoutInflater.from(this).inflate(R.layout.bookstore_discount_detail_header_layout, null, false);

        timeLayout = (LinearLayout) view.findViewById(R.id.time_limit_time_layout);
        discountText = (TextView) view.findViewById(R.id.bookstore_discount_detail_header_text);
        handler = new Handler();
        hourText = (TextView) view.findViewById(R.id.time_counter_down_hour);
        minuteText = (TextView) view.findViewById(R.id.time_counter_down_minute);
        secondText = (TextView) view.findViewById(R.id.time_counter_down_second);
        msText = (TextView) view.findViewById(R.id.time_counter_down_ms);

        // Reused across reloads; stop clears any earlier run before start.
        if (countDown == null) {
            countDown = new SaleTimeCountDownNew(this, this);
        }
        countDown.stop();
        countDown.start(finishTime);
        discountText.setText(getString(R.string.bookstore_discount_detail_header_text_discount));

        return view;
    }

    /**
     * Also removes every pending message from the handler, dropping tick updates that were already
     * posted.
     */
    public void stopCountDown() {
        if (countDown != null) {
            countDown.stop();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resumes only once timeLayout exists, which happens after createHeader.
     */
    public void startCountDown() {
        if ((timeLayout != null) && (countDown != null)) {
            countDown.resume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload the balance, which then calls buy; results other than
        // RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    loadBalance();
                    break;
                case 110:
                    loadBalance();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_pid", pid);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending detail, balance and purchase requests and stops the timer so that no
        // callback touches views after destruction.
        if (detailRequest != null) {
            detailRequest.cancel();
        }

        if (getRequests != null) {
            for (GetBaseRequest request : getRequests) {
                request.cancel();
            }
            getRequests.clear();
        }
        if (postRequests != null) {
            for (PostBaseRequest request : postRequests) {
                request.cancel();
            }
            postRequests.clear();
        }
        stopCountDown();

        super.onDestroy();
    }

    /**
     * Applied on the handler's thread. Before the start, the time layout is hidden and the start
     * text is shown. Once started, each from/to pair is formatted through book_time_replace and
     * the milliseconds are written plainly. The finished check runs last, so it overrides either
     * branch by hiding the time, showing the finished text and stopping the timer.
     */
    @Override
    public void onCountDown(final boolean started, final boolean finished, final int fromHour,
                            final int toHour, final int fromMinute, final int toMinute,
                            final int fromSecond, final int toSecond, final int mseconds) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!started) {
                        timeLayout.setVisibility(View.GONE);
                        discountText.setText(getString(R.string.bookstore_discount_activity_start));
                    } else {
                        timeLayout.setVisibility(View.VISIBLE);
                        hourText.setText(getString(R.string.book_time_replace, fromHour, toHour));
                        minuteText.setText(getString(R.string.book_time_replace, fromMinute, toMinute));
                        secondText.setText(getString(R.string.book_time_replace, fromSecond, toSecond));
                        msText.setText(String.valueOf(mseconds));
                        discountText.setText(getString(R.string.bookstore_discount_detail_header_text_discount));
                    }

                    if (finished) {
                        timeLayout.setVisibility(View.GONE);
                        discountText.setText(getString(R.string.bookstore_discount_activity_finish));
                        stopCountDown();
                    }
                }
            });
        }
    }
}

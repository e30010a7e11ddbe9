/*
 * Displays a list of bundle sales fetched from the address passed in the start intent. It toggles
 * between loading, list, retryable failure and time-end views. When the first fetched item is
 * flagged as a header, it becomes a header view with an image, a description and a countdown
 * timer. Timer ticks arrive in onCountDown and are posted through a main-thread Handler. The timer
 * pauses in onPause or when the header scrolls away, and resumes in onResume or at the top.
 * Purchase results arriving over EventBus mark the matching row bought, and every request issued
 * is cancelled in onDestroy.
 */
package com.netease.library.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.eventbus.event.BuyPackageSuccessEvent;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.BundleSaleResult;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.store.adapter.BundleSaleAdapter;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.view.BunleSaleTimeCountDown;
import com.netease.util.ImageUtilNew;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the countdown callback so the timer created in initViews reports its ticks back to
 * onCountDown.
 */
public class BundleSaleActivity extends ActivityEx implements BunleSaleTimeCountDown.ICountDownCallBack {

    /**
     * Request address for the list: read from the "extra_url" extra, or from saved state after
     * recreation, and written back in onSaveInstanceState.
     */
    private String url;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View loadingView;
    private View failView;

    private ImageView headImageView;
    private TextView timeFinishText;
    private LinearLayout countdownContainer;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView descText;
    private View descDividerView;

    /**
     * Created in initViews; onCountDown posts through it so view updates run on the thread that
     * created it, whichever thread the timer calls back on.
     */
    private Handler handler;
    private BunleSaleTimeCountDown countDown;

    private BundleSaleAdapter adapter;
    /**
     * Each request issued by loadData, kept so onDestroy can cancel any still pending; every retry
     * from the failure view appends another entry.
     */
    private List<GetBaseRequest> requests = new ArrayList<>();

    /**
     * Uses the same "extra_url" key that onCreate reads and onSaveInstanceState writes.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BundleSaleActivity.class);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(true);

        // The guard avoids registering the same instance twice; registration is what lets onEvent
        // receive purchase results.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // After recreation the saved url takes precedence over the intent extra.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("extra_url");
        } else {
            url = getIntent().getStringExtra("extra_url");
        }

        // The layout must be set and views bound before showLoading touches recyclerView and
        // loadingView.
        setContentView(R.layout.activity_layout_bundle_sale);
        initViews();
        showLoading();
        loadData();
    }

    private void initViews() {
        loadingView = findViewById(R.id.layout_loading);
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.sale_list);
        recyclerView.setLayoutManager(layoutManager);
        // Fires on every scroll step, so startCountDown is called repeatedly while the header is
        // visible; it does nothing until createHeader has assigned countdownContainer.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // pause the countdown while the header is scrolled out of view
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    stopCountDown();
                } else {
                    startCountDown();
                }
            }
        });

        handler = new Handler();
        // The timer reports to this activity's onCountDown but is only started in createHeader, so
        // screens without a header item never tick.
        countDown = new BunleSaleTimeCountDown(this, this);
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * The failure layout is inflated from its stub on the first failure and reused afterwards
     * through failView. Tapping it returns to the loading state and fetches the list again.
     */
    private void showFailView() {
        recyclerView.setVisibility(View.GONE);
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
     * Hides the list, loading and failure views, then inflates the time-end stub and makes the
     * inflated layout visible from the inflate listener.
     */
    public void showTimeEndView() {
        recyclerView.setVisibility(View.GONE);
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

    private void loadData() {
        // The converter returns null when the response carries no JSON; otherwise LibraryParser
        // builds the result whose data list is passed to bindData.
        GetBaseRequest request = new PrisRequestGet<BaseResult<List<BundleSaleResult>>>().withUrlFourth(url).withConverter(new BaseConverter<ResponseEntity, BaseResult<List<BundleSaleResult>>>() {
            @Override
            public BaseResult<List<BundleSaleResult>> convert(ResponseEntity entity) {
                JSONObject object = entity.getJson();
                return object != null ? LibraryParser.parseBundleSaleList(object) : null;
            }
        }).execute(new BaseCallBack<BaseResult<List<BundleSaleResult>>>() {
            @Override
            public void onSuccess(BaseResult<List<BundleSaleResult>> result) {
                bindData(result.getData());
                showContent();
            }

            @Override
            public void onError(ResponseError error) {
                // Error code -8002 routes to the time-end screen instead of the retryable failure
                // view.
                if (error.code == -8002) {
                    showTimeEndView();
                } else {
                    showFailView();
                }
            }
        });

        if (requests != null) {
            requests.add(request);
        }
    }

    /**
     * If the first element has isHeader set, it supplies the title, header image, countdown end
     * time and description and is not shown as a row. For example, [header, A, B] gives an adapter
     * over [A, B] plus a header view, so position 0 is the header. Without such an element the
     * default title is used and no countdown runs.
     */
    private void bindData(List<BundleSaleResult> dataList) {
        BundleSaleResult first = dataList.isEmpty() ? null : dataList.get(0);
        if (first != null && first.isHeader) {
            setTitle(first.title);
            // Removed before the adapter is built, so the header item does not also appear as a
            // row.
            dataList.remove(0);
            adapter = new BundleSaleAdapter(dataList);
            adapter.addHeaderView(createHeader(first.bgImg, first.reduceEnd, first.description));
        } else {
            adapter = new BundleSaleAdapter(dataList);
            setTitle(R.string.book_bundle_sale_title);
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Receives purchase results posted over EventBus, for example by the detail screen. On success
     * it marks the first row whose pid equals the event's pid and redraws all rows. Failure
     * events, and events that arrive before the list loads, change nothing.
     */
    public void onEvent(BuyPackageSuccessEvent event) {
        if (event.isSuccess() && adapter != null) {
            List<BundleSaleResult> data = adapter.getData();
            for (BundleSaleResult bundleSaleResult : data) {
                if (bundleSaleResult.pid.equals(event.getPid())) {
                    bundleSaleResult.markBought();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer and drops pending tick updates so none are applied while the screen is
        // hidden.
        stopCountDown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the timer only if a header exists; before the data loads this does nothing.
        startCountDown();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_url", url);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels every recorded request so that no callback updates views after destruction.
        if (requests != null) {
            for (GetBaseRequest request : requests) {
                request.cancel();
            }
            requests.clear();
        }

        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds the header and starts its countdown toward finishTime. The countdown view fields are
     * assigned only here, so until this runs onCountDown and startCountDown do nothing.
     */
    private View createHeader(String bits, long finishTime, String desc) {
        // Inflated with no parent and handed to the adapter as its header view; bits is passed to
        // the image loader as the header image source.
        View view = LayoutInflater.from(this).inflate(R.layout.item_bundle_sale_head, null, false);

        headImageView = (ImageView) view.findViewById(R.id.bundle_sale_head_image_view);
        ImageUtilNew.loadImage(this, headImageView, bits);

        timeFinishText = (TextView) view.findViewById(R.id.bundle_sale_head_time_finish);
        countdownContainer = (LinearLayout) view.findViewById(R.id.ll_countdown_container);
        dayText = (TextView) view.findViewById(R.id.time_counter_down_day);
        hourText = (TextView) view.findViewById(R.id.time_counter_down_hour);
        minuteText = (TextView) view.findViewById(R.id.time_counter_down_minute);
        secondText = (TextView) view.findViewById(R.id.time_counter_down_second);
        descText = (TextView) view.findViewById(R.id.tv_desc);
        descDividerView = view.findViewById(R.id.v_divider);
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
            descText.setVisibility(View.VISIBLE);
            descDividerView.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
            descDividerView.setVisibility(View.GONE);
        }
        // Stopping first clears any earlier run before counting toward the new finish time.
        countDown.stopCountDown();
        countDown.startCountDownAt(finishTime);
        return view;
    }

    @Override
    public void onCountDown(final boolean started, final boolean finished, final long days, final long hours, final long minute, final long second) {
        // Ignored until a header exists. A finished tick hides the digits, shows the finished text
        // and stops the timer. Any other tick writes days, hours, minutes and seconds as plain
        // numbers, for example 1, 2, 3, 4, with no zero padding.
        if (countdownContainer != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        countdownContainer.setVisibility(View.GONE);
                        timeFinishText.setVisibility(View.VISIBLE);
                        timeFinishText.setText(getString(R.string.bookstore_discount_activity_finish));
                        stopCountDown();
                    } else {
                        countdownContainer.setVisibility(View.VISIBLE);
                        timeFinishText.setVisibility(View.GONE);
                        dayText.setText(String.valueOf(days));
                        hourText.setText(String.valueOf(hours));
                        minuteText.setText(String.valueOf(minute));
                        secondText.setText(String.valueOf(second));
                    }
                }
            });
        }
    }

    /**
     * Also clears every pending message on the handler, so tick updates that were already posted
     * are dropped.
     */
    public void stopCountDown() {
        if (countDown != null) {
            countDown.stopCountDown();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resumes only after createHeader has run, because countdownContainer is assigned there alone.
     */
    public void startCountDown() {
        if (countdownContainer != null && countDown != null) {
            countDown.startCountDown();
        }
    }
}

/*
 * Shows a time-limited discount module: a title, an optional "more" link, a grid of books and a
 * live countdown. bindModule fills the views from a CenterModule and restarts a
 * SaleTimeCountDownNew with the module's time limit. The countdown reports through onCountDown,
 * which posts view updates onto a Handler created when the layout was inflated. Exposure tracking
 * has two steps: startExposure records the books whose grid cells are visible enough and stamps
 * the time, and reportExposure later sends one trackBaoyueEnter event per recorded book if
 * ViewUtil.isIntervalElapsed accepts that stamp, then clears the record.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.MyGridView;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BooksDiscountTimeLimitAdapter;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.SaleTimeCountDownNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时特价
 *
 */
public class BookStoreDiscountTimeLimitView extends BookStoreModuleView
        implements View.OnClickListener, AdapterView.OnItemClickListener, SaleTimeCountDownNew.ICountDownCallBack {

    private TextView moduleNameView;
    private MyGridView bookGrid;
    private TextView moreView;
    private BooksDiscountTimeLimitAdapter adapter;
    private TextView finishTimeView;
    private LinearLayout timeLayout;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView msView;

    /**
     * Created on the first bindModule and reused by every later bind; stop and pause halt it.
     */
    private SaleTimeCountDownNew countDown;
    /**
     * Built in initViews on the thread that inflates the view; onCountDown posts onto it, and stop
     * empties its queue.
     */
    private Handler handler;
    private CenterModule module;
    /**
     * Books recorded by startExposure; reportExposure sends an event for each and then clears the
     * list.
     */
    private List<Subscribe> exposedBooks;
    /**
     * Moment startExposure found visible books; 0 means nothing is waiting to be reported.
     */
    private long exposureTime;

    public BookStoreDiscountTimeLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreDiscountTimeLimitView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so that findViewById can reach the children that the layout just
        // added.
        initViews();
    }

    private void initViews() {
        moduleNameView = (TextView) findViewById(R.id.module_name);
        bookGrid = (MyGridView) findViewById(R.id.gridview);
        bookGrid.setOnItemClickListener(this);

        moreView = (TextView) findViewById(R.id.tv_more);

        finishTimeView = (TextView) findViewById(R.id.finish_time_limit);
        handler = new Handler();
        timeLayout = (LinearLayout) findViewById(R.id.time_limit_time_layout);
        hourView = (TextView) findViewById(R.id.time_counter_down_hour);
        minuteView = (TextView) findViewById(R.id.time_counter_down_minute);
        secondView = (TextView) findViewById(R.id.time_counter_down_second);
        msView = (TextView) findViewById(R.id.time_counter_down_ms);
    }

    @Override
    public void bindModule(CenterModule module, int index) {
        if (module != null) {
            this.module = module;
            if (!TextUtils.isEmpty(module.getName())) {
                moduleNameView.setText(module.getName());
            }
            // The link appears only when both a label and a URL exist; its tag holds the sub
            // center category that onClick passes to the listener.
            if (!TextUtils.isEmpty(module.getMoreName())
                    && !TextUtils.isEmpty(module.getUrl())) {
                moreView.setVisibility(VISIBLE);
                moreView.setText(module.getMoreName());
                moreView.setTag(module.getSubCenterCategory());
                moreView.setOnClickListener(this);
            } else {
                moreView.setVisibility(GONE);
            }

            List<Subscribe> subscribes = module.getBooks();
            // With a null or empty book list the grid keeps its current adapter, so the previous
            // books stay on screen.
            if (subscribes != null && subscribes.size() != 0) {
                // A rebind reuses the same adapter and only swaps its data.
                if (adapter != null) {
                    adapter.setSubscribes(subscribes);
                } else {
                    adapter = new BooksDiscountTimeLimitAdapter(getContext(), subscribes);
                }
                bookGrid.setAdapter(adapter);
            }

            if (countDown == null) {
                countDown = new SaleTimeCountDownNew(getContext(), this);
            }

            // Stopping first ends any countdown from an earlier bind before one starts for this
            // module's time limit.
            countDown.stop();
            countDown.start(module.getTimeLimit());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            Subscribe subscribe = adapter.getSubscribe(position);
            // With no listener set, a tap on a book is ignored.
            if (itemClickListener != null) {
                itemClickListener.onObjectClicked(subscribe);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onObjectClicked(v.getTag());
        }
    }

    /**
     * Besides halting the countdown, drops any updates already posted but not yet run, so the
     * views stop changing.
     */
    public void stop() {
        if (countDown != null) {
            countDown.stop();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unlike stop, leaves the handler queue alone, so updates that are already posted still apply.
     */
    public void pause() {
        if (countDown != null) {
            countDown.stop();
        }
    }

    /**
     * Each two-digit field arrives as two ints that are joined as text, so hours1=0 and hours2=5
     * shows "05"; ms is shown as given. The work is posted to the handler rather than done in this
     * callback.
     */
    @Override
    public void onCountDown(final boolean started, final boolean finished, final int hours1, final int hours2, final int minutes1, final int minutes2,
                            final int seconds1, final int seconds2, final int ms) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Not started hides both the countdown and the finish label; started shows the
                    // countdown and hides the label.
                    if (!started) {
                        timeLayout.setVisibility(GONE);
                        finishTimeView.setVisibility(GONE);
                    } else {
                        timeLayout.setVisibility(VISIBLE);
                        finishTimeView.setVisibility(GONE);
                        hourView.setText(String.valueOf(hours1) + String.valueOf(hours2));
                        minuteView.setText(String.valueOf(minutes1) + String.valueOf(minutes2));
                        secondView.setText(String.valueOf(seconds1) + String.valueOf(seconds2));
                        msView.setText(String.valueOf(ms));
                    }
                    // Checked after the started branch, so a finished countdown always ends with
                    // the finish label shown, and stop() clears any later posted updates.
                    if (finished) {
                        timeLayout.setVisibility(GONE);
                        finishTimeView.setVisibility(VISIBLE);
                        stop();
                    }
                }
            });
        }
    }

    @Override
    public void reportExposure() {
        // Does nothing unless startExposure found at least one visible book since the last report.
        if (exposureTime > 0 && exposedBooks != null && exposedBooks.size() > 0) {
            if (ViewUtil.isIntervalElapsed(exposureTime)) {
                String eventId = module.getExposureEventId();
                if (!TextUtils.isEmpty(eventId)) {
                    for (Subscribe subscribe : exposedBooks) {
                        MAStatistic.trackBaoyueEnter(eventId, module.getExposureEventParams(subscribe));
                    }
                }
            }
            // The record is cleared whether or not the interval had elapsed, so each startExposure
            // leads to at most one batch of events.
            exposureTime = 0;
            exposedBooks.clear();
        }
    }

    /**
     * Grid child i is paired with the grid adapter's entry i, so bindModule must have set a module.
     * If nothing is exposed, exposureTime stays 0 and reportExposure does nothing.
     */
    @Override
    public void startExposure(int threshold) {
        exposureTime = 0;
        exposedBooks = new ArrayList<>();
        for (int i = 0; i < bookGrid.getChildCount(); i++) {
            if (ViewUtil.isViewVisibleEnough(bookGrid.getChildAt(i), threshold)) {
                exposedBooks.add(adapter.getSubscribe(i));
            }
        }
        if (exposedBooks.size() > 0) {
            // The time is stamped only when at least one book qualified; otherwise exposureTime
            // stays 0.
            exposureTime = System.currentTimeMillis();
        }
    }
}

/*
 * Header banner for a store module that shows the module's first category as a sale countdown, an
 * ad title or a plain titled link, and hides itself otherwise. bindModule passes that category to
 * bindCategory, which calls setText to choose the display mode and then records show statistics
 * and ad exposure. The countdown views sit in a ViewStub that is inflated on first need, and
 * SaleTimeCountDown calls back into updateCountDown. All digit updates and relayouts are posted
 * through a Handler created in onFinishInflate. Clicks report events and forward the category to
 * the inherited item listener, and startExposure and reportExposure pair up to log visibility.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.mall.view.BookStoreModuleView;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.util.ImageUtilNew;
import com.netease.util.SaleTimeCountDown;

import java.util.List;

public class DiscoverAdvertiseHeadView extends BookStoreModuleView implements View.OnClickListener, SaleTimeCountDown.ICountDownCallBack {

    private ImageView adLogo;

    private TextView advertiseText;

    private View advertiseLayout;

    /**
     * Set by bindModule; reportExposure dereferences it once an exposure window is pending, so it
     * needs bindModule first.
     */
    private CenterModule module;

    /**
     * The category currently shown, or null when the banner is hidden; setText, onClick, refreshAd
     * and reportExposure all read it.
     */
    private SubCenterCategory category;

    /**
     * A no-argument Handler binds to the creating thread's Looper, here the thread that inflates
     * the view; posted layout requests and digit updates run there.
     */
    private Handler handler;

    private ViewStub timeStub;

    private TextView hourText, dayText, minuteText, desText;

    /**
     * Stays null until the stub is inflated; setText tests it to know whether the countdown views
     * exist yet.
     */
    private View timeLayout;

    private TextView hourUpper;
    private TextView hourLower;
    private TextView minuteUpper;
    private TextView minuteLower;
    private TextView upperDay;
    private TextView lowerDay;

    /**
     * Created lazily for countdown ads, cancelled and set to null when setText gets null, and
     * cancelled by release.
     */
    private SaleTimeCountDown countDown;

    public DiscoverAdvertiseHeadView(Context context) {
        this(context, null);
    }

    public DiscoverAdvertiseHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must exist before any setText call, since showAdLayout and hideAdLayout post to it
        // without a null check.
        handler = new Handler();
        advertiseText = (TextView) findViewById(R.id.advertise_tv);
        advertiseLayout = findViewById(R.id.advertise_layout);
        adLogo = (ImageView) findViewById(R.id.ad_logo);

        timeStub = (ViewStub) findViewById(R.id.time_layout);
        // ViewStub.inflate calls this listener before returning, so timeLayout and the digit views
        // are already set when setText continues after inflate.
        timeStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                timeLayout = view;
                if (timeLayout != null) {
                    // Looked up from this view rather than the inflated layout, which works
                    // because the inflated views become descendants of this view.
                    dayText = (TextView) findViewById(R.id.day_text);
                    hourText = (TextView) findViewById(R.id.hour_text);
                    minuteText = (TextView) findViewById(R.id.minute_text);
                    desText = (TextView) findViewById(R.id.des_str);
                    upperDay = (TextView) findViewById(R.id.upper_day);
                    lowerDay = (TextView) findViewById(R.id.lower_day);
                    hourUpper = (TextView) findViewById(R.id.hour_upper);
                    hourLower = (TextView) findViewById(R.id.hour_lower);
                    minuteUpper = (TextView) findViewById(R.id.minute_upper);
                    minuteLower = (TextView) findViewById(R.id.minute_lower);
                }
            }
        });

        // The whole view is the click target, and onClick only reacts when the click source is
        // this view.
        setClickable(true);
        this.setOnClickListener(this);
    }

    /**
     * Re-sends ad exposure and show tracking for the current category without rebinding; does
     * nothing when no category is bound.
     */
    public void refreshAd() {
        if (category != null) {
            if (category.isFromAd()) {
                PrisAdUtil.reportAdExposure(category.getAdItem());
            }
            category.trackDaShow();
        }
    }

    @Override
    public void bindModule(CenterModule module, int column) {
        this.module = module;
        // Only the first category is shown; a null or empty list clears the banner through
        // bindCategory(null).
        List<SubCenterCategory> categories = this.module.getCategories();
        if (categories != null && categories.size() > 0) {
            SubCenterCategory category = categories.get(0);
            bindCategory(category != null ? category : null);
        } else {
            bindCategory(null);
        }
    }

    public void bindCategory(SubCenterCategory item) {
        // setText assigns category first, so the exposure block below reports on this same item.
        setText(item);
        if (item != null) {
            MAStatistic.trackAdCenterText(item.getTitle(), false);
        }
        if (category != null) {
            if (category.isFromAd()) {
                PrisAdUtil.reportAdExposure(category.getAdItem());
            }
            category.trackDaShow();
        }
    }

    /**
     * Cancels the timer and drops every pending posted runnable, including layout requests and
     * digit updates; the countDown reference itself is kept.
     */
    public void release() {
        if (countDown != null) {
            countDown.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resumes without an end time, unlike the resume in setText; does nothing before a countdown
     * ad has been shown.
     */
    public void startCountDown() {
        if (countDown != null) {
            countDown.resume();
        }
    }

    /**
     * Stores item and picks one display mode: countdown ad, ad with a title, titled
     * category, or cleared.
     */
    public void setText(SubCenterCategory item) {
        this.category = item;
        if (this.category != null) {
            AdItem adItem = this.category.getAdItem();
            if (adItem != null) {
                if (adItem instanceof AdItemEx) {
                    AdItemEx adItemEx = (AdItemEx) adItem;
                    if (adItemEx.haveCountDown()) {
                        advertiseText.setVisibility(GONE);
                        if (timeLayout != null) {
                            timeLayout.setVisibility(VISIBLE);
                        }
                        if (timeLayout != null) {
                            // The tag holds the AdItemEx last shown in the countdown, so its end
                            // time can be compared with the new ad's.
                            Object tag = timeLayout.getTag();
                            if (countDown == null) {
                                countDown = new SaleTimeCountDown(getContext(), this);
                            }
                            // Example: rebinding an ad with the same end time resumes the running
                            // timer, while a different end time or a missing tag cancels and
                            // starts over.
                            if (!(tag instanceof AdItemEx) || ((AdItemEx) tag).getmEndTime() != adItemEx.getmEndTime()) {
                                countDown.cancel();
                                countDown.start(adItemEx.getmEndTime());
                            } else {
                                countDown.resume(adItemEx.getmEndTime());
                            }
                            timeLayout.setTag(adItemEx);
                            timeLayout.setVisibility(VISIBLE);
                        }
                        // First countdown ad: inflating the stub runs the listener above, which
                        // assigns timeLayout, so the setTag call below does not see null.
                        if (timeLayout == null) {
                            timeStub.inflate();
                            countDown = new SaleTimeCountDown(getContext(), this);
                            countDown.start(adItemEx.getmEndTime());
                            timeLayout.setTag(adItemEx);

                        }
                        // With a monitor URL the logo is loaded and then given the default
                        // drawable; without one, the logo's visibility is left as it was.
                        if (!TextUtils.isEmpty(adItemEx.getMonitorShowUrl())) {
                            adLogo.setVisibility(VISIBLE);
                            ImageUtilNew.loadImage(ContextUtil.getContext(), adLogo, adItemEx.getMonitorShowUrl());
                            adLogo.setImageDrawable(getResources().getDrawable(R.drawable.tuiguang_android));
                            adLogo.setVisibility(VISIBLE);
                        }


                        // desText exists here because one of the two branches above has inflated
                        // the stub.
                        desText.setText(adItemEx.getMainTitle());
                        showAdLayout();
                    } else {
                        // Non-countdown AdItemEx: the logo always ends up visible, from the URL
                        // when present or from the default drawable otherwise.
                        if (TextUtils.isEmpty(adItemEx.getMonitorShowUrl())) {
                            adLogo.setImageDrawable(getResources().getDrawable(R.drawable.tuiguang_android));
                            adLogo.setVisibility(VISIBLE);
                        } else {
                            adLogo.setVisibility(VISIBLE);
                            ImageUtilNew.loadImage(ContextUtil.getContext(), adLogo, adItemEx.getMonitorShowUrl());
                        }
                        if (timeLayout != null) {
                            timeLayout.setTag(null);
                            timeLayout.setVisibility(GONE);
                        }
                        // An empty main title hides the whole banner, even though the logo was
                        // just set up.
                        String mainTitle = adItemEx.getMainTitle();
                        if (!TextUtils.isEmpty(mainTitle)) {
                            if (adLogo.getVisibility() == GONE) {
                                adLogo.setImageDrawable(getResources().getDrawable(R.drawable.tuiguang_android));
                                adLogo.setVisibility(VISIBLE);
                            }
                            advertiseText.setText(mainTitle);
                            advertiseText.setVisibility(VISIBLE);
                            showAdLayout();
                        } else {
                            hideAdLayout();
                        }
                    }
                } else {
                    // Plain AdItem has no countdown, so the time views are hidden and their tag
                    // cleared, making a later countdown ad start a fresh timer.
                    if (timeLayout != null) {
                        timeLayout.setTag(null);
                        timeLayout.setVisibility(GONE);
                    }
                    String mainTitle = category.getAdItem().getMainTitle();
                    if (!TextUtils.isEmpty(mainTitle)) {
                        advertiseText.setText(mainTitle);
                        advertiseText.setVisibility(VISIBLE);
                        adLogo.setImageDrawable(getResources().getDrawable(R.drawable.tuiguang_android));
                        adLogo.setVisibility(VISIBLE);
                        showAdLayout();
                    } else {
                        hideAdLayout();
                    }
                }
            } else if (!TextUtils.isEmpty(category.getTitle())) {
                advertiseText.setText(category.getTitle());
                advertiseText.setVisibility(VISIBLE);
                if (timeLayout != null) {
                    timeLayout.setTag(null);
                    timeLayout.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(category.getLogo())) {
                    adLogo.setVisibility(VISIBLE);
                    ImageUtilNew.loadImage(ContextUtil.getContext(), adLogo, category.getLogo());
                } else {
                    adLogo.setImageDrawable(getResources().getDrawable(R.drawable.tuiguang_android));
                    adLogo.setVisibility(VISIBLE);
                }
                showAdLayout();
            } else {
                hideAdLayout();
            }
        } else {
            // Clearing drops the timer entirely and clears the tag, so the next countdown ad
            // starts a new timer instead of resuming.
            if (countDown != null) {
                countDown.cancel();
                countDown = null;
            }
            if (timeLayout != null) {
                timeLayout.setTag(null);
            }
            hideAdLayout();
        }
    }

    /**
     * requestLayout is posted rather than called inline, so it runs later on the handler's thread,
     * after the visibility change, letting the header resize to the shown banner.
     */
    private void showAdLayout() {
        advertiseLayout.setVisibility(VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                DiscoverAdvertiseHeadView.this.requestLayout();
            }
        });
    }

    /**
     * Hides the text as well as the layout, so a later ad branch must set advertiseText visible
     * again itself.
     */
    private void hideAdLayout() {
        advertiseLayout.setVisibility(GONE);
        advertiseText.setVisibility(GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                DiscoverAdvertiseHeadView.this.requestLayout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Only clicks whose source is this view count; with no category bound, only event 4229
            // is tracked and the listener is not called.
            if ((v instanceof DiscoverAdvertiseHeadView)) {
                PrisStatistic.trackEvent(4229, "Discover");
                if (category != null) {
                    MAStatistic.trackAdCenterText(category.getTitle(), true);
                    if (itemClickListener != null) {
                        itemClickListener.onObjectClicked(category);
                    }
                }
            }
        }
    }

    public SubCenterCategory getLinkItem() {
        return category;
    }

    @Override
    public void updateCountDown(final int day1, final int day2, final int h1, final int h2, final int m1, final int m2) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the stub was never inflated, since the digit views are only
                    // looked up after inflation.
                    if (timeLayout != null) {
                        upperDay.setText(String.valueOf(day1));
                        lowerDay.setText(String.valueOf(day2));
                        hourUpper.setText(String.valueOf(h1));
                        hourLower.setText(String.valueOf(h2));
                        minuteUpper.setText(String.valueOf(m1));
                        minuteLower.setText(String.valueOf(m2));
                    }
                }
            });
        }
    }

    /**
     * Start time of the current visibility window; 0 means no window is pending.
     */
    private long lastExposureTime;

    @Override
    public void reportExposure() {
        // Reports at most once per window: the time is reset to 0 whether or not the interval
        // elapsed, so another report needs a new startExposure.
        if (lastExposureTime > 0) {
            if (ViewUtil.isIntervalElapsed(lastExposureTime)) {
                String exposureId = module.getExposureEventId();
                if (!TextUtils.isEmpty(exposureId) && category != null) {
                    MAStatistic.trackBaoyueEnter(exposureId,
                            module.getExposureEventParams(category));
                }
            }
            lastExposureTime = 0;
        }
    }

    @Override
    public void startExposure(int height) {
        lastExposureTime = 0;
        // Example: if the view is not visible enough for the given height, lastExposureTime stays
        // 0 and the next reportExposure does nothing.
        if (ViewUtil.isViewVisibleEnough(this, height)) {
            lastExposureTime = System.currentTimeMillis();
        }
    }
}

/*
 * Shows a home-screen advertisement header for an ad item bound through setAdData, switching
 * between a plain title/subtitle layout and a countdown layout. The countdown section is a
 * ViewStub inflated on the first countdown ad, and its listener captures the title and six digit
 * views. A CountDownTicker started with the ad's end time calls onTick, which posts digit updates
 * through the view's Handler. The countdown view's tag remembers the last bound countdown ad, so a
 * rebind with the same end time only updates the ticker. onFinishInflate must run before setAdData
 * or refreshTheme touch the child views, and clicks open the ad's category and record statistics.
 */
package com.netease.pris.fragments.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.CountDownTicker;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;

public class HomeBookAdvertiseHeadView extends LinearLayout implements View.OnClickListener, CountDownTicker.OnTickListener {

    /**
     * Last item passed to setAdData. refreshTheme rebinds it and onClick reads it.
     */
    private com.netease.ad.document.AdItem adData;

    private Context context;

    private View contentView;

    private View backgroundView;

    private TextView mainTitleView, countDownTitleView;

    private TextView subTitleView;

    private TextView titleTextA, titleTextB, titleTextC;

    private View countDownView;

    /**
     * Replaced by countDownView on the first inflate. After that countDownView is non-null, so
     * setAdData never inflates the stub again.
     */
    private ViewStub countDownStub;

    /**
     * Created lazily for countdown ads and set back to null when a non-countdown or null item is
     * bound.
     */
    private CountDownTicker countDownTimer;

    private TextView countDownDigit1, countDownDigit2, countDownDigit3, countDownDigit4, countDownDigit5, countDownDigit6;

    /**
     * Created on the constructing thread. onTick and setContentViewVisible post their work through
     * it.
     */
    private Handler handler = new Handler();

    private HomeBookCellTag currentCellTag;

    public HomeBookAdvertiseHeadView(Context context) {
        this(context, null);
    }

    public HomeBookAdvertiseHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Stops the ticker and drops every pending runnable on the handler, including queued digit
     * updates and layout requests. The ticker object is kept so startCountDown can resume it.
     */
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing until a countdown ad has created the ticker.
     */
    public void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subTitleView = (TextView) this.findViewById(R.id.ad_sub_title_text);
        backgroundView = (View) this.findViewById(R.id.ad_bg_imageView);
        mainTitleView = (TextView) this.findViewById(R.id.ad_title_text);
        contentView = findViewById(R.id.ad_layout);
        contentView.setOnClickListener(this);
        countDownStub = (ViewStub) findViewById(R.id.count_down_stub);
        // ViewStub.inflate calls this listener synchronously, which is why setAdData can use
        // countDownView and the digit fields right after inflating. The lookups start from this
        // view and still find the new children, because the inflated layout already sits in the
        // stub's place.
        countDownStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                countDownView = inflated;
                if (countDownView != null) {
                    titleTextA = (TextView) findViewById(R.id.title_text_a);
                    titleTextB = (TextView) findViewById(R.id.title_text_b);
                    titleTextC = (TextView) findViewById(R.id.title_text_c);
                    countDownTitleView = (TextView) findViewById(R.id.count_down_title_text_view);

                    countDownDigit1 = (TextView) findViewById(R.id.count_down_digit1);
                    countDownDigit2 = (TextView) findViewById(R.id.count_down_digit2);
                    countDownDigit3 = (TextView) findViewById(R.id.count_down_digit3);
                    countDownDigit4 = (TextView) findViewById(R.id.count_down_digit4);
                    countDownDigit5 = (TextView) findViewById(R.id.count_down_digit5);
                    countDownDigit6 = (TextView) findViewById(R.id.count_down_digit6);
                }
            }
        });

    }

    /**
     * Countdown mode is chosen only for an AdItemEx whose haveCountDown returns true. Any other
     * non-null item uses the plain layout.
     */
    public void setAdData(com.netease.ad.document.AdItem item) {
        this.adData = item;
        if (adData != null) {
            boolean isExistCountDown = false;
            if (adData instanceof AdItemEx) {
                AdItemEx adItem = ((AdItemEx) adData);
                if (adItem.haveCountDown()) {
                    isExistCountDown = true;
                }
            }

            if (isExistCountDown) {

                AdItemEx adItem = ((AdItemEx) adData);

                mainTitleView.setVisibility(View.GONE);
                subTitleView.setVisibility(View.VISIBLE);

                if (countDownView != null) {
                    countDownView.setVisibility(View.VISIBLE);
                }

                // On a rebind, the tag holds the previous countdown ad. A different end time
                // restarts the ticker from the new end time, while an equal end time only updates
                // it.
                if (countDownView != null) {
                    if (countDownView.getTag() != null && countDownView.getTag() instanceof AdItemEx) {
                        AdItemEx adItem1 = (AdItemEx) countDownView.getTag();
                        if (countDownTimer == null) {
                            countDownTimer = new CountDownTicker(this.getContext(), this);
                        }

                        if (adItem1.getmEndTime() != adItem.getmEndTime()) {
                            if (countDownTimer != null) { // 取消之前的倒计时任务 ， 然后开启新的
                                                          // 倒计时任务
                                countDownTimer.stop();
                                countDownTimer.start(adItem.getmEndTime());
                            }
                        } else {
                            // 已经开启过 找到了对应的倒计时view
                            if (countDownTimer != null) {
                                countDownTimer.update(adItem.getmEndTime());
                            }
                        }

                        countDownView.setTag(adItem);
                    }
                    countDownView.setVisibility(View.VISIBLE);
                }

                // First countdown ad: inflating sets countDownView through the listener, then a
                // new ticker starts from this ad's end time.
                if (countDownView == null) {
                    countDownStub.inflate();
                    countDownView.setTag(adItem);
                    countDownView.setVisibility(View.VISIBLE);
                    countDownTimer = new CountDownTicker(this.getContext(), this);
                    countDownTimer.start(adItem.getmEndTime());
                }

                // An empty subtitle falls back to a string resource, both here and in the plain
                // branch.
                if (!TextUtils.isEmpty(adItem.getSubTitle())) {
                    subTitleView.setText(adItem.getSubTitle());
                } else {
                    subTitleView.setText(context.getResources().getString(2131755575));
                }

                // In countdown mode the main title moves into the countdown section while
                // mainTitleView stays hidden.
                countDownTitleView.setText(adItem.getMainTitle());

            } else {
                /** *********************非倒计时广告************************************ */
                subTitleView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(adData.getSubTitle())) {
                    subTitleView.setText(adData.getSubTitle());
                } else {
                    subTitleView.setText(context.getResources().getString(2131755575));
                }

                // Leaving countdown mode stops and discards the ticker. The inflated countdown
                // view is kept and only hidden.
                mainTitleView.setVisibility(View.VISIBLE);
                if (countDownTimer != null) {
                    countDownTimer.stop();
                    countDownTimer = null;
                }
                if (countDownView != null)
                    countDownView.setVisibility(GONE);

                mainTitleView.setText(adData.getMainTitle());
            }
        } else {
            // A null item stops and discards the ticker but leaves the previous ad's texts and
            // visibility as they were.
            if (countDownTimer != null) {
                countDownTimer.stop();
                countDownTimer = null;
            }
        }

    }

    public com.netease.ad.document.AdItem getAdData() {
        return adData;
    }

    public void setContentViewVisible(int visible) {
        contentView.setVisibility(visible);
        // Posting defers the layout request to a later message on the handler's thread instead of
        // issuing it in the middle of this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Recolors the views for the current skin. The digit and countdown title views are styled only
     * once the stub has been inflated. Rebinding adData afterwards reapplies texts and visibility,
     * and for a countdown ad with an unchanged end time it updates the ticker rather than
     * restarting it.
     */
    public void refreshTheme() {
        if (backgroundView != null)
            backgroundView.setBackgroundColor(SkinManager.getInstance(getContext()).getColor(R.color.color_ffffff));
        if (mainTitleView != null)
            mainTitleView.setTextColor(SkinManager.getInstance(getContext()).getColor(R.color.color_aba59a));
        if (countDownView != null) {
            Drawable drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.time_counter_down_bg);
            int itemTextColor = SkinManager.getInstance(getContext()).getColor(R.color.shelf_pop_item_text_color);
            countDownDigit1.setBackgroundDrawable(drawable);
            countDownDigit1.setTextColor(itemTextColor);
            countDownDigit2.setBackgroundDrawable(drawable);
            countDownDigit2.setTextColor(itemTextColor);
            countDownDigit3.setBackgroundDrawable(drawable);
            countDownDigit3.setTextColor(itemTextColor);
            countDownDigit4.setBackgroundDrawable(drawable);
            countDownDigit4.setTextColor(itemTextColor);
            countDownDigit5.setBackgroundDrawable(drawable);
            countDownDigit5.setTextColor(itemTextColor);
            countDownDigit6.setBackgroundDrawable(drawable);
            countDownDigit6.setTextColor(itemTextColor);

            int titleTextColor = SkinManager.getInstance(getContext()).getColor(R.color.shelf_pop_item_text_color);
            countDownTitleView.setTextColor(titleTextColor);
            titleTextA.setTextColor(titleTextColor);
            titleTextB.setTextColor(titleTextColor);
            titleTextC.setTextColor(titleTextColor);
        }

        if (adData != null) {
            setAdData(adData);
        }
    }

    /**
     * The six digits are handed to the handler's thread before the TextViews are touched. Updates
     * are skipped while the countdown section is not inflated.
     */
    @Override
    public void onTick(final int digit1, final int digit2, final int digit3, final int digit4, final int digit5, final int digit6) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (countDownView != null) {
                        countDownDigit1.setText(String.valueOf(digit1));
                        countDownDigit2.setText(String.valueOf(digit2));
                        countDownDigit3.setText(String.valueOf(digit3));
                        countDownDigit4.setText(String.valueOf(digit4));
                        countDownDigit5.setText(String.valueOf(digit5));
                        countDownDigit6.setText(String.valueOf(digit6));
                    }
                }
            });
        }
    }

    /**
     * context must be an Activity, because it is cast when the category is opened.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ad_layout) {
            Log.w("WSB", "ad_layout" + v);
            PrisStatistic.trackEvent("trackBookAdClick");
            PrisStatistic.trackEvent(4229, "MainPage_Book");
            boolean isAdItemEx = false;
            com.netease.ad.document.AdItem adItem = getAdData();
            if (adItem != null) {
                if (adItem instanceof AdItemEx) {
                    isAdItemEx = true;
                }
                SubCenterCategory subCenterCategory = null;
                // An AdItemEx carries its own category, while a plain AdItem is wrapped in a new
                // SubCenterCategory.
                if (isAdItemEx)
                    subCenterCategory = ((AdItemEx) adItem).getSubCenterCategory();
                else
                    subCenterCategory = new SubCenterCategory(adItem);

                SubActionUtils.openCategory((Activity) context, subCenterCategory);
                // isAdPost is 1 for a plain AdItem and 0 for an AdItemEx, and it is reported as
                // the string "1" or "0".
                int isAdPost = isAdItemEx ? 0 : 1;
                // The location is "local" only when a cell tag is set and its type is 257,
                // otherwise "shelf". Display mode 1 is reported as "list" and any other mode as
                // "cover".
                MAStatistic.trackEvent("b1-5", subCenterCategory.getTrackingId(), (currentCellTag == null ? "shelf" : currentCellTag.getTagType() == 257 ? "local"
                        : "shelf"), (BookShelfConfig.getDisplayMode() == 1 ? "list" : "cover"), adItem.getId(), subCenterCategory.getTrackingSource(), isAdPost == 1 ? "1" : "0");

                PrisStatistic.trackEvent("trackAdTitle", adItem.getMainTitle(), true);
            }
        }
    }

    /**
     * Read only by onClick to choose the reported location.
     */
    public void setCurrentCellTag(HomeBookCellTag tag) {
        this.currentCellTag = tag;
    }

}

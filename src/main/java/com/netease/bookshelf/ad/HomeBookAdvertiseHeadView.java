/*
 * Shows one home-page book ad as a clickable strip. Ordinary ads get a plain title line; AdItemEx
 * ads that have a countdown instead get a lazily inflated time layout, whose digit views a
 * SaleTimeCountDown refreshes. setAdData picks the mode and owns the countdown, while stopPlay and
 * startPlay pause and resume it. updateCountDown receives each tick and posts the digits to the
 * handler. View references are looked up in onFinishInflate, and the time views only exist once
 * the ViewStub inflates; a click opens the ad's target and records statistics.
 */
package com.netease.bookshelf.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.framework.SkinManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.base.R;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.util.SaleTimeCountDown;

/**
 * 首页图书广告头部视图
 *
 */
public class HomeBookAdvertiseHeadView extends LinearLayout implements View.OnClickListener, SaleTimeCountDown.ICountDownCallBack {
	private View advertisementLayout;
	private TextView advertiseText;
	private AdItem adData;
	private Context context;

	
	
	/**
	 * Null until the ViewStub inflates. Its tag holds the AdItemEx last bound, whose end time
	 * setAdData compares against the new ad.
	 */
	private View timeLayout;
	
	private TextView desText;
	private TextView upperDay;
	private TextView lowerDay;
	private TextView hourUpper;
	private TextView hourLower;
	private TextView minuteUpper;
	private TextView minuteLower;

	/**
	 * Shared by setAdData, stopPlay and startPlay; set to null when the bound ad has no countdown
	 * or no ad is bound.
	 */
	private SaleTimeCountDown countDown;
	private TextView tagText;
	private TextView dayText;
	private TextView hourText;
	private TextView minuteText;
	private ViewStub timeLayoutStub;
	/**
	 * Created together with the view, so posted work runs on that thread's looper; it carries both
	 * the countdown ticks and the deferred relayout.
	 */
	private Handler handler = new Handler();

	public HomeBookAdvertiseHeadView(Context context) {
		this(context, null);
	}

	public HomeBookAdvertiseHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tagText = (TextView) findViewById(R.id.tv_ad_tag);
		advertisementLayout = findViewById(R.id.advertisement_layout);
		advertiseText = (TextView) findViewById(R.id.advertise_tv);
		setOnClickListener(this);
		// The listener below fills timeLayout and the digit views only when inflate() is called.
		// Until then those fields stay null, so code touching them must check timeLayout first.
		timeLayoutStub = (ViewStub) findViewById(R.id.time_layout);
		timeLayoutStub.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				timeLayout = inflated;
				if (timeLayout != null) {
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
	}

	/**
	 * 设置广告数据，配置了倒计时的广告显示倒计时样式
	 *
	 */
	public void setAdData(AdItem advertise) {
		this.adData = advertise;
		if (adData != null) {
			// 广告实例
			if (adData instanceof AdItemEx) {
				// 精确广告，可能需要数据刷新
				AdItemEx tempData = (AdItemEx) adData;
				// 是否配置了时间
				if (tempData.haveCountDown()) {
					// In countdown mode the time layout takes the place of the plain title line.
					advertiseText.setVisibility(View.GONE);
					if (timeLayout != null) {
						// 数据不同，需要更新
						if (null != timeLayout.getTag() && timeLayout.getTag() instanceof AdItemEx) {
							AdItemEx lastAdData = (AdItemEx) timeLayout.getTag();
							if(countDown == null){
								countDown = new SaleTimeCountDown(getContext(), this);
							}
							// If the end time matches the last bound ad, the running countdown is
							// resumed; if it differs, the countdown is cancelled and restarted
							// toward the new end.
							if (lastAdData.getmEndTime() != tempData.getmEndTime()) {
								if(countDown != null){
									countDown.cancel();
									countDown.start(tempData.getmEndTime());
								}
								} else {
									if(countDown != null){
										countDown.resume(tempData.getmEndTime());
									}								
								}	
							//注意这里，这里给timeLayout设置tag，表示是数据更新后的了
							timeLayout.setTag(tempData);
						}
						
						//显示时间
						timeLayout.setVisibility(View.VISIBLE);
					}
					// For the first countdown ad, inflating the stub runs the listener, which sets
					// timeLayout, so the block below sees it non-null.
					if (timeLayout == null) {
						timeLayoutStub.inflate();
					}				
					// Whether just inflated or reused, the layout is tagged with this ad, and a
					// new countdown toward its end time replaces any earlier one.
					if(timeLayout != null) {
						timeLayout.setTag(tempData);
						timeLayout.setVisibility(View.VISIBLE);
						if (countDown != null) {
							countDown.cancel();
						}
					    countDown = new SaleTimeCountDown(getContext(), this);
					    countDown.start(tempData.getmEndTime());
					}

					bindSubTitle(tagText, tempData);
					// desText exists here because timeLayout was inflated above.
					desText.setText(tempData.getMainTitle());
				} else {
					// An AdItemEx without a countdown is shown like a plain ad: title visible,
					// countdown dropped, time layout hidden.
					bindSubTitle(tagText, tempData);
					advertiseText.setVisibility(View.VISIBLE);
					if (countDown != null) {
						countDown.cancel();
						countDown = null;
					}
					if (timeLayout != null) {
						timeLayout.setVisibility(View.GONE);
					}
					advertiseText.setText(adData.getMainTitle());
				}
			} else {
				bindSubTitle(tagText, adData);
				advertiseText.setVisibility(View.VISIBLE);
				if (countDown != null) {
					countDown.cancel();
					countDown = null;
				}
				if (timeLayout != null) {
					timeLayout.setVisibility(View.GONE);
				}
				advertiseText.setText(adData.getMainTitle());
			}

		} else {
			// A null ad only stops and drops the countdown; the texts and layouts keep whatever
			// was last bound.
			if (countDown != null) {
				countDown.cancel();
				countDown = null;
			}
		}
	}
	
	/**
	 * Shows the subtitle when it is non-empty and hides the view otherwise; TextUtils.isEmpty
	 * treats both null and "" as empty.
	 */
	private void bindSubTitle(TextView textView, AdItem tempData){
		if (!TextUtils.isEmpty(tempData.getSubTitle())) {
			textView.setVisibility(View.VISIBLE);
			tagText.setText(tempData.getSubTitle());
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/** The shelf went out of sight: the countdown stops ticking. */
	public void stopPlay() {
		if (countDown != null) {
			countDown.cancel();
		}
	}

	/** The shelf is shown again: the countdown goes on to the ad's end time. */
	public void startPlay() {
		if (countDown != null) {
			countDown.resume();
		}
	}

	/** Skin change: the ad texts take the current skin's colours. */
	public void applyTheme() {
		SkinManager skin = SkinManager.getInstance(context);
		advertiseText.setTextColor(skin.getColor(R.color.color_6c6358));
		tagText.setTextColor(skin.getColor(R.color.color_aba59a));
		// Null until the countdown stub has been inflated.
		if (desText != null) {
			desText.setTextColor(skin.getColor(R.color.color_6c6358));
		}
	}

	public AdItem getAdData() {
		return adData;
	}

	public void setContentViewVisible(int visible) {
		this.setVisibility(visible);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 在下一个消息循环中重新布局
				HomeBookAdvertiseHeadView.this.requestLayout();
			}
		});
	}

	public void setAdLayoutTopMargin(int topMargin) {
		// The cast throws ClassCastException unless the parent supplies LinearLayout.LayoutParams,
		// so this view must sit inside a LinearLayout.
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) this.getLayoutParams();
		lp.topMargin = topMargin;
		this.setLayoutParams(lp);
	}

	@Override
	public void updateCountDown(final int dayUpper, final int dayLower,
			final int hourUpper, final int hourLower, final int minuteUpper,
			final int minuteLower) {
			if(handler != null){
				// Each tick is posted so the TextViews change on the handler's thread, and the
				// timeLayout check drops ticks that arrive before the stub exists.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(timeLayout != null){
							upperDay.setText(String.valueOf(dayUpper));
							lowerDay.setText(String.valueOf(dayLower));
							HomeBookAdvertiseHeadView.this.hourUpper.setText(String.valueOf(hourUpper));
							HomeBookAdvertiseHeadView.this.hourLower.setText(String.valueOf(hourLower));
							HomeBookAdvertiseHeadView.this.minuteUpper.setText(String.valueOf(minuteUpper));
							HomeBookAdvertiseHeadView.this.minuteLower.setText(String.valueOf(minuteLower));
						}
					}
				});
			}
	}

	@Override
	public void onClick(View v) {
		MAStatistic.trackLinkClick();				
		PrisStatistic.trackEvent(4229, "MainPage_Book");
		
		AdItem ad = getAdData();
		if (ad != null) {
			SubCenterCategory item = null;
			if (ad instanceof AdItemEx) {
				AdItemEx ex = (AdItemEx) ad;
				// An AdItemEx that carries JSON builds its category from that JSON; every other ad
				// builds it from the ad's own fields.
				item = ex.getJson() != null ? new SubCenterCategory(ex.getJson()) : new SubCenterCategory(ad);
			} else {
				item = new SubCenterCategory(ad);
			}
			// The context is cast to Activity, so this view must be created with an Activity
			// context.
			ModuleServiceManager.getInstance().getAppService().doAction((Activity) context, item);
			boolean isSdkAd = !(ad instanceof AdItemEx);
			// For example, shelf type 1 with display mode 2 reports "local" and "cover". The last
			// value is "1" for a plain AdItem and "0" for an AdItemEx.
			MAStatistic.trackPoint("b1-5", String.valueOf(item.getPAction()), BookShelfConfig.getShelfType() == 1 ? "local" : "shelf",
					BookShelfConfig.getDisplayMode() == 1 ? "list" : "cover", ad.getId(), item.getPId(), ( isSdkAd ? "1" : "0"));
			MAStatistic.trackAdBookText(ad.getMainTitle(), true);
		}
	}
}

/*
 * Hosts a shelf banner carousel and an ad header in one LinearLayout, and lets the user close the
 * banner. Callers pass banner items through setBannerData and an ad through setAdData. Each sets a
 * bit in a mode bitmask, which updateVisibility later turns into visibility for the banner,
 * divider and ad. A banner page is reported to statistics only while the window is visible.
 * Closing runs from the close button to a popup tip to closeBanner, which fades and collapses the
 * banner, clears its bit, notifies the server and finally posts a CloseBannerAndAdEvent on
 * EventBus.
 */
package com.netease.bookshelf.ui.shelfbanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.bookshelf.R;
import com.netease.bookshelf.ad.HomeBookAdvertiseHeadView;
import com.netease.bookshelf.eventbus.Event.CloseBannerAndAdEvent;
import com.netease.bookshelf.eventbus.Event.ShelfUpdateEvent;
import com.netease.bookshelf.model.ShelfBannerItem;
import com.netease.framework.SkinManager;
import com.netease.library.net.base.BaseData;
import com.netease.library.net.service.protocol.JsonService;
import com.netease.library.ui.base.animator.AlphaAnimator;
import com.netease.library.ui.base.animator.AnimatorWrapper;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.base.pullrefresh.ViewCompat;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.util.schedulers.RxUtil;
import com.netease.view.banner.BannerLayout;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ShelfBannerView extends LinearLayout implements View.OnClickListener,
        BannerLayout.OnBannerItemShowListener {

    private ImageView closeButton;
    private View bannerContainer;
    private BannerLayout bannerLayout;
    private View divider;
    /**
     * Items last given to setBannerData; onBannerItemShow reads them to look up the page being
     * shown.
     */
    List<ShelfBannerItem> banners;

    /**
     * Opens the tapped item through the app service and records a click statistic. The cast
     * requires this view to have been created with an Activity context.
     */
    public ShelfBannerAdapter.OnItemViewClickListener itemClickListener = new ShelfBannerAdapter.OnItemViewClickListener() {

        @Override
        public void onItemClick(ShelfBannerItem item, int position) {
            int type = item.getType();
            SubCenterCategory category = new SubCenterCategory(item.getTitle(), null, type,
                    item.getId(), null);
            // For type 200 the item id is also set on the category through setId.
            if (type == 200) {
                category.setId(item.getId());
            }

            ModuleServiceManager.getInstance().getAppService().doAction((Activity)context, category);
            MAStatistic.trackPoint("x-41", new String[]{item.getId()});
        }
    };

    /**
     * True while the window is VISIBLE; banner-show statistics are sent only when this is set.
     */
    private boolean windowVisible;

    /**
     * Last page index reported by the banner. It is kept even while the window is hidden, so it
     * can be reported once the window becomes visible.
     */
    private int currentPosition;

    private Context context;
    public ShelfBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ShelfBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfBannerView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up here, so they exist only after XML inflation. The layout
        // must contain these ids for the listener calls below to succeed.
        bannerContainer = findViewById(R.id.banner_layout);
        bannerLayout = (BannerLayout) findViewById(R.id.bookshelf_module_bannerLayout);
        bannerLayout.setOnBannerItemShowListener(this);
        divider = findViewById(R.id.divider);
        adHeadView = (HomeBookAdvertiseHeadView) findViewById(R.id.bookshelf_module_ad_layout);
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
    }

    public void setBannerData(List<ShelfBannerItem> items) {
        setMode(MODE_BANNER);
        banners = items;
        boolean showIndicator = banners != null && banners.size() > 1;
        bannerLayout.setShowIndicator(showIndicator);
        // A new adapter is built on each call, and the page indicator shows only with more than
        // one item. currentPosition restarts at 0 to match the new data, and auto play is set to
        // 5000 ms.
        ShelfBannerAdapter adapter = new ShelfBannerAdapter(itemClickListener, items);
        bannerLayout.setAdapter(adapter);
        bannerLayout.setAutoPlayDuration(5 * 1000);
        currentPosition = 0;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view registers while attached and unregisters in onDetachedFromWindow, so it
        // receives events only while in a window.
        EventBus.getDefault().register(this);
    }

    /**
     * Bitmask of the content to show: bit 0x1 for the banner and bit 0x10 for the ad.
     * MODE_BANNER_AD is both bits together, so setting banner and then ad gives 0x1 | 0x10 = 0x11.
     */
    private int mode;
    private static final int MODE_NONE = 0x0;
    private static final int MODE_BANNER = 0x1;
    private static final int MODE_AD = 0x10;
    private static final int MODE_BANNER_AD = 0x11;

    /**
     * Bits only accumulate through setMode and setAdData, so a refresh needs resetMode before the
     * new data is supplied and updateVisibility after it.
     */
    public void resetMode() {
        mode = MODE_NONE;
    }

    private void setMode(int newMode) {
        mode |= newMode;
    }

    /**
     * Maps the current mask to visibility. The divider appears only when both banner and ad show,
     * and with no content the whole view is GONE. Banner-only mode also clears the ad header's
     * data.
     */
    public void updateVisibility() {
        switch (mode) {
            case MODE_BANNER:
                setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                hideAd();
                break;
            case MODE_AD:
                setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                showAd();
                break;
            case MODE_BANNER_AD:
                setVisibility(View.VISIBLE);
                bannerContainer.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                showAd();
                break;
            case MODE_NONE:
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 顶部轮播推荐位滚动的位置
     *
     * @param position
     */
    @Override
    public void onBannerItemShow(int position) {
        // The position is stored before any check, so it is kept even when the report is skipped.
        // An out-of-range position or a null list reports nothing.
        currentPosition = position;
        if (!windowVisible || banners == null || banners.size() <= position) {
            return;
        }
        ShelfBannerItem item = banners.get(position);
        if (item != null) {
            MAStatistic.trackPoint("x-40", new String[]{item.getId()});
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each return to VISIBLE re-reports the page currently shown, so a page already on screen
        // is counted again when the window comes back.
        windowVisible = visibility == VISIBLE;
        if (windowVisible) {
            reportCurrentBanner();
        }
    }

    public void reportCurrentBanner() {
        onBannerItemShow(currentPosition);
    }

    private PopupWindow closeTipPopup;

    /**
     * A null ad leaves the mode untouched, so the ad bit stays as it was.
     */
    public void setAdData(AdItem ad) {
        if (ad != null) {
            mode |= MODE_AD;
            adHeadView.setAdData(ad);
        }
    }

    private HomeBookAdvertiseHeadView adHeadView;

    private void hideAd() {
        if (adHeadView != null) {
            adHeadView.setAdData(null);
            adHeadView.setContentViewVisible(View.GONE);
        }
    }

    /**
     * Only makes the content visible; the ad data must already have been set through setAdData.
     */
    private void showAd() {
        if (adHeadView != null) {
            adHeadView.setContentViewVisible(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button toggles the tip: a tap while the tip is showing dismisses it instead of
        // logging the tap and reopening it.
        if (v.getId() == R.id.close) {
            if (closeTipPopup != null && closeTipPopup.isShowing()) {
                closeTipPopup.dismiss();
            } else {
                MAStatistic.trackPoint("b1-54", new String[0]);
                showCloseTip();
            }
        }
    }

    private void showCloseTip() {
        // The popup and its text view are built on first use and reused on later taps.
        if (closeTipPopup == null) {
            TextView textView = new TextView(context);
            textView.setTextColor(
                    SkinManager.getInstance(context).getColor(R.color.color_shelf_tip_text));
            ViewCompat.setBackground(textView, SkinManager.getInstance(context).getDrawable2(
                    R.drawable.bookshelf_banner_closetip));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText("关闭此次推荐");
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MAStatistic.trackPoint("b1-55", new String[0]);
                    closeTipPopup.dismiss();
                    closeBanner();
                }
            });
            closeTipPopup = new PopupWindow(textView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // A background drawable, together with the outside-touchable and focusable settings,
            // lets a tap outside the popup dismiss it.
            closeTipPopup.setBackgroundDrawable(new BitmapDrawable());
            closeTipPopup.setOutsideTouchable(true);
            closeTipPopup.setFocusable(true);
        }
        // Anchored just below the close button, then shifted up by 12 dp.
        closeTipPopup
                .showAsDropDown(closeButton, 0, -Util.dpToPx(context, 12));
    }

    private Disposable subscription;

    private void closeBanner() {
        // Only modes with the banner bit animate. In ad-only or empty mode nothing is animated,
        // but the server is still told. The argument tells listeners whether the ad is also
        // present.
        switch (mode) {
            case MODE_BANNER:
                animateClose(false);
                break;
            case MODE_BANNER_AD:
                animateClose(true);
                break;
            default:
                break;
        }
        // Clears only the banner bit: 0x11 becomes 0x10 and 0x1 becomes 0x0, so any ad bit stays
        // intact.
        mode = mode & (~MODE_BANNER);
        // An earlier close request still running is disposed, so only one request is held at a
        // time.
        if (subscription != null) {
            subscription.dispose();
        }
        // Both the result and any error are ignored. Supplying an error consumer keeps failures
        // from reaching RxJava's global error handler.
        subscription = JsonService.getInstance().getService()
                .closeShelfBanner()
                .compose(RxUtil.subscribeIoObserveMain())
                .subscribe(new Consumer<BaseData>() {

                    @Override
                    public void accept(BaseData baseData) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

    }

    private void animateClose(final boolean hideBannerAd) {
        // The close button is hidden at once and any running animation on the container is
        // cleared. The divider becomes INVISIBLE, so its space stays while the banner shrinks.
        closeButton.setVisibility(GONE);
        bannerContainer.clearAnimation();
        bannerContainer.setVisibility(View.VISIBLE);
        divider.setVisibility(View.INVISIBLE);
        // The close runs in two stages: a 150 ms fade from alpha 1 to 0, then a 150 ms height
        // collapse started from the fade's end listener.
        AnimatorWrapper wrapper = new AnimatorWrapper(new AlphaAnimator(1, 0));
        wrapper.setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The height is captured once, at the end of the fade. Each frame sets it to
                // height × (1 − t), so 200 px at t = 0.25 gives 150 px, and it reaches 0 at the
                // end.
                final int height = bannerContainer.getHeight();
                // collapse the banner's height after fading it out
                Animation heightAnimation = new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime,
                                                       Transformation t) {
                        ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
                        params.height =
                                (int) (height * (1 - interpolatedTime));
                        bannerContainer.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        // Reports that the animation changes layout bounds, since each frame
                        // changes the container's height.
                        return true;
                    }
                };
                heightAnimation.setDuration(150);
                heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posted only after the collapse finishes; it carries whether the ad
                        // should be hidden as well.
                        EventBus.getDefault()
                                .post(new CloseBannerAndAdEvent(hideBannerAd));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bannerContainer.startAnimation(heightAnimation);
            }
        }).start(bannerContainer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Disposes a close request still in flight when the view leaves the window.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Does nothing with the event. With greenrobot EventBus the class needs an onEvent method for
     * the register call to accept it.
     */
    public void onEvent(ShelfUpdateEvent event) {
    }

}
